/* Stand-in for PlayReady v1's UpdateRegistry: the stream update listeners, by stream id. */
package com.microsoft.playready;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class UpdateRegistry {

    private final Map<Integer, List<IStreamUpdateListener>> listeners = new HashMap<>();

    synchronized void register(IStreamUpdateListener listener, MediaStream stream) {
        listeners.computeIfAbsent(stream.getId(), id -> new ArrayList<>()).add(listener);
    }

    synchronized void unregister(IStreamUpdateListener listener, int streamId) {
        List<IStreamUpdateListener> list = listeners.get(streamId);
        if (list != null) {
            list.remove(listener);
        }
    }
}
