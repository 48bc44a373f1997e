package com.example.darthkiler.voicerecorder;

import android.app.Application;
import android.os.Environment;

/**
 * Loads the options once when the app starts; every screen reads them from settings.
 */
public class ApplicationClass extends Application {
    public static Settings settings;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = Settings.getInstance(this);
        // Without the SD card option the recordings go to primary external storage. The folder name
        // has a dot, as on the SD card: the rename code keys notes of root files under folder ""
        // only when the parent folder's name has one.
        if (settings.workingDirectory == null)
            settings.workingDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Voice Recorder/";
    }
}
