package com.example.darthkiler.voicerecorder;

import android.content.Context;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Wraps a banner AdView. While the static pro flag is set, no ad unit is set and no ad is loaded.
 */
public class ProVersion {
   /**
    * Static, so it is shared by every instance. Settings assigns it when options are loaded.
    */
   public static boolean proversion;

    public static void setProversion(boolean proversion) {
        ProVersion.proversion = proversion;
    }

    public static boolean getProVersion() {
        return proversion;
    }

    /**
     * Reports window attachment, not the View's visibility.
     */
    public boolean isVisible() {
        return ViewCompat.isAttachedToWindow(mAdView);
    }

    public void pause() {
        if (!proversion)
            mAdView.pause();
    }

    /**
     * Makes the view visible even if no ad has loaded yet.
     */
    public void resume() {
        if (!proversion) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.resume();
        }
    }

    private AdView mAdView;


    /**
     * The flag is read once here. Setting it later neither loads an ad nor cancels one.
     */
    private ProVersion(Context mContext) {
        mAdView = new AdView(mContext);
        if (!proversion)
            mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
        mAdView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Kept hidden until onAdLoaded reports an ad.
        mAdView.setVisibility(View.INVISIBLE);
        if (!proversion)
            mAdView.loadAd(adRequest);
        mAdView.setAdListener(new newListener());
    }

    private class newListener extends AdListener {
        @Override
        public void onAdLoaded() {
            mAdView.setVisibility(View.VISIBLE);
            super.onAdLoaded();
        }


        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Code to be executed when an ad request fails.
            super.onAdFailedToLoad(errorCode);
            mAdView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.

        }

        @Override
        public void onAdLeftApplication() {
            // Code to be executed when the user has left the app.
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when the user is about to return
            // to the app after tapping on an ad.
        }
    }
}
