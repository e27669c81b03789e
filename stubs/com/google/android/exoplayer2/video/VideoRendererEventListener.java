/*
 * Stand-in for ExoPlayer r2.5's VideoRendererEventListener: told the format of the video track
 * the player selected.
 */
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.Format;

public interface VideoRendererEventListener {

    void onVideoInputFormatChanged(Format format);
}
