/*
 * Drives the Save As screen. openFor places a copy of the sample recording in .tmp/ and starts
 * Save_as with the folder and name extras the main screen sends, keeping the activity in saveAs
 * for the helpers. rename, openFolder and shownName act on that activity, and shownDialog runs the
 * looper before taking the newest alert dialog. Each test saves and checks the files left under
 * the working directory: the take in .tmp/ is removed on save, and a name that exists brings a
 * dialog whose positive button overwrites and whose negative button keeps both files.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.InApp;
import com.example.darthkiler.voicerecorder.activities.MainActivity;
import com.example.darthkiler.voicerecorder.activities.Save_as;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Save As: folder, rename, save, an existing name (overwrite or duplicate), a blank name, new folder. */
@Config(shadows = ShadowMicrophone.class)
public class SaveAsTest extends AppTest {
    /**
     * The Save_as under test, set by openFor or, in the first test, from the intent the main
     * screen started.
     */
    private Save_as saveAs;

    /** Opens Save As as the main screen does for its take, here the sample in .tmp/ as name. */
    private File openFor(String name) throws Exception {
        return openFor(name, new Intent());
    }

    private File openFor(String name, Intent extras) throws Exception {
        // The take is the sample recording copied into .tmp/ under the given name.
        File take = addRecording(".tmp/", name + ".mp3");
        // Copies the given intent's extras first, then sets the target class and the folder and
        // name extras, which replace any extras of the same name.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), Save_as.class)
                .putExtra("folder", ".tmp/").putExtra("name", name);
        saveAs = Robolectric.buildActivity(Save_as.class, intent).setup().get();
        return take;
    }

    private String shownName() {
        return ((TextView) saveAs.findViewById(R.id.textView6)).getText().toString();
    }

    /** The dialog just opened; its buttons get their listeners once it has been shown (from the looper). */
    private static AlertDialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void rename(String name) {
        saveAs.findViewById(R.id.save_as_rename).performClick();
        AlertDialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void openFolder(String name) {
        // Runs the looper so the list has laid out its rows; only rows attached as children are
        // searched, and a name not found fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rw = saveAs.findViewById(R.id.rw);
        for (int i = 0; i < rw.getChildCount(); i++) {
            TextView title = rw.getChildAt(i).findViewById(R.id.tw_folder_name);
            if (name.equals(title.getText().toString())) {
                rw.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void saveTheStoppedTakeIntoAFolderUnderANameThatExistsAsDuplicate() throws Exception {
        File existing = addRecording("Work/", "talk.mp3");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_start_record).performClick();
        main.findViewById(R.id.main_stop_record).performClick();
        main.findViewById(R.id.main_save).performClick();
        // The main screen only asks for Save As; its intent is taken and used to build Save_as by
        // hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        File take = new File(workingDirectory() + ".tmp/" + intent.getStringExtra("name") + ".mp3");
        assertTrue(take.exists()); // moved back from the working directory to be saved
        saveAs = Robolectric.buildActivity(Save_as.class, intent).setup().get();
        assertEquals(intent.getStringExtra("name"), shownName());

        openFolder("Work");
        rename("talk");
        assertEquals("talk", shownName());
        saveAs.findViewById(R.id.save_as_save).performClick();
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // dublicate

        // The duplicate gets the suffix _1 next to the kept original, and the screen finishes
        // after saving.
        assertTrue(new File(workingDirectory() + "Work/talk_1.mp3").exists());
        assertTrue(existing.exists());
        assertFalse(take.exists());
        assertTrue(saveAs.isFinishing());
    }

    @Test
    public void blankNameSavesAsNonameAndOverwriteReplacesTheOldFile() throws Exception {
        File take = openFor("Record 1");
        // An existing Noname.mp3 at the root holding three bytes, so that an overwrite can be told
        // from a duplicate.
        File old = new File(workingDirectory() + "Noname.mp3");
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        // A name of only spaces is saved as Noname, which clashes with the file above.
        rename("  ");
        saveAs.findViewById(R.id.save_as_save).performClick();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // overwrite

        // After the overwrite the old file holds the sample's bytes, the same bytes as the take.
        assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/sample.m4a").toURI()).toPath()),
                Files.readAllBytes(old.toPath()));
        assertFalse(take.exists());
    }

    @Test
    public void pasteModeOffersNotTheEditorsTemporaryName() throws Exception {
        // With the paste extra, the editor's temporary name is not offered; the empty name then
        // saves as Noname.mp3 at the root.
        File take = openFor("pastetmpfile", new Intent().putExtra("paste", true));
        shadowOf(Looper.getMainLooper()).idle(); // the list (its footer reloads the options, pro flag too) is shown
        ProVersion.setProversion(true); // saving an insert needs pro
        assertEquals("", shownName());
        saveAs.findViewById(R.id.save_as_save).performClick();
        assertTrue(new File(workingDirectory() + "Noname.mp3").exists());
        assertFalse(take.exists());
    }

    @Test
    public void newFolderBeyondTheFirstNeedsPro() throws Exception {
        openFor("Record 1");
        saveAs.findViewById(R.id.new_folder).performClick();
        AlertDialog dialog = shownDialog();
        // The dialog proposes Folder first, and Folder_1 once Folder exists.
        assertEquals("Folder", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(new File(workingDirectory() + "Folder").isDirectory());
        openFolder("Folder"); // listed

        saveAs.onBackPressed(); // back to the top list
        saveAs.findViewById(R.id.new_folder).performClick();
        dialog = shownDialog();
        assertEquals("Folder_1", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without pro the second folder starts InApp and nothing is made; the dialog stays usable,
        // and after pro is set the same button makes Folder_1.
        assertEquals(InApp.class.getName(), shadowOf(saveAs).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new File(workingDirectory() + "Folder_1").exists());

        ProVersion.setProversion(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(new File(workingDirectory() + "Folder_1").isDirectory());
    }
}
