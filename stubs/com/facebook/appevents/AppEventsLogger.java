// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger: logEvent writes a log line and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AnalyticsStandIn";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "Facebook event " + eventName + " " + parameters);
    }
}
