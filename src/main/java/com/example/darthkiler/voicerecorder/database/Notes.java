package com.example.darthkiler.voicerecorder.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A note on a recording. folder is the path relative to the working directory ("" for the root,
 * otherwise ending in "/"), name is the file name with its extension.
 */
@Entity
public class Notes {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String folder;

    public String name;

    public String note;

    public Notes(String folder, String name, String note) {
        this.folder = folder;
        this.name = name;
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
