/*
 * Runs MSPlayerView's v1 view model and MSPlayerV3View's v3 view model against the example streams
 * from a local ContentServer. Each model gets lambdas that append named entries to events, so each
 * test compares the exact order of callbacks. The main looper is idled to move playback time on.
 * Caption sources load in the background, so awaitText polls in real time.
 */
package com.jallevan.playreadydrm;

import static android.media.MediaPlayer.MEDIA_ERROR_IO;
import static android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
import static android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
import static android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Pair;

import com.jallevan.playreadydrm.ContentCollection.ContentEntry;
import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.microsoft.playready.DrmException;
import com.microsoft.playready.PRMediaPlayer;
import com.microsoft.playready2.MediaStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongFunction;

import server.ContentServer;

/** The view models of MSPlayerView (v1) and MSPlayerV3View (v3) over the example streams. */
@RunWith(RobolectricTestRunner.class)
public class ViewModelsTest {

    /**
     * A new server is started before each test and stopped after it, so each test has its own
     * port.
     */
    private ContentServer server;
    private Activity activity;
    /**
     * Filled by the listener lambdas, in callback order, as "info what", "error extra", seek,
     * completion and, for v3, prepared.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws IOException {
        server = new ContentServer(new File("examples")).start();
        // Both view models need an Activity that has been set up.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every entry points its licence request at the test server's rights manager with the session
     * value session.
     */
    private ContentEntry entry(String path) {
        return new ContentEntry("Title", server.getBaseUrl() + path, ContentEntry.ContentType.VIDEO,
                new ContentEntry.LicenseRequestInformation(server.getBaseUrl() + "rightsmanager.asmx", "session"));
    }

    /**
     * Building the model loads the manifest at once, so a refused licence throws from here.
     */
    private MediaPlayerViewModel v1(String path) throws Exception {
        return new MediaPlayerViewModel(activity, entry(path), null, (p, what, extra) -> events.add("error " + extra),
                p -> events.add("completion"), p -> events.add("seek"), (p, what, extra) -> events.add("info " + what));
    }

    /**
     * Besides v1's listeners, v3 also takes a prepared listener.
     */
    private MediaPlayerViewModelV3 v3(String path) throws Exception {
        return new MediaPlayerViewModelV3(activity, entry(path), null, (p, what, extra) -> events.add("error " + extra),
                p -> events.add("completion"), p -> events.add("seek"), (p, what, extra) -> events.add("info " + what),
                p -> events.add("prepared"));
    }

    /**
     * Runs main-looper work due within ms on the Robolectric clock; idle(0) runs only what is
     * already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Keeps only the pair names; a null name stays null in the list.
     */
    private static List<String> names(List<? extends Pair<String, ?>> streams) {
        List<String> names = new ArrayList<>();
        for (Pair<String, ?> stream : streams) {
            names.add(stream.first);
        }
        return names;
    }

    /** The caption at the time once the source's background load has brought it. */
    private static String awaitText(LongFunction<String> source, long timeInMs) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart, about 5 s, while the text is still empty; after
        // that it returns whatever the source then gives, possibly empty.
        for (int i = 0; i < 500 && source.apply(timeInMs).isEmpty(); i++) {
            Thread.sleep(10);
        }
        return source.apply(timeInMs);
    }

    @Test
    public void v1PlaysSeeksAndCompletes() throws Exception {
        MediaPlayerViewModel model = v1("ss/vod.ism/Manifest");
        idle(0);
        // Construction alone reaches ready: buffering start, buffering end, then the PlayReady
        // ready info.
        assertEquals(Arrays.asList("info " + MEDIA_INFO_BUFFERING_START, "info " + MEDIA_INFO_BUFFERING_END,
                "info " + PRMediaPlayer.MEDIA_INFO_READY), events);
        model.play();
        idle(10000);
        assertTrue(model.isPlaying());
        // After play, 10 s of looper time gives exactly 10000 ms of position.
        assertEquals(10000, model.getCurrentPosition());
        model.seekTo(25000);
        idle(0);
        assertEquals(25000, model.getCurrentPosition());
        // Idling for the whole duration from 25 s is enough to reach the end; the seek and
        // completion callbacks follow the first three info events.
        idle(model.getDuration());
        assertEquals(Arrays.asList("seek", "completion"), events.subList(3, events.size()));
        assertFalse(model.isPlaying());
        assertEquals(model.getDuration(), model.getCurrentPosition());
        model.release();
    }

    @Test
    public void v1ListsAndSwitchesStreamsAndShowsCaptions() throws Exception {
        MediaPlayerViewModel model = v1("ss/vod.ism/Manifest");
        MediaDescriptionViewModel.ContentStreams streams = model.getMPDViewModel().getContentStreams();
        // The first text entry has no name and no source, standing for captions off.
        assertEquals(Arrays.asList(null, "textstream_pol"), names(streams.textStreams));
        assertNull(streams.textStreams.get(0).second);
        assertEquals(Arrays.asList("audio_pol", "audio_eng"), names(streams.audioStreams));

        IMediaStreamAdapter pol = streams.audioStreams.get(0).second;
        IMediaStreamAdapter eng = streams.audioStreams.get(1).second;
        assertTrue(pol.isCurrentlySelected());
        pol.setShouldBeSelected(false);
        eng.setShouldBeSelected(true);
        // A requested change does not take effect until commitAVStreamChanges, which moves the
        // selection from pol to eng.
        assertFalse(eng.isCurrentlySelected());
        model.getMPDViewModel().commitAVStreamChanges();
        assertFalse(pol.isCurrentlySelected());
        assertTrue(eng.isCurrentlySelected());

        // Every fragment's cues, at the playing time
        TextStreamViewModels.ITextSource captions = streams.textStreams.get(1).second;
        captions.EnableSource();
        // 25.5 s is ahead of playback, so the source must have loaded more than the current
        // fragment.
        assertEquals("Do widzenia!", awaitText(captions::GetTextForTime, 25500));
        model.play();
        idle(12000);
        // 12 s into playback gives a two-line cue, and 2.5 s later no cue is shown.
        assertEquals("Gdzie jest\ndworzec?", captions.GetTextForTime(model.getCurrentPosition()));
        idle(2500);
        assertEquals("", captions.GetTextForTime(model.getCurrentPosition()));
        captions.DisableSource();
        // A disabled source returns the empty string even at a time that has a cue.
        assertEquals("", captions.GetTextForTime(12000));
        model.release();
    }

    @Test
    public void v3PlaysDashWithItsStreamsAndCaptions() throws Exception {
        MediaPlayerViewModelV3 model = v3("ss/vod.mpd");
        idle(0);
        model.play();
        idle(0);
        // For v3, prepared comes after buffering end, and rendering starts only after play.
        assertEquals(Arrays.asList("info " + MEDIA_INFO_BUFFERING_START, "info " + MEDIA_INFO_BUFFERING_END, "prepared",
                "info " + MEDIA_INFO_VIDEO_RENDERING_START), events);

        MediaDescriptionViewModelV3.ContentStreams streams = model.getMPDViewModel().getContentStreams();
        // DASH streams are named by language, while v1 uses prefixed names.
        assertEquals(Arrays.asList(null, "pol"), names(streams.textStreams));
        assertEquals(Arrays.asList("pol", "eng"), names(streams.audioStreams));
        MediaStream eng = streams.audioStreams.get(1).second;
        streams.audioStreams.get(0).second.setShouldBeSelected(false);
        eng.setShouldBeSelected(true);
        model.getMPDViewModel().commitAVStreamChanges();
        assertTrue(eng.isCurrentlySelected());
        assertFalse(streams.audioStreams.get(0).second.isCurrentlySelected());

        TextStreamViewModelsV3.ITextSource captions = streams.textStreams.get(1).second;
        // 22 s gives the cue shared with the view tests, 1 s an earlier cue, and 4 s none.
        captions.EnableSource();
        assertEquals("Dziękuję.", awaitText(captions::GetTextForTime, 22000));
        assertEquals("Dzień dobry.", captions.GetTextForTime(1000));
        assertEquals("", captions.GetTextForTime(4000));
        model.release();
    }

    /** A refused licence fails either view model with the licence server's message; an unloadable manifest is an error of the v1 adapter. */
    @Test
    public void licenceAndManifestFailures() throws Exception {
        // Runs the same refused-licence check on v1 and then on v3; each constructor must throw a
        // DrmException.
        for (boolean v3 : new boolean[]{false, true}) {
            try {
                Object model = v3 ? v3("ss/drm.ism/Manifest") : v1("ss/drm.ism/Manifest");
                fail("the licence server refuses every licence");
            } catch (DrmException e) {
                assertEquals("Użytkownik nie jest zalogowany lub sesja wygasła.", ErrorParser.parseException(e));
            }
        }
        // Callbacks queued by the failed constructions run before the list is cleared, so they
        // cannot end up in the next check.
        idle(0);
        events.clear();
        v1("ss/missing.ism/Manifest");
        idle(0);
        // For a missing manifest, v1 reports buffering start and then an error whose extra is
        // MEDIA_ERROR_IO, with no exception.
        assertEquals(Arrays.asList("info " + MEDIA_INFO_BUFFERING_START, "error " + MEDIA_ERROR_IO), events);
    }
}
