/*
 * Stand-in for PlayReady v1's VideoInfo: a video representation. The stand-in draws nothing, so it
 * keeps no picture fields.
 */
package com.microsoft.playready;

public class VideoInfo extends MediaRepresentation {

    VideoInfo(MediaStream parent, int id, String fourCC, long bitrate, int width, int height,
              int frameRateNumerator, int frameRateDenominator, int pixelRatioX) {
        super(parent, id, fourCC, bitrate);
    }
}
