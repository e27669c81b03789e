package com.jallevan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ansca.corona.CoronaActivity;
import com.jallevan.luafunctions.CoronaApplication;

import org.junit.After;
import org.junit.Before;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ContentServer;

/**
 * The app as it runs: CoronaActivity with CoronaApplication, the example server over examples/
 * (Lua global baseUrl), and every event that player.listen hands to Lua, kept in order.
 */
public abstract class AppTestBase {

    protected ContentServer server;
    protected CoronaActivity activity;

    @Before
    public void startApp() throws Exception {
        server = new ContentServer(new File("examples")).start();
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        lua("baseUrl = '" + server.getBaseUrl() + "'; events = {}; player.listen(function(e) events[#events + 1] = e end)");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected LuaValue lua(String chunk) {
        return activity.getRuntime().getLuaState().getGlobals().load(chunk).call();
    }

    protected CoronaApplication app() {
        return (CoronaApplication) activity.getApplication();
    }

    /** player.createView from Lua; the view CoronaApplication keeps. */
    protected View createView() throws InterruptedException {
        lua("player.createView('{}')");
        idle(100);
        CoronaApplication app = app();
        return app.getExoView() != null ? app.getExoView() : app.getMSV3View() != null ? app.getMSV3View() : app.getMSView();
    }

    /** Lets simulated time pass in 100 ms steps, with short real pauses for loads on other threads. */
    protected void idle(long ms) throws InterruptedException {
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
            Thread.sleep(5);
            ms -= 100;
        } while (ms > 0);
    }

    /** "name/type" of each event received so far, in order. */
    protected List<String> events() {
        List<String> out = new ArrayList<>();
        LuaTable events = (LuaTable) lua("return events");
        for (int i = 1; i <= events.length(); i++) {
            out.add(events.get(i).get("name").tojstring() + "/" + events.get(i).get("type").optjstring(""));
        }
        return out;
    }

    /** Idles until the n-th event "name/type" has come (loads run on other threads). */
    protected void await(String event, int n) throws InterruptedException {
        for (int i = 0; i < 400 && Collections.frequency(events(), event) < n; i++) {
            idle(100);
        }
        assertEquals(event, n, Collections.frequency(events(), event));
    }

    /** The last event of that name and type, or nil. */
    protected LuaValue lastEvent(String name, String type) {
        return lua("for i = #events, 1, -1 do local e = events[i] "
                + "if e.name == '" + name + "' and e.type == '" + type + "' then return e end end");
    }
}
