/*
 * Stand-in for ExoPlayer r2.5's SimpleExoPlayer. It decodes nothing: prepare reports BUFFERING,
 * reads the source (its manifest, and the content key when the manifest asks for one) on a loading
 * thread, then on the main looper reports the timeline, the tracks and READY, or the error. While
 * READY and playWhenReady the position moves with SystemClock; it ENDS at the duration (never
 * when the duration is unknown, as for live).
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player, MappingTrackSelector.InvalidationListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final int[] rendererTypes;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final MappingTrackSelector trackSelector;
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private Timeline timeline;
    private TrackGroupArray trackGroups;
    /** Counts prepare and release calls, so that a load finishing after either is dropped. */
    private int preparations;
    private long positionMs;
    private long positionTakenAtMs;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            setState(STATE_ENDED);
        }
    };

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, MappingTrackSelector trackSelector) {
        rendererTypes = renderersFactory.rendererTypes;
        drmSessionManager = renderersFactory.drmSessionManager;
        this.trackSelector = trackSelector;
        trackSelector.init(this);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** The stand-in renders no metadata, so an output never hears from it. */
    public void addMetadataOutput(MetadataRenderer.Output output) {
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public int getRendererType(int index) {
        return rendererTypes[index];
    }

    public int getPlaybackState() {
        return state;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            takePosition();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
            scheduleEnd();
        }
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int preparation = ++preparations;
        takePosition();
        if (resetPosition) {
            positionMs = 0;
        }
        if (resetState) {
            timeline = null;
        }
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        new Thread("SimpleExoPlayer:Loader") {
            @Override
            public void run() {
                Timeline loaded = null;
                ExoPlaybackException error = null;
                try {
                    loaded = mediaSource.loadTimeline();
                } catch (IOException e) {
                    error = ExoPlaybackException.createForSource(e);
                } catch (RuntimeException e) {
                    error = ExoPlaybackException.createForSource(new Loader.UnexpectedLoaderException(e));
                }
                if (loaded != null && loaded.drmInitData != null) {
                    // The video renderer is the one that asks for the key.
                    try {
                        // Keys are fetched before READY is reported, so a key failure fails the
                        // prepare itself, unlike ExoPlayer, where the renderer asks for keys once
                        // playback reaches protected samples.
                        if (drmSessionManager == null) {
                            throw new IllegalStateException("Protected content and no DRM session manager");
                        }
                        drmSessionManager.acquireKeys(loaded.drmInitData);
                    } catch (Exception e) {
                        error = ExoPlaybackException.createForRenderer(e, 0);
                    }
                }
                final Timeline result = loaded;
                final ExoPlaybackException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preparation != preparations) {
                            return;
                        }
                        if (failure != null) {
                            onFailed(failure);
                        } else {
                            onLoaded(result);
                        }
                    }
                });
            }
        }.start();
    }

    private void onLoaded(Timeline loaded) {
        timeline = loaded;
        for (EventListener listener : listeners) {
            // The manifest argument is always null here, unlike ExoPlayer, which passes the
            // source's manifest object, such as the parsed DASH manifest.
            listener.onTimelineChanged(loaded, null);
        }
        trackGroups = loaded.trackGroups;
        onTrackSelectionsChanged();
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        setState(STATE_READY);
    }

    private void onFailed(ExoPlaybackException error) {
        takePosition();
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        setState(STATE_IDLE);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    /** A changed override or disabled renderer: the selections are made again, after the caller's turn. */
    @Override
    public void onTrackSelectionsInvalidated() {
        final int preparation = preparations;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (preparation == preparations && trackGroups != null) {
                    onTrackSelectionsChanged();
                }
            }
        });
    }

    private void onTrackSelectionsChanged() {
        TrackSelectionArray selections = trackSelector.selectTracks(rendererTypes, trackGroups);
        for (EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, selections);
        }
        // The debug listeners hear each selected format as soon as tracks are selected, unlike
        // ExoPlayer, where a renderer reports a format when its decoder receives it.
        for (int i = 0; i < selections.length; i++) {
            TrackSelection selection = selections.get(i);
            if (selection == null) {
                continue;
            }
            if (rendererTypes[i] == C.TRACK_TYPE_VIDEO && videoDebugListener != null) {
                videoDebugListener.onVideoInputFormatChanged(selection.getSelectedFormat());
            } else if (rendererTypes[i] == C.TRACK_TYPE_AUDIO && audioDebugListener != null) {
                audioDebugListener.onAudioInputFormatChanged(selection.getSelectedFormat());
            }
        }
    }

    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /** The stand-in's sources have one window, so the window index is not used. */
    public void seekTo(int windowIndex, long positionMs) {
        boolean moved = positionMs != getCurrentPosition();
        this.positionMs = positionMs;
        positionTakenAtMs = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (moved && (state == STATE_READY || state == STATE_ENDED)) {
            // The buffer fills again at the new position: BUFFERING, then READY, after the caller's turn.
            final int preparation = preparations;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (preparation == preparations) {
                        setState(state == STATE_BUFFERING ? STATE_READY : STATE_BUFFERING);
                        if (state == STATE_BUFFERING) {
                            handler.post(this);
                        }
                    }
                }
            });
        } else {
            scheduleEnd();
        }
    }

    public long getDuration() {
        return timeline == null ? C.TIME_UNSET : timeline.durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - positionTakenAtMs;
        }
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public void release() {
        preparations++;
        takePosition();
        state = STATE_IDLE;
        trackGroups = null;
        handler.removeCallbacks(endTask);
    }

    private void takePosition() {
        positionMs = getCurrentPosition();
        positionTakenAtMs = SystemClock.elapsedRealtime();
    }

    /**
     * Listeners are told even when the state does not change (prepare while already BUFFERING
     * reports BUFFERING again), unlike ExoPlayer, which reports only a change.
     */
    private void setState(int state) {
        takePosition();
        this.state = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        scheduleEnd();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        long duration = getDuration();
        if (state == STATE_READY && playWhenReady && duration != C.TIME_UNSET) {
            handler.postDelayed(endTask, duration - getCurrentPosition());
        }
    }
}
