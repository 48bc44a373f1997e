package com.example.darthkiler.voicerecorder;

import java.io.File;

/**
 * A recording given by its name (without ".mp3") and its folder relative to the working directory.
 */
public class AudioFile {
    private String name;
    private String folder = "";

    public AudioFile(String name) {
        this.name = name;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public File getfile() {
        return new File(ApplicationClass.settings.workingDirectory + folder + name + ".mp3");
    }
}
