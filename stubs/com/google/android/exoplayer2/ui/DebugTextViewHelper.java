/*
 * Stand-in for ExoPlayer r2.5's DebugTextViewHelper: between start() and stop() writes the
 * player's state and position into the TextView once a second.
 */
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public final class DebugTextViewHelper implements Runnable {

    private final SimpleExoPlayer player;
    private final TextView textView;

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    /**
     * Unlike ExoPlayer, this stub adds no player listener, so state changes show only at the next
     * refresh.
     */
    public void start() {
        run();
    }

    public void stop() {
        textView.removeCallbacks(this);
    }

    @Override
    public void run() {
        String state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = "buffering";
                break;
            case Player.STATE_READY:
                state = "ready";
                break;
            case Player.STATE_ENDED:
                state = "ended";
                break;
            default:
                state = "idle";
                break;
        }
        // This omits ExoPlayer's video and audio format text and its decoder counters.
        textView.setText("playWhenReady:" + player.getPlayWhenReady() + " playbackState:" + state
                + " window:" + player.getCurrentWindowIndex() + " position:" + player.getCurrentPosition());
        textView.removeCallbacks(this);
        textView.postDelayed(this, 1000);
    }
}
