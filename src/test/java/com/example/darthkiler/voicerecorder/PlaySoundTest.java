/*
 * Drives the player screen through the file manager under Robolectric. openPlayer and
 * openPlayerInWork tap a recording's name and take the PlaySound it starts, and each test then
 * clicks the player's buttons and reads its views. Time is moved by hand with ShadowSystemClock,
 * and the main looper is stepped so the player's posted timer runs; timeAfter does both and
 * returns the shown position. SpeedMediaPlayerShadow, set by the class's Config, keeps the last
 * playback speed in a static field that the speed checks read. Notes are written through the note
 * dialog and read back from storage with note(), and waitFor polls until the shown or stored text
 * matches.
 */
package com.example.darthkiler.voicerecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.example.darthkiler.voicerecorder.activities.FileInfo;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.PlaySound;
import com.example.darthkiler.voicerecorder.visuzlizers.BaseVisualizer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player (PlaySound), opened by tapping a recording in the file manager. */
@Config(shadows = SpeedMediaPlayerShadow.class)
public class PlaySoundTest extends FileManagerBase {

    /**
     * Clicks the name text inside the row rather than the row itself, and returns the PlaySound
     * activity that the list starts.
     */
    private static PlaySound openPlayer(String name) {
        ListOfSounds list = openFileManager();
        rowNamed(list, name).findViewById(R.id.tw_folder_name).performClick();
        return (PlaySound) follow(list, PlaySound.class);
    }

    /** While playing, the player's timer re-posts itself at once: move the clock and run it once. */
    private static String timeAfter(PlaySound player, long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // Runs at most 20 single tasks instead of idle(), so the loop ends after 20 tasks whatever
        // the timer posts; a task that posts itself again at once would keep idle() from
        // returning.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        return text(player, R.id.textView17);
    }

    /**
     * Returns the id of the first visible button among play, pause and resume, or 0 when none is
     * visible, so a test can tell which state the player is in.
     */
    private static int visible(PlaySound player) {
        for (int id : new int[]{R.id.play_play, R.id.play_pause, R.id.play_resume})
            if (player.findViewById(id).getVisibility() == android.view.View.VISIBLE) return id;
        return 0;
    }

    @Test
    public void playsPausesResumesSeeksChangesSpeedAndStops() throws Exception {
        addRecording("", "a.mp3");
        PlaySound player = openPlayer("a");
        assertEquals("a", text(player, R.id.twFolderName));
        // The end time is the recording's length, 3 s, shown as minutes and seconds.
        assertEquals("00:03", text(player, R.id.play_end_time));

        player.findViewById(R.id.play_play).performClick();
        assertEquals(R.id.play_pause, visible(player));
        // 1200 ms of play shows as 00:01, so the shown time drops the part below a whole second.
        assertEquals("00:01", timeAfter(player, 1200));
        player.findViewById(R.id.play_pause).performClick();
        assertEquals(R.id.play_resume, visible(player));
        // While paused, idle() returns here, and the shown time must not move although the clock
        // went on by 1000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paused, the time stands", "00:01", text(player, R.id.textView17));
        player.findViewById(R.id.play_resume).performClick();
        assertEquals(R.id.play_pause, visible(player));
        // Resume continues from the paused point: 1200 ms plus 1000 ms is 2.2 s, shown as 00:02.
        assertEquals("00:02", timeAfter(player, 1000));

        // Speed cycles 1x -> 1.5x -> 2x -> 1x on its button and the playing player.
        ImageButton speed = player.findViewById(R.id.play_speed);
        int[] icons = {R.drawable.ic_1_5x, R.drawable.ic_2x, R.drawable.ic_1x};
        float[] speeds = {1.5f, 2f, 1f};
        // Each click moves to the next speed: the button's drawable must come from the next icon
        // resource, and the shadow must have received the matching speed, compared exactly.
        for (int i = 0; i < 3; i++) {
            speed.performClick();
            assertEquals(icons[i], shadowOf(speed.getDrawable()).getCreatedFromResId());
            assertEquals(speeds[i], SpeedMediaPlayerShadow.speed, 0f);
        }

        // After stop the time view shows the full length again, 00:03, and the seek bar is back at
        // 0.
        player.findViewById(R.id.play_stop).performClick();
        assertEquals(R.id.play_play, visible(player));
        assertEquals("00:03", text(player, R.id.textView17));
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals(0, seekBar.getProgress());

        // Dragging the seek bar to the middle plays from there.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress, as a touch drag would call it;
        // setProgress alone reports the change with fromUser false.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        drag.onStopTrackingTouch(seekBar);
        assertEquals(R.id.play_pause, visible(player));
        // Progress 50 is the middle of the 3 s length, 1.5 s, which shows as 00:01 with no time
        // passing; 600 ms more gives 2.1 s, shown as 00:02.
        assertEquals("00:01", timeAfter(player, 0));
        assertEquals("00:02", timeAfter(player, 600));
        player.findViewById(R.id.play_stop).performClick();
        assertEquals(R.id.play_play, visible(player));
    }

    @Test
    public void speedChosenWhilePausedPlaysOnResume() throws Exception {
        addRecording("", "a.mp3");
        PlaySound player = openPlayer("a");
        player.findViewById(R.id.play_play).performClick();
        player.findViewById(R.id.play_pause).performClick();
        // The speed is changed while paused; the check after resume shows that the choice reaches
        // the player when it plays again.
        player.findViewById(R.id.play_speed).performClick(); // 1.5x
        player.findViewById(R.id.play_resume).performClick();
        assertEquals(1.5f, SpeedMediaPlayerShadow.speed, 0f);
    }

    /** A wide high-density screen, 2054 px: not a whole number of 3dp (6 px) bar steps. */
    @Test
    @Config(qualifiers = "w1027dp-h600dp-xhdpi")
    public void levelBarsOfALoudPlaybackAreDrawnInsideTheView() throws Exception {
        addRecording("", "a.mp3");
        PlaySound player = openPlayer("a");
        player.findViewById(R.id.play_play).performClick();
        // The bar view keeps its Visualizer in a private field named visualizer, which is read by
        // reflection so that its shadow can be fed a waveform.
        BaseVisualizer bars = player.findViewById(R.id.lineBarVisualizer2);
        Field field = BaseVisualizer.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        ShadowVisualizer capture = Shadow.extract(field.get(bars));
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, (byte) 32); // three quarters of full level
                return Visualizer.SUCCESS;
            }
        });
        // Delivers one capture from the source above to the view's listener.
        capture.triggerDataCapture();

        List<RectF> drawn = new ArrayList<>();
        // A Canvas subclass that records each drawRect call instead of drawing, so the test sees
        // every bar's rectangle.
        bars.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                drawn.add(new RectF(left, top, right, bottom));
            }
        });
        // 2054 / 6 is 342.33, so the expected 343 bars include the partial last step; each bar
        // must lie within the view's height and be more than 2 px tall.
        assertEquals(343, drawn.size());
        for (RectF bar : drawn)
            assertTrue(bar.toString(), bar.top >= 0 && bar.bottom <= bars.getHeight() && bar.height() > 2);
    }

    @Test
    public void notesInfoAndTheCutOrInsertPopup() throws Exception {
        addRecording("Work/", "a.mp3");
        PlaySound player = openPlayerInWork();
        String none = "File Notes will be displayed here.\nYou may add them at info section.";
        // Placeholder text shown while the recording has no note.
        waitFor(() -> none.equals(text(player, R.id.play_note)));

        // Each write passes the text the dialog must load first, so the second write also checks
        // that the first note was read back.
        writeNote(player, "", "first");
        waitFor(() -> "first".equals(note("Work/", "a.mp3")));
        writeNote(player, "first", "second");
        assertEquals("second", text(player, R.id.play_note));
        waitFor(() -> "second".equals(note("Work/", "a.mp3")));

        player.findViewById(R.id.play_info).performClick();
        FileInfo info = (FileInfo) follow(player, FileInfo.class);
        assertEquals("a", text(info, R.id.file_info_name));
        assertEquals("Work", text(info, R.id.file_info_folder));
        assertEquals("00:03", text(info, R.id.file_info_duration));
        waitFor(() -> "second".equals(text(info, R.id.file_info_note)));

        // Clearing the note brings back the placeholder at once and removes the stored note, which
        // note() then returns as null.
        writeNote(player, "second", "");
        assertEquals(none, text(player, R.id.play_note));
        waitFor(() -> note("Work/", "a.mp3") == null);

        // The cut button's popup is checked by the shared helper, given the window's decor view
        // and the file's full path under the working directory.
        assertPopupOpensEditors(player, R.id.play_cut, player.getWindow().getDecorView(), workingDirectory() + "Work/a.mp3");
    }

    @Test
    public void aNameWithBracketsKeepsItsNoteAtTheRoot() throws Exception {
        // A name with a space and brackets: its note must be stored and found under the root
        // folder and the full file name.
        addRecording("", "Talk (2).mp3");
        writeNote(openPlayer("Talk (2)"), "", "kept");
        waitFor(() -> "kept".equals(note("", "Talk (2).mp3")));
    }

    private static PlaySound openPlayerInWork() {
        ListOfSounds list = openFileManager();
        // The Work folder opens with a click on its row, and the recording inside opens with a
        // click on its name text.
        rowNamed(list, "Work").performClick();
        rowNamed(list, "a").findViewById(R.id.tw_folder_name).performClick();
        return (PlaySound) follow(list, PlaySound.class);
    }

    /** Opens the note dialog, waits for the stored text, replaces it and confirms. */
    private static void writeNote(PlaySound player, String stored, String text) {
        // The note dialog fills its field after the tap, so the field is awaited until it holds
        // the stored text before it is replaced; the positive button must also close the dialog.
        player.findViewById(R.id.play_add_note).performClick();
        AlertDialog dialog = latestDialog();
        EditText field = dialog.findViewById(R.id.editText);
        waitFor(() -> stored.equals(field.getText().toString()));
        field.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void recordingUnderOneSecondIsNotOfferedForCutting() throws Exception {
        File file = addRecording("", "short.mp3");
        // The file is registered at 800, under the one second the message names, so cut shows that
        // message in a dialog and opens no popup window.
        register(file, 800);
        PlaySound player = openPlayer("short");
        player.findViewById(R.id.play_cut).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("You are not allowed to edit a record that is less than one second",
                shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
