package com.example.darthkiler.voicerecorder.activities;

import android.os.Bundle;
import android.view.View;

import com.example.darthkiler.voicerecorder.R;

/**
 * Help text, opened from the menus of ListOfSounds and DeletedAudio and from SettingsActivity.
 */
public class Help extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    public void goBack(View view) {
        finish();
    }
}
