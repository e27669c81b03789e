/*
 * Stand-in for PlayReady v1's AudioInfo: an audio representation. The stand-in decodes nothing, so
 * it keeps no format fields.
 */
package com.microsoft.playready;

public class AudioInfo extends MediaRepresentation {

    AudioInfo(MediaStream parent, int id, String fourCC, long bitrate, int codec, int channelCount,
              int sampleRate, int bitsPerSample, int packetSize, String privateData) {
        super(parent, id, fourCC, bitrate);
    }
}
