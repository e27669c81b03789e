/*
 * Stand-in for ExoPlayer r2.5's DefaultDashChunkSource, of which the app makes only the factory.
 * The stand-in loads no media segments, so the factory is not used.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
