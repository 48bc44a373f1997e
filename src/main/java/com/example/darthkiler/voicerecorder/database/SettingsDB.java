/*
 * Room entity for one option; id is assigned on insert, so nothing stops the same option from
 * being stored twice.
 */
package com.example.darthkiler.voicerecorder.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored option as a key/value pair of strings.
 */
@Entity
public class SettingsDB {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String option;

    public String value;

    public SettingsDB(String option, String value) {
        this.option = option;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
