/*
 * Lua function player.createView: takes an optional JSON string, then on the UI thread picks a
 * player view, adds it to the Corona overlay and reports back with a player "created" event. The
 * choice runs in two steps. First CommonUtil decides between the ExoPlayer family and the older
 * MSPlayerView. Then, within the ExoPlayer family, a failed Widevine probe selects MSPlayerV3View
 * over ExoPlayer2View. Views are stored on CoronaApplication, which is how repeat calls are
 * detected.
 */
package com.jallevan.luafunctions;

import android.os.Build;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.CheckWVSupport;
import com.jallevan.helpers.CommonUtil;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateViewLuaFuntion implements NamedJavaFunction {

    @Override
    public String getName() {
        return "createView";
    }

    @Override
    public int invoke(LuaState luaState) {
        // Argument 1 defaults to "{}", so a call with no argument still parses as an empty JSON
        // object.
        final String params = luaState.checkString(1, "{}");

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                JSONObject jsonObject = null;
                String architectureInfo = "";

                // If parsing fails, jsonObject stays null and architectureInfo stays empty, so the
                // x86 flag is false and the created event carries null params.
                try {
                    jsonObject = new JSONObject(params);
                    architectureInfo = jsonObject.has("architectureInfo") ? jsonObject.getString("architectureInfo") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("architectureinfo logger", architectureInfo);

                CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

                boolean runExoPlayer = CommonUtil.didRunExoPlayer();
                boolean useMSPlayerV3 = false;

                // MediaDrm needs API 18, so below that useMSPlayerV3 stays false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    useMSPlayerV3 = !CheckWVSupport.check();
                }
                
                if (runExoPlayer) {
                    // A repeat call returns here before sending any event, so Lua gets "created"
                    // only once per view; either ExoPlayer-family view blocks both.
                    if (app.getExoView() != null || app.getMSV3View() != null) {
                        return;
                    }

                    // Without Widevine support fall back to the MSPlayerV3 view
                    if(useMSPlayerV3) {
                        Log.e("START PLAYER", "VERSION 3.2.1");
                        MSPlayerV3View pv = new MSPlayerV3View(coronaActivity.getBaseContext());
                        app.setMSV3View(pv);
                        coronaActivity.getOverlayView().addView(pv);

                    } else {
                        // The flag is true only when architectureInfo is exactly "x86".
                        ExoPlayer2View pv = new ExoPlayer2View(coronaActivity.getBaseContext(), architectureInfo.equals("x86"));
                        app.setExoView(pv);
                        coronaActivity.getOverlayView().addView(pv);
                    }
                } else {
                    if (app.getMSView() != null) {
                        return;
                    }
                    MSPlayerView pv = new MSPlayerView(coronaActivity.getBaseContext());
                    app.setMSView(pv);
                    coronaActivity.getOverlayView().addView(pv);
                }

                try {
                    CoronaUtils.sendEvent(coronaActivity, "player", "created", jsonObject, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        // The view is built later on the UI thread, so invoke returns before the view exists; the
        // returned 0 means no Lua results.
        coronaActivity.runOnUiThread(task);

        return 0;
    }
}
