package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.activities.CutAudio;
import com.example.darthkiler.voicerecorder.activities.InApp;
import com.example.darthkiler.voicerecorder.activities.Save_as;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/** Cut screen (job 6), reached from the player's cut/insert popup on a real 3 s AAC recording. */
public class CutAudioTest extends EditorTest {

    private File recording, copy;

    private CutAudio open() throws Exception {
        recording = addRecording("", "take.mp3");
        copy = new File(workingDirectory() + ".tmp/take.mp3");
        register(copy, SAMPLE_MS);
        CutAudio cut = openEditor(recording, R.id.textView81, CutAudio.class);
        waitFor(() -> cut.findViewById(R.id.fl4).getVisibility() == View.GONE);
        return cut;
    }

    private static String text(CutAudio cut, int id) {
        return ((TextView) cut.findViewById(id)).getText().toString();
    }

    /** Opens the start or end time dialog, turns its seconds and tenths pickers and confirms. */
    private static void pick(CutAudio cut, int label, int seconds, int tenths) {
        cut.findViewById(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number3)).setValue(seconds);
        ((NumberPicker) dialog.findViewById(R.id.number4)).setValue(tenths);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void cutOut(CutAudio cut) throws Exception {
        cut.findViewById(R.id.cut_from_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> cut.findViewById(R.id.save_cutted_file).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pickersPlayAndCutOut() throws Exception {
        CutAudio cut = open();
        assertEquals("00:01:0", text(cut, R.id.cut_start_time));
        assertEquals("00:02:0", text(cut, R.id.cut_end_time));

        pick(cut, R.id.cut_end_time, 3, 9);          // past the length
        assertEquals("00:03:0", text(cut, R.id.cut_end_time));
        pick(cut, R.id.cut_end_time, 2, 0);
        pick(cut, R.id.cut_start_time, 2, 5);        // after the end
        assertEquals("00:02:0", text(cut, R.id.cut_start_time));
        pick(cut, R.id.cut_start_time, 0, 5);
        assertEquals("00:00:5", text(cut, R.id.cut_start_time));

        // Play: the timer counts from the start and playback stops by itself at the end.
        cut.findViewById(R.id.play_play).performClick();
        int steps = 0;
        while (cut.findViewById(R.id.play_play).getVisibility() != View.VISIBLE && steps < 50) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (++steps == 5) assertEquals("00:01:0", text(cut, R.id.textView20));
        }
        assertTrue("stopped after " + steps, steps >= 15 && steps <= 17);

        // Too big a cut (less than a second would be left) is refused.
        pick(cut, R.id.cut_start_time, 0, 0);
        pick(cut, R.id.cut_end_time, 2, 5);
        cut.findViewById(R.id.cut_from_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The edited record could\u2019t be less 1 second",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(SAMPLE_MS, lengthMs(copy), 50);

        pick(cut, R.id.cut_start_time, 0, 5);
        pick(cut, R.id.cut_end_time, 2, 0);
        cutOut(cut);
        assertEquals(SAMPLE_MS - 1500, lengthMs(copy), 100);
        assertEquals(SAMPLE_MS, lengthMs(recording), 50);
        assertEquals("00:00:5", text(cut, R.id.cut_end_time));

        // Unpaid: saving over the original opens the purchase screen, back leaves without a warning.
        cut.findViewById(R.id.save_cutted_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cut.findViewById(R.id.textView38).performClick();
        follow(cut, InApp.class);
        cut.findViewById(R.id.textView35).performClick();
        cut.onBackPressed();
        assertTrue(cut.isFinishing());
    }

    @Test
    public void savesTheSelectionAndTheResultThroughSaveAs() throws Exception {
        ProVersion.setProversion(true);
        CutAudio cut = open();
        cut.findViewById(R.id.save_fragment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(cut).peekNextStartedActivity() != null);
        Save_as saveAs = follow(cut, Save_as.class);
        assertEquals("take_fragment", ((TextView) saveAs.findViewById(R.id.textView6)).getText().toString());
        // Save_as's folder list reloads the settings, and with them the stored (unpaid) pro option.
        ProVersion.setProversion(true);
        button(saveAs, "Save").performClick();
        assertEquals(1000, lengthMs(new File(workingDirectory() + "take_fragment.mp3")), 100);
        assertTrue(saveAs.isFinishing());

        cutOut(cut);
        // Back warns about the unsaved cut; Cancel stays.
        cut.onBackPressed();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have unsaved changes", shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(cut.isFinishing());

        cut.findViewById(R.id.save_cutted_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cut.findViewById(R.id.textView37).performClick();
        saveAs = follow(cut, Save_as.class);
        ProVersion.setProversion(true);
        button(saveAs, "Save").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SAMPLE_MS - 1000, lengthMs(recording), 100);
        assertTrue(cut.isFinishing());
    }

    @Test
    public void proSavesOverTheOriginal() throws Exception {
        ProVersion.setProversion(true);
        CutAudio cut = open();
        cutOut(cut);
        cut.findViewById(R.id.save_cutted_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cut.findViewById(R.id.textView38).performClick();
        assertEquals(SAMPLE_MS - 1000, lengthMs(recording), 100);
        assertFalse(copy.exists());
        assertTrue(cut.isFinishing());
    }
}
