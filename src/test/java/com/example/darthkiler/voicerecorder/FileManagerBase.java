package com.example.darthkiler.voicerecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.CutAudio;
import com.example.darthkiler.voicerecorder.activities.InsertAudioActivity;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.MainActivity;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.Notes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the file manager and player tests: start from MainActivity, wait for lists and threads. */
@Config(qualifiers = "w400dp-h1600dp")
public abstract class FileManagerBase extends AppTest {
    private static final ExecutorService DB = Executors.newSingleThreadExecutor();

    /** Launches the app and taps the file-manager button, then starts the screen it asked for. */
    protected static ListOfSounds openFileManager() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageView).performClick();
        ListOfSounds list = (ListOfSounds) follow(main, ListOfSounds.class);
        waitForList(list, null);
        return list;
    }

    /** Starts the screen the activity asked for last, checking its class. */
    protected static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until the list thread of ListOfSounds has put a new adapter in place of before. */
    protected static void waitForList(ListOfSounds list, RecyclerView.Adapter<?> before) {
        waitFor(() -> adapter(list) != null && adapter(list) != before);
    }

    /** Idles the main looper until the condition holds (background threads run for real). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs a query off the main thread, as Room requires. */
    protected static <T> T db(Callable<T> query) {
        try {
            return DB.submit(query).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores a note as the note dialogs do, keyed by folder ("" or "Work/") and file name. */
    protected static void addNote(String folder, String name, String text) {
        db(() -> { database().NoteDao().insertAll(new Notes(folder, name, text)); return null; });
    }

    /** The stored note's text, or null. */
    protected static String note(String folder, String name) {
        Notes note = db(() -> database().NoteDao().findByName(folder, name));
        return note == null ? null : note.getNote();
    }

    protected static AppDatabase database() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static RecyclerView.Adapter<?> adapter(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rw)).getAdapter();
    }

    /** The cut button's popup: "Cut" opens CutAudio, "Insert" InsertAudioActivity, each on the recording. */
    protected static void assertPopupOpensEditors(Activity from, int button, View root, String path) {
        int[] choices = {R.id.textView81, R.id.textView80};
        Class<?>[] editors = {CutAudio.class, InsertAudioActivity.class};
        for (int i = 0; i < 2; i++) {
            root.findViewById(button).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(choices[i]).performClick();
            Intent editor = shadowOf(from).getNextStartedActivity();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            assertEquals(path, editor.getStringExtra("name"));
            assertFalse(popup.isShowing());
        }
    }

    /** The dialog shown last, once its onShow listener has run. */
    protected static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the pinned row (note, rename), types the text into its dialog and confirms. */
    protected static void confirmPinnedRowDialog(Activity list, int button, String text) {
        row(list, 0).findViewById(button).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The name shown by each row of the screen's list (the footer's summary last). */
    protected static List<String> rowTexts(Activity activity) {
        RecyclerView rw = activity.findViewById(R.id.rw);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rw.getAdapter().getItemCount(); i++)
            texts.add(((TextView) row(activity, i).findViewById(R.id.tw_folder_name)).getText().toString());
        return texts;
    }

    /** The first row showing this name. */
    protected static View rowNamed(Activity activity, String name) {
        int position = rowTexts(activity).indexOf(name);
        assertTrue(name + " not listed", position >= 0);
        return row(activity, position);
    }

    /** The row view at an adapter position of the screen's list. */
    protected static View row(Activity activity, int position) {
        RecyclerView rw = activity.findViewById(R.id.rw);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = rw.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
