/*
 * Tests the settings screen reached from the file manager's and the bin's menus, checking each
 * option in three places: the in-memory ApplicationClass.settings, the row stored in the database
 * (stored), and what Settings.getInstance loads (nextStart). Options are read and written on
 * worker threads, so the tests poll with await instead of idling the looper, and settingsFrom
 * waits until the options have reached the views. The keep-deleted switch asks for confirmation
 * before it turns off and then empties the bin; the days dialog stores a choice only for pro users
 * and starts InApp otherwise.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.activities.DeletedAudio;
import com.example.darthkiler.voicerecorder.activities.Help;
import com.example.darthkiler.voicerecorder.activities.InApp;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.SettingsActivity;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.SettingsDAO;
import com.example.darthkiler.voicerecorder.database.SettingsDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The settings screen, reached from the file manager's and the bin's menus. */
public class SettingsActivityTest extends BinSteps {

    /** Starts the settings screen the activity just asked for and waits for its options to show. */
    private static SettingsActivity settingsFrom(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The previous screen must have asked for SettingsActivity, which is then built from that
        // very intent.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // the options are read on a worker thread; the keep-deleted row is set with the switches
        await(() -> ((TextView) settings.findViewById(R.id.textView59)).getText().length() > 0
                && (ApplicationClass.settings.deleted == 0 || ((Switch) settings.findViewById(R.id.switch3)).isChecked()));
        return settings;
    }

    private static SettingsActivity settingsFromFileManager() throws InterruptedException {
        ListOfSounds ls = fileManager();
        selectMenu(ls, ls.menu, R.id.settings);
        return settingsFrom(ls);
    }

    /** The stored value of an option, read on a worker thread as the app does. */
    private static String stored(String option) throws InterruptedException {
        // The worker thread is joined before the value is read, so the result is the database row
        // as it stands then; a missing row gives null.
        AtomicReference<String> value = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            SettingsDB row = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).settingsDAO().findOption(option);
            value.set(row == null ? null : row.getValue());
        });
        thread.start();
        thread.join();
        return value.get();
    }

    /** The options as the next start of the app loads them. */
    private static Settings nextStart() {
        return Settings.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void autoSaveSwitchIsStoredAndReadBackAtTheNextStart() throws Exception {
        SettingsActivity settings = settingsFromFileManager();
        Switch autoSave = settings.findViewById(R.id.switch2);
        // Auto save starts on.
        assertTrue(autoSave.isChecked());

        autoSave.performClick();
        // The in-memory flag is awaited, and the stored value and the next start must then agree
        // with it.
        await(() -> !ApplicationClass.settings.autoSaving);
        assertEquals("false", stored("autosave"));
        assertFalse(nextStart().autoSaving);

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The keep switch turning on shows that the new screen has loaded its options, after which
        // auto save must show off.
        await(() -> ((Switch) again.findViewById(R.id.switch3)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch2)).isChecked());
    }

    @Test
    public void keepDeletedOffEmptiesTheBinAndMakesDeletesFinal_onAgainRestoresTheDays() throws Exception {
        // a 7-day choice made earlier
        ApplicationClass.settings.deleted = 7;
        // The stored row is replaced on a worker thread that is joined, so the screen opened next
        // reads 7.
        Thread thread = new Thread(() -> {
            SettingsDAO dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).settingsDAO();
            dao.delete(dao.findOption("deleted"));
            dao.insertAll(new SettingsDB("deleted", "7"));
        });
        thread.start();
        thread.join();
        addRecording("", "alpha.mp3");
        addRecording("", "beta.mp3");
        ListOfSounds ls = fileManager();
        // alpha goes to the bin while the days are 7, so there is a file for turning keep off to
        // remove.
        deleteInFileManager(ls, "alpha");
        DeletedAudio bin = openBin(ls);
        selectMenu(bin, bin.menu, R.id.deletedsettings);
        SettingsActivity settings = settingsFrom(bin);
        Switch keep = settings.findViewById(R.id.switch3);
        assertEquals("7 days", ((TextView) settings.findViewById(R.id.textView59)).getText().toString());

        // Turning keep off asks first; cancel leaves the switch on and the binned file in place.
        keep.performClick();
        cancel();
        assertTrue(keep.isChecked());
        assertTrue(new File(bin() + "alpha.mp3").exists());

        keep.performClick();
        assertTrue("the switch waits for the confirmation", keep.isChecked());
        // After confirm the days become 0 in memory and in storage, the days row is hidden and the
        // bin is emptied.
        confirm();
        await(() -> ApplicationClass.settings.deleted == 0);
        assertFalse(keep.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.constraintLayout34).getVisibility());
        assertEquals(0, new File(bin()).list().length);
        assertEquals("0", stored("deleted"));
        assertEquals(0, nextStart().deleted);

        // With the days at 0 a delete is final: beta leaves the working directory and does not
        // reach the bin.
        deleteInFileManager(ls, "beta");
        assertFalse(new File(workingDirectory() + "beta.mp3").exists());
        assertEquals(0, new File(bin()).list().length);

        // Turning keep on needs no confirmation and brings back the earlier 7 days.
        keep.performClick();
        await(() -> ApplicationClass.settings.deleted == 7);
        assertTrue(keep.isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.constraintLayout34).getVisibility());
        assertEquals("7", stored("deleted"));
        assertEquals(7, nextStart().deleted);
    }

    /** Quick taps run the settings' worker threads at the same time: each stores its option, none fails. */
    @Test
    public void overlappingSettingsActionsAllComplete() throws Exception {
        // Exceptions on any thread reach this handler and are collected, since a failing worker
        // thread does not fail the test by itself.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            SettingsActivity settings = settingsFromFileManager();
            settings.findViewById(R.id.switch3).performClick();
            confirm(); // keep deleted: off
            // Nine taps starting from on leave auto save off, and their worker threads run
            // alongside the keep-deleted one.
            for (int i = 0; i < 9; i++) settings.findViewById(R.id.switch2).performClick();
            // Waits until no live thread has a frame of SettingsActivity or of its nested and
            // lambda classes, whose names start with the activity's name.
            await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(SettingsActivity.class.getName()))));
            assertEquals(Collections.emptyList(), failures);
            assertEquals(0, ApplicationClass.settings.deleted);
            assertEquals("0", stored("deleted"));
            assertFalse(ApplicationClass.settings.autoSaving);
        } finally {
            // The previous handler is put back whatever the outcome.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void daysDialogStoresTheChoiceForPro_freeUsersGetInApp() throws Exception {
        SettingsActivity settings = settingsFromFileManager();
        // A fresh start has 1 day and shows the days row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.constraintLayout34).getVisibility());
        assertEquals("1 day", ((TextView) settings.findViewById(R.id.textView59)).getText().toString());

        settings.findViewById(R.id.constraintLayout34).performClick();
        // For a free user the third choice starts InApp and leaves the days at 1.
        confirmDays(R.id.radioButton3);
        assertEquals(InApp.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ApplicationClass.settings.deleted);

        becomePro();
        settings.findViewById(R.id.constraintLayout34).performClick();
        // As pro the same choice is stored as 30 days; the first radio button then brings back 1
        // day, shown in the singular.
        confirmDays(R.id.radioButton3);
        await(() -> ApplicationClass.settings.deleted == 30);
        assertEquals("30 days", ((TextView) settings.findViewById(R.id.textView59)).getText().toString());
        assertEquals("30", stored("deleted"));
        assertEquals(30, nextStart().deleted);

        settings.findViewById(R.id.constraintLayout34).performClick();
        confirmDays(R.id.radioButton);
        await(() -> ApplicationClass.settings.deleted == 1);
        assertEquals("1 day", ((TextView) settings.findViewById(R.id.textView59)).getText().toString());
        assertEquals("1", stored("deleted"));
    }

    private static void confirmDays(int button) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's textView33 label must read 7 days before the choice is checked and
        // confirmed.
        assertEquals("7 days", ((TextView) dialog.findViewById(R.id.textView33)).getText().toString());
        ((RadioButton) dialog.findViewById(button)).setChecked(true);
        confirm();
    }

    @Test
    public void linksStartTheirIntents_versionLineNamesTheApp() throws Exception {
        SettingsActivity settings = settingsFromFileManager();
        // The version line names the app and its version.
        assertEquals("Voice Recorder, v. 1.4.1", ((TextView) settings.findViewById(R.id.textView28)).getText().toString());

        settings.findViewById(R.id.settings_support).performClick();
        // Support and share start a wrapping intent whose EXTRA_INTENT holds the mail or send
        // intent, while rate and help are started directly.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        settings.findViewById(R.id.settings_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));

        settings.findViewById(R.id.settings_rate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("play.google.com", rate.getData().getHost());

        settings.findViewById(R.id.settings_help).performClick();
        assertEquals(Help.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.const555).performClick();
        assertEquals(InApp.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // restoring asks billing, which finds no purchase here: the app stays free
        settings.findViewById(R.id.settings_restore).performClick();
        assertEquals(settings.getString(R.string.no_purchases_found), ShadowToast.getTextOfLatestToast());
        assertFalse(ProVersion.getProVersion());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.const555).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.const666).getVisibility());
    }
}
