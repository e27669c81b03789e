/*
 * Lua function appsFlyer.startAppsFlyer: on the UI thread it stores the developer key on
 * CoronaApplication, sets it in AppsFlyer and sends the initial tracking call.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.appsflyer.AppsFlyerLib;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class StartAppsFlyer implements NamedJavaFunction {


    @Override
    public String getName() { return "startAppsFlyer"; }

    @Override
    public int invoke(LuaState state) {
        final String devKey = state.checkString(1,"");

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        final Runnable task = new Runnable() {
            @Override
            public void run() {

                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication)coronaActivity.getApplication();

                // An empty key returns before anything is stored, so later sendEvent calls stay
                // disabled.
                if(devKey == null || devKey.compareTo("") == 0) return;

                // The key is stored first because sendEvent reads it back to decide whether to
                // send.
                app.setAppsFlyerDevKey(devKey);
                AppsFlyerLib.setAppsFlyerKey(devKey);
                AppsFlyerLib.sendTracking(coronaActivity.getApplicationContext());

            }
        };

        coronaActivity.runOnUiThread(task);

        return 0;
    }
}
