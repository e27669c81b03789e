/*
 * Lua function updateTitle: reads a title and, on the UI thread, sets it on every player view that
 * CoronaApplication holds.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class UpdateTitleLuaFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "updateTitle";
    }

    /**
     * Arg 1 is the title shown in the player's top bar.
     */
    @Override
    public int invoke(LuaState luaState) {
        // Optional: a missing argument gives "", so the views receive an empty title rather than
        // null.
        final String title = luaState.checkString(1, "");

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

                // Each view is checked on its own; with none set, the title is dropped and is not
                // kept for a later view.
                if (app.getExoView() != null) {
                    app.getExoView().updateTitle(title);
                }
                if (app.getMSV3View() != null) {
                    app.getMSV3View().updateTitle(title);
                }
                if (app.getMSView() != null) {
                    app.getMSView().updateTitle(title);
                }
            }
        };

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        coronaActivity.runOnUiThread(task);

        return 0;
    }
}
