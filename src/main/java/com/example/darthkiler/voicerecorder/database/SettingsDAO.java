package com.example.darthkiler.voicerecorder.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface SettingsDAO {

    /**
     * One row at most; callers loop until null to remove duplicates.
     */
    @Query("SELECT * FROM SettingsDB WHERE option = :option LIMIT 1")
    SettingsDB findOption(String option);

    @Insert
    void insertAll(SettingsDB... settings);

    @Delete
    void deleteRow(SettingsDB setting);

    /**
     * Settings' workers run at once: a row found by one may be gone when another deletes it.
     */
    default void delete(SettingsDB setting) {
        if (setting != null) deleteRow(setting);
    }
}
