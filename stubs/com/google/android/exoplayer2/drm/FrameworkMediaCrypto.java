/*
 * Stand-in for ExoPlayer r2.5's FrameworkMediaCrypto, named by the app only as the type that its
 * DRM session manager works with. The stand-in decrypts nothing.
 */
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
