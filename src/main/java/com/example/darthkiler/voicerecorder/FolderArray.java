package com.example.darthkiler.voicerecorder;

import java.io.File;

/**
 * One row of a file list: the file plus the row's state (playing, checked in edit mode, carries a
 * native ad banner).
 */
public class FolderArray {
    public File file;
    public boolean isplaing = false;
    public boolean ischecked = false;
    public boolean banner = false;

    public FolderArray(File file) {
        this.file = file;
    }
}
