package com.example.darthkiler.voicerecorder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads the native ads shown as rows of the file lists (layout ad_native_app).
 */
public class NativeBanner {
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static NativeBanner instance;

    private UnifiedNativeAd unifiedNativeAd;

    private NativeBanner() {
    }

    public static synchronized NativeBanner getInstance(Context context) {
        if (instance == null)
            instance = new NativeBanner();
        return instance;
    }

    /**
     * Asks for a new ad and returns the latest one loaded: null while none has arrived yet.
     */
    public UnifiedNativeAd getAdView(Context context) {
        AdLoader adLoader = new AdLoader.Builder(context, AD_UNIT_ID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        unifiedNativeAd = ad;
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
        return unifiedNativeAd;
    }

    /**
     * Puts the ad's texts into the views of ad_native_app and registers them with adView.
     */
    public static UnifiedNativeAdView populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Body and call to action are optional assets of a native ad.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        adView.setNativeAd(nativeAd);
        return adView;
    }
}
