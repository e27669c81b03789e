/*
 * Stand-in for ExoPlayer r2.5's MergingMediaSource: plays its sources together, so its track
 * groups are all of theirs, its duration and init data the first source's.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public Timeline loadTimeline() throws IOException {
        Timeline first = null;
        List<TrackGroup> groups = new ArrayList<>();
        for (MediaSource source : mediaSources) {
            Timeline timeline = source.loadTimeline();
            if (first == null) {
                first = timeline;
            }
            for (int i = 0; i < timeline.trackGroups.length; i++) {
                groups.add(timeline.trackGroups.get(i));
            }
        }
        return new Timeline(first.durationMs, first.isDynamic,
                new TrackGroupArray(groups.toArray(new TrackGroup[0])), first.drmInitData);
    }
}
