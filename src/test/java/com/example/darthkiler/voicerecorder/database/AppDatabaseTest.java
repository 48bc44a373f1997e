/*
 * Exercises the notes and options DAOs, running each DAO call on a worker thread through offMain,
 * with the database from db(). The notes test renames a folder, then a file, then deletes by
 * folder, and checks that a note of the same name in the root folder is never touched. The options
 * test reads the defaults stored at the app's start, replaces the autosave row, and checks that
 * Settings.getInstance then reads false.
 */
package com.example.darthkiler.voicerecorder.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.darthkiler.voicerecorder.AppTest;
import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The notes and options queries as their callers use them (Room forbids queries on the main thread). */
public class AppDatabaseTest extends AppTest {

    /**
     * Blocks until the work has run on a new single-thread executor. An assertion that fails there
     * comes back from get() wrapped in an ExecutionException, so the test still fails.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static AppDatabase db() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void notesAreFoundByFolderAndNameAndFollowRenames() throws Exception {
        offMain(() -> {
            NotesDAO dao = db().NoteDao();
            dao.insertAll(new Notes("work/", "talk.mp3", "first"), new Notes("", "talk.mp3", "root"));
            assertEquals("first", dao.findByName("work/", "talk.mp3").getNote());
            assertEquals("root", dao.findByName("", "talk.mp3").getNote());
            assertNull(dao.findByName("work/", "other.mp3"));

            // updateFolder takes the new folder first and then the old one, so nothing is left
            // under "work/" afterwards.
            dao.updateFolder("job/", "work/");
            assertNull(dao.findByFolder("work/"));
            // updateFile takes the new name, the folder and the old name, so the root's "talk.mp3"
            // keeps its own note.
            dao.updateFile("meeting.mp3", "job/", "talk.mp3");
            assertEquals("first", dao.findByName("job/", "meeting.mp3").getNote());
            assertEquals("root", dao.findByName("", "talk.mp3").getNote());

            dao.delete(dao.findByFolder("job/"));
            assertNull(dao.findByName("job/", "meeting.mp3"));
            return null;
        });
    }

    @Test
    public void settingsWriteTheirDefaultsAndReadStoredOptions() throws Exception {
        // The app's start (ApplicationClass) loaded the options once: the defaults are stored now.
        assertTrue(ApplicationClass.settings.autoSaving);
        assertTrue(ApplicationClass.settings.workingDirectory.endsWith("/"));
        assertEquals("date", offMain(() -> db().settingsDAO().findOption("sort").getValue()));
        assertEquals("1", offMain(() -> db().settingsDAO().findOption("deleted").getValue()));

        offMain(() -> {
            SettingsDAO dao = db().settingsDAO();
            // The stored row is removed before the new one goes in, so "false" is the only
            // autosave value left to read.
            dao.delete(dao.findOption("autosave"));
            dao.insertAll(new SettingsDB("autosave", "false"));
            return null;
        });
        Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(settings.autoSaving);
        assertEquals("date", settings.sort);
    }
}
