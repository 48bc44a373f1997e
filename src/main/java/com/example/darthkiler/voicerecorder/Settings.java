/*
 * Loads app options from a settings database table: getInstance runs a background task and waits
 * for its result. That task fills a fresh Settings object and writes a default row for each of the
 * autosave, sort, deleted and proversion options it does not find.
 */
package com.example.darthkiler.voicerecorder;

import android.content.Context;
import android.os.AsyncTask;

import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.SettingsDAO;
import com.example.darthkiler.voicerecorder.database.SettingsDB;

public class Settings {
    public boolean autoSaving;
    public boolean proversion;
    public String workingDirectory;
    public String tmpfolder;
    public String deletedfoder;
    public String sort;
    public int deleted;

    /**
     * Defaults kept when an option row is missing or loading fails.
     */
    Settings() {
        autoSaving = true;
        proversion = false;
        workingDirectory = null;
        tmpfolder = ".tmp/";
        deletedfoder = ".deleted/";
        sort = "date";
        deleted = 1;
    }

    public static synchronized Settings getInstance(Context context) {
        return create(context);
    }

    /**
     * get() waits until doInBackground returns; if the task throws, e.g. on a non-numeric deleted
     * value, the exception reaches the catch and the constructor defaults are returned.
     */
    private static Settings create(final Context context) {
        Settings settings = new Settings();
        try {
            settings = new RunInBackGround(context).execute().get();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return settings;
    }

    private static class RunInBackGround extends AsyncTask<Context, String, Settings> {
        Context context;

        RunInBackGround(Context _context) {
            this.context = _context;
        }

        @Override
        protected Settings doInBackground(Context... contexts) {
            Settings settings = new Settings();
            SettingsDAO settingsDAO = AppDatabase.getInstance(context).settingsDAO();
            if (settingsDAO.findOption("autosave") != null) {
                settings.autoSaving = Boolean.valueOf(settingsDAO.findOption("autosave").getValue());
            } else {
                settingsDAO.insertAll(new SettingsDB("autosave", "true"));
            }
            // workingDirectory stays null unless an external SD card path exists and the sdcard
            // option is true; no default sdcard row is written.
            if (FilesUtils.getExternalSdCardPath(context) != null) {
                if (settingsDAO.findOption("sdcard") != null) {
                    if (Boolean.valueOf(settingsDAO.findOption("sdcard").getValue())) {
                        settings.workingDirectory = FilesUtils.getExternalSdCardPath(context) + "/.Voice Recorder/";
                    }
                }
            }
            if (settingsDAO.findOption("sort") != null) {
                settings.sort = settingsDAO.findOption("sort").getValue();
            } else {
                settingsDAO.insertAll(new SettingsDB("sort", "date"));
            }
            if (settingsDAO.findOption("deleted") != null) {
                settings.deleted = Integer.valueOf(settingsDAO.findOption("deleted").getValue());
            } else {
                settingsDAO.insertAll(new SettingsDB("deleted", "1"));
            }
            // The proversion value goes to the static ProVersion flag, not to this object's
            // proversion field.
            if (settingsDAO.findOption("proversion") != null) {
                ProVersion.setProversion(Boolean.valueOf(settingsDAO.findOption("proversion").getValue()));
            } else {
                settingsDAO.insertAll(new SettingsDB("proversion", "false"));
            }
            return settings;
        }
    }
}
