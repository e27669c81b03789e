/*
 * Stand-in for ExoPlayer r2.5's SimpleExoPlayerView: a FrameLayout whose children come from the
 * app's layout (the content frame with the video surface, the spinner, the buttons), with a
 * SubtitleView laid over them once they are inflated. It has no controller of its own: turning
 * the controller off hides it, which its visibility listener is told.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {

    private SubtitleView subtitleView;
    private boolean controllerVisible = true;
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subtitleView = new SubtitleView(getContext());
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    /** The stand-in draws no frames, so the player changes nothing in the view. */
    public void setPlayer(SimpleExoPlayer player) {
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controllerVisibilityListener = listener;
    }

    public void setUseController(boolean useController) {
        if (!useController && controllerVisible) {
            controllerVisible = false;
            if (controllerVisibilityListener != null) {
                controllerVisibilityListener.onVisibilityChange(GONE);
            }
        }
    }
}
