/*
 * Stand-in helper of the PlayReady v1 and v3 player stand-ins (not an API of the library): what both
 * players share. prepare reads the manifest and acquires its licence on a loader thread and waits
 * for them; a refused licence is thrown as a DrmException, a manifest that cannot be read goes to
 * the error listener as (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO). No media is decoded: the position
 * follows the clock while playing and completion comes at the end of a VOD. Every callback is
 * posted to the main looper.
 */
package com.microsoft.playready;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ManifestPlayer {

    protected final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private SimpleLicenseAcquisitionPlugin plugin;
    private Manifest manifest;
    private boolean playing;
    private long position;
    private long startedAt;
    private final Runnable end = () -> {
        position = getDuration();
        playing = false;
        completed();
    };

    /** The manifest is read: build what the player shows of it. */
    protected abstract void loaded(Manifest manifest);

    /** Posted once loaded, after MEDIA_INFO_BUFFERING_END. */
    protected abstract void prepared();

    protected abstract void info(int what, int extra);

    protected abstract void error(int what, int extra);

    protected abstract void completed();

    protected abstract void seekCompleted();

    public void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin) {
        this.plugin = plugin;
    }

    /** The stand-in draws nothing, so it does not keep the holder. */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void prepare(final String url) throws DrmException {
        stop();
        manifest = null;
        main.post(() -> info(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0));
        try {
            manifest = loader.submit(() -> {
                Manifest m = Manifest.load(url);
                if (m.protectionHeader != null) {
                    m.acquireLicence(plugin);
                }
                return m;
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            if (e.getCause() instanceof DrmException) {
                throw (DrmException) e.getCause();
            }
            main.post(() -> error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
            return;
        }
        loaded(manifest);
        main.post(() -> info(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0));
        main.post(this::prepared);
    }

    /** Does nothing before a manifest is loaded or while playing. */
    public void play() {
        if (manifest == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (!manifest.live) {
            main.postDelayed(end, getDuration() - position);
        }
    }

    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            main.removeCallbacks(end);
        }
    }

    public void stop() {
        pause();
        position = 0;
    }

    /** In milliseconds; a VOD's position stays within 0 and its duration. */
    public void seek(long timeInMs) {
        boolean wasPlaying = playing;
        pause();
        position = manifest == null || manifest.live ? Math.max(0, timeInMs) : Math.max(0, Math.min(timeInMs, getDuration()));
        if (wasPlaying) {
            play();
        }
        main.post(this::seekCompleted);
    }

    /** In milliseconds, 0 for live. */
    public long getDuration() {
        return manifest == null ? 0 : manifest.durationMs;
    }

    public long getCurrentPosition() {
        long now = position + (playing ? SystemClock.uptimeMillis() - startedAt : 0);
        return manifest == null || manifest.live ? now : Math.min(now, getDuration());
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        stop();
        loader.shutdownNow();
        main.removeCallbacksAndMessages(null);
    }
}
