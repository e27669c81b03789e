/*
 * Stand-in for ExoPlayer r2.5's CacheDataSink, of which the app names only the exception
 * (ErrorParser). The stand-in caches nothing, so it throws none.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.IOException;

public final class CacheDataSink {

    public static final class CacheDataSinkException extends IOException {
    }
}
