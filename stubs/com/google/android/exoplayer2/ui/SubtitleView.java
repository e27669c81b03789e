/*
 * Stand-in for ExoPlayer r2.5's SubtitleView: the view subtitles are drawn in, with their style.
 * The stand-in decodes no text tracks, so it has no cues to draw and the style changes nothing.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

public final class SubtitleView extends View {

    public SubtitleView(Context context) {
        super(context);
    }

    public void setStyle(CaptionStyleCompat style) {
    }
}
