/*
 * Stand-in for ExoPlayer r2.5's UnrecognizedInputFormatException (named by ErrorParser). The
 * stand-in reads no media containers, so it throws none.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class UnrecognizedInputFormatException extends IOException {
}
