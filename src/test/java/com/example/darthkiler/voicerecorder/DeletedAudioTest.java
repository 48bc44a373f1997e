/*
 * Tests the recycle bin screen on files that reached it through the file manager's delete. binWith
 * adds sample recordings, deletes them in edit mode, registers their durations at the bin path and
 * opens the bin from the menu. The tests check the listed rows, search, restore (pro only; a free
 * user is sent to the purchase screen), permanent deletion, and the sweep that removes files older
 * than the kept days while the screen is open. Expiry is driven by setting each file's
 * last-modified stamp against DAY. Outcomes are read from toasts through await, because they
 * arrive only after the main looper has run.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.darthkiler.voicerecorder.activities.DeletedAudio;
import com.example.darthkiler.voicerecorder.activities.InApp;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The recycle bin (DeletedAudio), reached from the file manager's menu, on recordings deleted there. */
public class DeletedAudioTest extends BinSteps {
    /**
     * 86,400,000 ms, held as a long so that products such as 30 * DAY stay exact.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** Records the named files, deletes them in the file manager and opens the bin. */
    private DeletedAudio binWith(String... names) throws Exception {
        for (String name : names) addRecording("", name + ".mp3");
        ListOfSounds ls = fileManager();
        deleteInFileManager(ls, names);
        // Durations are registered by path, and the delete moved each file into the bin, so each
        // one is registered again at its new path.
        for (String name : names) register(new File(bin() + name + ".mp3"), SAMPLE_MS);
        return openBin(ls);
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void listsDeletedFiles_searchFiltersByName_tapOffersRestore() throws Exception {
        DeletedAudio bin = binWith("alpha", "beta");
        assertEquals(Arrays.asList("alpha", "beta"), rows(bin));
        // With one day kept, a file deleted moments ago shows 23 hours left rather than 24.
        assertEquals("23 hours", ((TextView) row(bin, "alpha").findViewById(R.id.textView11)).getText().toString());

        bin.findViewById(R.id.search_deleted).performClick();
        EditText query = bin.findViewById(R.id.edit_search2);
        // Upper-case "BET" still finds beta, so the search ignores case.
        query.setText("BET");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Collections.singletonList("beta"), rows(bin));
        assertEquals(View.VISIBLE, bin.findViewById(R.id.constl1666).getVisibility());

        row(bin, "beta").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView restore = bin.findViewById(R.id.textView37);
        assertEquals(bin.getString(R.string.restore), restore.getText().toString());
        assertTrue(restore.isShown());
        // A tapped row offers only Restore: textView37 shows it and textView38 stays hidden.
        assertEquals(View.GONE, bin.findViewById(R.id.textView38).getVisibility());
    }

    @Test
    public void restoreIsPro_freeUsersGetTheOffer() throws Exception {
        DeletedAudio bin = binWith("alpha", "beta");
        // Restore All asks for confirmation first and then opens the purchase screen; the files
        // stay in the bin.
        selectMenu(bin, bin.menu, R.id.deletedrestoreall);
        confirm();
        Intent next = shadowOf(bin).getNextStartedActivity();
        assertEquals(InApp.class.getName(), next.getComponent().getClassName());
        assertTrue(new File(bin() + "alpha.mp3").exists());
        assertFalse(new File(workingDirectory() + "alpha.mp3").exists());
    }

    @Test
    public void restoresOneFile_selectedFiles_andAll_numberingAClash() throws Exception {
        // Pro must be stored as well as flagged, because the bin re-reads the options.
        becomePro();
        DeletedAudio bin = binWith("alpha", "beta", "gamma");
        addRecording("", "alpha.mp3"); // a new recording under a deleted one's name

        // one file: tap it, restore in the snackbar; the name taken in the working directory gets a number
        row(bin, "alpha").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        bin.findViewById(R.id.textView37).performClick();
        awaitToast("Restored Successfully!");
        // alpha.mp3 is taken in the working directory, so the restored file becomes alpha_1.mp3
        // and the new recording is left alone.
        assertTrue(new File(workingDirectory() + "alpha_1.mp3").exists());
        assertTrue(new File(workingDirectory() + "alpha.mp3").exists());
        assertEquals(Arrays.asList("beta", "gamma"), rows(bin));

        // selected files, in edit mode
        ShadowToast.reset();
        bin.findViewById(R.id.edit_mode_deleted).performClick();
        row(bin, "gamma").performClick();
        selectMenu(bin, bin.menu, R.id.deletedrestore);
        confirm();
        awaitToast("Restored Successfully!");
        assertTrue(new File(workingDirectory() + "gamma.mp3").exists());
        assertEquals(Collections.singletonList("beta"), rows(bin));
        // Restoring a selection also leaves edit mode.
        assertFalse(bin.edit);

        // all
        ShadowToast.reset();
        selectMenu(bin, bin.menu, R.id.deletedrestoreall);
        confirm();
        awaitToast("Restored Successfully!");
        assertTrue(new File(workingDirectory() + "beta.mp3").exists());
        // Restore All empties the bin folder itself, not just the list.
        assertEquals(0, new File(bin()).list().length);
        assertEquals(Collections.emptyList(), rows(bin));
    }

    @Test
    public void deletesSelectedAndAllForGood_afterConfirmation() throws Exception {
        DeletedAudio bin = binWith("alpha", "beta");

        bin.findViewById(R.id.edit_mode_deleted).performClick();
        // Delete stays disabled while nothing is selected. checkBox2 selects both rows, and
        // select_all_deleted clears them again.
        assertFalse(bin.menu.findItem(R.id.deleteddelete).isEnabled());
        bin.findViewById(R.id.checkBox2).performClick(); // select all
        assertEquals("Selected 2", ((TextView) bin.findViewById(R.id.twFolderName_deleted)).getText().toString());
        assertTrue(bin.menu.findItem(R.id.deleteddelete).isEnabled());
        bin.findViewById(R.id.select_all_deleted).performClick(); // and none
        assertEquals("Selected 0", ((TextView) bin.findViewById(R.id.twFolderName_deleted)).getText().toString());
        assertFalse(bin.menu.findItem(R.id.deleteddelete).isEnabled());
        row(bin, "alpha").performClick();
        selectMenu(bin, bin.menu, R.id.deleteddelete);
        cancel();
        // Cancel leaves the file in the bin.
        assertTrue(new File(bin() + "alpha.mp3").exists());
        selectMenu(bin, bin.menu, R.id.deleteddelete);
        confirm();
        awaitToast("Deleted Successfully!");
        assertFalse(new File(bin() + "alpha.mp3").exists());
        // Deleting for good removes the file from the bin without putting it back in the working
        // directory.
        assertFalse(new File(workingDirectory() + "alpha.mp3").exists());
        assertEquals(Collections.singletonList("beta"), rows(bin));

        ShadowToast.reset();
        selectMenu(bin, bin.menu, R.id.deleteddeleteall);
        confirm();
        awaitToast("Deleted Successfully!");
        assertEquals(0, new File(bin()).list().length);
        assertFalse(new File(workingDirectory() + "beta.mp3").exists());
        assertEquals(Collections.emptyList(), rows(bin));
    }

    @Test
    public void fileOlderThanTheKeptDaysDisappearsWhileTheScreenIsOpen() throws Exception {
        DeletedAudio bin = binWith("alpha", "beta");
        File alpha = new File(bin() + "alpha.mp3");
        // Setting the stamp one minute past a day makes alpha expire. One idle second lets the
        // sweep run, and beta, still fresh, stays.
        alpha.setLastModified(System.currentTimeMillis() - DAY - 60_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(alpha.exists());
        assertTrue(new File(bin() + "beta.mp3").exists());
        assertEquals(Collections.singletonList("beta"), rows(bin));
    }

    /** Moves the bin's file past the kept day and lets the once-a-second sweep remove it. */
    private static void expire(String name) {
        new File(bin() + name + ".mp3").setLastModified(System.currentTimeMillis() - DAY - 60_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void expiryInEditModeOrSearchKeepsThatMode_soDoesAReturnInEditMode() throws Exception {
        DeletedAudio bin = binWith("alpha", "beta", "delta", "gamma", "omega");
        bin.findViewById(R.id.edit_mode_deleted).performClick();
        expire("alpha");
        assertEquals(Arrays.asList("beta", "delta", "gamma", "omega"), rows(bin));
        // The sweep's refresh of the list keeps edit mode on.
        assertTrue(bin.edit);

        // a free user's restore of the selection opens the offer; back on the bin the selection stays
        row(bin, "gamma").performClick();
        selectMenu(bin, bin.menu, R.id.deletedrestore);
        confirm();
        assertEquals(InApp.class.getName(), shadowOf(bin).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming stand in for the return from the purchase screen; the one selected
        // row must still count as selected.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(bin);
        instrumentation.callActivityOnResume(bin);
        assertEquals("Selected 1", ((TextView) bin.findViewById(R.id.twFolderName_deleted)).getText().toString());
        selectMenu(bin, bin.menu, R.id.deleteddelete);
        confirm();
        awaitToast("Deleted Successfully!");
        assertFalse(new File(bin() + "gamma.mp3").exists());
        assertEquals(Arrays.asList("beta", "delta", "omega"), rows(bin));

        bin.findViewById(R.id.search_deleted).performClick();
        EditText query = bin.findViewById(R.id.edit_search2);
        // "ta" matches beta and delta but not omega. Once beta expires only delta is left, and the
        // search toolbar stays shown.
        query.setText("ta");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        expire("beta");
        assertEquals(Collections.singletonList("delta"), rows(bin));
        assertEquals(View.VISIBLE, bin.findViewById(R.id.my_toolbar9).getVisibility());
    }

    /** 30 kept days are 2,592,000,000 ms, beyond int: computed in int, a day-old file would count as expired. */
    @Test
    public void thirtyKeptDaysKeepAFileUpToThirtyDays() throws Exception {
        ApplicationClass.settings.deleted = 30;
        File young = addRecording(".deleted/", "young.mp3");
        File old = addRecording(".deleted/", "old.mp3");
        // young is 28 days 23 hours old, leaving 1 day 1 hour of the 30, which shows as "1 day".
        // old is 30 days and 1 minute old, so it must be gone by the time the bin is open.
        young.setLastModified(System.currentTimeMillis() - 29 * DAY + 3600_000);
        old.setLastModified(System.currentTimeMillis() - 30 * DAY - 60_000);
        DeletedAudio bin = openBin(fileManager());
        assertTrue(young.exists());
        assertFalse(old.exists());
        assertEquals(Collections.singletonList("young"), rows(bin));
        assertEquals("1 day", ((TextView) row(bin, "young").findViewById(R.id.textView11)).getText());
    }
}
