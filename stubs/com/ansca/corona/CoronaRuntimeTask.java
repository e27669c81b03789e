/*
 * Stand-in for the Corona engine's CoronaRuntimeTask: work run against the Lua of a runtime
 * (see CoronaRuntimeTaskDispatcher).
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {

    void executeUsing(CoronaRuntime runtime);
}
