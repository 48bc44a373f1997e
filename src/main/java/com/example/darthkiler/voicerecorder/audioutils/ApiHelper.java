package com.example.darthkiler.voicerecorder.audioutils;

import android.media.MediaRecorder;

/**
 * Holds static constants only; the private constructor prevents instances.
 */
final class ApiHelper {

  private ApiHelper() {
    // Utility class, do not instantiate.
  }

  static final int DEFAULT_AUDIO_ENCODER = MediaRecorder.AudioEncoder.AAC;

}
