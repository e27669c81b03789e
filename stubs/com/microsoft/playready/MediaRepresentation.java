/*
 * Stand-in for PlayReady v1's MediaRepresentation: one quality level of a MediaStream
 * (its bitrate is not kept: the stand-in plays no media data).
 */
package com.microsoft.playready;

public class MediaRepresentation {

    private final MediaStream parent;
    private final int id;
    private final String fourCC;

    MediaRepresentation(MediaStream parent, int id, String fourCC, long bitrate) {
        this.parent = parent;
        this.id = id;
        this.fourCC = fourCC;
    }

    public MediaStream getParentStream() {
        return parent;
    }

    public int getId() {
        return id;
    }

    public String getFourCC() {
        return fourCC;
    }
}
