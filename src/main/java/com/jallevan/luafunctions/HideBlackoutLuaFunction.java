/*
 * Lua function hideBlackout: on the UI thread, asks every player view that CoronaApplication holds
 * to drop its blackout image.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class HideBlackoutLuaFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "hideBlackout";
    }

    /**
     * Takes the blackout image off the video.
     */
    @Override
    public int invoke(LuaState luaState) {
        // Wrapped so the views are touched only on the UI thread; runOnUiThread runs it at once
        // when already there and otherwise queues it.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

                if (app.getExoView() != null) {
                    app.getExoView().hideBlackout();
                }
                if (app.getMSV3View() != null) {
                    app.getMSV3View().hideBlackout();
                }
                if (app.getMSView() != null) {
                    app.getMSView().hideBlackout();
                }
            }
        };

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        coronaActivity.runOnUiThread(task);

        // Returns no values to Lua; a view that is not set is skipped, so with no view set the
        // call does nothing.
        return 0;
    }
}
