/*
 * Checks, for a user without pro, that pro-only actions lead to the InApp screen instead of
 * acting, that buying there ends with the cancelled message and pro still off, and that restoring
 * purchases finds none. Each test builds its activity with Robolectric and clicks its views.
 * confirmLatestDialog presses the positive button of the newest dialog, and follow, from AdsTest,
 * takes the activity that the previous one started. The permissions the app asks for are granted
 * before every test.
 */
package com.example.darthkiler.voicerecorder;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.activities.InApp;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.MainActivity;
import com.example.darthkiler.voicerecorder.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.example.darthkiler.voicerecorder.AdsTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase check as a free user meets it: pro features open the purchase screen, buying there ends unpaid (the
 * billing stand-in has no purchases) and pro stays off; Restore purchases finds none.
 */
public class PurchaseTest extends AppTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void secondNewFolderOpensInAppWhereBuyingEndsUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageView).performClick();
        ListOfSounds list = follow(main, ListOfSounds.class);
        // The first new folder is made freely, with its default name, Folder.
        list.findViewById(R.id.new_folder).performClick();
        confirmLatestDialog();
        assertTrue(new File(workingDirectory() + "Folder").isDirectory());

        // The second folder, Folder_1, is not made; the app starts InApp instead.
        list.findViewById(R.id.new_folder).performClick();
        confirmLatestDialog();
        assertFalse(new File(workingDirectory() + "Folder_1").exists());
        InApp inApp = follow(list, InApp.class);

        inApp.findViewById(R.id.buy_pro).performClick();
        // Runs the work the buy click posted, after which the message view must be shown and hold
        // the cancelled text.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = inApp.findViewById(R.id.in_app_message);
        assertTrue(message.isShown());
        assertEquals(inApp.getString(R.string.purchase_cancelled), message.getText().toString());
        assertFalse(ProVersion.getProVersion());
    }

    @Test
    public void keepDaysInSettingsOpensInApp() {
        // The current keep-deleted days, which must stay unchanged after a free user's choice is
        // turned away to InApp.
        int days = ApplicationClass.settings.deleted;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.constraintLayout34).performClick();
        // Lets the days dialog show before its third radio button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioButton3)).setChecked(true);
        confirmLatestDialog();
        follow(settings, InApp.class);
        assertEquals(days, ApplicationClass.settings.deleted);
    }

    @Test
    public void restorePurchasesInSettingsFindsNone() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.settings_restore).performClick();
        // The restore result comes through posted work, so the looper is run before the toast is
        // read; the const555 view stays shown for a free user.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.no_purchases_found), ShadowToast.getTextOfLatestToast());
        assertFalse(ProVersion.getProVersion());
        assertTrue(settings.findViewById(R.id.const555).isShown());
    }

    private static void confirmLatestDialog() {
        // The first idle lets the dialog show so that its buttons have listeners; the second runs
        // what the confirmation posts.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
