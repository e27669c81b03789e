package com.jallevan.player.views;

import android.util.Pair;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.jallevan.helpers.Qualities;
import com.jallevan.helpers.QualityModel;
import com.jallevan.luafunctions.CoronaApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import pl.pelvora.ncplusgo.tablet.R;

/**
 * Joins the settings lists of CoronaApplication to ExoPlayer's tracks. The audio list follows the
 * audio renderer's track groups, or the audioTracksSS entries when they carry urls (each language
 * is then a stream of its own); the caption list is "disabled" followed by the text groups; the
 * quality list is Qualities' (automatic, then the first video group's heights). A list index is
 * turned into a selection override on the track selector.
 */
public class ExoTrackSelectionHelper {

    private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();

    private final DefaultTrackSelector trackSelector;
    private final SimpleExoPlayer player;
    private JSONArray audioTracksSS;
    private JSONArray captionsTracksSS;
    /** The names behind the audio list (entry names or track languages), at the same indexes. */
    private ArrayList<String> audioNames = new ArrayList<String>();

    public ExoTrackSelectionHelper(DefaultTrackSelector trackSelector, SimpleExoPlayer player) {
        this.trackSelector = trackSelector;
        this.player = player;
    }

    public void SetMediaTracksInfo(JSONObject params) {
        audioTracksSS = params.optJSONArray("audioTracksSS");
        captionsTracksSS = params.optJSONArray("captionsTracksSS");
    }

    public void RetrieveTracks(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        CoronaApplication application = (CoronaApplication) activity.getApplication();

        application.getAudioList().clear();
        audioNames.clear();
        if (GetIsAudioFromUrlEnabled()) {
            for (int i = 0; i < audioTracksSS.length(); i++) {
                JSONObject entry = audioTracksSS.optJSONObject(i);
                audioNames.add(entry.optString("name"));
                application.getAudioList().add(entry.optString("displayName"));
            }
        } else {
            TrackGroupArray audioGroups = mappedTrackInfo.getTrackGroups(getRendererIndex(C.TRACK_TYPE_AUDIO));
            for (int i = 0; i < audioGroups.length; i++) {
                Format format = audioGroups.get(i).getFormat(0);
                audioNames.add(format.language != null ? format.language : format.id);
                application.getAudioList().add(getDisplayName(audioTracksSS, format));
            }
        }

        // Index 0 hides the subtitles; index n is text group n-1.
        application.getCaptionList().clear();
        application.getCaptionList().add(activity.getString(R.string.disabled));
        TrackGroupArray textGroups = mappedTrackInfo.getTrackGroups(getRendererIndex(C.TRACK_TYPE_TEXT));
        for (int i = 0; i < textGroups.length; i++) {
            application.getCaptionList().add(getDisplayName(captionsTracksSS, textGroups.get(i).getFormat(0)));
        }

        Qualities.clear();
        TrackGroupArray videoGroups = mappedTrackInfo.getTrackGroups(getRendererIndex(C.TRACK_TYPE_VIDEO));
        if (videoGroups.length > 0) {
            Format[] formats = new Format[videoGroups.get(0).length];
            for (int i = 0; i < formats.length; i++) {
                formats[i] = videoGroups.get(0).getFormat(i);
            }
            Qualities.addQualities(formats);
        }
        application.getQualityList().clear();
        for (String quality : Qualities.getQualities()) {
            application.getQualityList().add(new QualityModel(quality));
        }
    }

    /** The displayName of the entry named as the track's language or id, else that language or id. */
    private String getDisplayName(JSONArray entries, Format format) {
        String name = format.language != null ? format.language : format.id;
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            String entryName = entry.optString("name");
            if (entryName.equals(format.language) || entryName.equals(format.id)) {
                return entry.optString("displayName", name);
            }
        }
        return name;
    }

    public boolean GetIsAudioFromUrlEnabled() {
        for (int i = 0; audioTracksSS != null && i < audioTracksSS.length(); i++) {
            if (!audioTracksSS.optJSONObject(i).optString("url").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The url of the audioTracksSS entry at the audio list's index, or "" when it has none. */
    public String GetAudioUrlForIndex(int index) {
        return audioTracksSS.optJSONObject(index).optString("url");
    }

    /** The audio list's index of the first Polish track, or 0. */
    public int GetPolishAudioTrackIndex() {
        for (int i = 0; i < audioNames.size(); i++) {
            if (audioNames.get(i).contains("pol")) {
                return i;
            }
        }
        return 0;
    }

    public void SelectAudio(int index) {
        int renderer = getRendererIndex(C.TRACK_TYPE_AUDIO);
        TrackGroupArray groups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(renderer);
        // With audio from urls the index is the entry's, and the stream may have fewer groups.
        if (index < groups.length) {
            trackSelector.setSelectionOverride(renderer, groups,
                    new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, index, 0));
        }
    }

    public void SelectSubtitles(int index) {
        int renderer = getRendererIndex(C.TRACK_TYPE_TEXT);
        TrackGroupArray groups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(renderer);
        if (index < groups.length) {
            trackSelector.setRendererDisabled(renderer, false);
            trackSelector.setSelectionOverride(renderer, groups,
                    new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, index, 0));
        }
    }

    public void HideSubtitles() {
        trackSelector.setRendererDisabled(getRendererIndex(C.TRACK_TYPE_TEXT), true);
    }

    /** index n is Qualities' entry n+1, a track of the first video group. */
    public void SelectQuality(int index) {
        Qualities.setSelected(index + 1);
        Pair<Integer, Format> selected = Qualities.getSelectedFormat();
        if (selected.second == null) {
            SelectAutomaticQuality();
            return;
        }
        int renderer = getRendererIndex(C.TRACK_TYPE_VIDEO);
        TrackGroupArray groups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(renderer);
        trackSelector.setSelectionOverride(renderer, groups,
                new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, 0, selected.first - 1));
    }

    public void SelectAutomaticQuality() {
        Qualities.setSelected(Qualities.AUTO_QUALITY);
        trackSelector.clearSelectionOverrides(getRendererIndex(C.TRACK_TYPE_VIDEO));
    }

    private int getRendererIndex(int trackType) {
        int index = 0;
        while (player.getRendererType(index) != trackType) {
            index++;
        }
        return index;
    }
}
