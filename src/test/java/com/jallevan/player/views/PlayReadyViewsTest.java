package com.jallevan.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevan.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

import java.util.UUID;

import pl.pelvora.ncplusgo.tablet.R;

/** createView, play, subtitles and error messages through the two PlayReady views, as Lua builds and drives them. */
@RunWith(RobolectricTestRunner.class)
public class PlayReadyViewsTest extends AppTestBase {

    /** A device without Widevine: its MediaDrm refuses the scheme. */
    @Implements(MediaDrm.class)
    public static class ShadowMediaDrmWithoutWidevine {
        @Implementation
        protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
            throw new UnsupportedSchemeException("no Widevine");
        }
    }

    @Test
    public void androidBelow442PlaysSmoothStreamingInMSPlayerView() throws Exception {
        ShadowBuild.setVersionRelease("4.4.1");
        View view = createView(MSPlayerView.class);
        assertSame(view, app().getMSView());
        suspendThenPauseAndPlay(view, "ss/vod.ism/Manifest");
        playWithSubtitlesToTheEnd(view, "ss/vod.ism/Manifest");
        playProtected("MS2", "SS");
    }

    @Test
    @Config(shadows = ShadowMediaDrmWithoutWidevine.class)
    public void withoutWidevineMSPlayerV3ViewPlaysDash() throws Exception {
        View view = createView(MSPlayerV3View.class);
        assertSame(view, app().getMSV3View());
        suspendThenPauseAndPlay(view, "ss/vod.mpd");
        // MSPlayerV3View plays a VOD as DASH
        playWithSubtitlesToTheEnd(view, "ss/vod.mpd");
        playProtected("MS3", "DASH");
    }

    /** play offline: a player error while the network is down is reported once, as network/ended. */
    @Test
    public void offlineErrorsSendNetworkEndedOnce() throws Exception {
        ShadowBuild.setVersionRelease("4.4.1");
        createView(MSPlayerView.class);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int i = 0; i < 2; i++) {
            lua("player.play(baseUrl .. 'missing/Manifest', '', '', '{\"title\": \"VOD\", \"isLive\": false}')");
            idle(500);
        }
        assertEquals(1, events().stream().filter("network/ended"::equals).count());
        assertEquals(LuaValue.FALSE, lastEvent("network", "ended").get("connectivity"));
        assertFalse(events().contains("player/error"));
    }

    /** createView: the view on the Corona overlay and the created event. */
    private View createView(Class<? extends View> viewClass) throws Exception {
        View view = createView();
        assertEquals(1, activity.getOverlayView().getChildCount());
        assertSame(view, activity.getOverlayView().getChildAt(0));
        assertEquals(viewClass, view.getClass());
        assertTrue(events().contains("player/created"));
        return view;
    }

    /** play, the blackout and subtitles: ready, playing, one cap/ended a second, a blackout's mute undone, reports after a seek, the caption stream chosen in the settings panel: its cue at its time, none after index 0, ended. */
    private void playWithSubtitlesToTheEnd(View view, String stream) throws Exception {
        lua("player.play(baseUrl .. '" + stream + "', '', '', '{\"title\": \"VOD\", \"isLive\": false, \"isCap\": true}')");
        idle(1500);
        assertTrue(events().contains("player/ready"));
        assertTrue(events().contains("player/playing"));
        assertEquals(1, events().stream().filter("cap/ended"::equals).count());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        lua("player.showBlackout(baseUrl .. 'blackout.png')");
        idle(200);
        lua("player.hideBlackout()");
        idle(100);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // A drag on the seek bar, after which the time below goes on
        dragSeekBar(view);

        TextView subtitle = view.findViewById(R.id.subtitle_ms);
        // The person picks the first caption stream in the settings panel
        view.findViewById(R.id.settingButton).performClick();
        ViewGroup captions = view.findViewById(R.id.captionGroup);
        captions.getChildAt(2).performClick();
        idleTo22s(view);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Dziękuję.", subtitle.getText().toString());
        captions.getChildAt(1).performClick();
        idle(1200);
        assertNotEquals(View.VISIBLE, subtitle.getVisibility());

        idle(8000);
        assertTrue(events().contains("player/ended"));
    }

    /** A person drags the seek bar's thumb and lets it go. */
    private void dragSeekBar(View view) {
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** Idles until the time below the video says 22 s: both caption streams say "Dziękuję." from 21 s to 24 s. */
    private void idleTo22s(View view) throws Exception {
        TextView time = view.findViewById(R.id.currentTime);
        for (int i = 0; i < 300 && !time.getText().toString().equals("00:00:22"); i++) {
            idle(100);
        }
    }

    /** A suspend and subtitles in MSPlayerV3View: the caption chosen before a suspend shows again with the player that play builds after it. */
    @Test
    @Config(shadows = ShadowMediaDrmWithoutWidevine.class)
    public void captionsComeBackAfterASuspend() throws Exception {
        View view = createView(MSPlayerV3View.class);
        String play = "player.play(baseUrl .. 'ss/vod.mpd', '', '', '{\"title\": \"VOD\", \"isLive\": false}')";
        lua(play);
        idle(1500);
        view.findViewById(R.id.settingButton).performClick();
        ((ViewGroup) view.findViewById(R.id.captionGroup)).getChildAt(2).performClick();
        lua("player.onSystemEvent('applicationSuspend')");
        lua("player.onSystemEvent('applicationResume')");
        lua(play);
        idleTo22s(view);
        TextView subtitle = view.findViewById(R.id.subtitle_ms);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Dziękuję.", subtitle.getText().toString());
    }

    /** A suspend and the controls: after a suspend released the player, pause, play and the seek bar still answer. */
    private void suspendThenPauseAndPlay(View view, String stream) throws Exception {
        lua("player.play(baseUrl .. '" + stream + "', '', '', '{\"title\": \"VOD\", \"isLive\": false}')");
        await("player/ready", 1);
        lua("player.onSystemEvent('applicationSuspend')");
        lua("player.onSystemEvent('applicationResume')");
        idle(100);
        assertTrue(events().contains("player/suspend"));
        dragSeekBar(view);
        view.findViewById(R.id.pauseButton).performClick();
        view.findViewById(R.id.playButton).performClick();
        idle(100);
        assertEquals("Play", lastEvent("btn_play", "ended").get("capStatus").tojstring());
    }

    /** play's error message: the licence server's refusal as the user sees it, with the view's fields. */
    private void playProtected(String playerType, String videoCodec) throws Exception {
        lua("player.play(baseUrl .. 'ss/drm.ism/Manifest', baseUrl .. 'rightsmanager.asmx', 'session', '{\"title\": \"DRM\", \"isLive\": false}')");
        idle(500);
        LuaValue error = lastEvent("player", "error");
        assertEquals("Użytkownik nie jest zalogowany lub sesja wygasła.", error.get("message").tojstring());
        assertEquals(playerType, error.get("playerType").tojstring());
        assertEquals(videoCodec, error.get("videoCodec").tojstring());
        assertTrue(error.get("errorCode").isstring());
    }
}
