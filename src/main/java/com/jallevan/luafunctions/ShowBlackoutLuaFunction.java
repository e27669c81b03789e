/*
 * Lua function showBlackout: reads an image URL and, on the UI thread, has every player view that
 * CoronaApplication holds show it over the video.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class ShowBlackoutLuaFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "showBlackout";
    }

    /**
     * Arg 1 is the URL of the image shown over the video.
     */
    @Override
    public int invoke(LuaState luaState) {
        // Required: a missing or non-string argument raises a Lua error here, before any view is
        // touched.
        final String imageUrl = luaState.checkString(1);

        // Captures imageUrl, so the UI thread gets the value that was read during the Lua call.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

                if (app.getExoView() != null) {
                    app.getExoView().showBlackout(imageUrl);
                }
                if (app.getMSV3View() != null) {
                    app.getMSV3View().showBlackout(imageUrl);
                }
                if (app.getMSView() != null) {
                    app.getMSView().showBlackout(imageUrl);
                }
            }
        };

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        coronaActivity.runOnUiThread(task);

        return 0;
    }
}
