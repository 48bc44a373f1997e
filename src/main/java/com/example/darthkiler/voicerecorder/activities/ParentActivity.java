package com.example.darthkiler.voicerecorder.activities;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the screens that show a banner. Each activity has one banner, made on the first
 * getAdView() call.
 */
public class ParentActivity extends AppCompatActivity {
    /**
     * Set by ConsentHelper once the user has decided on ad consent.
     */
    public boolean isDecition = false;

    private AdView adView;

    /**
     * Screens add the returned view to their layout on every onStart (ListOfSounds on every
     * folder it opens), so it is taken out of its current parent first.
     */
    public AdView getAdView() {
        if (adView == null) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdSize(AdSize.BANNER);
            // Kept hidden until onAdLoaded reports an ad.
            adView.setVisibility(View.INVISIBLE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }
        if (adView.getParent() != null)
            ((ViewGroup) adView.getParent()).removeView(adView);
        return adView;
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
