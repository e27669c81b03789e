/*
 * Stand-in for ExoPlayer r2.5's PlaybackParameters. The stand-in always plays at normal speed,
 * so it never reports a change of them.
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
