/*
 * Stand-in for ExoPlayer r2.5's UdpDataSource, of which the app names only the exception
 * (ErrorParser). The stand-in reads no UDP streams, so it throws none.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class UdpDataSource {

    public static final class UdpDataSourceException extends IOException {
    }
}
