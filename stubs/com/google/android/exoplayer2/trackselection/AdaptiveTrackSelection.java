/*
 * Stand-in for ExoPlayer r2.5's AdaptiveTrackSelection: several tracks of a group. Nothing is
 * loaded to measure the bandwidth with, so it plays the one of the highest bitrate.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }

        @Override
        public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks);
        }
    }

    private final TrackGroup group;
    private final int[] tracks;

    public AdaptiveTrackSelection(TrackGroup group, int... tracks) {
        this.group = group;
        this.tracks = tracks;
    }

    @Override
    public Format getSelectedFormat() {
        Format selected = group.getFormat(tracks[0]);
        for (int track : tracks) {
            if (group.getFormat(track).bitrate > selected.bitrate) {
                selected = group.getFormat(track);
            }
        }
        return selected;
    }
}
