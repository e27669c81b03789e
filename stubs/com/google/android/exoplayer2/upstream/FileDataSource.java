/*
 * Stand-in for ExoPlayer r2.5's FileDataSource, of which the app names only the exception
 * (ErrorParser). The stand-in reads no files, so it throws none.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class FileDataSource {

    public static final class FileDataSourceException extends IOException {
    }
}
