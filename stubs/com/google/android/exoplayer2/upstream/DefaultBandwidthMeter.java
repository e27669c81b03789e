/*
 * Stand-in for ExoPlayer r2.5's DefaultBandwidthMeter. The stand-in loads no media segments, so it
 * measures nothing and the adaptive selection does without it.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
