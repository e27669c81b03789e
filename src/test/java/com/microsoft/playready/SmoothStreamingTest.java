package com.microsoft.playready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallevan.AppTestBase;
import com.microsoft.playready.MediaStream.StreamType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MediaDescription over the example Smooth Streaming manifests. */
@RunWith(RobolectricTestRunner.class)
public class SmoothStreamingTest extends AppTestBase {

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
}
