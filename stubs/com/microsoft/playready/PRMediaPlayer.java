/*
 * Stand-in for PlayReady v1's PRMediaPlayer (made by IPlayReadyFactory): plays a Smooth Streaming
 * manifest on the clock (see ManifestPlayer). Info MEDIA_INFO_BUFFERING_START, MEDIA_INFO_BUFFERING_END,
 * then 900 once ready. The manifest is described as the Parcel that MediaDescription parses; a text
 * stream's fragments come through getFragmentIterator.
 */
package com.microsoft.playready;

import android.os.Parcel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

public class PRMediaPlayer extends ManifestPlayer {

    /** The info code of a player that is ready to play. */
    public static final int MEDIA_INFO_READY = 900;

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

    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnInfoListener infoListener;
    private MediaDescription description;
    private FragmentProvider fragments;
    private final UpdateRegistry registry = new UpdateRegistry();

    PRMediaPlayer() {
    }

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

    /** Null until prepare has read the manifest. */
    public MediaDescription getMediaDescription() {
        return description;
    }

    /** Applies every stream's setShouldBeSelected flag. */
    public void commitStreamSelection() {
        for (int i = 0; i < description.getStreamCount(); i++) {
            description.getStreamAt(i).commitSelection();
        }
    }

    /** The fragments of the representation's stream, from the one that holds the start time on. */
    public FragmentIterator getFragmentIterator(MediaRepresentation representation, long startTimeInMicros) throws MediaException {
        return new FragmentIterator(fragments, registry, representation, startTimeInMicros);
    }

    @Override
    protected void loaded(Manifest manifest) {
        description = new MediaDescription(describe(manifest));
        fragments = new FragmentProvider(manifest);
        // The first video and the first audio stream play
        EnumSet<MediaStream.StreamType> chosen = EnumSet.noneOf(MediaStream.StreamType.class);
        for (int i = 0; i < description.getStreamCount(); i++) {
            MediaStream stream = description.getStreamAt(i);
            MediaStream.StreamType type = stream.getType();
            if ((type == MediaStream.StreamType.VIDEO || type == MediaStream.StreamType.AUDIO) && chosen.add(type)) {
                stream.setShouldBeSelected(true);
            }
        }
        commitStreamSelection();
    }

    /** Writes the fields in the order MediaDescription's parser reads them. */
    static byte[] describe(Manifest manifest) {
        Parcel p = Parcel.obtain();
        p.writeInt(manifest.live ? 1 : 0);
        p.writeLong(manifest.durationMs);
        p.writeInt(manifest.streams.size());
        for (Manifest.Stream s : manifest.streams) {
            int type = s.type.equals("audio") ? 0 : s.type.equals("video") ? 1 : s.type.equals("text") ? 2 : -1;
            p.writeByteArray(s.name.getBytes(StandardCharsets.UTF_8));
            p.writeInt(type);
            p.writeByteArray(s.subtype.getBytes(StandardCharsets.UTF_8));
            p.writeLong(s.levels.size());
            p.writeLong(manifest.durationMs);
            for (Manifest.Level l : s.levels) {
                byte[] fourCC = l.fourCC.getBytes(StandardCharsets.US_ASCII);
                p.writeLong(l.bitrate);
                p.writeInt(fourCC.length == 4 ? ByteBuffer.wrap(fourCC).getInt() : 0);
                if (type == 0) {
                    p.writeInt(l.audioTag);
                    p.writeInt(l.channels);
                    p.writeInt(l.samplingRate);
                    p.writeInt(l.bitsPerSample);
                    p.writeInt(l.packetSize);
                    p.writeByteArray(l.codecPrivateData.getBytes(StandardCharsets.UTF_8));
                } else if (type == 1) {
                    // The manifest gives no frame rate or pixel ratio
                    p.writeInt(l.width);
                    p.writeInt(l.height);
                    p.writeInt(0);
                    p.writeInt(0);
                    p.writeInt(0);
                } else if (type == 2) {
                    p.writeByteArray(s.language.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    @Override
    protected void prepared() {
        info(MEDIA_INFO_READY, 0);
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
