package com.jallevan.playreadydrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallevan.AppTestBase;
import com.jallevan.playreadydrm.ContentCollection.ContentEntry;
import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.microsoft.playready2.MediaStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the views' tests do not reach in the view models of MSPlayerView (v1) and MSPlayerV3View
 * (v3): v1's seek, and the audio choice of both.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewModelsTest extends AppTestBase {

    private ContentEntry entry(String path) {
        return new ContentEntry("Title", server.getBaseUrl() + path, ContentEntry.ContentType.VIDEO,
                new ContentEntry.LicenseRequestInformation(server.getBaseUrl() + "rightsmanager.asmx", "session"));
    }

    @Test
    public void v1SeeksAndSwitchesAudio() throws Exception {
        boolean[] seeked = new boolean[1];
        MediaPlayerViewModel model = new MediaPlayerViewModel(activity, entry("ss/vod.ism/Manifest"), null,
                (p, what, extra) -> false, p -> { }, p -> seeked[0] = true, (p, what, extra) -> false);
        model.play();
        model.seekTo(25000);
        idle(0);
        assertEquals(25000, model.getCurrentPosition());
        assertTrue(seeked[0]);

        MediaDescriptionViewModel.ContentStreams streams = model.getMPDViewModel().getContentStreams();
        IMediaStreamAdapter pol = streams.audioStreams.get(0).second;
        IMediaStreamAdapter eng = streams.audioStreams.get(1).second;
        assertTrue(pol.isCurrentlySelected());
        pol.setShouldBeSelected(false);
        eng.setShouldBeSelected(true);
        assertFalse(eng.isCurrentlySelected());
        model.getMPDViewModel().commitAVStreamChanges();
        assertFalse(pol.isCurrentlySelected());
        assertTrue(eng.isCurrentlySelected());
        model.release();
    }

    @Test
    public void v3SwitchesAudio() throws Exception {
        MediaPlayerViewModelV3 model = new MediaPlayerViewModelV3(activity, entry("ss/vod.mpd"), null,
                (p, what, extra) -> false, p -> { }, p -> { }, (p, what, extra) -> false, p -> { });
        MediaDescriptionViewModelV3.ContentStreams streams = model.getMPDViewModel().getContentStreams();
        MediaStream pol = streams.audioStreams.get(0).second;
        MediaStream eng = streams.audioStreams.get(1).second;
        assertTrue(pol.isCurrentlySelected());
        pol.setShouldBeSelected(false);
        eng.setShouldBeSelected(true);
        model.getMPDViewModel().commitAVStreamChanges();
        assertFalse(pol.isCurrentlySelected());
        assertTrue(eng.isCurrentlySelected());
        model.release();
    }
}
