/*
 * Stand-in for PlayReady v1's UpdateRegistry: the stream update listeners. The stand-in's streams
 * never change, so no listener is ever told and none is kept.
 */
package com.microsoft.playready;

final class UpdateRegistry {

    void register(IStreamUpdateListener listener, MediaStream stream) {
    }

    void unregister(IStreamUpdateListener listener, int streamId) {
    }
}
