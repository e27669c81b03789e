/*
 * Lua function destroyView: on the UI thread, releases and removes each player view that
 * CoronaApplication currently holds, of whichever of its three kinds are set.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class DestroyViewLuaFunction implements NamedJavaFunction {

    @Override
    public String getName() {
        return "destroyView";
    }

    /**
     * Releases the player, takes the view off the overlay and clears it in CoronaApplication, so
     * that a later createView builds a new one.
     */
    @Override
    public int invoke(LuaState luaState) {
        // Overlay views may only be changed on the UI thread, so the teardown is wrapped to be run
        // there.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) coronaActivity.getApplication();

                // Each kind is checked on its own, so any mix of set views is torn down, and
                // setting the field to null afterwards makes a repeated call skip it.
                if (app.getExoView() != null) {
                    app.getExoView().destroyView();
                    coronaActivity.getOverlayView().removeView(app.getExoView());
                    app.setExoView(null);
                }
                if (app.getMSV3View() != null) {
                    app.getMSV3View().destroyView();
                    coronaActivity.getOverlayView().removeView(app.getMSV3View());
                    app.setMSV3View(null);
                }
                if (app.getMSView() != null) {
                    app.getMSView().destroyView();
                    coronaActivity.getOverlayView().removeView(app.getMSView());
                    app.setMSView(null);
                }
            }
        };

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();

        coronaActivity.runOnUiThread(task);

        // Nothing is returned to Lua, and when this is called off the UI thread the teardown may
        // not yet have run when Lua resumes.
        return 0;
    }
}
