/*
 * Room access to Notes rows, matched by folder and file name; both UPDATE queries rewrite every
 * matching row.
 */
package com.example.darthkiler.voicerecorder.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface NotesDAO {

    @Insert
    void insertAll(Notes... notes);

    @Delete
    void delete(Notes note);

    /**
     * One row at most; callers loop until null to remove duplicates.
     */
    @Query("SELECT * FROM Notes WHERE folder = :folder AND name = :name LIMIT 1")
    Notes findByName(String folder, String name);

    @Query("SELECT * FROM Notes WHERE folder = :folder LIMIT 1")
    Notes findByFolder(String folder);

    /**
     * Matches folder exactly, so notes in subfolders, whose folder only begins with oldFolder,
     * keep their old value.
     */
    @Query("UPDATE Notes SET folder = :newFolder WHERE folder = :oldFolder")
    void updateFolder(String newFolder, String oldFolder);

    @Query("UPDATE Notes SET name = :newName WHERE folder = :folder AND name = :oldName")
    void updateFile(String newName, String folder, String oldName);
}
