/*
 * Stand-in for ExoPlayer r2.5's DefaultTrackSelector: without an override it plays the first
 * video group adaptively over all its tracks, the first track of the first audio group, and no
 * text.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @Override
    protected TrackSelection selectTrack(int trackType, TrackGroupArray groups) {
        if (groups.length == 0 || trackType == C.TRACK_TYPE_TEXT) {
            return null;
        }
        TrackGroup group = groups.get(0);
        if (trackType == C.TRACK_TYPE_VIDEO) {
            int[] tracks = new int[group.length];
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = i;
            }
            return adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
        }
        return new FixedTrackSelection(group, 0);
    }
}
