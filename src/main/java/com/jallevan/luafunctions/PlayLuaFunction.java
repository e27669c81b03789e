/*
 * Lua function play: reads the stream, licence and param arguments, then starts playback on every
 * player view that CoronaApplication holds, on the UI thread.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class PlayLuaFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "play";
    }

    /**
     * Arg 1 is the stream URL, arg 2 the licence URL, arg 3 the custom data for the licence server,
     * arg 4 the JSON params (title, isLive, seek, ...). Plays on the view that createView built.
     */
    @Override
    public int invoke(LuaState luaState) {
        final String url = luaState.checkString(1);
        // Arguments 2 to 4 are optional: play(url) alone gives licenceUrl "", customData "" and
        // params "{}", so the view always receives strings rather than null; only the url is
        // required.
        final String licenceUrl = luaState.checkString(2, "");
        final String customData = luaState.checkString(3, "");
        // params stays JSON text here, and parsing it is left to the view.
        final String params = luaState.checkString(4, "{}");

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

                // Views are checked one by one, so with no view set nothing plays and no error
                // reaches Lua.
                if (app.getExoView() != null) {
                    app.getExoView().play(url, licenceUrl, customData, params);
                }
                if (app.getMSV3View() != null) {
                    app.getMSV3View().play(url, licenceUrl, customData, params);
                }
                if (app.getMSView() != null) {
                    app.getMSView().play(url, licenceUrl, customData, params);
                }
            }
        };

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        coronaActivity.runOnUiThread(task);

        return 0;
    }
}
