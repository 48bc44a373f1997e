// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (old API). Nothing is fetched: loadAd
// reports onAdLoaded on the main looper; show() opens a plain dialog saying "Ad" and reports onAdOpened, then
// onAdClosed when it is closed.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "AdsStandIn";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    /**
     * This is private here, while the library exposes the same state through isLoaded(), which
     * this stub lacks.
     */
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // No ad unit id is required. The library's loadAd throws IllegalStateException when none
        // was set.
        Log.d(TAG, "interstitial loadAd " + adUnitId + " (placeholder, nothing sent)");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        new AlertDialog.Builder(context)
                .setMessage("Ad")
                .setPositiveButton("Close", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (adListener != null)
                            adListener.onAdClosed();
                    }
                })
                .show();
        if (adListener != null)
            adListener.onAdOpened();
    }
}
