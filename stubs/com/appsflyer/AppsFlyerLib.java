/*
 * Stand-in for the AppsFlyer attribution library: logs what it is given and sends nothing.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    private static String appsFlyerKey;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
        Log.i(TAG, "key " + key);
    }

    /**
     * Logs instead of sending; the key is null here until setAppsFlyerKey runs.
     */
    public static void sendTracking(Context context) {
        Log.i(TAG, "tracking " + context.getPackageName() + " with key " + appsFlyerKey);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "event " + eventName + " = " + eventValue + " for " + context.getPackageName() + " with key " + appsFlyerKey);
    }
}
