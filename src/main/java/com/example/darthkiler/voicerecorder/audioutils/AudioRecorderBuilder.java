/*
 * Collects an AudioRecorder's arguments through chained setters and hands them to its constructor
 * in build(). config starts as MediaRecorderConfig.DEFAULT, and logging stays off unless
 * loggable() is called.
 */
package com.example.darthkiler.voicerecorder.audioutils;

import android.content.Context;

/**
 * Builds an {@link AudioRecorder}: with(context).fileName(path).config(...).loggable().build().
 */
public final class AudioRecorderBuilder {

    private Context context;
    private String fileName;
    private AudioRecorder.MediaRecorderConfig config = AudioRecorder.MediaRecorderConfig.DEFAULT;
    private boolean loggable = false;

    /**
     * Private, so with(context) is the only way to get a builder and context is always set.
     */
    private AudioRecorderBuilder() {
    }

    public static AudioRecorderBuilder with(Context context) {
        AudioRecorderBuilder builder = new AudioRecorderBuilder();
        // Keeps the application context rather than the caller's, so a built recorder, which uses
        // it for the cache directory of temporary segments, holds no reference to an activity.
        builder.context = context.getApplicationContext();
        return builder;
    }

    /**
     * Path of the take; every segment recorded by the built recorder ends up in this file.
     */
    public AudioRecorderBuilder fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public AudioRecorderBuilder config(AudioRecorder.MediaRecorderConfig config) {
        this.config = config;
        return this;
    }

    public AudioRecorderBuilder loggable() {
        this.loggable = true;
        return this;
    }

    /**
     * Each call makes a new recorder from the current values; fileName goes in as set, or null if
     * fileName() was never called.
     */
    public AudioRecorder build() {
        return new AudioRecorder(context, fileName, config, loggable);
    }
}
