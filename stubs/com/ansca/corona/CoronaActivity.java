/*
 * Stand-in for the Corona engine's CoronaActivity: a black screen for the engine's drawing, an
 * overlay FrameLayout over it, and a Lua runtime (LuaJ, through the LuaState stand-in) that runs
 * the script named by the intent extra "script", with the extra "baseUrl" as the Lua global
 * baseUrl. Lua require("plugin.X") loads the class plugin.X.LuaLoader; the global Runtime takes
 * listeners with Runtime:addEventListener(name, fn) and gets "system" events on pause and resume.
 */
package com.ansca.corona;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

public class CoronaActivity extends Activity {

    private static final String RUNTIME_LUA =
            "Runtime = { listeners = {} }\n"
            + "function Runtime:addEventListener(name, fn)\n"
            + "  self.listeners[name] = self.listeners[name] or {}\n"
            + "  table.insert(self.listeners[name], fn)\n"
            + "end\n"
            + "function Runtime:dispatchEvent(event)\n"
            + "  for _, fn in ipairs(self.listeners[event.name] or {}) do fn(event) end\n"
            + "end\n";

    private FrameLayout overlayView;
    private CoronaRuntime runtime;
    private boolean suspended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setBackgroundColor(Color.BLACK);
        overlayView = new FrameLayout(this);
        content.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(content);
        CoronaEnvironment.setCoronaActivity(this);

        final LuaState L = new LuaState();
        Globals globals = L.getGlobals();
        globals.load(RUNTIME_LUA, "Runtime").call();
        LuaTable searchers = globals.get("package").get("searchers").checktable();
        searchers.set(searchers.length() + 1, new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String className = args.checkjstring(1) + ".LuaLoader";
                try {
                    L.pushJavaFunction((JavaFunction) Class.forName(className).getConstructor().newInstance());
                } catch (ClassNotFoundException e) {
                    return LuaValue.valueOf("\n\tno class '" + className + "'");
                } catch (ReflectiveOperationException e) {
                    throw new LuaError(e);
                }
                LuaValue loader = L.get(-1);
                L.pop(1);
                return loader;
            }
        });
        String baseUrl = getIntent().getStringExtra("baseUrl");
        if (baseUrl != null) {
            globals.set("baseUrl", baseUrl);
        }

        runtime = new CoronaRuntime(L);
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onLoaded(runtime);
        }
        String script = getIntent().getStringExtra("script");
        if (script != null) {
            globals.loadfile(script).call();
        }
        // No applicationStart system event reaches Lua in this stub, unlike Corona, which
        // dispatches one once main.lua has run.
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onStarted(runtime);
        }
    }

    public FrameLayout getOverlayView() {
        return overlayView;
    }

    /** The runtime made on create. */
    public CoronaRuntime getRuntime() {
        return runtime;
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspended = true;
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onSuspended(runtime);
        }
        dispatchSystemEvent("applicationSuspend");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!suspended) {
            return;
        }
        suspended = false;
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onResumed(runtime);
        }
        dispatchSystemEvent("applicationResume");
    }

    @Override
    protected void onDestroy() {
        // No applicationExit system event is dispatched to Lua in this stub, unlike Corona, which
        // sends one when the app exits.
        for (CoronaRuntimeListener listener : CoronaEnvironment.listeners) {
            listener.onExiting(runtime);
        }
        if (CoronaEnvironment.getCoronaActivity() == this) {
            CoronaEnvironment.setCoronaActivity(null);
        }
        super.onDestroy();
    }

    private void dispatchSystemEvent(String type) {
        LuaTable event = new LuaTable();
        event.set("name", "system");
        event.set("type", type);
        LuaValue globalRuntime = runtime.getLuaState().getGlobals().get("Runtime");
        globalRuntime.method("dispatchEvent", event);
    }
}
