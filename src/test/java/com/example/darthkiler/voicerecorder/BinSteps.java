package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.DeletedAudio;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.SettingsDAO;
import com.example.darthkiler.voicerecorder.database.SettingsDB;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Steps shared by the recycle bin and settings tests: the file manager, its delete, the bin screen. */
public abstract class BinSteps extends AppTest {

    @Before
    public void makeBin() {
        // MainActivity makes the bin folder at launch; these tests start from the file manager.
        new File(bin()).mkdirs();
    }

    /**
     * Pro as a confirmed purchase leaves it: the flag and the stored "proversion" option (the bin's edit list re-reads
     * the options through Settings.getInstance, which sets the flag from the stored value).
     */
    protected static void becomePro() throws InterruptedException {
        ProVersion.setProversion(true);
        Thread thread = new Thread(() -> {
            SettingsDAO dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).settingsDAO();
            while (dao.findOption("proversion") != null) dao.delete(dao.findOption("proversion"));
            dao.insertAll(new SettingsDB("proversion", "true"));
        });
        thread.start();
        thread.join();
    }

    protected static String bin() {
        return workingDirectory() + ApplicationClass.settings.deletedfoder;
    }

    /** Runs the main looper until the condition holds, letting worker threads finish (at most 5 s). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static ListOfSounds fileManager() throws InterruptedException {
        ListOfSounds ls = Robolectric.buildActivity(ListOfSounds.class).setup().get();
        await(() -> ls.menu != null && ((RecyclerView) ls.findViewById(R.id.rw)).getChildCount() > 0);
        return ls;
    }

    /** Deletes the named recordings in the file manager's edit mode, confirming the warning. */
    protected static void deleteInFileManager(ListOfSounds ls, String... names) throws InterruptedException {
        ls.findViewById(R.id.edit_mode).performClick();
        for (String name : names) row(ls, name).performClick();
        selectMenu(ls, ls.menu, R.id.delete);
        confirm();
        await(() -> {
            for (String name : names) if (new File(workingDirectory() + name + ".mp3").exists()) return false;
            return !ls.edit;
        });
    }

    protected static void selectMenu(Activity activity, Menu menu, int id) {
        assertTrue("menu item not offered", menu.findItem(id).isVisible() && menu.findItem(id).isEnabled());
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    /** Opens the recycle bin from the file manager's menu. */
    protected static DeletedAudio openBin(ListOfSounds ls) throws InterruptedException {
        selectMenu(ls, ls.menu, R.id.deleted_audio);
        Intent intent = shadowOf(ls).getNextStartedActivity();
        DeletedAudio bin = Robolectric.buildActivity(DeletedAudio.class, intent).setup().get();
        await(() -> bin.menu != null);
        return bin;
    }

    /** Names shown by the recording rows of the screen's list (the totals row left out), in name order. */
    protected static List<String> rows(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rw = activity.findViewById(R.id.rw);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rw.getChildCount(); i++)
            if (rw.getChildAt(i).findViewById(R.id.textView11) != null)
                names.add(((TextView) rw.getChildAt(i).findViewById(R.id.tw_folder_name)).getText().toString());
        Collections.sort(names);
        return names;
    }

    protected static View row(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rw = activity.findViewById(R.id.rw);
        for (int i = 0; i < rw.getChildCount(); i++) {
            TextView title = rw.getChildAt(i).findViewById(R.id.tw_folder_name);
            if (title != null && title.getText().toString().equals(name)) return rw.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rows(activity));
    }

    /** Clicks the latest dialog's positive button, once its onShow listener has run. */
    protected static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    protected static void cancel() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }
}
