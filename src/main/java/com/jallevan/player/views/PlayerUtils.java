/*
 * Static helpers for the player views: dialogs built on the activity that CoronaEnvironment
 * returns at call time, a clock-style text for playback positions, and a check for an active,
 * connected network. The inactivity dialog hands the viewer's choice back through ICallInterface.
 */
package com.jallevan.player.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.ICallInterface;

import java.util.Locale;

import pl.pelvora.ncplusgo.tablet.R;

public class PlayerUtils {

    /**
     * Shown on the Corona activity's UI thread. With cancel false only its button closes it.
     */
    public static void showAlertDialogWithMessage(final String text, final boolean cancel) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        // Posting to the UI thread lets this be called from any thread; the activity is looked up
        // before posting, on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(text)
                        .setCancelable(cancel)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Asks a viewer who has not touched the player for the given seconds whether to go on. Only
     * the buttons close it, so the view always hears the answer.
     */
    public static AlertDialog createInActivityDialog(final ICallInterface callInterface, int seconds) {
        Activity activity = CoronaEnvironment.getCoronaActivity();
        // Unlike showAlertDialogWithMessage, this shows the dialog at once without posting, so it
        // has to be called on the UI thread.
        return new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.inactivity_message, seconds))
                .setCancelable(false)
                .setPositiveButton(R.string.inactivity_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // false means go on watching; the stop button below passes true.
                        callInterface.onButtonInactivityClick(false);
                    }
                })
                .setNegativeButton(R.string.inactivity_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callInterface.onButtonInactivityClick(true);
                    }
                })
                .show();
    }

    /**
     * Milliseconds as hours, minutes and seconds: 90000 gives 00:01:30.
     */
    public static String getTimeFormat(long ms) {
        // Integer division drops the leftover milliseconds, so 90999 gives 90 seconds; hours are
        // not wrapped, so 360000000 gives 100:00:00.
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static boolean isNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which counts as no
        // connection.
        return networkInfo != null && networkInfo.isConnected();
    }
}
