/*
 * Stand-in for PlayReady v1's MediaStream: one stream of a MediaDescription, its representations
 * and properties, and whether it plays now or is to play after PRMediaPlayer.commitStreamSelection.
 */
package com.microsoft.playready;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStream {

    public enum StreamType { AUDIO, VIDEO, TEXT, EVENT, METADATA, UNKNOWN }

    private final int id;
    private final StreamType type;
    private final String name;
    private boolean selected;
    private boolean shouldBeSelected;
    private final Map<String, String> properties = new HashMap<>();
    private final List<MediaRepresentation> representations = new ArrayList<>();

    MediaStream(int index, StreamType type, String name, long duration, boolean selected) {
        this.id = index;
        this.type = type;
        this.name = name;
        this.selected = selected;
        this.shouldBeSelected = selected;
    }

    public int getId() {
        return id;
    }

    public StreamType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    void addRepresentation(MediaRepresentation representation) {
        representations.add(representation);
    }

    public int getRepresentationCount() {
        return representations.size();
    }

    public MediaRepresentation getRepresentationAt(int index) {
        return representations.get(index);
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
