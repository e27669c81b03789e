/*
 * Stand-in for ExoPlayer r2.5's TrackSelection: the tracks of one group a renderer may play, of
 * which it plays one.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    interface Factory {

        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    Format getSelectedFormat();
}
