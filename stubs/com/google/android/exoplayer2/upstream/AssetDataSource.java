/*
 * Stand-in for ExoPlayer r2.5's AssetDataSource, of which the app names only the exception
 * (ErrorParser). The stand-in reads no assets, so it throws none.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class AssetDataSource {

    public static final class AssetDataSourceException extends IOException {
    }
}
