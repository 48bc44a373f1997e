package com.example.darthkiler.voicerecorder;

import android.util.Log;

/**
 * Debug log helper. show() logs the calling place, show(String) a message.
 */
public class CustomLog {
    private static final String TAG = "VoiceRecorder";

    public static void show() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }

    public static void show(String message) {
        Log.d(TAG, message);
    }
}
