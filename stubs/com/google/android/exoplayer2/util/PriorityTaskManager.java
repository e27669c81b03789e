/*
 * Stand-in for ExoPlayer r2.5's PriorityTaskManager, of which the app names only the exception
 * (ErrorParser). The stand-in runs no prioritised tasks, so it throws none.
 */
package com.google.android.exoplayer2.util;

import java.io.IOException;

public final class PriorityTaskManager {

    public static final class PriorityTooLowException extends IOException {
    }
}
