/*
 * Sends each of three named analytics events (a purchase banner shown, an option selected, an
 * option bought) to Firebase Analytics, AppsFlyer and the Facebook app-events logger. Each public
 * method passes one event name, and the product id where there is one, to three private helpers.
 * Each helper adds the id under "product_id" only when it is non-null. The Firebase and Facebook
 * clients are built once in the constructor; AppsFlyer is reached through its shared instance on
 * every call.
 */
package com.example.darthkiler.voicerecorder.utils;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class EventUtils {

    private final Context context;
    private final AppEventsLogger logger;
    private final FirebaseAnalytics firebaseAnalytics;

    public EventUtils(Context context) {
        this.context = context;
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        logger = AppEventsLogger.newLogger(context);
    }

    public void logOpenBanner() {
        // The banner-shown event has no product, so each service gets an empty parameter set.
        logFacebookEvent("Main_Banner_Screen_Shown", null);
        logFirebaseEvent("Main_Banner_Screen_Shown", null);
        logAppsflyerEvent("Main_Banner_Screen_Shown", null);
    }

    public void logSelectPurchase(String productId) {
        logFirebaseEvent("Main_Banner_Option_Selected", productId);
        logAppsflyerEvent("Main_Banner_Option_Selected", productId);
        logFacebookEvent("Main_Banner_Option_Selected", productId);
    }

    public void logPurchase(String productId) {
        logFirebaseEvent("Main_Banner_Option_Purchased", productId);
        logAppsflyerEvent("Main_Banner_Option_Purchased", productId);
        logFacebookEvent("Main_Banner_Option_Purchased", productId);
    }

    /**
     * The Firebase and Facebook helpers build the same Bundle, so the key name must be changed in
     * both to stay consistent.
     */
    private void logFirebaseEvent(String eventName, String sku) {
        Bundle params = new Bundle();
        if (sku != null) {
            params.putString("product_id", sku);
        }
        firebaseAnalytics.logEvent(eventName, params);
    }

    private void logAppsflyerEvent(String eventName, String sku) {
        Map<String, Object> eventValue = new HashMap<>();
        if (sku != null) {
            eventValue.put("product_id", sku);
        }
        // The stored context is passed on each call, and the final null means no request listener
        // is attached.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue, null);
    }

    private void logFacebookEvent(String eventName, String sku) {
        Bundle params = new Bundle();
        if (sku != null) {
            params.putString("product_id", sku);
        }
        logger.logEvent(eventName, params);
    }
}
