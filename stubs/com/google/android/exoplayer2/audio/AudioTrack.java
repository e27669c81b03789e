/*
 * Stand-in for ExoPlayer r2.5's audio.AudioTrack, of which the app names only the exceptions
 * (ErrorParser's "audio" errors). The stand-in plays no sound, so it throws none of them.
 */
package com.google.android.exoplayer2.audio;

public final class AudioTrack {

    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }

    public static final class InvalidAudioTrackTimestampException extends RuntimeException {
    }
}
