/*
 * Keeps the video formats and the chosen quality in static state shared by all callers; index 0
 * means automatic and index n maps to formats[n-1], so the labels from getQualities line up with
 * the indices passed to setSelected.
 */
package com.jallevan.helpers;

import android.util.Pair;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;

public class Qualities {
	
	private static String TAG = "Qualities";
	public static int AUTO_QUALITY = 0;
	private static int selectedQualityIndex = AUTO_QUALITY;
	private static Format videoFormats[];
	
	public static void addQualities(Format []formats) {
		if(videoFormats != formats) {
			videoFormats = formats;
		}
	}

	public static ArrayList<String> getQualities() {
		ArrayList<String> out = new ArrayList<String>();
		out.add("Automatyczna");

		if(videoFormats != null) {
			for(int x = 0; x < videoFormats.length; x++) {
				out.add(Integer.toString(videoFormats[x].height) + "p");
			}
		}
		return out;
	}
	
	public static void setSelected(int selected) {	
		selectedQualityIndex = selected;
	}
	
	/**
	 * Returns (0, null) for automatic or for an index past the end; with three formats, index 2
	 * gives formats[1] and index 4 falls back to automatic.
	 */
	public static Pair<Integer, Format> getSelectedFormat() {
		if( selectedQualityIndex == AUTO_QUALITY || selectedQualityIndex > videoFormats.length)
			return new Pair<Integer, Format>(AUTO_QUALITY, null);	
		return new Pair<Integer, Format>(selectedQualityIndex, videoFormats[selectedQualityIndex-1]); 	
	}
	
	/**
	 * Resets both the formats and the selection to automatic.
	 */
	public static void clear() {
		videoFormats = null;
		selectedQualityIndex = AUTO_QUALITY;
	}

}
