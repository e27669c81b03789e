/*
 * Checks the PlayReady player's view of the example Smooth Streaming manifests: each test prepares
 * a PRMediaPlayer on a manifest path under server's base URL and reads its MediaDescription or a
 * FragmentIterator. The VOD manifest must give four streams in a fixed order, with their
 * four-character codes, ids and SubType property, and the live manifest two streams. The iterator
 * test walks the text stream from the fragment holding 15 s back to the first and forward to the
 * last. It requires that the first starts at 0, the middle one starts where the first ends and the
 * last ends at the player's duration. It also checks that FragmentInfo converts times by
 * truncation and rejects units other than micro-, milliseconds and seconds.
 */
package com.microsoft.playready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jallevan.AppTestBase;
import com.microsoft.playready.MediaStream.StreamType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** MediaDescription and FragmentIterator over the example Smooth Streaming manifests. */
@RunWith(RobolectricTestRunner.class)
public class SmoothStreamingTest extends AppTestBase {

    /**
     * Each call builds a new factory and player from the Robolectric application, and prepare gets
     * the absolute URL, so manifest is a path relative to server's base URL.
     */
    private PRMediaPlayer prepared(String manifest) throws DrmException {
        PRMediaPlayer player = PlayReadySuperFactory.createFactory(RuntimeEnvironment.getApplication()).createPRMediaPlayer();
        player.prepare(server.getBaseUrl() + manifest);
        return player;
    }

    @Test
    public void descriptionFollowsTheManifest() throws Exception {
        MediaDescription vod = prepared("ss/vod.ism/Manifest").getMediaDescription();
        assertFalse(vod.isLive());
        assertEquals(30000, vod.getDuration());
        assertEquals(4, vod.getStreamCount());
        // The VOD manifest's streams in order; the loop also requires each stream id to equal its
        // index, 0 to 3.
        StreamType[] types = {StreamType.VIDEO, StreamType.AUDIO, StreamType.AUDIO, StreamType.TEXT};
        String[] fourCCs = {"H264", "AACL", "AACL", "TTML"};
        for (int i = 0; i < types.length; i++) {
            MediaStream stream = vod.getStreamAt(i);
            assertEquals(types[i], stream.getType());
            assertEquals(i, stream.getId());
            assertEquals(fourCCs[i], stream.getRepresentationAt(0).getFourCC());
        }
        assertEquals(2, vod.getStreamAt(0).getRepresentationCount());
        assertEquals("audio_eng", vod.getStreamAt(2).getName());
        // Only a stream with a Subtype gets the property
        assertEquals("CAPT", vod.getStreamAt(3).getProperty("SubType"));
        assertEquals(null, vod.getStreamAt(1).getProperty("SubType"));

        MediaDescription live = prepared("ss/live.ism/Manifest").getMediaDescription();
        assertTrue(live.isLive());
        assertEquals(2, live.getStreamCount());
    }

    @Test
    public void fragmentIteratorWalksTheTextStream() throws Exception {
        PRMediaPlayer player = prepared("ss/vod.ism/Manifest");
        MediaRepresentation text = player.getMediaDescription().getStreamAt(3).getRepresentationAt(0);
        // Starts at the fragment that holds 15 s
        FragmentIterator it = player.getFragmentIterator(text, TimeUnit.SECONDS.toMicros(15));
        // The iterator begins on the middle fragment; one previous reaches the first, and a second
        // previous returns false and leaves the position unchanged.
        FragmentIterator.FragmentInfo middle = it.getFragmentInfo();
        assertTrue(it.previous());
        FragmentIterator.FragmentInfo first = it.getFragmentInfo();
        assertFalse(it.previous());
        assertEquals(first, it.getFragmentInfo());
        assertEquals(0, first.getStartTimeInMs());
        assertEquals(first.getDurationInMs(), middle.getStartTimeInMs());
        // A fragment holds the times from its start up to, but not including, its start plus its
        // duration.
        assertTrue(middle.getStartTimeInMs() <= 15000 && 15000 < middle.getStartTimeInMs() + middle.getDurationInMs());
        // Two steps forward from the first fragment reach the last, and a third fails, so the text
        // stream has exactly three fragments.
        assertTrue(it.next());
        assertTrue(it.next());
        FragmentIterator.FragmentInfo last = it.getFragmentInfo();
        assertFalse(it.next());
        assertEquals(last, it.getFragmentInfo());
        assertEquals(player.getDuration(), last.getStartTimeInMs() + last.getDurationInMs());
        // The file name is the start time in tenths of a microsecond; for instance a start of 20
        // s, 20,000,000 µs, would give 200000000.ttml.
        assertTrue(last.getUrl().endsWith("/ss/vod.ism/text_pol/" + last.getStartTime(TimeUnit.MICROSECONDS) * 10 + ".ttml"));
        // The time conversions
        assertEquals(last.getDurationInMs(), last.getDuration(TimeUnit.SECONDS) * 1000);
        // A null unit gives microseconds.
        assertEquals(last.getDurationInMs() * 1000, last.getDuration(null));
        assertEquals(last.getStartTimeInMs(), last.getStartTime(TimeUnit.MILLISECONDS));
        // 1999 µs gives 1 ms, not 2: the conversion truncates.
        assertEquals(1, new FragmentIterator.FragmentInfo(1999, 0, TimeUnit.MICROSECONDS, "").getStartTimeInMs());
        assertEquals(2000, new FragmentIterator.FragmentInfo(2, 0, TimeUnit.SECONDS, "").getStartTimeInMs());
        try {
            last.getStartTime(TimeUnit.MINUTES);
            fail("only micro-, milliseconds and seconds convert");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The duration in ms, as microseconds, is the end of the last fragment, which that
            // fragment does not hold.
            player.getFragmentIterator(text, TimeUnit.MILLISECONDS.toMicros(player.getDuration()));
            fail("no fragment holds the end");
        } catch (FragmentEOSException expected) {
        }
    }
}
