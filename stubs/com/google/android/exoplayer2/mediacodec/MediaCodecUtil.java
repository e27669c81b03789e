/*
 * Stand-in for ExoPlayer r2.5's MediaCodecUtil, of which the app names only the decoder query
 * error. The stand-in decodes nothing, so it throws none.
 */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    public static class DecoderQueryException extends Exception {
    }
}
