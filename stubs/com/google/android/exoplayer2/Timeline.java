/*
 * Stand-in for ExoPlayer r2.5's Timeline: the stand-in's sources have one window, described by
 * what their manifest says: its duration (C.TIME_UNSET when live or unknown), whether it is live,
 * its track groups and, when the content is protected, the init data of its key request.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class Timeline {

    public final long durationMs;
    public final boolean isDynamic;
    public final TrackGroupArray trackGroups;
    /** Null when the content needs no key. */
    public final byte[] drmInitData;

    public Timeline(long durationMs, boolean isDynamic, TrackGroupArray trackGroups, byte[] drmInitData) {
        this.durationMs = durationMs;
        this.isDynamic = isDynamic;
        this.trackGroups = trackGroups;
        this.drmInitData = drmInitData;
    }
}
