/*
 * Drives the main recording screen with ShadowMicrophone standing in for the microphone. launch()
 * grants permissions and builds the screen, keeping activity and controller for the helpers.
 * click() presses a button of the bar on screen, and pass() moves the clock and runs a bounded
 * number of queued tasks, because the screen's timer keeps re-posting itself. Takes are checked as
 * files: a take in progress sits in .tmp, and with auto-saving on a stopped one ends up in the
 * working directory. dialog() finds a showing AlertDialog by its exact message.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.MainActivity;
import com.example.darthkiler.voicerecorder.activities.Save_as;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The main screen: launch, record, play the take, the unsaved-take warning. */
@Config(shadows = ShadowMicrophone.class)
public class MainActivityTest extends AppTest {
    /**
     * Set by each launch(); the helpers act on it. The controller is kept so a test can pause,
     * stop and destroy the screen mid-take.
     */
    private MainActivity activity;
    private ActivityController<? extends MainActivity> controller;

    private void launch() {
        launch(MainActivity.class);
    }

    private void launch(Class<? extends MainActivity> screen) {
        // Granting both permissions before building keeps the screen from requesting them, which
        // the first test checks.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
    }

    /** The main screen on a device whose free storage falls below the app's threshold once full is set. */
    public static class LowStorage extends MainActivity {
        /**
         * Starts false; a test sets it mid-take so isFull() reports the storage full.
         */
        boolean full;

        @Override
        public boolean isFull() {
            return full;
        }
    }

    /** Clicks a button of the bar on screen (each bar holds its own set), then lets posted work run. */
    private void click(int id) {
        // A missing id means a different bar is on screen, so the failure message says so.
        assertNotNull("button not on the bar shown", activity.findViewById(id));
        activity.findViewById(id).performClick();
        pass(0);
    }

    /**
     * Lets the given time pass. The timer re-posts itself at once, so idle() would never end: the looper runs a
     * bounded number of tasks instead (enough for those queued, e.g. the level meter's, posted every 100 ms).
     */
    private void pass(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        for (int i = 0; i < 500; i++) shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private String timer() {
        return ((TextView) activity.findViewById(R.id.textView2)).getText().toString();
    }

    private static File[] files(String folder) {
        // listFiles returns null for a missing folder; callers then get an empty array instead.
        File[] files = new File(workingDirectory() + folder).listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    /** Presses a button of the dialog showing the message; its listener runs from the looper. */
    private void answer(String message, int button) {
        dialog(message).getButton(button).performClick();
        pass(0);
    }

    private static AlertDialog dialog(String message) {
        // Only a dialog still showing with exactly this message counts; with no match the result
        // is null, which one test asserts.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && message.equals(shadowOf((AlertDialog) d).getMessage().toString()))
                return (AlertDialog) d;
        return null;
    }

    @Test
    public void launchShowsTheInitialBarAndAsksForPermissions() {
        // Built without grants, the screen requests READ_EXTERNAL_STORAGE and then RECORD_AUDIO.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(first).getLastRequestedPermission().requestedPermissions));

        launch();
        assertNotNull(activity.findViewById(R.id.main_start_record));
        // The default take name is "Record " plus the current date as yyyy-MM-dd.
        assertEquals("Record " + new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()),
                ((TextView) activity.findViewById(R.id.textView3)).getText().toString());
        assertEquals("00:00", timer());
        // The remaining-time label has the form "Remain 1h:05m:09s".
        assertTrue(((TextView) activity.findViewById(R.id.textView4)).getText().toString()
                .matches("Remain \\d+h:\\d\\dm:\\d\\ds"));
        assertTrue(new File(workingDirectory() + ".deleted").isDirectory());
        // With both permissions already granted, no request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void leftoverTakeWithItsNoteIsOfferedForRestoreAndOneWithoutIsDeleted() throws Exception {
        launch();
        click(R.id.main_start_record);
        click(R.id.main_pause_record);
        Thread.sleep(1000); // the take's note is written by a background thread
        File leftover = files(".tmp")[0];

        launch(); // the app was closed while the take was paused
        answer("You have some record. Restore it?", DialogInterface.BUTTON_POSITIVE);
        click(R.id.main_start_record); // continues the restored take
        click(R.id.main_stop_record);
        File saved = new File(workingDirectory() + leftover.getName());
        assertTrue(saved.exists());
        // The restored take holds both parts, 6 s by ShadowMicrophone's count.
        assertEquals(6, ShadowMicrophone.recordedSeconds(saved), 0.2);

        // A .tmp file with no note: the next launch deletes it and offers no restore.
        File stray = addRecording(".tmp/", "stray.mp3");
        launch();
        assertNull(dialog("You have some record. Restore it?"));
        assertFalse(stray.exists());
    }

    @Test
    public void recordPauseResumeStopRestartAndDelete() throws Exception {
        launch();
        click(R.id.main_start_record);
        // After 2 s the timer reads "00:02". While paused for 5 s it holds there, and 1 s after
        // resuming it reads "00:03".
        pass(2);
        assertEquals("00:02", timer());
        click(R.id.main_pause_record);
        pass(5);
        assertEquals("00:02", timer());
        click(R.id.main_resume_record);
        pass(1);
        assertEquals("00:03", timer());
        click(R.id.main_stop_record);

        // Stopping moves the take out of .tmp into the working directory as a single file.
        assertEquals(0, files(".tmp").length);
        File[] saved = files("");
        assertEquals(1, saved.length);
        assertEquals(6, ShadowMicrophone.recordedSeconds(saved[0]), 0.2); // both parts

        // Restart begins a new take at once: the timer is back at "00:00" and the pause button is
        // on the bar.
        click(R.id.main_restart_record);
        assertEquals("00:00", timer());
        assertNotNull(activity.findViewById(R.id.main_pause_record));
        // Reset, once confirmed, deletes only the new take and brings back the start bar.
        click(R.id.main_reset);
        answer("Are you sure you want to delete this record?", DialogInterface.BUTTON_POSITIVE);
        assertNotNull(activity.findViewById(R.id.main_start_record));
        assertEquals(0, files(".tmp").length); // the new take is gone
        assertEquals(Arrays.asList(saved), Arrays.asList(files(""))); // the saved one stays
    }

    @Test
    public void storageRunningLowWhileRecordingWarnsOnceAndSavesTheTake() throws Exception {
        launch(LowStorage.class);
        click(R.id.main_start_record);
        pass(1);
        ((LowStorage) activity).full = true;
        // With full just set, this second of ticks must raise the warning once and stop the take.
        pass(1);
        int warnings = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage().toString().startsWith("The storage is almost full"))
                warnings++;
        assertEquals(1, warnings);
        // The timer stays at "00:01" and the stopped take's bar is shown; the saved file holds 3 s
        // by ShadowMicrophone's count.
        assertEquals("00:01", timer());
        assertNotNull(activity.findViewById(R.id.main_restart_record)); // the stopped take's bar
        assertEquals(3, ShadowMicrophone.recordedSeconds(files("")[0]), 0.2);
    }

    @Test
    public void closingTheScreenWhileRecordingStopsFeedingTheLevelMeter() throws Exception {
        launch();
        click(R.id.main_start_record);
        // The screen is torn down mid-take. After idling, half a second (five meter periods) must
        // pass with nothing new posted to the main looper.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500); // the meter is fed every 100 ms from a timer thread
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void playPauseResumeStopTheTake() {
        launch();
        click(R.id.main_start_record);
        click(R.id.main_stop_record);
        // The saved take is registered as SAMPLE_MS long, which the stop check reads back as
        // "00:03".
        register(files("")[0], SAMPLE_MS);

        click(R.id.main_play_play);
        pass(1);
        assertEquals("00:01", timer());
        click(R.id.main_play_pause);
        // While paused, the timer holds at "00:01".
        pass(1);
        assertEquals("00:01", timer());
        click(R.id.main_play_resume);
        pass(1);
        assertEquals("00:02", timer());
        click(R.id.main_play_stop);
        assertEquals("00:03", timer()); // the take's length
        assertNotNull(activity.findViewById(R.id.main_play_play));
    }

    @Test
    public void withoutAutoSaveLeavingOrOpeningTheFileManagerWarnsFirst() {
        // With auto-saving off, the stopped take stays in .tmp, and leaving the screen waits for a
        // choice.
        ApplicationClass.settings.autoSaving = false;
        launch();
        click(R.id.main_start_record);
        click(R.id.main_stop_record);
        File take = files(".tmp")[0];
        String warning = "You have unsaved record. Save it, to avoid file loss.";

        // Back does not finish the screen; it raises the warning. Save then opens Save_as with the
        // take's name minus ".mp3".
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        answer(warning, DialogInterface.BUTTON_POSITIVE); // Save
        Intent saveAs = shadowOf(activity).getNextStartedActivity();
        assertEquals(Save_as.class.getName(), saveAs.getComponent().getClassName());
        assertEquals(take.getName(), saveAs.getStringExtra("name") + ".mp3");

        // The file manager button (imageView) also waits for an answer; Don't Save then opens
        // ListOfSounds.
        activity.findViewById(R.id.imageView).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        answer(warning, DialogInterface.BUTTON_NEGATIVE); // Don't Save
        assertEquals(ListOfSounds.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * ShadowMicrophone.Busy makes starting fail: an "Error" toast appears, the start bar stays,
     * and no file is left in .tmp.
     */
    @Test
    @Config(shadows = ShadowMicrophone.Busy.class)
    public void microphoneThatFailsToStartShowsErrorAndLeavesNoTake() {
        launch();
        click(R.id.main_start_record);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.main_start_record));
        assertEquals(0, files(".tmp").length);
    }
}
