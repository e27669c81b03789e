/*
 * Stand-in for ExoPlayer r2.5's AudioRendererEventListener: told the format of the audio track
 * the player selected.
 */
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;

public interface AudioRendererEventListener {

    void onAudioInputFormatChanged(Format format);
}
