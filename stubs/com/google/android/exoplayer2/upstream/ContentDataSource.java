/*
 * Stand-in for ExoPlayer r2.5's ContentDataSource, of which the app names only the exception
 * (ErrorParser). The stand-in reads no content: URIs, so it throws none.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class ContentDataSource {

    public static final class ContentDataSourceException extends IOException {
    }
}
