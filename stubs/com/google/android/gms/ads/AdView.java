// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (old API). Nothing is fetched: loadAd puts a plain
// "Ad" placeholder box in the view and reports onAdLoaded to the listener, both posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private static final String TAG = "AdsStandIn";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private TextView placeholder;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "banner loadAd " + adUnitId + " (placeholder, nothing sent)");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (placeholder == null) {
                    placeholder = new TextView(getContext());
                    placeholder.setText("Ad");
                    placeholder.setGravity(Gravity.CENTER);
                    placeholder.setTextColor(Color.DKGRAY);
                    placeholder.setBackgroundColor(Color.LTGRAY);
                    float density = getResources().getDisplayMetrics().density;
                    // With no size set, the box spans the width and wraps its text. The library's
                    // loadAd throws IllegalStateException when the size or ad unit id is missing.
                    int width = adSize == null ? LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density);
                    int height = adSize == null ? LayoutParams.WRAP_CONTENT : (int) (adSize.getHeight() * density);
                    addView(placeholder, new LayoutParams(width, height, Gravity.CENTER));
                }
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
