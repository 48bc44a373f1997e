// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader (old API, unified native ads). Nothing is
// fetched: loadAd hands a placeholder native ad ("Ad") to the listener at once, inside the call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private static final String TAG = "AdsStandIn";

    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        listener = builder.listener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "native loadAd " + adUnitId + " (placeholder, nothing sent)");
        if (listener != null)
            listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd() {
                @Override
                public String getHeadline() {
                    return "Ad";
                }

                @Override
                public String getBody() {
                    return "Placeholder ad";
                }

                @Override
                public String getCallToAction() {
                    return "Open";
                }
            });
    }

    /**
     * Only forUnifiedNativeAd is offered, without the library's withAdListener, so a failure to
     * load can never be reported.
     */
    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
