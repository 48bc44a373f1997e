package com.example.darthkiler.voicerecorder;

import android.content.Context;

/**
 * Counts launches with SharedPreferance. The interstitial is allowed on every third one.
 */
public class CounterLauncher {
    static final String LAUNCHES = "launches";
    static final int EVERY = 3;

    private final Context context;

    public CounterLauncher(Context context) {
        this.context = context;
    }

    /**
     * Each call counts one launch.
     */
    public boolean isValidShowInterst() {
        SharedPreferance sharedPreferance = new SharedPreferance();
        int launches = sharedPreferance.GetSharedPreferences_int(context, LAUNCHES) + 1;
        sharedPreferance.SalveazaSharedPreferences_int(LAUNCHES, launches, context);
        return launches % EVERY == 0;
    }
}
