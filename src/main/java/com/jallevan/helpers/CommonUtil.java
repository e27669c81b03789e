/*
 * Static helpers: a check on the Android release string that decides whether the ExoPlayer path
 * can run, plus two functions that turn the recent error logcat or an exception's stack into plain
 * text.
 */
package com.jallevan.helpers;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

  /**
   * Parses Build.VERSION.RELEASE into numbers: "5.0" gives true, "4.4" true, "4.4.2" true and
   * "4.4.1" false; if any part is non-numeric, as with an empty release string, it falls back to
   * SDK_INT being at least KitKat.
   */
  public static boolean didRunExoPlayer() {
    String[] release = Build.VERSION.RELEASE.split("\\.");
    // Step 1: determine if conversion to a List of int of the version string is possible.
    List<Integer> releaseIntVector = new ArrayList<>();
    boolean convertible = true;
    for (int r = 0; r < release.length; r++) {
      String rel = release[r];
      if (rel.matches("[0-9]+")) {
        int val = Integer.parseInt(rel);
        releaseIntVector.add(val);
      } else {
        convertible = false;
        break;
      }
    }
    // Step 2: do the check
    if (convertible) {
      // Index 0 always exists here, because split returns at least one element and every element
      // passed the numeric check.
      int majorV = releaseIntVector.get(0);
      int minorV = releaseIntVector.size() >= 2 ? releaseIntVector.get(1) : 0;
      if (majorV >= 5) {
        return true;
      }
      if (releaseIntVector.size() >= 3) {
        int revisionV = releaseIntVector.get(2);
        // KitKat check
        return majorV == 4 && minorV >= 4 && revisionV >= 2;
      } else {
        // KitKat check
        return majorV == 4 && minorV >= 4;
      }
    } else {
      // Assume ok if KitKat (API 19)
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
  }

	/**
	 * Runs logcat to dump the last 50 error-priority lines and joins them with newlines; on
	 * IOException it returns an empty string.
	 */
	public static String getLogcatString(){
		String ret_value = "";
		try {
			Process process = Runtime.getRuntime().exec("logcat -d -t 50 *:e");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line + "\n");
			}
			bufferedReader.close();
			process.destroy();
			ret_value =  log.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret_value;
	}

	/**
	 * Builds the exception's toString line followed by one line per stack frame, each ending in a
	 * newline.
	 */
	public static String getStackTraceString(Exception e){
		StackTraceElement[] elements = e.getStackTrace();
		StringBuilder sb = new StringBuilder();
		sb.append(e.toString() + "\n");
		for (StackTraceElement el : elements){
			sb.append(el.toString() + "\n");
		}
		return sb.toString();
	}

}
