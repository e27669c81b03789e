/*
 * Stand-in for the Corona engine's CoronaRuntimeTaskDispatcher: runs tasks on the main thread,
 * where the Lua of this stand-in runs, against the runtime of the given LuaState.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {

    private final CoronaRuntime runtime;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CoronaRuntimeTaskDispatcher(LuaState L) {
        runtime = new CoronaRuntime(L);
    }

    /** Queues the task; it runs later on the main thread, whichever thread sends it. */
    public void send(final CoronaRuntimeTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                task.executeUsing(runtime);
            }
        });
    }
}
