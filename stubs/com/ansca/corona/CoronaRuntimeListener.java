/*
 * Stand-in for the Corona engine's CoronaRuntimeListener: told of a runtime's life by
 * CoronaActivity (see CoronaEnvironment.addRuntimeListener).
 */
package com.ansca.corona;

public interface CoronaRuntimeListener {

    void onLoaded(CoronaRuntime runtime);

    void onStarted(CoronaRuntime runtime);

    void onSuspended(CoronaRuntime runtime);

    void onResumed(CoronaRuntime runtime);

    void onExiting(CoronaRuntime runtime);
}
