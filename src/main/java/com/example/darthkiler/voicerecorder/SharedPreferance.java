/*
 * Stores and reads int values by key in one private SharedPreferences file.
 */
package com.example.darthkiler.voicerecorder;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPreferance {
    private static final String PREFS_NAME = "my_body_f";

    void SalveazaSharedPreferences_int(final String SpNume, final int Value, final Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SpNume, Value);
        // apply() commits in memory at once and writes to disk asynchronously.
        editor.apply();
    }

    int GetSharedPreferences_int(Context context, String SpNume) {
        // Restore preferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // A key never saved reads as 0.
        return settings.getInt(SpNume, 0);
    }


}
