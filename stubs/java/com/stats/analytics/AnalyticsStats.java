/*
 * The analytics SDK's entry points (com.stats.analytics) that the app calls; they only log the
 * screen's resume and pause.
 */
package com.stats.analytics;

import android.content.Context;
import android.util.Log;

public final class AnalyticsStats {

    private static final String TAG = "AnalyticsStats";

    private AnalyticsStats() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }
}
