// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd (old API): the text assets the
// app shows. The stand-in AdLoader makes the only instances (a placeholder "Ad").
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
