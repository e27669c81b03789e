/*
 * Stand-in for ExoPlayer r2.5's KeysExpiredException (named by ErrorParser). The stand-in's keys
 * never expire, so it throws none.
 */
package com.google.android.exoplayer2.drm;

public final class KeysExpiredException extends Exception {
}
