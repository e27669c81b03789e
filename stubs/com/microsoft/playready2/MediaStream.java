/*
 * Stand-in for PlayReady v3's MediaStream: one stream of the presentation, its name and type, the
 * URLs of its fragments, and whether it plays now or is to play after
 * PRMediaPlayer.commitStreamSelection.
 */
package com.microsoft.playready2;

import java.util.List;

public class MediaStream {

    public enum StreamType { VIDEO, AUDIO, TEXT, UNKNOWN }

    private final String name;
    private final StreamType type;
    private final List<String> fragmentUrls;
    private boolean selected;
    private boolean shouldBeSelected;

    MediaStream(String name, StreamType type, List<String> fragmentUrls, boolean selected) {
        this.name = name;
        this.type = type;
        this.fragmentUrls = fragmentUrls;
        this.selected = selected;
        this.shouldBeSelected = selected;
    }

    public String getName() {
        return name;
    }

    public StreamType getType() {
        return type;
    }

    /** In presentation order; a DASH text stream has one, its whole TTML document. */
    public List<String> getFragmentUrls() {
        return fragmentUrls;
    }

    public boolean isCurrentlySelected() {
        return selected;
    }

    public void setShouldBeSelected(boolean shouldBeSelected) {
        this.shouldBeSelected = shouldBeSelected;
    }

    void commitSelection() {
        selected = shouldBeSelected;
    }
}
