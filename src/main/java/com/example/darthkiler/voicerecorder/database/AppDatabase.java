package com.example.darthkiler.voicerecorder.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Notes and options in one Room file, "database-name", opened once through getInstance and
 * shared by every caller. Callers query it off the main thread.
 */
@Database(entities = {Notes.class, SettingsDB.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public abstract NotesDAO NoteDao();

    public abstract SettingsDAO settingsDAO();

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    AppDatabase.class, "database-name").build();
        }
        return instance;
    }
}
