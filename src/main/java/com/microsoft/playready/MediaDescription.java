/*
 * Builds a read-only description of a presentation from a byte array holding a flattened
 * android.os.Parcel. The constructor unmarshals the bytes, and parseParcel then reads a live flag,
 * the duration, and each stream with its representations, in that order. Parcel reads are
 * positional, so every field must arrive in exactly the order and size read here. Streams are
 * stored in arrival order, and the public getters only read the parsed fields.
 */
package com.microsoft.playready;

import android.os.Parcel;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * An object that is containing description of a main presentation
 */
public final class MediaDescription {

    private boolean live;
    private long duration;
    /**
     * Filled only during construction. The list position used by getStreamAt equals the id given
     * to each MediaStream, because both come from the loop counter x.
     */
    private ArrayList<MediaStream> streams = new ArrayList<MediaStream>();

    /**
     * checks for the main presentation is of live or not
     *
     * @return is of live or not
     */
    public final boolean isLive() {
        return this.live;
    }

    /**
     * get the Duration of the main presentation
     *
     * @return duration
     */
    public final long getDuration() {
        return this.duration;
    }

    /**
     * get the stream with the given index
     *
     * @param index the stream index
     * @return a MediaStream describing the stream data
     */
    public final MediaStream getStreamAt(int index) {
        return this.streams.get(index);
    }

    /**
     * get the stream count
     *
     * @return stream count
     */
    public final int getStreamCount() {
        return this.streams.size();
    }

    /**
     * The Parcel comes from Parcel.obtain, so it is recycled on both the failure path and the
     * success path. A failed parse surfaces as IllegalArgumentException.
     */
    MediaDescription(byte[] desc) {

        Parcel p = Parcel.obtain();
        p.unmarshall(desc, 0, desc.length);

        if (this.parseParcel(p) == false) {

            p.recycle();
            throw new IllegalArgumentException("parseParcel() fails");
        }

        p.recycle();
    }

    private boolean parseParcel(Parcel p) {

        // Rewinds to the start before reading, since the reads below must begin at the first byte.
        // An empty array leaves dataAvail at zero, and the parse fails.
        p.setDataPosition(0);

        if (p.dataAvail() == 0) {
            return false;
        }

        int val = p.readInt();
        // Only the value 1 marks the presentation as live; any other value leaves live at its
        // default of false.
        if (val == 1) {
            this.live = true;
        }

        this.duration = p.readLong();

        int streamCount = p.readInt();


        for (int x = 0; x < streamCount; ++x) {
            // Stays UNKNOWN for any type code outside 0 to 4. Such streams then get plain
            // MediaRepresentation entries through the default case below.
            MediaStream.StreamType streamType = MediaStream.StreamType.UNKNOWN;

            byte[] nameBytes = p.createByteArray();
            // Strings arrive as byte arrays and are decoded with the platform default charset.
            String name = new String(nameBytes);

            val = p.readInt();

            switch (val) {
                case 0:
                    streamType = MediaStream.StreamType.AUDIO;
                    break;

                case 1:
                    streamType = MediaStream.StreamType.VIDEO;
                    break;

                case 2:
                    streamType = MediaStream.StreamType.TEXT;
                    break;

                case 3:
                    streamType = MediaStream.StreamType.EVENT;
                    break;
                case 4:
                    streamType = MediaStream.StreamType.METADATA;
                    break;
            }

            byte[] subTypeBytes = p.createByteArray();
            String subType = new String(subTypeBytes);
            long repCount = p.readLong();
            long duration = p.readLong();

            MediaStream stream = new MediaStream(x, streamType, name, duration, false);

            // An empty sub-type is not stored as a property.
            if (subType.length() > 0) {
                stream.addProperty("SubType", subType);
            }

            for (int y = 0; y < repCount; ++y) {

                String fourcc;
                long biterate = p.readLong();
                val = p.readInt();

                // the four-character code arrives packed into an int
                if (val != 0) {
                    // The int is written big-endian into four bytes and read back as characters.
                    // For example, 0x41424344 gives the bytes 41 42 43 44, which decode to "ABCD".
                    // Zero means no code and yields an empty string.
                    byte[] fourccBytes = ByteBuffer.allocate(4).putInt(val).array();
                    fourcc = new String(fourccBytes);
                } else {
                    fourcc = "";
                }

                MediaRepresentation info;

                // Each stream type reads a different set of trailing fields per representation, so
                // the type code decides how every later read lines up. METADATA reads nothing more
                // and is stored as text with the language "CC". EVENT puts its non-empty scheme id
                // on the stream rather than on the representation.
                switch (streamType) {
                    case AUDIO:
                        int codec = p.readInt();
                        int channelCount = p.readInt();
                        int samplerate = p.readInt();
                        int bitsPerSample = p.readInt();
                        int packetsize = p.readInt();
                        byte[] data = p.createByteArray();
                        String privateData = new String(data);
                        info = new AudioInfo(stream, y, fourcc, biterate, codec, channelCount, samplerate, bitsPerSample, packetsize, privateData);
                        break;
                    case VIDEO:
                        int width = p.readInt();
                        int height = p.readInt();
                        int frameRateNumerator = p.readInt();
                        int frameRateDenominator = p.readInt();
                        int pixelRatioX = p.readInt();
                        info = new VideoInfo(stream, y, fourcc, biterate, width, height, frameRateNumerator, frameRateDenominator, pixelRatioX);
                        break;
                    case TEXT:
                        byte[] languageBytes = p.createByteArray();
                        String language = new String(languageBytes);
                        info = new TextInfo(stream, y, fourcc, biterate, language);
                        break;
                    case EVENT:
                        byte[] schemeIdBytes = p.createByteArray();
                        if (new String(schemeIdBytes).length() > 0) {
                            stream.addProperty("SchemeId", new String(schemeIdBytes));
                        }
                        info = new MediaRepresentation(stream, y, fourcc, biterate);
                        break;
                    case METADATA:
                        info = new TextInfo(stream, y, fourcc, biterate, "CC");
                        break;
                    default:
                        info = new MediaRepresentation(stream, y, fourcc, biterate);
                }

                // Representations get indices 0 to repCount-1, in arrival order, from the loop
                // counter y.
                stream.addRepresentation(info);

            }

            this.streams.add(stream);
        }

        return true;
    }
}
