// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib: logEvent writes a log line and sends nothing.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AnalyticsStandIn";
    private static AppsFlyerLib instance;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null)
            instance = new AppsFlyerLib();
        return instance;
    }

    /**
     * The listener is never called, whereas the library reports success or failure to it.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        Log.d(TAG, "AppsFlyer event " + eventName + " " + eventValues);
    }
}
