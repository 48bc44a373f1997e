/*
 * Tests of the file manager's edit mode, driven through ListOfSounds with the FileManagerBase
 * helpers. Each test starts the list with openFileManager, turns on edit mode and taps rows to
 * select them. It then fires a menu action through onOptionsItemSelected and answers its dialog
 * from latestDialog. Each change makes the list thread install a new adapter, so the adapter is
 * captured before acting and waitForList waits until it is replaced. Notes are read back from the
 * database with note(), keyed by folder and file name, and some are polled because they are
 * updated in the background.
 */
package com.example.darthkiler.voicerecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.Copy_move_files;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The file manager's edit mode: selection, rename, copy and move (Copy_move_files), export, delete. */
public class EditModeTest extends FileManagerBase {

    @Test
    public void selectsOneOrAllAndRenamesRefusingTakenAndEmptyNames() throws Exception {
        addRecording("", "a.mp3");
        addRecording("", "b.mp3");
        // The Work folder makes select-all pick three rows (a, b and Work), which is what turns
        // copy off further down.
        new File(workingDirectory() + "Work").mkdirs();
        addNote("", "a.mp3", "memo");
        ListOfSounds list = openFileManager();

        list.findViewById(R.id.edit_mode).performClick();
        Menu menu = list.menu;
        assertTrue(menu.findItem(R.id.rename).isVisible());
        // With nothing selected, rename shows but stays disabled, and help is hidden while
        // editing.
        assertFalse(menu.findItem(R.id.rename).isEnabled());
        assertFalse(menu.findItem(R.id.help).isVisible());
        // In edit mode a row tap selects the row instead of opening it, and the header counts the
        // selection.
        rowNamed(list, "a").performClick();
        assertEquals("Selected 1", text(list, R.id.twFolderName));
        assertTrue(menu.findItem(R.id.rename).isEnabled());
        assertTrue(menu.findItem(R.id.copy).isEnabled());

        list.findViewById(R.id.select_all).performClick();
        assertEquals("Selected 3", text(list, R.id.twFolderName));
        // Rename needs exactly one item, so it is disabled once three are selected.
        assertFalse(menu.findItem(R.id.rename).isEnabled());
        assertFalse("a folder can't be copied", menu.findItem(R.id.copy).isEnabled());
        assertTrue(menu.findItem(R.id.delete).isEnabled());
        // A second tap on select-all clears the selection, so the count falls back to 0.
        list.findViewById(R.id.select_all).performClick();
        assertEquals("Selected 0", text(list, R.id.twFolderName));

        rowNamed(list, "a").performClick();
        list.onOptionsItemSelected(menu.findItem(R.id.rename));
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.editText);
        TextView error = dialog.findViewById(R.id.textView9);
        // The dialog is prefilled with the name without its ".mp3" extension.
        assertEquals("a", name.getText().toString());
        // "b" collides with the existing b.mp3, so the dialog shows name_exist and does not close.
        name.setText("b");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(list.getString(R.string.name_exist), error.getText().toString());
        name.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(list.getString(R.string.indicete_file_name), error.getText().toString());
        // Neither refused name closes the dialog, so the same field and button are reused for the
        // valid name.
        assertTrue(dialog.isShowing());

        // The adapter is captured before the accepted rename so that waitForList can see the
        // rebuilt list.
        RecyclerView.Adapter<?> before = adapter(list);
        name.setText("c");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(list, before);
        assertFalse(dialog.isShowing());
        // A finished rename also leaves edit mode.
        assertFalse(list.edit);
        assertTrue(new File(workingDirectory() + "c.mp3").exists());
        assertFalse(new File(workingDirectory() + "a.mp3").exists());
        // The note is moved to the new name asynchronously, so the test polls for it before
        // comparing.
        waitFor(() -> note("", "c.mp3") != null);
        assertEquals("memo", note("", "c.mp3"));
    }

    @Test
    public void copiesAndMovesIntoAFolderWithNumberedNamesAndTheNote() throws Exception {
        addRecording("", "a.mp3");
        // Work/a.mp3 already exists, so the copy has to take the numbered name a_1.mp3.
        addRecording("Work/", "a.mp3");
        addNote("", "a.mp3", "memo");
        ListOfSounds list = openFileManager();

        pasteIntoWork(list, "a", R.id.copy, "Copy 1 file");
        assertTrue(new File(workingDirectory() + "a.mp3").exists());
        assertTrue(new File(workingDirectory() + "Work/a_1.mp3").exists());
        assertEquals("memo", note("Work/", "a_1.mp3"));
        // Copying gives the copy its own note and keeps the original's.
        assertEquals("memo", note("", "a.mp3"));

        // Work now holds a.mp3 and a_1.mp3, so the moved file becomes a_2.mp3.
        pasteIntoWork(list, "a", R.id.move, "Move 1 file");
        assertFalse(new File(workingDirectory() + "a.mp3").exists());
        assertTrue(new File(workingDirectory() + "Work/a_2.mp3").exists());
        assertEquals("memo", note("Work/", "a_2.mp3"));
        // Moving removes the source's note along with the file.
        assertNull(note("", "a.mp3"));
    }

    /** Edit mode, select the row, copy or move, open Work in Copy_move_files and paste there. */
    private static void pasteIntoWork(ListOfSounds list, String row, int action, String title) {
        // Each call turns edit mode on itself, so the action run before it must have left edit
        // mode.
        list.findViewById(R.id.edit_mode).performClick();
        rowNamed(list, row).performClick();
        list.onOptionsItemSelected(list.menu.findItem(action));
        // The copy or move action starts Copy_move_files as a folder picker, and its header names
        // the action and the file count.
        Copy_move_files target = (Copy_move_files) follow(list, Copy_move_files.class);
        assertEquals(title, text(target, R.id.twFolderName));
        // The list's adapter is captured before pasting, because the list screen refreshes only
        // after the picker finishes.
        RecyclerView.Adapter<?> before = adapter(list);
        rowNamed(target, "Work").performClick();
        target.findViewById(R.id.copy_move_here).performClick();
        // The picker finishes once the paste is done, and only then is the list rebuilt.
        waitFor(target::isFinishing);
        waitForList(list, before);
    }

    @Test
    public void aNameWithBracketsIsCopiedDeletedAndRenamedWithItsNote() throws Exception {
        addRecording("", "take (1).mp3");
        new File(workingDirectory() + "Work").mkdirs();
        addNote("", "take (1).mp3", "memo");
        ListOfSounds list = openFileManager();

        pasteIntoWork(list, "take (1)", R.id.copy, "Copy 1 file");
        // The note is found under the folder key "Work/" and the unchanged bracketed name.
        assertEquals("memo", note("Work/", "take (1).mp3"));

        // Outside edit mode a tap on a folder row opens that folder.
        rowNamed(list, "Work").performClick();
        list.findViewById(R.id.edit_mode).performClick();
        rowNamed(list, "take (1)").performClick();
        delete(list);
        // Deleting the file also deletes its note.
        assertNull(note("Work/", "take (1).mp3"));

        RecyclerView.Adapter<?> before = adapter(list);
        // back_to_main returns to the root folder and rebuilds the list, so its adapter must be
        // awaited before editing again.
        list.findViewById(R.id.back_to_main).performClick();
        waitForList(list, before);
        list.findViewById(R.id.edit_mode).performClick();
        rowNamed(list, "take (1)").performClick();
        rename(list, "take 2");
        assertTrue(new File(workingDirectory() + "take 2.mp3").exists());
        // The ".mp3" extension is added back to the typed name, and the note follows it in the
        // background.
        waitFor(() -> "memo".equals(note("", "take 2.mp3")));
    }

    @Test
    public void exportsToMusicAndDeletesToTheBinOrForGoodWithTheNotes() throws Exception {
        addRecording("", "a.mp3");
        addRecording("", "b.mp3");
        addRecording("Work/", "c.mp3");
        addNote("", "a.mp3", "memo a");
        addNote("Work/", "c.mp3", "memo c");
        ListOfSounds list = openFileManager();

        list.findViewById(R.id.edit_mode).performClick();
        rowNamed(list, "a").performClick();
        list.onOptionsItemSelected(list.menu.findItem(R.id.export));
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Export copies the selected file into the public Music directory.
        assertTrue(new File(music, "a.mp3").exists());

        // Edit mode is still on after export, so this tap adds the Work folder to the selection.
        rowNamed(list, "Work").performClick();
        delete(list);
        String[] bin = new File(workingDirectory() + ".deleted").list();
        Arrays.sort(bin);
        // Delete moves the files into the ".deleted" bin as a flat list, including c.mp3 from
        // inside Work, and removes the folder.
        assertArrayEquals(new String[]{"a.mp3", "c.mp3"}, bin);
        assertFalse(new File(workingDirectory() + "Work").exists());
        assertNull(note("", "a.mp3"));
        assertNull(note("Work/", "c.mp3"));

        // With settings.deleted at 0 the test expects deletion to skip the bin, so b.mp3 ends up
        // in neither place.
        ApplicationClass.settings.deleted = 0;
        list.findViewById(R.id.edit_mode).performClick();
        rowNamed(list, "b").performClick();
        delete(list);
        assertFalse(new File(workingDirectory() + "b.mp3").exists());
        assertFalse(new File(workingDirectory() + ".deleted/b.mp3").exists());
    }

    @Test
    public void notesKeyedByFolderAndNameFollowRenamesOfTheFileAndItsFolder() throws Exception {
        addRecording("Work/", "x.mp3");
        ListOfSounds list = openFileManager();
        // The pinned newest recording is in Work: its note is keyed "Work/" + "x.mp3".
        confirmPinnedRowDialog(list, R.id.last_record_add_note, "memo");
        // The note is written in the background, so the test polls until it is stored under
        // "Work/".
        waitFor(() -> "memo".equals(note("Work/", "x.mp3")));

        rowNamed(list, "Work").performClick();
        list.findViewById(R.id.edit_mode).performClick();
        rowNamed(list, "x").performClick();
        rename(list, "y");
        waitFor(() -> "memo".equals(note("Work/", "y.mp3")));

        RecyclerView.Adapter<?> before = adapter(list);
        list.findViewById(R.id.back_to_main).performClick();
        waitForList(list, before);
        list.findViewById(R.id.edit_mode).performClick();
        rowNamed(list, "Work").performClick();
        // The adapter is captured again because the folder rename below rebuilds the list once
        // more.
        before = adapter(list);
        rename(list, "Jobs");
        waitForList(list, before);
        assertTrue(new File(workingDirectory() + "Jobs/y.mp3").exists());
        // Renaming the folder moves the note's folder key from "Work/" to "Jobs/".
        waitFor(() -> "memo".equals(note("Jobs/", "y.mp3")));
    }

    /**
     * Types the name into the rename dialog and confirms it; the dialog closing shows that the
     * name was accepted.
     */
    private static void rename(ListOfSounds list, String name) {
        list.onOptionsItemSelected(list.menu.findItem(R.id.rename));
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Confirms the delete dialog, then waits for the list thread to install a new adapter.
     */
    private static void delete(ListOfSounds list) {
        RecyclerView.Adapter<?> before = adapter(list);
        list.onOptionsItemSelected(list.menu.findItem(R.id.delete));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(list, before);
    }
}
