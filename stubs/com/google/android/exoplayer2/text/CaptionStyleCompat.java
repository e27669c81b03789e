/*
 * Stand-in for ExoPlayer r2.5's CaptionStyleCompat: the colours, edge and typeface of subtitles.
 * The stand-in draws no subtitles, so it keeps none of them.
 */
package com.google.android.exoplayer2.text;

import android.graphics.Typeface;

public final class CaptionStyleCompat {

    public static final int EDGE_TYPE_NONE = 0;

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
                              int edgeColor, Typeface typeface) {
    }
}
