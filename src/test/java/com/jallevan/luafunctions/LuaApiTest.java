package com.jallevan.luafunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaDrm;
import android.view.View;
import android.widget.TextView;

import com.jallevan.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.pelvora.ncplusgo.tablet.R;

/** The Lua player and appsFlyer libraries as Lua calls them, with the ExoPlayer2View Robolectric picks. */
@RunWith(RobolectricTestRunner.class)
public class LuaApiTest extends AppTestBase {

    private static final String VOD = "{\"title\": \"Film\", \"isLive\": false, \"capIntervalSeconds\": 2}";

    private void play(String file, String params) {
        lua("player.play(baseUrl .. '" + file + "', baseUrl .. 'licence', 'dane', '" + params + "')");
    }

    private int count(String event) {
        return Collections.frequency(events(), event);
    }

    /** player.listen: the listener gets every event with its data as fields; before player.listen nothing is sent. */
    @Test
    public void listenGetsEveryEventOnlyOnceListening() throws Exception {
        app().setCoronaRuntimeTaskDispatcher(null); // as in a runtime where player.listen was not called yet
        assertNotNull(createView());
        assertTrue(events().isEmpty());

        lua("player.listen(function(e) events[#events + 1] = e end)");
        play("exo/vod.mpd", VOD);
        await("player/ready", 1);
        assertEquals(List.of("player/buffering", "player/ready"), events());
        LuaValue ready = lastEvent("player", "ready");
        assertEquals("Play", ready.get("capStatus").tojstring());
        assertEquals(LuaValue.FALSE, ready.get("isLive"));
        assertEquals(0, ready.get("capDuration").toint());
    }

    /** player.createView and its guard: one ExoPlayer2View on the overlay, one created event with createView's JSON. */
    @Test
    public void createViewBuildsOneViewOnTheOverlay() throws Exception {
        lua("player.createView('{\"architectureInfo\": \"arm\"}')");
        createView();
        assertEquals(1, activity.getOverlayView().getChildCount());
        assertEquals(app().getExoView(), activity.getOverlayView().getChildAt(0));
        assertEquals(List.of("player/created"), events());
        assertEquals("arm", lastEvent("player", "created").get("architectureInfo").tojstring());
    }

    /** player.play on a VOD: ready, playing each second, pause while paused, ended; no cap events outside cap mode; no suspend after the end. */
    @Test
    public void playReportsTheVodToItsEnd() throws Exception {
        View view = createView();
        play("exo/vod.mpd", VOD);
        await("player/ready", 1);
        idle(3000);
        assertEquals(3, count("player/playing"));

        int before = events().size();
        view.findViewById(R.id.pauseButton).performClick();
        idle(2000);
        List<String> paused = events().subList(before, events().size());
        assertEquals(List.of("btn_pause/ended", "player/pause", "player/pause"), paused);

        view.findViewById(R.id.playButton).performClick();
        await("player/ended", 1);
        LuaValue ended = lastEvent("player", "ended");
        assertEquals(30, ended.get("progress").toint());
        assertEquals(LuaValue.FALSE, ended.get("showRelated"));
        assertEquals(0, count("cap/ended"));

        lua("player.onSystemEvent('applicationSuspend')");
        idle(100);
        assertEquals(0, count("player/suspend"));
    }

    /** player.play in cap mode: cap/ended every capIntervalSeconds, and the end shows related content. */
    @Test
    public void capModeSendsCapEventsEachInterval() throws Exception {
        createView();
        play("exo/vod.mpd", VOD.replace("}", ", \"isCap\": true}"));
        await("player/ready", 1);
        idle(5000);
        assertEquals(2, count("cap/ended"));
        assertEquals("Play", lastEvent("cap", "ended").get("capStatus").tojstring());
        await("player/ended", 1);
        assertEquals(LuaValue.TRUE, lastEvent("player", "ended").get("showRelated"));
    }

    /** player.play's errors: a missing manifest and a refused licence; a play without a title starts nothing. */
    @Test
    public void playReportsErrors() throws Exception {
        createView();
        play("exo/vod.mpd", "{}");
        idle(500);
        assertEquals(List.of("player/created"), events());

        play("exo/missing.mpd", VOD);
        await("player/error", 1);
        LuaValue error = lastEvent("player", "error");
        assertEquals("404", error.get("errorCode").tojstring());
        assertTrue(error.get("message").tojstring().contains("404"));
        assertEquals("EXO", error.get("playerType").tojstring());
        assertEquals("DASH", error.get("videoCodec").tojstring());

        play("exo/protected.mpd", VOD);
        await("player/error", 2);
        assertEquals("500", lastEvent("player", "error").get("errorCode").tojstring());
        assertEquals(0, count("player/ready"));
    }

    /** player.play in cap mode without capIntervalSeconds: one cap/ended a second. */
    @Test
    public void capModeWithoutIntervalSendsOneCapEventASecond() throws Exception {
        createView();
        play("exo/vod.mpd", "{\"title\": \"Film\", \"isLive\": false, \"isCap\": true}");
        await("player/ready", 1);
        idle(2500);
        assertEquals(2, count("cap/ended"));
    }

    /** player.stop, and the rule: after a stop, a suspend sends no suspend event. */
    @Test
    public void stopSendsStopAndNoSuspendFollows() throws Exception {
        createView();
        play("exo/vod.mpd", VOD);
        await("player/ready", 1);
        lua("player.stop()");
        idle(100);
        assertEquals("Stop", lastEvent("player", "stop").get("capStatus").tojstring());
        lua("player.onSystemEvent('applicationSuspend')");
        idle(100);
        assertEquals(0, count("player/suspend"));
    }

    /** player.destroyView: the view leaves the overlay and stops reporting; a later createView builds a new one. */
    @Test
    public void destroyViewLetsCreateViewBuildAgain() throws Exception {
        View first = createView();
        play("exo/vod.mpd", VOD);
        await("player/ready", 1);
        lua("player.destroyView()");
        idle(100);
        assertEquals(0, activity.getOverlayView().getChildCount());
        int playing = count("player/playing");
        idle(2000);
        assertEquals(playing, count("player/playing"));

        View second = createView();
        assertNotSame(first, second);
        assertEquals(second, activity.getOverlayView().getChildAt(0));
        assertEquals(2, count("player/created"));
    }

    /** Widevine that keeps the security levels asked of it. */
    @Implements(MediaDrm.class)
    public static class ShadowMediaDrmLevels {
        static final List<String> levels = new ArrayList<>();

        @Implementation
        protected void setPropertyString(String name, String value) {
            levels.add(name + "=" + value);
        }
    }

    /** createView's architectureInfo: the ExoPlayer view forces Widevine L3 on x86 alone. */
    @Test
    @Config(shadows = ShadowMediaDrmLevels.class)
    public void onlyX86ForcesWidevineL3() throws Exception {
        ShadowMediaDrmLevels.levels.clear();
        for (String architecture : new String[] {"arm", "x86"}) {
            lua("player.createView('{\"architectureInfo\": \"" + architecture + "\"}')");
            idle(100);
            play("exo/vod.mpd", VOD);
            idle(100);
            lua("player.destroyView()");
            idle(100);
        }
        assertEquals(List.of("securityLevel=L3"), ShadowMediaDrmLevels.levels);
    }

    /** player.updateTitle: play's title, then updateTitle's, in the top bar. */
    @Test
    public void updateTitleChangesTheTitle() throws Exception {
        TextView title = createView().findViewById(R.id.title);
        play("exo/vod.mpd", VOD);
        assertEquals("Film", title.getText().toString());
        lua("player.updateTitle('Odcinek 2')");
        idle(100);
        assertEquals("Odcinek 2", title.getText().toString());
    }

    /** player.showBlackout: the blackout image covers the video and mutes it; hideBlackout takes it off. */
    @Test
    public void blackoutShowsAndHidesTheImage() throws Exception {
        View blackout = createView().findViewById(R.id.blackoutImageView);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        lua("player.showBlackout(baseUrl .. 'blackout.png')");
        idle(200);
        assertEquals(View.VISIBLE, blackout.getVisibility());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        lua("player.hideBlackout()");
        idle(100);
        assertEquals(View.GONE, blackout.getVisibility());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // A view destroyed during a blackout unmutes the stream too
        lua("player.showBlackout(baseUrl .. 'blackout.png')");
        idle(200);
        lua("player.destroyView()");
        idle(100);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    /** player.onSystemEvent: a suspend reports the stop and releases the player; a resume shows the spinner. */
    @Test
    public void suspendReportsAndReleasesThePlayer() throws Exception {
        View view = createView();
        play("exo/vod.mpd", VOD);
        await("player/ready", 1);
        lua("player.onSystemEvent('applicationSuspend')");
        idle(100);
        assertEquals("Stop", lastEvent("player", "suspend").get("capStatus").tojstring());
        int size = events().size();
        idle(2000);
        assertEquals(size, events().size());

        View spinner = view.findViewById(R.id.progressBar1);
        spinner.setVisibility(View.INVISIBLE);
        lua("player.onSystemEvent('applicationResume')");
        idle(100);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // With no player until the next play, pause and play still answer
        view.findViewById(R.id.pauseButton).performClick();
        view.findViewById(R.id.playButton).performClick();
        idle(100);
        assertEquals("Play", lastEvent("btn_play", "ended").get("capStatus").tojstring());
    }

    /** player.showMessage: an alert with the text, cancelable as asked (not by default). */
    @Test
    public void showMessageShowsAnAlert() throws Exception {
        lua("player.showMessage('Brak połączenia', true)");
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Brak połączenia", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        lua("player.showMessage('Koniec')");
        idle(100);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    private List<String> appsFlyerLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            out.add(item.msg);
        }
        return out;
    }

    /** appsFlyer.startAppsFlyer: the key is kept and tracking starts with it; an empty key keeps nothing. */
    @Test
    public void startAppsFlyerKeepsTheKey() throws Exception {
        lua("appsFlyer.startAppsFlyer('')");
        idle(100);
        assertNull(app().getAppsFlyerDevKey());
        lua("appsFlyer.startAppsFlyer('klucz-1')");
        idle(100);
        assertEquals("klucz-1", app().getAppsFlyerDevKey());
        assertTrue(appsFlyerLog().get(appsFlyerLog().size() - 1).endsWith("with key klucz-1"));
    }

    /** appsFlyer.sendEvent: view, login and register reach AppsFlyer once a key is set; nothing before, nor for other types. */
    @Test
    public void sendEventReachesAppsFlyerOnlyWithAKey() throws Exception {
        lua("appsFlyer.sendEvent('view', 'film')");
        idle(100);
        assertTrue(appsFlyerLog().isEmpty());

        lua("appsFlyer.startAppsFlyer('klucz-1')");
        lua("for _, t in ipairs({'view', 'login', 'register', 'buy'}) do appsFlyer.sendEvent(t, 'p') end");
        idle(100);
        List<String> log = appsFlyerLog();
        assertEquals(5, log.size());
        assertTrue(log.get(2).startsWith("event af_content_view = p "));
        assertTrue(log.get(3).startsWith("event af_login = p "));
        assertTrue(log.get(4).startsWith("event af_complete_registration = p "));
    }
}
