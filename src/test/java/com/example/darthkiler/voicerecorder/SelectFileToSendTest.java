/*
 * Tests the file picker that the insert editor opens to choose a clip. The intent the editor
 * started is used to build SelectFileToSend, whose list opens folders, previews rows with its own
 * MediaPlayer, and ends with the picked path or a cancel. row, from EditorTest, finds a listed row
 * by its title, and a call without a click serves as the check that the row is there. The second
 * test checks that an open folder survives a stop and restart.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.InsertAudioActivity;
import com.example.darthkiler.voicerecorder.activities.SelectFileToSend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** The clip picker of the insert screen (job 7): folders, preview, pick, cancel. */
public class SelectFileToSendTest extends EditorTest {

    @Test
    public void opensFoldersPlaysRowsPicksAndCancels() throws Exception {
        File recording = addRecording("", "take.mp3");
        File clip = addRecording("clips/", "clip.mp3");
        InsertAudioActivity insert = openEditor(recording, R.id.textView80, InsertAudioActivity.class);
        insert.findViewById(R.id.paste_add_file).performClick();
        // The picker's intent as the insert screen sent it; it is used twice, once for the pick
        // and once for the cancel.
        Intent request = shadowOf(insert).getNextStartedActivity();

        ActivityController<SelectFileToSend> controller = Robolectric.buildActivity(SelectFileToSend.class, request).setup();
        SelectFileToSend picker = controller.get();
        RecyclerView list = picker.findViewById(R.id.rw);
        TextView title = picker.findViewById(R.id.twFolderName);

        // Open a folder, come back with the back arrow and with the system back.
        row(list, "clips").performClick();
        assertEquals("clips", title.getText().toString());
        row(list, "clip");
        // The back arrow shows the top list again, under the select_file title.
        picker.findViewById(R.id.back_to_main12).performClick();
        assertEquals(picker.getString(R.string.select_file), title.getText().toString());
        row(list, "clips").performClick();
        // System back inside a folder returns to the top list instead of closing the screen.
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        row(list, "take");

        // Preview a row, stop it.
        row(list, "take").findViewById(R.id.file_row_play).performClick();
        // The picker exposes its preview player in a field; stop sets the field to null, and the
        // row shows its play button again.
        MediaPlayer player = picker.mediaPlayer;
        assertTrue(player.isPlaying());
        row(list, "take").findViewById(R.id.file_row_stop).performClick();
        assertNull(picker.mediaPlayer);
        assertEquals(View.VISIBLE, row(list, "take").findViewById(R.id.file_row_play).getVisibility());

        // Pick the clip in its folder: its path is the result.
        row(list, "clips").performClick();
        row(list, "clip").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result's data is the picked file's absolute path as a plain string.
        assertEquals(clip.getAbsolutePath(), shadowOf(picker).getResultIntent().getData().toString());
        assertTrue(picker.isFinishing());

        // Cancel while a preview plays: no result, and the preview ends with the screen.
        controller = Robolectric.buildActivity(SelectFileToSend.class, request).setup();
        picker = controller.get();
        row(picker.findViewById(R.id.rw), "take").findViewById(R.id.file_row_play).performClick();
        // The player is kept before cancelling so its state can be read after the screen is
        // destroyed, when it must be in the END state.
        player = picker.mediaPlayer;
        picker.findViewById(R.id.select_file_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void anOpenFolderIsListedAgainWhenTheScreenComesBack() throws Exception {
        addRecording("", "take.mp3");
        addRecording("clips/", "clip.mp3");
        ActivityController<SelectFileToSend> controller = Robolectric.buildActivity(SelectFileToSend.class).setup();
        SelectFileToSend picker = controller.get();
        RecyclerView list = picker.findViewById(R.id.rw);
        row(list, "clips").performClick();
        // A full stop and restart of the activity; the folder title and its clip must still be
        // shown, and back must still lead to the top list.
        controller.pause().stop().restart().start().resume();
        assertEquals("clips", ((TextView) picker.findViewById(R.id.twFolderName)).getText().toString());
        row(list, "clip");
        picker.onBackPressed();
        assertFalse(picker.isFinishing());
        row(list, "take");
    }
}
