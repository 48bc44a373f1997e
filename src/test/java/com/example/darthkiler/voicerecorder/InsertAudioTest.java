/*
 * Drives the insert screen end to end under Robolectric. open() stores a main recording and
 * clips/clip.mp3, opens the editor on the recording and waits for it to settle. addClipAt() taps
 * the waveform to set the playhead, runs the file picker as a real activity and hands its result
 * back. The tests then edit, drag, remove, undo, redo, play and save the clip list, reading it
 * through state(), which flattens insert.audioList into "name@time" text. The last two tests draw
 * the screen's waveform view and a row waveform directly.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.InApp;
import com.example.darthkiler.voicerecorder.activities.InsertAudioActivity;
import com.example.darthkiler.voicerecorder.activities.Save_as;
import com.example.darthkiler.voicerecorder.activities.SelectFileToSend;

import com.example.darthkiler.voicerecorder.visuzlizers.PasteAudioAdapterDiagram;
import com.example.darthkiler.voicerecorder.visuzlizers.PasteVisualizerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

/** Insert screen (job 7), reached from the player's cut/insert popup on a real 3 s AAC recording. */
public class InsertAudioTest extends EditorTest {

    /**
     * Set by each open() call. The save test reopens the editor on this file and checks its length
     * after saving over it, and the failing-save test checks it stayed SAMPLE_MS long.
     */
    private File recording;

    /**
     * Both files must exist before the editor opens: the main take is the one edited, and clip.mp3
     * sits in clips/ for the picker to find. Returning only once fl3 is GONE keeps the first tap
     * from reaching a screen that has not settled.
     */
    private InsertAudioActivity open() throws Exception {
        recording = addRecording("", "take.mp3");
        addRecording("clips/", "clip.mp3");
        InsertAudioActivity insert = openEditor(recording, R.id.textView80, InsertAudioActivity.class);
        waitFor(() -> insert.findViewById(R.id.fl3).getVisibility() == View.GONE);
        return insert;
    }

    /** Taps the waveform at x (sets the playhead), then adds clips/clip.mp3 through the picker. */
    private static void addClipAt(InsertAudioActivity insert, float x) {
        // The clip is inserted at the playhead this tap sets: half the width of the 3 s view gives
        // 1500 ms.
        tap(insert.findViewById(R.id.playerVisualizerView3), x);
        insert.findViewById(R.id.paste_add_file).performClick();
        // The picker is built from the very intent the screen started, so receiveResult below can
        // match the reply to that request.
        Intent request = shadowOf(insert).getNextStartedActivity();
        SelectFileToSend picker = Robolectric.buildActivity(SelectFileToSend.class, request).setup().get();
        RecyclerView list = picker.findViewById(R.id.rw);
        // The first click opens the clips folder and the second picks the file, which finishes the
        // picker with a result.
        row(list, "clips").performClick();
        row(list, "clip").performClick();
        assertTrue(picker.isFinishing());
        shadowOf(insert).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Idling runs the work posted on receiving the result before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A down and an up at the same x and instant, with no move between them, act as a tap rather
     * than a drag.
     */
    private static void tap(View wave, float x) {
        long t = SystemClock.uptimeMillis();
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 100, 0));
    }

    private static RecyclerView clips(InsertAudioActivity insert) {
        return insert.findViewById(R.id.paste_rw);
    }

    private static void click(InsertAudioActivity insert, int id) {
        insert.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Items are appended with no separator, so one clip at 1.5 s reads "clip.mp3@1500" and an
     * empty list reads "".
     */
    private static String state(InsertAudioActivity insert) {
        StringBuilder s = new StringBuilder();
        for (com.example.darthkiler.voicerecorder.adapters.PasteListAdapter.Item item : insert.audioList)
            s.append(item.file.getName()).append('@').append(item.time);
        return s.toString();
    }

    @Test
    public void addMoveRemoveUndoRedoAndPlay() throws Exception {
        InsertAudioActivity insert = open();
        View wave = insert.findViewById(R.id.playerVisualizerView3);
        addClipAt(insert, wave.getWidth() / 2f);
        assertEquals("clip.mp3@1500", state(insert));
        // The length label shows the take plus the clip, twice SAMPLE_MS, the same length the save
        // test measures on the saved mix.
        assertEquals("00:06:0", ((android.widget.TextView) insert.findViewById(R.id.textView77)).getText().toString());

        // Select the clip, set its start to 0.5 s with the pickers.
        row(clips(insert), "clip").performClick();
        // textView73 on the selected row opens the start-time dialog; number3 at 0 and number4 at
        // 5 give the 500 ms asserted below.
        row(clips(insert), "clip").findViewById(R.id.textView73).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number3)).setValue(0);
        ((NumberPicker) dialog.findViewById(R.id.number4)).setValue(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("clip.mp3@500", state(insert));
        // Then drag its marker (bottom strip of the waveform) 0.3 s to the right.
        float x = wave.getWidth() * 500f / SAMPLE_MS, px = wave.getWidth() * 300f / SAMPLE_MS, y = wave.getHeight() - 5;
        long t = SystemClock.uptimeMillis();
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + px, y, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x + px, y, 0));
        row(clips(insert), "clip").performClick();
        // 500 ms plus the 300 ms drag gives 800.
        assertEquals("clip.mp3@800", state(insert));

        // Select and remove it.
        row(clips(insert), "clip").performClick();
        row(clips(insert), "clip").findViewById(R.id.imageButton18).performClick();
        // Removing the only clip empties the list, and textView66 is then shown.
        assertEquals("", state(insert));
        assertEquals(View.VISIBLE, insert.findViewById(R.id.textView66).getVisibility());

        // Each undo restores the list from before one edit: the removal, then the drag, then the
        // add. The 500 ms state set with the pickers never comes back, and after the third undo
        // button8 is disabled.
        String[] undone = {"clip.mp3@800", "clip.mp3@1500", ""};
        for (String expected : undone) {
            click(insert, R.id.button8);
            assertEquals(expected, state(insert));
        }
        assertFalse(insert.findViewById(R.id.button8).isEnabled());
        // Redo walks the same three states forward until button9 is disabled.
        String[] redone = {"clip.mp3@1500", "clip.mp3@800", ""};
        for (String expected : redone) {
            click(insert, R.id.button9);
            assertEquals(expected, state(insert));
        }
        assertFalse(insert.findViewById(R.id.button9).isEnabled());
        // One undo after the last redo brings the clip back at 800 ms for the playback check.
        click(insert, R.id.button8);

        // Play the mix from the playhead at 0.3 s: the clip takes over 0.5 s later, at its time.
        tap(wave, wave.getWidth() * 300f / SAMPLE_MS);
        // The playhead is at 300 ms, so the clip at 800 ms should take over 500 ms into playback.
        assertEquals(300, insert.pausedPosition);
        insert.findViewById(R.id.paste_play).performClick();
        int played = 0;
        // Each pass advances the clock 20 ms and runs one task. The loop stops once the clip's
        // percent turns non-negative, which marks it as playing; 4000 ms bounds the wait.
        for (; played < 4000 && insert.audioList.get(0).percent < 0; played += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // 800 - 300 = 500 ms of playback before the clip starts, within 100 ms.
        assertEquals(500, played, 100);
        // By then pausedPosition has reached the clip's time.
        assertEquals(800, insert.pausedPosition);
        assertEquals(View.VISIBLE, insert.findViewById(R.id.paste_pause).getVisibility());
        click(insert, R.id.paste_stop);
        assertEquals(View.VISIBLE, insert.findViewById(R.id.paste_play).getVisibility());

        // Unpaid: saving over the original opens the purchase screen.
        click(insert, R.id.save_pasted_file);
        // Without pro, textView38 (save over the original) leads to the purchase screen instead of
        // saving.
        click(insert, R.id.textView38);
        follow(insert, InApp.class);
    }

    @Test
    public void savesTheMixThroughSaveAsOrOverTheOriginal() throws Exception {
        // Pro is switched on so both save paths go through.
        ProVersion.setProversion(true);
        InsertAudioActivity insert = open();
        addClipAt(insert, insert.findViewById(R.id.playerVisualizerView3).getWidth() / 2f);
        click(insert, R.id.save_pasted_file);
        click(insert, R.id.textView37);
        // Save_as is not started at once, so the test polls for it.
        waitFor(() -> shadowOf(insert).peekNextStartedActivity() != null);
        Save_as saveAs = follow(insert, Save_as.class);
        // Save_as's folder list reloads the settings, and with them the stored (unpaid) pro option.
        ProVersion.setProversion(true);
        button(saveAs, "Save").performClick();
        // Paste mode offers no name, so the mix saves as Noname.
        assertEquals(2 * SAMPLE_MS, lengthMs(new File(workingDirectory() + "Noname.mp3")), 100);
        // A finished save through Save_as also closes the editor.
        assertTrue(insert.isFinishing());

        // The second round uses a fresh editor on the same recording and inserts the clip at 0 ms.
        InsertAudioActivity again = openEditor(recording, R.id.textView80, InsertAudioActivity.class);
        waitFor(() -> again.findViewById(R.id.fl3).getVisibility() == View.GONE);
        addClipAt(again, 0);
        click(again, R.id.save_pasted_file);
        click(again, R.id.textView38);
        waitFor(again::isFinishing);
        // Saving over the original replaces the 3 s recording with the mix, doubling its length.
        assertEquals(2 * SAMPLE_MS, lengthMs(recording), 100);
    }

    @Test
    public void proSaveThatCannotBuildTheMixSaysSoAndKeepsTheClips() throws Exception {
        ProVersion.setProversion(true);
        InsertAudioActivity insert = open();
        addClipAt(insert, 0);
        // The clip's file is gone by the time the mix is built.
        assertTrue(new File(workingDirectory() + "clips/clip.mp3").delete());
        click(insert, R.id.save_pasted_file);
        click(insert, R.id.textView37);
        // Save as fails with a toast and starts no Save_as screen.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(insert).getNextStartedActivity());
        // The toast is cleared so the next wait only sees the one raised by saving over the
        // original.
        ShadowToast.reset();
        click(insert, R.id.textView38);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Fail!", ShadowToast.getTextOfLatestToast());
        // The failed overwrite leaves the editor open with its clip at 0 ms and the recording at
        // its first length.
        assertFalse(insert.isFinishing());
        assertEquals("clip.mp3@0", state(insert));
        assertEquals(SAMPLE_MS, lengthMs(recording), 50);
    }

    @Test
    public void aWidePinchKeepsASecondInViewAndTheWaveformDraws() throws Exception {
        InsertAudioActivity insert = open();
        PasteVisualizerView wave = insert.findViewById(R.id.playerVisualizerView3);
        // Would take 1.5 s off each edge of the 3 s window: refused.
        wave.updateBorderStartEnd(wave.getWidth() / 2f);
        // Drawing must not fail after the refused zoom, and 1000 ms must still map to a pixel
        // rather than to -1.
        draw(wave);
        assertNotEquals(-1f, wave.timeToPositionPX(1000), 0);
    }

    /** A clip's row waveform, 1080 x 150 px at density 3 (a common phone). */
    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clipWaveformDrawsLoudShortAndEmptyClipsInsideTheRow() throws Exception {
        // A clip whose length can't be read (0) before its playback marker is set.
        draw(diagram(new short[]{1000}, 0));
        // Full-scale bars reach 45% of the centre height above it: row 10 px from the top stays clear.
        PasteAudioAdapterDiagram loud = diagram(new short[]{Short.MAX_VALUE}, SAMPLE_MS);
        // The marker is set to -1 before drawing, unlike the first diagram above, which was drawn
        // without this call.
        loud.updatePlayerPercent(-1);
        Bitmap bitmap = draw(loud);
        // Height 150 puts the centre at 75, and 45% of 75 is about 34 px. The top of a full-scale
        // bar is therefore near y = 41, leaving y = 10 transparent while y = 75 is painted.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 10));
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(1, 75));
        // 100 ms over 120 bars.
        draw(diagram(new short[]{1000}, 100));
    }

    /**
     * Measures and lays out the view at exactly 1080 x 150 so it has a size before
     * updateVisualizer and drawing; ms is the clip length passed with the samples.
     */
    private static PasteAudioAdapterDiagram diagram(short[] samples, long ms) {
        PasteAudioAdapterDiagram view = new PasteAudioAdapterDiagram(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 150);
        view.updateVisualizer(samples, ms);
        return view;
    }
}
