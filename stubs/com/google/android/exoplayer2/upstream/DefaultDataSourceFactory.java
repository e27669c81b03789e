/*
 * Stand-in for ExoPlayer r2.5's DefaultDataSourceFactory: the stand-in reads over HTTP only, so
 * its data sources are the base factory's.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
                                    DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseDataSourceFactory.createDataSource();
    }
}
