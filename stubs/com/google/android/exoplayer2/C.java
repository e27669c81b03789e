/*
 * Stand-in for ExoPlayer r2.5's C: the constants the app and the stand-in use.
 */
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {}
    public static final int TYPE_DASH = 0;
    public static final int TYPE_OTHER = 3;

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    /** The Widevine DRM system id, edef8ba9-79d6-4ace-a3c8-27dcd51d21ed. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
}
