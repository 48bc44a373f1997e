/*
 * Drives the cut screen end to end on the sample recording. open() copies the sample into place,
 * registers durations for the original and for its working copy under .tmp, opens the editor from
 * the player, and waits for the loading overlay to hide. Tests then set the selection through the
 * time pickers or the waveform view and cut it out. They check the lengths of the copy and the
 * original, the time labels, dialogs and toasts, and which screen starts next. Only the copy
 * changes when a cut is made; the original changes only when the result is saved over it.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.activities.CutAudio;
import com.example.darthkiler.voicerecorder.activities.InApp;
import com.example.darthkiler.voicerecorder.activities.Save_as;
import com.example.darthkiler.voicerecorder.visuzlizers.CutVisualizerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

/** Cut screen (job 6), reached from the player's cut/insert popup on a real 3 s AAC recording. */
public class CutAudioTest extends EditorTest {

    /**
     * Set by open() and read by the assertions; each test opens the screen once.
     */
    private File recording, copy;

    private CutAudio open() throws Exception {
        return open("");
    }

    private CutAudio open(String folder) throws Exception {
        recording = addRecording(folder, "take.mp3");
        copy = new File(workingDirectory() + ".tmp/take.mp3");
        // The copy is registered before the editor opens, because the media shadows only report
        // durations registered for that exact path.
        register(copy, SAMPLE_MS);
        CutAudio cut = openEditor(recording, R.id.textView81, CutAudio.class);
        // The fl4 overlay going to GONE is taken as the sign that loading has finished.
        waitFor(() -> cut.findViewById(R.id.fl4).getVisibility() == View.GONE);
        return cut;
    }

    private static String text(CutAudio cut, int id) {
        return ((TextView) cut.findViewById(id)).getText().toString();
    }

    /** Opens the start or end time dialog, turns its seconds and tenths pickers and confirms. */
    private static void pick(CutAudio cut, int label, int seconds, int tenths) {
        // number3 holds whole seconds and number4 holds tenths. For example, 2 and 5 ask for 2.5
        // s.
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
        // The save button becoming visible marks the end of the cut, which is awaited because it
        // is not done by the time the click returns.
        waitFor(() -> cut.findViewById(R.id.save_cutted_file).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pickersPlayAndCutOut() throws Exception {
        CutAudio cut = open();
        // The default selection is 1.0 to 2.0 s of the 3 s sample. Labels read
        // minutes:seconds:tenths, as time() builds them.
        assertEquals("00:01:0", text(cut, R.id.cut_start_time));
        assertEquals("00:02:0", text(cut, R.id.cut_end_time));

        pick(cut, R.id.cut_end_time, 3, 9);          // past the length
        // 3.9 s lies past the 3 s length, so it is clamped to 00:03:0.
        assertEquals("00:03:0", text(cut, R.id.cut_end_time));
        pick(cut, R.id.cut_end_time, 2, 0);
        pick(cut, R.id.cut_start_time, 2, 5);        // after the end
        // 2.5 s would start after the 2.0 s end, so the start is clamped to the end.
        assertEquals("00:02:0", text(cut, R.id.cut_start_time));
        pick(cut, R.id.cut_start_time, 0, 5);
        assertEquals("00:00:5", text(cut, R.id.cut_start_time));

        // Play: the timer counts from the start and playback stops by itself at the end.
        cut.findViewById(R.id.play_play).performClick();
        // Each step advances the clock 100 ms and runs one main-looper task. At step 5, 0.5 s
        // after a start of 0.5 s, the timer reads 1.0 s. The cap of 50 steps ends the loop if
        // playback never stops.
        int steps = 0;
        while (cut.findViewById(R.id.play_play).getVisibility() != View.VISIBLE && steps < 50) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (++steps == 5) assertEquals("00:01:0", text(cut, R.id.textView20));
        }
        // Playing 0.5 to 2.0 s takes 1.5 s, which is 15 steps; the upper bound of 18 leaves slack
        // for extra looper tasks.
        assertTrue("stopped after " + steps, steps >= 15 && steps <= 18);

        // Too big a cut (less than a second would be left) is refused.
        pick(cut, R.id.cut_start_time, 0, 0);
        // Cutting 0 to 2.5 s would leave 0.5 s of 3 s, under the one-second minimum, so the cut is
        // refused and the copy stays at 3000 ms.
        pick(cut, R.id.cut_end_time, 2, 5);
        cut.findViewById(R.id.cut_from_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The edited record could\u2019t be less 1 second",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(SAMPLE_MS, lengthMs(copy), 50);

        pick(cut, R.id.cut_start_time, 0, 5);
        pick(cut, R.id.cut_end_time, 2, 0);
        cutOut(cut);
        // Removing 0.5 to 2.0 s takes 1.5 s off the copy. The original stays at 3 s, and the end
        // label collapses onto the start at 0.5 s.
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
        // Pro is set before opening so that the screen starts in its pro state.
        ProVersion.setProversion(true);
        CutAudio cut = open();
        cut.findViewById(R.id.save_fragment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(cut).peekNextStartedActivity() != null);
        Save_as saveAs = follow(cut, Save_as.class);
        // The fragment is named after the recording with a _fragment suffix, and its saved length
        // is the 1.0 to 2.0 s selection, 1000 ms.
        assertEquals("take_fragment", ((TextView) saveAs.findViewById(R.id.textView6)).getText().toString());
        // Save_as's folder list reloads the settings, and with them the stored (unpaid) pro option.
        ProVersion.setProversion(true);
        button(saveAs, "Save").performClick();
        assertEquals(1000, lengthMs(new File(workingDirectory() + "take_fragment.mp3")), 100);
        assertTrue(saveAs.isFinishing());

        // This cuts the default 1.0 to 2.0 s selection, leaving 2000 ms in the copy.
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
        // The dialog that Save raises is confirmed, after which the original holds the cut at 2000
        // ms.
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
        // Saving over the original leaves it at 2000 ms, and the copy no longer exists afterwards.
        assertEquals(SAMPLE_MS - 1000, lengthMs(recording), 100);
        assertFalse(copy.exists());
        assertTrue(cut.isFinishing());
    }

    @Test
    public void waveformGetsTheDecodedPeaksAndFollowsSwipesAndPinch() throws Exception {
        // The codec shadow decodes nothing itself: the copy's track is given as 16-bit PCM at 1 kHz
        // (one sample per ms, loud from 1400 to 1600 ms) and the decoder passes it through.
        ByteBuffer pcm = ByteBuffer.allocate(2 * SAMPLE_MS).order(ByteOrder.nativeOrder());
        // This is 3000 samples, 6000 bytes: loud (20000) for 1400 to 1600 ms and quiet (100)
        // everywhere else.
        for (int ms = 0; ms < SAMPLE_MS; ms++) pcm.putShort((short) (ms >= 1400 && ms < 1600 ? 20000 : 100));
        // The track is keyed by the copy's path, matching the file the cut screen works on.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(workingDirectory() + ".tmp/take.mp3"),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 1000, 1), pcm.array());
        ShadowMediaCodec.addDecoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> out.put(in)));
        CutAudio cut = open();
        CutVisualizerView view = cut.findViewById(R.id.playerVisualizerView2);
        Field field = CutVisualizerView.class.getDeclaredField("bytes");
        field.setAccessible(true);
        // The private peak array is read by reflection so the decoded values can be checked
        // directly.
        short[] peaks = (short[]) field.get(view);
        // The full length maps to the array's size, so timeToIndex spreads 0 to 3000 ms across all
        // peaks. The index for 1500 ms falls inside the loud range, and both ends fall in the
        // quiet part.
        assertEquals(peaks.length, view.timeToIndex(SAMPLE_MS));
        assertTrue(peaks.length > 50);
        assertEquals(20000, peaks[view.timeToIndex(1500)]);
        assertEquals(100, peaks[0]);
        assertEquals(100, peaks[peaks.length - 1]);

        // Selection 1000..2000 ms; drag the start handle (bottom strip) and the end handle (top band).
        float width = view.getWidth(), height = view.getHeight(), ms = SAMPLE_MS / width;
        drag(view, width / 3, width / 3 + 40, height - 5);
        assertEquals(time(1000 + (long) (40 * ms)), text(cut, R.id.cut_start_time));
        drag(view, 2 * width / 3, 2 * width / 3 - 40, 5);
        assertEquals(time(2000 - (long) (40 * ms)), text(cut, R.id.cut_end_time));

        // Spreading two fingers zooms in: the first 0.3 s leave the visible window.
        assertNotEquals(-1f, view.timeToPositionPX(300), 0);
        long t = SystemClock.uptimeMillis();
        // The fingers start 100 px apart, at x 100 and 200, and end 164 px apart, at 80 and 244;
        // that growing spread is what zooms in.
        touch(view, t, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        touch(view, t, MotionEvent.ACTION_MOVE, 100, 200);
        touch(view, t, MotionEvent.ACTION_MOVE, 80, 244);
        assertEquals(-1f, view.timeToPositionPX(300), 0);
    }

    @Test
    public void playReleasesTheEarlierPlayer() throws Exception {
        CutAudio cut = open();
        // The player the screen already holds is taken before play, so the test can check that
        // pressing play moves it to END.
        Field field = CutAudio.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer first = (MediaPlayer) field.get(cut);
        cut.findViewById(R.id.play_play).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void zoomKeepsASecondAndACutPastTheZoomedWindowStillDraws() throws Exception {
        CutAudio cut = open();
        CutVisualizerView view = cut.findViewById(R.id.playerVisualizerView2);
        float width = view.getWidth();
        // A wide spread would take 1.2 s off each edge, leaving 0.6 s: refused.
        view.updateBorderStartEnd(0.4f * width);
        // Because the zoom was refused, 1 s is still drawn.
        assertNotEquals(-1f, view.timeToPositionPX(1000), 0);
        // Zoom to about 1..2 s, pan to the end (about 2..3 s), then cut out 0.5..2 s: 1.5 s are left.
        view.updateBorderStartEnd(0.33f * width);
        // These arguments pan the zoomed window so that 1 s falls outside it, as the next
        // assertion checks.
        view.updateStartEndTimes(1.5f * width, width / 2, view.getHeight() / 2f);
        assertEquals(-1f, view.timeToPositionPX(1000), 0);
        // Only the start is moved to 0.5 s; the end stays at the default 2.0 s, so the cut removes
        // 1.5 s.
        pick(cut, R.id.cut_start_time, 0, 5);
        cutOut(cut);
        assertEquals(SAMPLE_MS - 1500, lengthMs(copy), 100);
        draw(view);
        // After the cut the recording is 1.5 s long, and drawing brings 1 s back into view.
        assertNotEquals(-1f, view.timeToPositionPX(1000), 0);
    }

    @Test
    public void proSaveThatCannotReplaceTheOriginalSaysSoAndKeepsTheEdit() throws Exception {
        ProVersion.setProversion(true);
        CutAudio cut = open("sub/");
        cutOut(cut);
        // The original's folder is removed meanwhile, so the edit cannot be renamed over it.
        assertTrue(recording.delete() && recording.getParentFile().delete());
        cut.findViewById(R.id.save_cutted_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cut.findViewById(R.id.textView38).performClick();
        // When the replace fails, a toast reports it, the screen stays open and the cut copy keeps
        // its 2000 ms.
        assertEquals("Fail!", ShadowToast.getTextOfLatestToast());
        assertFalse(cut.isFinishing());
        assertEquals(SAMPLE_MS - 1000, lengthMs(copy), 100);
    }

    private static String time(long ms) {
        // Builds minutes, seconds within the minute and tenths. For example, 1120 ms gives
        // 00:01:1.
        return String.format(java.util.Locale.ENGLISH, "%02d:%02d:%01d", ms / 60000, ms / 1000 % 60, ms % 1000 / 100);
    }

    /**
     * Down, move and up share one timestamp and one pointer, at the given height.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** A touch event with one pointer at x0, or two at x0 and x1 (both at y 100). */
    private static void touch(View view, long t, int action, float x0, float x1) {
        // ACTION_DOWN carries one pointer; the pointer-down and move events carry both, with ids 0
        // and 1.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 100;
        }
        // All pointers share one timestamp, with x and y precision 1 and zero for meta state,
        // buttons, device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
