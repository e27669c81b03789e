/* Stand-in for PlayReady v1's TextInfo: a text representation and its language. */
package com.microsoft.playready;

public class TextInfo extends MediaRepresentation {

    private final String language;

    TextInfo(MediaStream parent, int id, String fourCC, long bitrate, String language) {
        super(parent, id, fourCC, bitrate);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
