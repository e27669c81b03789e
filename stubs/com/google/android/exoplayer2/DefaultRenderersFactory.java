/*
 * Stand-in for ExoPlayer r2.5's DefaultRenderersFactory: the stand-in's player has a video, an
 * audio and a text renderer, and plays protected content through the given DRM session manager.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DefaultRenderersFactory {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtensionRendererMode {}
    /** The stand-in has no extension renderers, so this is the only mode. */
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    final int[] rendererTypes = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   @ExtensionRendererMode int extensionRendererMode) {
        this.drmSessionManager = drmSessionManager;
    }
}
