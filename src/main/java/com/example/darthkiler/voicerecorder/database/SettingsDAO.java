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
    void delete(SettingsDB setting);
}
