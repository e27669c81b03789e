/*
 * Stand-in for ExoPlayer r2.5's MediaSource: something the player can prepare. The stand-in's
 * player reads a source once, on its loading thread.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {

    /** Reads the source; blocks. */
    Timeline loadTimeline() throws IOException;
}
