/*
 * Each showSelectionDialog call rebuilds rendererIndex, trackGroups and items, and onClick reads
 * them, so a click always acts on the dialog shown last. Dialog positions 0 and 1 are the two
 * fixed rows, and each position p from 2 on is items.get(p - 2). A one-track choice uses the
 * shared fixed factory; a group-wide choice uses the adaptive factory passed in.
 */
package com.jallevan.player.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;

/**
 * The debug row's track dialog for one renderer: "default" (overrides cleared), "disable" (the
 * renderer off), then per group an adaptive entry when it has several tracks, and each track. The
 * current choice is checked; a click applies the choice to the track selector and closes the
 * dialog.
 */
public class TrackSelectionHelper implements DialogInterface.OnClickListener {

    private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();
    /**
     * Marks an adaptive item; track indexes start at 0, so -1 never clashes with one.
     */
    private static final int ADAPTIVE = -1;

    private final MappingTrackSelector selector;
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    private int rendererIndex;
    private TrackGroupArray trackGroups;
    /** {group, track or ADAPTIVE} of each item after "default" and "disable". */
    private final ArrayList<int[]> items = new ArrayList<int[]>();

    public TrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex) {
        this.rendererIndex = rendererIndex;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // Null when the renderer has no override, which leaves the checked row at default or
        // disable.
        SelectionOverride override = selector.getSelectionOverride(rendererIndex, trackGroups);

        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Domyślne");
        labels.add("Wyłącz");
        // Cleared so that item indexes line up with this dialog's labels only.
        items.clear();
        // The loops below move checked only while it is still 0, so a disabled renderer stays
        // checked on disable even if it also has an override.
        int checked = selector.getRendererDisabled(rendererIndex) ? 1 : 0;
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            if (group.length > 1) {
                if (checked == 0 && override != null && override.groupIndex == g && override.length > 1) {
                    // labels.size() before the add is the index of the row about to be added: for
                    // group 0 with three tracks, the adaptive row is 2 and its tracks are 3 to 5.
                    checked = labels.size();
                }
                labels.add("Automatycznie");
                items.add(new int[] {g, ADAPTIVE});
            }
            for (int t = 0; t < group.length; t++) {
                // A single-track override matches the one row of the track it holds.
                if (checked == 0 && override != null && override.groupIndex == g && override.length == 1
                        && override.containsTrack(t)) {
                    checked = labels.size();
                }
                labels.add(describe(group.getFormat(t)));
                // Labels and items grow together, keeping the offset of two that onClick relies
                // on.
                items.add(new int[] {g, t});
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels.toArray(new CharSequence[0]), checked, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            selector.setRendererDisabled(rendererIndex, false);
            // Default re-enables the renderer and drops its overrides; disable below leaves
            // overrides in place.
            selector.clearSelectionOverrides(rendererIndex);
        } else if (which == 1) {
            selector.setRendererDisabled(rendererIndex, true);
        } else {
            int[] item = items.get(which - 2);
            SelectionOverride override;
            if (item[1] == ADAPTIVE) {
                // The adaptive override covers every track of the group, 0 to length - 1.
                int[] tracks = new int[trackGroups.get(item[0]).length];
                for (int t = 0; t < tracks.length; t++) {
                    tracks[t] = t;
                }
                override = new SelectionOverride(adaptiveTrackSelectionFactory, item[0], tracks);
            } else {
                override = new SelectionOverride(FIXED_FACTORY, item[0], item[1]);
            }
            // Re-enabled first so that a choice made after disable takes effect.
            selector.setRendererDisabled(rendererIndex, false);
            selector.setSelectionOverride(rendererIndex, trackGroups, override);
        }
        // Single-choice rows do not close the dialog by themselves.
        dialog.dismiss();
    }

    /** Such as "720p, 2500 kb/s" or "pol, 128 kb/s"; the track's id when it says nothing else. */
    private static String describe(Format format) {
        String text = "";
        if (format.height != Format.NO_VALUE) {
            text = format.height + "p";
        } else if (format.language != null) {
            text = format.language;
        }
        if (format.bitrate != Format.NO_VALUE) {
            // Height wins over language, and the bit rate is added in whole kb/s: 2500000 gives
            // "720p, 2500 kb/s" and 999 gives "0 kb/s".
            text += (text.isEmpty() ? "" : ", ") + format.bitrate / 1000 + " kb/s";
        }
        return text.isEmpty() ? format.id : text;
    }
}
