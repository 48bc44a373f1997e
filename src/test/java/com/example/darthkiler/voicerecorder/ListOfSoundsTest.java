/*
 * Tests the file manager, opened by openFileManager(), over recordings written into the working
 * directory with chosen modified times. The list is read through rowTexts(), row() and rowNamed().
 * Reloads are awaited with waitForList(), which is handed the adapter in place before the action
 * so it can tell when a new one replaces it. Covered: the newest-first listing with its pinned row
 * and footer, folder navigation, six sort orders and their storage in the "sort" setting, search,
 * the pinned row's actions, inline playback and help.
 */
package com.example.darthkiler.voicerecorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.Help;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.database.SettingsDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file manager's list, sort, search and menu, started from MainActivity's file-manager button. */
public class ListOfSoundsTest extends FileManagerBase {

    @Test
    public void listShowsSortedEntriesNewestPinnedFooterAndOpensFolders() throws Exception {
        // Modified times fix the date order from newest down: newest.mp3 (in Work), mid, the Work
        // folder, then old.
        addRecording("", "old.mp3").setLastModified(1_000_000_000_000L);
        addRecording("", "mid.mp3").setLastModified(1_300_000_000_000L);
        addRecording("Work/", "newest.mp3").setLastModified(1_600_000_000_000L);
        new File(workingDirectory() + "Work").setLastModified(1_200_000_000_000L);
        addRecording("", "notes.txt");
        // binned.mp3 is the newest of all, but it sits in .deleted; neither it nor notes.txt shows
        // up in the list.
        addRecording(".deleted/", "binned.mp3").setLastModified(1_700_000_000_000L);

        ListOfSounds list = openFileManager();
        // Stored sort "date": newest first; the newest recording anywhere is pinned on top with its buttons.
        assertEquals(Arrays.asList("newest", "mid", "Work", "old", "3 items, 53Kb used"), rowTexts(list));
        // The pinned row holds the newest file from anywhere, here from inside Work, and carries
        // the five action buttons.
        View pinned = row(list, 0);
        for (int id : new int[]{R.id.last_file_share, R.id.last_record_rename, R.id.last_record_cut,
                R.id.last_record_add_note, R.id.last_record_export})
            assertEquals(View.VISIBLE, pinned.findViewById(id).getVisibility());
        // The pinned row shows the take's length, 3 s.
        assertEquals("00:03", ((TextView) pinned.findViewById(R.id.textView12)).getText().toString());

        rowNamed(list, "Work").performClick();
        assertEquals("Work", text(list, R.id.twFolderName));
        assertEquals(Arrays.asList("newest", "1 item, 13Kb used"), rowTexts(list));
        // Inside a folder the first row is a plain one, without the pinned row's buttons.
        assertNull(row(list, 0).findViewById(R.id.last_file_share));

        // The folder's adapter is kept so waitForList can wait until the root listing replaces it.
        RecyclerView.Adapter<?> folder = adapter(list);
        list.findViewById(R.id.back_to_main).performClick();
        waitForList(list, folder);
        assertEquals(list.getString(R.string.records), text(list, R.id.twFolderName));
        // Back at the root, the same five rows return: the pinned file, three entries and the
        // footer.
        assertEquals(5, rowTexts(list).size());
    }

    @Test
    public void sortDialogOffersSixOrdersAndTheChoiceSurvivesARestart() throws Exception {
        // Modified times give the date order z, B, a, M from newest. Mixing case in the names
        // shows that the name orders keep a, B, M and z together regardless of case.
        addRecording("", "a.mp3").setLastModified(1_200_000_000_000L);
        addRecording("", "z.mp3").setLastModified(1_400_000_000_000L);
        new File(workingDirectory() + "B").mkdirs();
        new File(workingDirectory() + "B").setLastModified(1_300_000_000_000L);
        new File(workingDirectory() + "M").mkdirs();
        new File(workingDirectory() + "M").setLastModified(1_100_000_000_000L);
        ListOfSounds list = openFileManager();

        // Radio index (0 name, 1 date, 2 type) and button -> order after the pinned newest "z".
        Object[][] choices = {
                {0, DialogInterface.BUTTON_NEGATIVE, "a B M z"}, {0, DialogInterface.BUTTON_POSITIVE, "z M B a"},
                {1, DialogInterface.BUTTON_NEGATIVE, "z B a M"}, {1, DialogInterface.BUTTON_POSITIVE, "M a B z"},
                {2, DialogInterface.BUTTON_NEGATIVE, "B M a z"}, {2, DialogInterface.BUTTON_POSITIVE, "a z B M"}};
        // The negative button gives names A to Z, dates newest first and folders first; the
        // positive button reverses each, as the table shows.
        for (Object[] choice : choices) {
            chooseSort(list, (int) choice[0], (int) choice[1]);
            assertEquals("z " + choice[2], String.join(" ", rowTexts(list).subList(0, 5)));
        }
        // The last choice (type, positive) reaches the settings database as "epyt" some time after
        // the click, hence the poll.
        waitFor(() -> {
            SettingsDB stored = db(() -> database().settingsDAO().findOption("sort"));
            return stored != null && stored.getValue().equals("epyt");
        });

        // Restart: the app loads its options again, and the list comes up files first.
        ApplicationClass.settings.sort = "date";
        ((ApplicationClass) RuntimeEnvironment.getApplication()).onCreate();
        list = openFileManager();
        // Though settings.sort was set to "date" in memory, reloading the options brings back the
        // stored files-first order.
        assertEquals("z a z B M", String.join(" ", rowTexts(list).subList(0, 5)));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.filters));
        AlertDialog dialog = latestDialog();
        // The dialog reopens on the stored choice: radioButton3 is checked and the positive button
        // reads files_first.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton3)).isChecked());
        assertEquals(list.getString(R.string.files_first), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Opens the sort dialog from the filters item, checks the radio at index and presses button.
     * The press must dismiss the dialog, and the helper waits for the list's adapter to be
     * replaced.
     */
    private static void chooseSort(ListOfSounds list, int index, int button) {
        RecyclerView.Adapter<?> before = adapter(list);
        assertTrue(list.onOptionsItemSelected(new RoboMenuItem(R.id.filters)));
        AlertDialog dialog = latestDialog();
        RadioGroup group = dialog.findViewById(R.id.radioGroup);
        ((RadioButton) group.getChildAt(index)).setChecked(true);
        dialog.getButton(button).performClick();
        assertFalse(dialog.isShowing());
        waitForList(list, before);
    }

    @Test
    public void searchFiltersByNameAcrossFoldersButNotTheBin() throws Exception {
        addRecording("", "Meeting.mp3");
        addRecording("", "lecture.mp3");
        addRecording("Work/", "meeting two.mp3");
        addRecording(".deleted/", "meeting old.mp3");
        ListOfSounds list = openFileManager();

        // Opening search hides my_toolbar2, typing shows constl1, and the search action runs the
        // query.
        list.findViewById(R.id.search).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.my_toolbar2).getVisibility());
        EditText field = list.findViewById(R.id.edit_search);
        field.setText("MEET");
        assertEquals(View.VISIBLE, list.findViewById(R.id.constl1).getVisibility());
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Matching ignores case and reaches into Work, while meeting old.mp3 in .deleted is left
        // out.
        assertEquals(Arrays.asList("meeting two", "Meeting", "2 items, 26Kb used"), rowTexts(list));
    }

    @Test
    public void pinnedRowSharesRenamesExportsAndOffersCutOrInsert() throws Exception {
        // old.mp3 is backdated so last.mp3 is the newest file and fills the pinned row.
        addRecording("", "old.mp3").setLastModified(1_000_000_000_000L);
        File last = addRecording("", "last.mp3");
        ListOfSounds list = openFileManager();

        row(list, 0).findViewById(R.id.last_file_share).performClick();
        // Share starts a chooser wrapping an ACTION_SEND whose stream is the file's Uri.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(last), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The note button is run in EditModeTest; the note follows a rename.
        addNote("", "last.mp3", "hello");
        row(list, 0).findViewById(R.id.last_record_rename).performClick();
        AlertDialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.editText);
        // The rename dialog opens with the name minus .mp3.
        assertEquals("last", name.getText().toString());
        File renamed = new File(workingDirectory() + "renamed.mp3");
        register(renamed, SAMPLE_MS);
        name.setText("renamed");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(renamed.exists());
        assertEquals("renamed", rowTexts(list).get(0));
        // The note reaches the new name only later, so the test polls for it.
        waitFor(() -> "hello".equals(note("", "renamed.mp3")));

        row(list, 0).findViewById(R.id.last_record_export).performClick();
        // Confirming the export copies the file into the public Music folder and shows a
        // "Success!" toast.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "renamed.mp3").exists());
        assertEquals("Success!", ShadowToast.getTextOfLatestToast());

        // The cut button's popup must open the editors on the renamed file's path.
        assertPopupOpensEditors(list, R.id.last_record_cut, row(list, 0), renamed.getAbsolutePath());
    }

    @Test
    public void pinnedRowNotesAndRenamesANameWithBrackets() throws Exception {
        // The parentheses are the point: the note must attach to "take (1).mp3" and then follow
        // the rename to "take 2.mp3".
        addRecording("", "take (1).mp3");
        ListOfSounds list = openFileManager();
        confirmPinnedRowDialog(list, R.id.last_record_add_note, "memo");
        waitFor(() -> "memo".equals(note("", "take (1).mp3")));
        confirmPinnedRowDialog(list, R.id.last_record_rename, "take 2");
        assertTrue(new File(workingDirectory() + "take 2.mp3").exists());
        waitFor(() -> "memo".equals(note("", "take 2.mp3")));
    }

    @Test
    public void rowPlaysInlineAndStops() throws Exception {
        addRecording("", "a.mp3").setLastModified(1_000_000_000_000L);
        addRecording("", "b.mp3");
        ListOfSounds list = openFileManager();

        // In a plain row, ic_new_folder starts inline playback and swaps play for stop; imageView4
        // then stops it and leaves mediaPlayer null.
        rowNamed(list, "a").findViewById(R.id.ic_new_folder).performClick();
        assertTrue(list.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, rowNamed(list, "a").findViewById(R.id.file_row_stop).getVisibility());
        assertEquals(View.GONE, rowNamed(list, "a").findViewById(R.id.file_row_play).getVisibility());
        rowNamed(list, "a").findViewById(R.id.imageView4).performClick();
        assertNull(list.mediaPlayer);
        assertEquals(View.VISIBLE, rowNamed(list, "a").findViewById(R.id.file_row_play).getVisibility());

    }

    @Test
    public void helpOpensFromTheMenu() throws Exception {
        ListOfSounds list = openFileManager();
        // The menu exists once the activity is set up, so its help item can be selected directly.
        assertNotNull(list.menu);
        assertTrue(list.onOptionsItemSelected(list.menu.findItem(R.id.help)));
        Help help = (Help) follow(list, Help.class);
        ArrayList<View> shown = new ArrayList<>();
        // The help screen must show the file manager's text, help_files, exactly once.
        help.getWindow().getDecorView().findViewsWithText(shown, help.getString(R.string.help_files), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
