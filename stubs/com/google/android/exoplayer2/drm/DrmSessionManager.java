/*
 * Stand-in for ExoPlayer r2.5's DrmSessionManager: what the player asks for the content key of
 * protected content.
 */
package com.google.android.exoplayer2.drm;

import java.io.IOException;

public interface DrmSessionManager<T> {

    /** Gets the key for the manifest's init data; blocks, so it is called on a loading thread. */
    void acquireKeys(byte[] initData) throws IOException;
}
