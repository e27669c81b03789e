/*
 * Stand-in for ExoPlayer r2.5's MediaCodecRenderer, of which the app names only the decoder
 * initialisation error. The stand-in decodes nothing, so it throws none.
 */
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {
    }
}
