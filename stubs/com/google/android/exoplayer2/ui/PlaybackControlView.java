/*
 * Stand-in for ExoPlayer r2.5's PlaybackControlView, of which the app names only the listener of
 * the controller's visibility. The stand-in's SimpleExoPlayerView keeps the controller's state.
 */
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }
}
