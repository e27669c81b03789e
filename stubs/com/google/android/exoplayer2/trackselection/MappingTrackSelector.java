/*
 * Stand-in for ExoPlayer r2.5's MappingTrackSelector: maps each track group to the renderer of
 * its type (from the sample MIME type: video/, audio/, else text), then selects per renderer:
 * nothing when the renderer is disabled, the override set for its groups, or the subclass's
 * choice. A changed override or disabled flag tells the player to select again.
 */
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MappingTrackSelector {

    public interface InvalidationListener {

        void onTrackSelectionsInvalidated();
    }

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            length = tracks.length;
        }

        public boolean containsTrack(int track) {
            for (int t : tracks) {
                if (t == track) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class MappedTrackInfo {

        /** The number of renderers. */
        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new SparseArray<>();
    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();
    private MappedTrackInfo currentMappedTrackInfo;
    private InvalidationListener listener;

    /** Called by the player the selector belongs to. */
    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    /** Called by the player with its renderers' track types and the groups of what it plays. */
    public final TrackSelectionArray selectTracks(int[] rendererTypes, TrackGroupArray trackGroups) {
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTypes.length];
        for (int r = 0; r < rendererTypes.length; r++) {
            List<TrackGroup> groups = new ArrayList<>();
            for (int g = 0; g < trackGroups.length; g++) {
                TrackGroup group = trackGroups.get(g);
                // A group goes to every renderer whose type matches its first format's MIME
                // prefix. ExoPlayer instead gives each group to the one renderer that best
                // supports it, going by the renderers' reported capabilities.
                if (getTrackType(group.getFormat(0).sampleMimeType) == rendererTypes[r]) {
                    groups.add(group);
                }
            }
            rendererTrackGroups[r] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        }
        // This stub sets the mapping as soon as tracks are selected, whereas ExoPlayer sets it
        // only when the player activates the selection.
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
        TrackSelection[] selections = new TrackSelection[rendererTypes.length];
        for (int r = 0; r < rendererTypes.length; r++) {
            SelectionOverride override = getSelectionOverride(r, rendererTrackGroups[r]);
            if (getRendererDisabled(r)) {
                selections[r] = null;
            } else if (override != null) {
                selections[r] = override.factory.createTrackSelection(
                        rendererTrackGroups[r].get(override.groupIndex), override.tracks);
            } else {
                selections[r] = selectTrack(rendererTypes[r], rendererTrackGroups[r]);
            }
        }
        return new TrackSelectionArray(selections);
    }

    /** The selection for a renderer of the type without an override, or null. */
    protected abstract TrackSelection selectTrack(int trackType, TrackGroupArray groups);

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (rendererDisabledFlags.get(rendererIndex) != disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            invalidate();
        }
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return rendererDisabledFlags.get(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            selectionOverrides.put(rendererIndex, overrides);
        }
        // Setting an override equal to the current one still invalidates here, whereas ExoPlayer
        // returns without invalidating.
        overrides.put(groups, override);
        invalidate();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides == null ? null : overrides.get(groups);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        if (selectionOverrides.get(rendererIndex) != null) {
            selectionOverrides.remove(rendererIndex);
            invalidate();
        }
    }

    private void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }

    private static int getTrackType(String mimeType) {
        if (mimeType != null && mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        }
        // Here null and every other MIME type count as text, whereas ExoPlayer gives unknown types
        // TRACK_TYPE_UNKNOWN.
        return mimeType != null && mimeType.startsWith("audio/") ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_TEXT;
    }
}
