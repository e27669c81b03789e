/*
 * Stand-in for the Corona engine's CoronaEnvironment: the running CoronaActivity and the runtime
 * listeners, kept for the whole process.
 */
package com.ansca.corona;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoronaEnvironment {

    private static CoronaActivity coronaActivity;
    static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<CoronaRuntimeListener>();

    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }

    static void setCoronaActivity(CoronaActivity activity) {
        coronaActivity = activity;
    }

    /**
     * The listener hears of every runtime loaded from now on; added while a runtime runs (as a
     * plugin does when Lua requires it), it is told onLoaded of that runtime at once.
     */
    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
        CoronaRuntime runtime = coronaActivity != null ? coronaActivity.getRuntime() : null;
        if (runtime != null) {
            listener.onLoaded(runtime);
        }
    }
}
