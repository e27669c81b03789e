/*
 * Stand-in for PlayReady v3's PRMediaPlayer: plays a Smooth Streaming manifest (live) or a DASH MPD
 * (VOD) on the clock (see com.microsoft.playready.ManifestPlayer), with its licence through the
 * same licence plugin as v1. Info MEDIA_INFO_BUFFERING_START, MEDIA_INFO_BUFFERING_END, onPrepared,
 * then MEDIA_INFO_VIDEO_RENDERING_START on the first play after prepare.
 */
package com.microsoft.playready2;

import android.media.MediaPlayer;

import com.microsoft.playready.Manifest;
import com.microsoft.playready.ManifestPlayer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PRMediaPlayer extends ManifestPlayer {

    public interface OnErrorListener {
        boolean onError(PRMediaPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PRMediaPlayer player);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PRMediaPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(PRMediaPlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(PRMediaPlayer player);
    }

    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnInfoListener infoListener;
    private OnPreparedListener preparedListener;
    private final List<MediaStream> streams = new ArrayList<>();
    private boolean rendering;

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** Empty until prepare has read the manifest. */
    public List<MediaStream> getMediaStreams() {
        return streams;
    }

    /** Applies every stream's setShouldBeSelected flag. */
    public void commitStreamSelection() {
        for (MediaStream stream : streams) {
            stream.commitSelection();
        }
    }

    @Override
    public void play() {
        super.play();
        if (isPlaying() && !rendering) {
            rendering = true;
            main.post(() -> info(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0));
        }
    }

    @Override
    protected void loaded(Manifest manifest) {
        streams.clear();
        rendering = false;
        // The first video and the first audio stream play
        EnumSet<MediaStream.StreamType> chosen = EnumSet.noneOf(MediaStream.StreamType.class);
        for (Manifest.Stream s : manifest.streams) {
            MediaStream.StreamType type = s.type.equals("video") ? MediaStream.StreamType.VIDEO
                    : s.type.equals("audio") ? MediaStream.StreamType.AUDIO
                    : s.type.equals("text") ? MediaStream.StreamType.TEXT : MediaStream.StreamType.UNKNOWN;
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < s.getFragmentCount(); i++) {
                urls.add(s.getFragmentUrl(i));
            }
            boolean selected = (type == MediaStream.StreamType.VIDEO || type == MediaStream.StreamType.AUDIO) && chosen.add(type);
            streams.add(new MediaStream(s.name, type, urls, selected));
        }
    }

    @Override
    protected void prepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    protected void info(int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(this, what, extra);
        }
    }

    @Override
    protected void error(int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }
    }

    @Override
    protected void completed() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    protected void seekCompleted() {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this);
        }
    }
}
