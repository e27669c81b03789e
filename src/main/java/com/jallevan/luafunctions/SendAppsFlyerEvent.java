/*
 * Lua function appsFlyer.sendEvent: maps an event type string to an AppsFlyer event name and sends
 * it with an optional value from the UI thread.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.appsflyer.AppsFlyerLib;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class SendAppsFlyerEvent implements NamedJavaFunction {


    @Override
    public String getName() { return "sendEvent"; }

    @Override
    public int invoke(LuaState state) {
        final String eventType = state.checkString(1,"");
        final String eventParam = state.checkString(2,"");

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        final Runnable task = new Runnable() {
            @Override
            public void run() {

                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication)coronaActivity.getApplication();

                // Nothing is sent until startAppsFlyer has stored a non-empty developer key, so
                // calls must come after it.
                if(app.getAppsFlyerDevKey() == null || app.getAppsFlyerDevKey().compareTo("") ==0) return;

                String eventValue = (eventParam.compareTo("") == 0 || eventParam == null) ? "" : eventParam;

                String eventName = null;

                // Only view, login and register are mapped; any other type leaves eventName null
                // and is dropped without a message.
                if(eventType.equals("view")) eventName = "af_content_view";
                else if(eventType.equals("login")) eventName = "af_login";
                else if(eventType.equals("register")) eventName = "af_complete_registration";

                if(eventName != null) AppsFlyerLib.sendTrackingWithEvent(coronaActivity.getApplicationContext(), eventName, eventValue);

            }
        };

        // Returns 0 Lua results; the event goes out later from the UI thread.
        coronaActivity.runOnUiThread(task);

        return 0;
    }
}
