/*
 * Stand-in for ExoPlayer r2.5's AdaptiveMediaSourceEventListener: told, on the source's event
 * handler, how the loads of a source (here its manifest) ended.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface AdaptiveMediaSourceEventListener {

    void onLoadCompleted(DataSpec dataSpec, long loadDurationMs, long bytesLoaded);

    void onLoadError(DataSpec dataSpec, IOException error);
}
