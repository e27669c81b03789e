/*
 * Drives the player view as a person would, after AppTestBase's Lua has created it and called
 * player.play, and checks what reaches the player, the views and the Lua event list. The two play
 * overloads build the view and wait for an event, and every test starts from them. last reads the
 * newest event name. texts and choose read and click the settings panel's radio groups with the
 * same one-child offset. chosen reads the ExoPlayer track selector's override through reflection,
 * so a settings click can be checked against the track the player actually takes. idleTo advances
 * the Robolectric clock to an absolute time.
 */
package com.jallevan.player.views;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride;
import com.jallevan.AppTestBase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import pl.pelvora.ncplusgo.tablet.R;
import server.ContentServer;

/** The player's controls as a person taps them, on a view made and played from Lua. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest extends AppTestBase {

    /**
     * Play parameters for a VOD with two SmoothStreaming-style audio tracks, pol and eng, each
     * with a display name; the settings panel tests expect these names in its audio list.
     */
    private static final String VOD = "{\"title\": \"Film\", \"isLive\": false, \"audioTracksSS\": "
            + "[{\"name\": \"pol\", \"displayName\": \"Polski\"}, {\"name\": \"eng\", \"displayName\": \"Angielski\"}]}";

    /**
     * Holds an empty content root for debugRowRetriesAfterAnError, so a manifest can be missing at
     * first and copied in later.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private View play(String url, String params) throws Exception {
        // Most tests only need the stream to be ready before they touch the controls.
        return play(url, params, "player/ready");
    }

    /** Creates the view and plays the stream from Lua until the event comes. */
    private View play(String url, String params, String event) throws Exception {
        // The view is created before play, so the Lua call finds it already on the overlay.
        View view = createView();
        // The third Lua argument is always empty here, while the second always points the licence
        // URL at the test server's licence path.
        lua("player.play('" + url + "', baseUrl .. 'licence', '', '" + params + "')");
        // Blocks until the event arrives once, so a test can wait for player/error instead of
        // player/ready.
        await(event, 1);
        return view;
    }

    /**
     * Name of the newest event; on an empty event list get(-1) throws, so callers use it only
     * after at least one event.
     */
    private String last() {
        List<String> events = events();
        // For example, after the close button is clicked the newest entry is settingsView/closed.
        return events.get(events.size() - 1);
    }

    /** Play, pause, back, the seek bar's drag and a tap on the video. */
    @Test
    public void controlsDriveThePlayer() throws Exception {
        // The VOD parameters give the player two audio tracks, although this test only uses the
        // transport controls.
        View view = play(server.getBaseUrl() + "exo/vod.mpd", VOD);
        View pause = view.findViewById(R.id.pauseButton), playButton = view.findViewById(R.id.playButton);
        View surface = view.findViewById(R.id.surface_view_exo), back = view.findViewById(R.id.backButton);
        SeekBar seekBar = view.findViewById(R.id.seekBar);

        // The first tap hides the controls, and the 600 ms idle lets the hiding finish before the
        // seek bar is checked.
        surface.performClick();
        idle(600);
        assertEquals(GONE, seekBar.getVisibility());
        // While the controls are hidden, back must do nothing, so no btn_exit/ended event may
        // appear.
        back.performClick();
        idle(100);
        assertFalse(events().contains("btn_exit/ended"));
        // A second tap brings the controls back, which the pause and seek steps below need.
        surface.performClick();
        idle(600);
        assertEquals(VISIBLE, seekBar.getVisibility());

        // The 1000 ms idle gives the pause click time to send btn_pause/ended before capStatus is
        // read.
        pause.performClick();
        idle(1000);
        // player/pause while paused is LuaApiTest's
        assertEquals("Pause", lastEvent("btn_pause", "ended").get("capStatus").tojstring());
        assertEquals(VISIBLE, playButton.getVisibility());

        // The listener is taken from the shadow so the drag can be replayed as start, a
        // user-driven progress change, then stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The event count before the drag lets the next check look at exactly the first event the
        // drag produced.
        int before = events().size();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onProgressChanged(seekBar, 50, true);
        drag.onStopTrackingTouch(seekBar);
        idle(100);
        // Seeking must be the first event after the drag, ahead of any periodic report.
        assertEquals("player/seeking", events().get(before));
        // The once-a-second report goes on after the seek
        idle(1000);
        // The periodic report still reports pause, because the drag did not resume playback.
        assertEquals("player/pause", last());

        // Play resumes from the position set by the drag.
        playButton.performClick();
        idle(1000);
        // Half of the 30 s stream
        assertEquals(15, lastEvent("btn_play", "ended").get("progress").toint());
        // Once playback has resumed, the periodic report says playing.
        assertEquals("player/playing", last());
        // With the controls visible, back now sends btn_exit/ended with capStatus Stop.
        back.performClick();
        idle(100);
        assertEquals("Stop", lastEvent("btn_exit", "ended").get("capStatus").tojstring());
    }

    /** The settings panel, and the rule that settings choices reach the player's track selector. */
    @Test
    public void settingsChoicesReachThePlayer() throws Exception {
        // The cast to ExoPlayer2View holds only because, on this Android version, a DASH VOD is
        // played by the ExoPlayer view; chosen needs it to reach the fields.
        ExoPlayer2View view = (ExoPlayer2View) play(server.getBaseUrl() + "exo/vod.mpd", VOD);
        view.findViewById(R.id.settingButton).performClick();
        // The settings panel is added as the view's last child when the button is clicked.
        CaptionAudioView settings = (CaptionAudioView) view.getChildAt(view.getChildCount() - 1);
        // The asterisk marks the checked button: captions start off, audio starts on Polski, and
        // quality starts on automatic.
        assertEquals(List.of("Wyłączone*", "pol"), texts(settings, R.id.captionGroup));
        assertEquals(List.of("Angielski", "Polski*"), texts(settings, R.id.audioGroup));
        assertEquals(List.of("Automatyczna*", "360p", "540p", "720p"), texts(settings, R.id.qualityGroup));

        // choose(…, 2) clicks child 3, which is 540p in the list above, so the override must pick
        // a 540-pixel-high video track.
        choose(settings, R.id.qualityGroup, 2);
        assertEquals(540, chosen(view, C.TRACK_TYPE_VIDEO).height);
        // Index 0 is automatic, which clears the override, so chosen returns null.
        choose(settings, R.id.qualityGroup, 0);
        assertNull(chosen(view, C.TRACK_TYPE_VIDEO));
        // Audio index 0 is Angielski, whose track language is eng.
        choose(settings, R.id.audioGroup, 0);
        assertEquals("eng", chosen(view, C.TRACK_TYPE_AUDIO).language);
        // Caption index 1 is pol; before it, index 0 is the off entry.
        choose(settings, R.id.captionGroup, 1);
        assertEquals("pol", chosen(view, C.TRACK_TYPE_TEXT).language);

        // Closing sends settingsView/closed and removes the panel from the view.
        settings.findViewById(R.id.closeButton).performClick();
        idle(100);
        assertEquals("settingsView/closed", last());
        assertNull(settings.getParent());
    }

    /** The settings panel through the PlayReady view of Android below 4.4.2: caption and audio lists, no qualities. */
    @Test
    public void settingsOfThePlayReadyView() throws Exception {
        // A release below 4.4.2 makes the PlayReady view play the SmoothStreaming manifest.
        ShadowBuild.setVersionRelease("4.4.1");
        ViewGroup view = (ViewGroup) play(server.getBaseUrl() + "ss/vod.ism/Manifest", "{\"title\": \"Film\", \"isLive\": false}");
        view.findViewById(R.id.settingButton).performClick();
        CaptionAudioView settings = (CaptionAudioView) view.getChildAt(view.getChildCount() - 1);
        // This view lists audio as Polski then Angielski, and it has no quality list at all.
        assertEquals(List.of("Wyłączone*", "Polski"), texts(settings, R.id.captionGroup));
        assertEquals(List.of("Polski*", "Angielski"), texts(settings, R.id.audioGroup));
        assertEquals(GONE, settings.findViewById(R.id.qualityGroup).getVisibility());
    }

    /** Live inactivity: continue restarts the count, a tap on the video resets it, stop stops. */
    @Test
    public void liveInactivityAsksToContinue() throws Exception {
        // With inActivitySeconds at 2, the continue dialog should appear about 2 s after the last
        // interaction.
        View view = play(server.getBaseUrl() + "exo/live.mpd", "{\"title\": \"Na żywo\", \"isLive\": true, \"inActivitySeconds\": 2}");
        View surface = view.findViewById(R.id.surface_view_exo);
        // The bars' slides move the clock on, so the count is timed from each tap.
        long tap = SystemClock.uptimeMillis();
        surface.performClick();
        // At 1.8 s after the tap no dialog may exist yet, and 200 ms later the first one must be
        // showing.
        idleTo(tap + 1800);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(200);
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // The positive button continues and restarts the count, so 1500 ms later there is still no
        // new dialog.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        tap = SystemClock.uptimeMillis();
        surface.performClick();
        // If the tap had not reset the count, the count started by continue would have fired about
        // 500 ms after this tap; still seeing the first dialog at 1.4 s proves the reset.
        idleTo(tap + 1400);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        idle(200);
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != first && second.isShowing());
        // The negative button stops playback, which must be the last event.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals("player/stop", last());
    }

    /** A live stream fallen behind its window: the old player is released and a new one plays. */
    @Test
    public void behindLiveWindowRebuildsThePlayer() throws Exception {
        // A live manifest is used because the player treats a BehindLiveWindowException as falling
        // behind the live window rather than as a plain error.
        ExoPlayer2View view = (ExoPlayer2View) play(server.getBaseUrl() + "exo/live.mpd", "{\"title\": \"Na żywo\", \"isLive\": true}");
        // The private field is read before the error, so the test can check that this instance is
        // released and replaced.
        SimpleExoPlayer old = ReflectionHelpers.getField(view, "player");
        // The error is passed straight to the view's listener method, with no real player failure
        // behind it.
        view.onPlayerError(ExoPlaybackException.createForSource(new BehindLiveWindowException()));
        // STATE_IDLE on the old instance shows it was stopped or released.
        assertEquals(Player.STATE_IDLE, old.getPlaybackState());
        assertNotSame(old, ReflectionHelpers.getField(view, "player"));
        // The rebuild is silent, so Lua sees no player/error.
        assertFalse(events().contains("player/error"));
    }

    /**
     * Idles in 100 ms steps until the clock reaches the given uptime; being tied to the clock
     * rather than to a number of idles, it stays correct when other work moves the clock on too.
     */
    private void idleTo(long uptime) throws Exception {
        while (SystemClock.uptimeMillis() < uptime) {
            idle(100);
        }
    }

    /** The debug row at the end; its Audio button's track dialog, whose choice the player takes. */
    @Test
    public void debugRowAtTheEndOpensTrackDialogs() throws Exception {
        View view = play(server.getBaseUrl() + "exo/vod.mpd", VOD);
        // The debug row stays hidden during normal playback and shows once playback has ended.
        ViewGroup row = view.findViewById(R.id.controls_root);
        assertEquals(GONE, row.getVisibility());
        await("player/ended", 1);
        assertEquals(VISIBLE, row.getVisibility());
        List<String> buttons = new ArrayList<>();
        // The row's last child is left out, so only the three track buttons are compared.
        for (int i = 0; i < row.getChildCount() - 1; i++) {
            buttons.add(((Button) row.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("Video", "Audio", "Text"), buttons);
        // Child 1 is the Audio button, and its dialog opens with the current track checked.
        row.getChildAt(1).performClick();
        assertEquals("pol, 128 kb/s", checkedTrack());
        // Item 2 selects the eng track, and reopening the dialog must show it checked, proving the
        // player took the choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle(100);
        row.getChildAt(1).performClick();
        assertEquals("eng, 128 kb/s", checkedTrack());
    }

    /** The debug row on an error: Retry prepares again and plays once the stream is there. */
    @Test
    public void debugRowRetriesAfterAnError() throws Exception {
        // The server is rooted in the empty temporary folder, so the first request for vod.mpd
        // fails and play waits for player/error.
        ContentServer later = new ContentServer(folder.getRoot()).start();
        try {
            View view = play(later.getBaseUrl() + "vod.mpd", VOD, "player/error");
            View retry = view.findViewById(R.id.retry_button);
            assertEquals(VISIBLE, view.findViewById(R.id.controls_root).getVisibility());
            assertEquals(VISIBLE, retry.getVisibility());
            // The manifest is copied in only after the error, so Retry finds a stream that the
            // first attempt could not load.
            Files.copy(new File("examples/exo/vod.mpd").toPath(), new File(folder.getRoot(), "vod.mpd").toPath());
            // Retry must produce exactly buffering then ready as its first two events, and it
            // hides the retry button.
            int before = events().size();
            retry.performClick();
            await("player/ready", 1);
            assertEquals(List.of("player/buffering", "player/ready"), events().subList(before, before + 2));
            assertEquals(GONE, retry.getVisibility());
        } finally {
            // The server is stopped in finally so its port is freed even when an assertion fails.
            later.stop();
        }
    }

    /**
     * Text of the checked row in the newest dialog's list; it assumes a track dialog is the latest
     * dialog shown.
     */
    private static String checkedTrack() {
        ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        return list.getItemAtPosition(list.getCheckedItemPosition()).toString();
    }

    /** player/miracast once a presentation display is on the live-video route. */
    @Test
    public void presentationDisplaySendsMiracast() throws Exception {
        // After 1100 ms of normal playback no miracast event is expected, since no external
        // display exists yet.
        View view = play(server.getBaseUrl() + "exo/vod.mpd", VOD);
        idle(1100);
        assertFalse(events().contains("player/miracast"));
        // Adds an external display with Robolectric's display qualifiers.
        ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        // Pause then play makes the view check the display route again, and player/miracast
        // follows within 1000 ms.
        view.findViewById(R.id.pauseButton).performClick();
        view.findViewById(R.id.playButton).performClick();
        idle(1000);
        assertTrue(events().contains("player/miracast"));
    }

    /**
     * Reads a radio group's labels, adding an asterisk to the checked one; child 0 is skipped,
     * because the buttons start at index 1.
     */
    private static List<String> texts(View settings, int group) {
        ViewGroup list = settings.findViewById(group);
        List<String> texts = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            RadioButton button = (RadioButton) list.getChildAt(i);
            texts.add(button.getText() + (button.isChecked() ? "*" : ""));
        }
        return texts;
    }

    /**
     * Uses the same offset as texts, so index 0 means the first button shown in texts' list.
     */
    private static void choose(View settings, int group, int index) {
        ((ViewGroup) settings.findViewById(group)).getChildAt(index + 1).performClick();
    }

    /** The track that the track selector's override picks for the type, or null. */
    private static Format chosen(ExoPlayer2View view, int type) {
        // Both the track selector and the player are private fields of the view, so they are read
        // through reflection.
        DefaultTrackSelector selector = ReflectionHelpers.getField(view, "trackSelector");
        SimpleExoPlayer player = ReflectionHelpers.getField(view, "player");
        // Scans renderer indexes until one has the requested track type, since track groups and
        // overrides are stored per renderer.
        int renderer = 0;
        while (player.getRendererType(renderer) != type) {
            renderer++;
        }
        // The mapped track info gives this renderer's groups, and the override is looked up for
        // exactly those groups.
        TrackGroupArray groups = selector.getCurrentMappedTrackInfo().getTrackGroups(renderer);
        SelectionOverride override = selector.getSelectionOverride(renderer, groups);
        // With no override, or with the renderer disabled, there is no chosen track; otherwise the
        // override's first track index picks a Format from its group.
        return override == null || selector.getRendererDisabled(renderer) ? null
                : groups.get(override.groupIndex).getFormat(override.tracks[0]);
    }
}
