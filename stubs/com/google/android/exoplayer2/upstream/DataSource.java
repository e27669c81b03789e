/*
 * Stand-in for ExoPlayer r2.5's DataSource: opens a DataSpec and reads it.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    interface Factory {

        DataSource createDataSource();
    }

    /** Returns the length, or -1 when it is not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the bytes read, or C.RESULT_END_OF_INPUT at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
