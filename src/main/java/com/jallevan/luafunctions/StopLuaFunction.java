/*
 * Lua function stop: on the UI thread, calls stopPlayer on every player view that
 * CoronaApplication holds and leaves the views set.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class StopLuaFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "stop";
    }

    /**
     * Covers the video with black and sends player/stop; releasing the player is left to
     * destroyView.
     */
    @Override
    public int invoke(LuaState luaState) {
        // Views must be changed on the UI thread, so the calls are queued there; unlike in
        // destroyView, the view fields are not cleared.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

                if (app.getExoView() != null) {
                    app.getExoView().stopPlayer();
                }
                if (app.getMSV3View() != null) {
                    app.getMSV3View().stopPlayer();
                }
                if (app.getMSView() != null) {
                    app.getMSView().stopPlayer();
                }
            }
        };

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        coronaActivity.runOnUiThread(task);

        // Returns no values; when this is called off the UI thread, the stop may still be pending
        // as Lua resumes.
        return 0;
    }
}
