/*
 * Stand-in for ExoPlayer r2.5's TrackGroupArray. Two arrays of the same groups are equal, so a
 * selection override set for a renderer's groups holds while those groups are played.
 */
package com.google.android.exoplayer2.source;

import java.util.Arrays;

public final class TrackGroupArray {

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrackGroupArray && Arrays.equals(trackGroups, ((TrackGroupArray) obj).trackGroups);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(trackGroups);
    }
}
