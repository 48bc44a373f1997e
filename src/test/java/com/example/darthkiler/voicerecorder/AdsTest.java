/*
 * Drives the app's screens under Robolectric and detects ads by a visible text reading "Ad".
 * follow() turns the intent a screen started into the next built activity. rows(), row() and
 * click() move through the file lists, and the dialog helpers sort the dialogs shown so far into
 * consent questions and interstitials. Recordings come from AppTest's addRecording, and steps idle
 * the main looper so posted work has run before a check.
 */
package com.example.darthkiler.voicerecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.CutAudio;
import com.example.darthkiler.voicerecorder.activities.DeletedAudio;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.MainActivity;
import com.example.darthkiler.voicerecorder.activities.PlaySound;
import com.example.darthkiler.voicerecorder.activities.SettingsActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads as a user meets them: the banner placeholder on the screens, native-ad rows in the file lists, none at all for
 * a pro user, the interstitial on the launches the counter allows once consent is decided, and the consent question.
 */
public class AdsTest extends AppTest {

    /**
     * Grants recording and storage permissions before each test, so no screen meets a denied
     * permission.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void freeUserSeesBannerOnMainListPlayerCutAndSettings() throws Exception {
        // The file sits in a subfolder, so the list has to open talks before the file row appears.
        addRecording("talks/", "a.mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(showsBanner(main, R.id.admoblayout));

        // imageView on the main screen starts the file list.
        main.findViewById(R.id.imageView).performClick();
        ListOfSounds list = follow(main, ListOfSounds.class);
        // The banner is checked only after opening the folder, because the list adds it again for
        // each folder it opens.
        click(row(list, "talks"));
        assertTrue(showsBanner(list, R.id.admoblayout2));

        click(row(list, "a"));
        PlaySound player = follow(list, PlaySound.class);
        assertTrue(showsBanner(player, R.id.admoblayout5));

        player.findViewById(R.id.play_cut).performClick();
        // play_cut opens a popup, and textView81 in it is the entry that starts the cut screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.textView81).performClick();
        register(new File(workingDirectory() + ".tmp/a.mp3"), SAMPLE_MS); // the cut screen works on this copy
        CutAudio cut = follow(player, CutAudio.class);
        assertTrue(showsBanner(cut, R.id.admoblayout4));

        // Settings is reached from the list's menu, so follow reads the intent the list started,
        // not the cut screen.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        SettingsActivity settings = follow(list, SettingsActivity.class);
        assertTrue(showsBanner(settings, R.id.admoblayout3));
    }

    @Test
    public void freeUserSeesNativeAdRowsInFileListAndBin() throws Exception {
        addRecording("", "a.mp3");
        addRecording("", "b.mp3");
        addRecording(".deleted/", "c.mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imageView).performClick();
        ListOfSounds list = follow(main, ListOfSounds.class);
        // An ad row is recognised by a shown TextView whose whole text is "Ad", not by its view
        // type.
        assertTrue(hasText(rows(list), "Ad"));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.deleted_audio));
        DeletedAudio bin = follow(list, DeletedAudio.class);
        assertTrue(hasText(rows(bin), "Ad"));
    }

    @Test
    public void proUserSeesNoAds() throws Exception {
        // Set before MainActivity is built, so every screen in this test is made with the pro flag
        // on.
        ProVersion.setProversion(true);
        addRecording("", "a.mp3");
        addRecording("", "b.mp3");
        addRecording("talks/", "c.mp3");
        addRecording(".deleted/", "d.mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(showsAd(main));
        // No dialog of any kind was shown, neither the consent question nor an interstitial.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        main.findViewById(R.id.imageView).performClick();
        ListOfSounds list = follow(main, ListOfSounds.class);
        assertFalse(hasText(rows(list), "Ad"));
        click(row(list, "talks"));
        assertFalse(showsAd(list));

        click(row(list, "c"));
        assertFalse(showsAd(follow(list, PlaySound.class)));
        // getNextStartedActivity takes started intents in order, so each follow here picks up the
        // screen started by the call just before it.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertFalse(showsAd(follow(list, SettingsActivity.class)));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.deleted_audio));
        assertFalse(hasText(rows(follow(list, DeletedAudio.class)), "Ad"));
    }

    @Test
    public void interstitialShowsOnlyOnLaunchesTheCounterAllowsOnceConsentIsDecided() {
        // Launches 1-3 leave consent open: the counter allows the 3rd, yet no interstitial shows.
        for (int launch = 1; launch <= 3; launch++) {
            ActivityController<MainActivity> controller = launchMain();
            assertEquals(0, interstitials());
            // Answered only on the third launch; the first two are destroyed with the question
            // still open.
            if (launch == 3)
                consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            controller.pause().stop().destroy();
        }
        // Consent decided ("no" counts too): launches 4 and 5 are not allowed, the 6th is.
        for (int launch = 4; launch <= 6; launch++) {
            ActivityController<MainActivity> controller = launchMain();
            // The count covers the whole test, so 0 at launches 4 and 5 and 1 at launch 6 means
            // only the sixth launch showed one.
            assertEquals(launch == 6 ? 1 : 0, interstitials());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void consentIsAskedOnceAndRemembered() {
        ActivityController<MainActivity> first = launchMain();
        // Pausing and resuming must not ask again; the size check below proves one question was
        // shown.
        first.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, consentDialogs().size());
        AlertDialog dialog = consentDialog();
        // The idle after the click lets the dismissal run before isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        first.pause().stop().destroy();

        // Still one consent dialog after a fresh launch, and isDecition is already true, so the
        // answer outlived the first activity.
        MainActivity second = launchMain().get();
        assertEquals(1, consentDialogs().size());
        assertTrue(second.isDecition);
    }

    private static ActivityController<MainActivity> launchMain() {
        // setup() takes the activity through to resumed and visible; the idle then runs what those
        // steps posted, such as the consent question.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static List<AlertDialog> consentDialogs() {
        String title = RuntimeEnvironment.getApplication().getString(R.string.consent_title);
        List<AlertDialog> found = new ArrayList<>();
        // Dismissed dialogs stay in ShadowDialog's list, so this finds every time the question was
        // asked during the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
                found.add((AlertDialog) dialog);
        return found;
    }

    private static AlertDialog consentDialog() {
        List<AlertDialog> dialogs = consentDialogs();
        // The latest one must still be showing; with none shown, get(-1) throws and the test
        // fails.
        AlertDialog dialog = dialogs.get(dialogs.size() - 1);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Interstitials shown so far: the stand-in shows each as a dialog saying "Ad". */
    private static int interstitials() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && "Ad".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                count++;
        return count;
    }

    /** The next screen the activity started, of the expected class, started as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Idles first so a start posted by the previous click has happened.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // Compares class names, so a wrong screen fails here rather than in the build below.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the same intent, so the extras the source screen set reach the new activity.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The banner container holds the AdView, visible, showing its placeholder. */
    private static boolean showsBanner(Activity activity, int containerId) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = activity.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // All three must hold: an AdView kept invisible until its ad loads does not count.
            if (child instanceof AdView && child.getVisibility() == View.VISIBLE && hasText(child, "Ad"))
                return true;
        }
        return false;
    }

    private static boolean showsAd(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the whole window, so banners, native rows and any other view showing "Ad" all
        // count.
        return hasText(activity.getWindow().getDecorView(), "Ad");
    }

    /** Lays out the screen's file list (filled by a background thread) and returns it with its rows. */
    static RecyclerView rows(Activity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rw);
        // Polls up to 200 times, 10 ms apart, about two seconds in all, until the adapter holds at
        // least two items, then goes on with whatever is there.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A fixed 1080 by 4000 layout makes the RecyclerView bind rows; without it there are no
        // children to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The list row showing a text that starts with name. */
    static View row(Activity activity, String name) throws InterruptedException {
        List<TextView> texts = new ArrayList<>();
        collectTexts(rows(activity), texts);
        // Returns the first TextView in walk order whose text starts with name, so "a" also
        // matches a row named "ab" that comes earlier.
        for (TextView text : texts)
            if (text.getText().toString().startsWith(name))
                return text;
        throw new AssertionError("no row " + name);
    }

    static void click(View view) {
        view.performClick();
        // Idles after the click so the work it posts, such as starting a screen, has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasText(View view, String text) {
        List<TextView> texts = new ArrayList<>();
        collectTexts(view, texts);
        // Only shown views whose whole text equals the string count; isShown also checks the
        // parents, so hidden ads and longer texts are ignored.
        for (TextView textView : texts)
            if (textView.isShown() && text.contentEquals(textView.getText()))
                return true;
        return false;
    }

    private static void collectTexts(View view, List<TextView> texts) {
        // Depth-first walk with each view added before its children; this order is the one row()
        // tests prefixes in.
        if (view instanceof TextView)
            texts.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
