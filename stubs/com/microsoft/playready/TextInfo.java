/* Stand-in for PlayReady v1's TextInfo: a text representation (its language is not kept). */
package com.microsoft.playready;

public class TextInfo extends MediaRepresentation {

    TextInfo(MediaStream parent, int id, String fourCC, long bitrate, String language) {
        super(parent, id, fourCC, bitrate);
    }
}
