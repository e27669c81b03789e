/*
 * Lua function onSystemEvent: on the UI thread, passes the type of a Lua system event on to every
 * player view that CoronaApplication holds.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class OnSystemEventLuaFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "onSystemEvent";
    }

    /**
     * Arg 1 is the type of a Lua system event: "applicationSuspend" or "applicationResume".
     */
    @Override
    public int invoke(LuaState luaState) {
        // Read now, during the Lua call, since luaState is usable only then; checkString raises a
        // Lua error for a non-string argument before anything is queued.
        final String event = luaState.checkString(1);

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

                // The event text is passed on unchanged, and what happens next is up to each view.
                if (app.getExoView() != null) {
                    app.getExoView().onSystemEvent(event);
                }
                if (app.getMSV3View() != null) {
                    app.getMSV3View().onSystemEvent(event);
                }
                if (app.getMSView() != null) {
                    app.getMSView().onSystemEvent(event);
                }
            }
        };

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        coronaActivity.runOnUiThread(task);

        return 0;
    }
}
