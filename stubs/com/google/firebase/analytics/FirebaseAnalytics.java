// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics: logEvent writes a log line and
// sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "AnalyticsStandIn";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Any name is logged, whereas the library drops events whose names break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "Firebase event " + name + " " + params);
    }
}
