/*
 * Writes ExoPlayer callbacks from the player, renderers, DRM session manager and adaptive media
 * source to the Android log under one tag. Plain events go through log at debug level, and errors
 * go through logError at error level with their throwable. Both helpers append " @" and seconds(),
 * the time since construction, so lines from different sources can be put in order. The start time
 * and the track selector are the only state, and the selector is read only when tracks change.
 */
package com.google.android.exoplayer2.demo;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * Writes to the log what the player, its renderers, its DRM session manager and its media source
 * report. Each line ends with the seconds since this logger was made.
 */
public final class EventLogger implements Player.EventListener, MetadataRenderer.Output,
        AudioRendererEventListener, VideoRendererEventListener, DefaultDrmSessionManager.EventListener,
        AdaptiveMediaSourceEventListener {

    private static final String TAG = "EventLogger";

    /**
     * Read only in onTracksChanged, to learn how many track groups each renderer has been mapped.
     */
    private final MappingTrackSelector trackSelector;
    /**
     * Taken from elapsedRealtime, which does not jump when the wall clock is changed, so
     * differences measured from it stay valid.
     */
    private final long createdAtMs = SystemClock.elapsedRealtime();

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    private void log(String text) {
        Log.d(TAG, text + " @" + seconds());
    }

    private void logError(String text, Throwable e) {
        Log.e(TAG, text + " @" + seconds(), e);
    }

    private String seconds() {
        // Dividing by 1000.0 keeps the fraction: 1500 ms since construction gives 1.5, shown as
        // "1.5s", where integer division would give 1.
        return (SystemClock.elapsedRealtime() - createdAtMs) / 1000.0 + "s";
    }

    // Player.EventListener

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // The key-needed flag only tells whether drmInitData is set; its contents are not logged.
        log("timeline: duration " + timeline.durationMs + " ms, live " + timeline.isDynamic
                + ", " + timeline.trackGroups.length + " track groups, key needed " + (timeline.drmInitData != null));
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // The renderer index addresses both the mapped info and trackSelections, so one line is
        // written per renderer; a null selection is logged as that renderer playing nothing.
        for (int renderer = 0; renderer < info.length; renderer++) {
            TrackSelection selection = trackSelections.get(renderer);
            log("renderer " + renderer + ": " + info.getTrackGroups(renderer).length + " groups, playing "
                    + (selection == null ? "nothing" : selection.getSelectedFormat()));
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        log("loading " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // playbackState is logged as its raw int, not as a name.
        log("state " + playbackState + ", playWhenReady " + playWhenReady);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        log("repeat mode " + repeatMode);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Passing the exception to logError puts its stack trace in the log; type and
        // rendererIndex are logged as raw ints.
        logError("player error of type " + error.type + ", renderer " + error.rendererIndex, error);
    }

    @Override
    public void onPositionDiscontinuity() {
        log("position discontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Only the fact of the change is logged, not the new values.
        log("playback parameters changed");
    }

    // Renderers

    @Override
    public void onAudioInputFormatChanged(Format format) {
        log("audio format " + format);
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        log("video format " + format);
    }

    // DefaultDrmSessionManager.EventListener

    @Override
    public void onDrmKeysLoaded() {
        log("DRM keys loaded");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        logError("DRM error", e);
    }

    // AdaptiveMediaSourceEventListener

    @Override
    public void onLoadCompleted(DataSpec dataSpec, long loadDurationMs, long bytesLoaded) {
        // Gives, for example, "loaded <spec>: 4096 bytes in 20 ms @2.5s", from which the rate can
        // be read as bytes over milliseconds.
        log("loaded " + dataSpec + ": " + bytesLoaded + " bytes in " + loadDurationMs + " ms");
    }

    @Override
    public void onLoadError(DataSpec dataSpec, IOException error) {
        logError("load error " + dataSpec, error);
    }
}
