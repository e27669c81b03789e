/*
 * Stand-in for ExoPlayer r2.5's BehindLiveWindowException (named by ErrorParser and the view).
 * The stand-in keeps no live window, so it throws none.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
