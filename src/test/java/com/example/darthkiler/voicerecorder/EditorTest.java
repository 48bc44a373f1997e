package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.PlaySound;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Base of the cut and insert editors' tests: the editors are reached from the player's cut/insert popup. */
public abstract class EditorTest extends AppTest {

    /** Opens the player for the recording, taps Cut/Insert, then the popup's entry, and starts the screen it asks for. */
    protected static <T extends Activity> T openEditor(File recording, int entry, Class<T> screen) {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), PlaySound.class)
                .putExtra("name", recording.getAbsolutePath());
        PlaySound player = Robolectric.buildActivity(PlaySound.class, play).setup().get();
        player.findViewById(R.id.play_cut).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(player.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(entry).performClick();
        Intent started = shadowOf(player).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Runs the main looper while background work goes on, until the condition holds (at most ~10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Draws the view on a bitmap of its size, as the screen would; fails if drawing throws or runs over 5 s. */
    protected static Bitmap draw(View view) throws InterruptedException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                view.draw(new Canvas(bitmap));
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertFalse("drawing hangs", thread.isAlive());
        if (thrown[0] != null) throw new AssertionError("drawing throws", thrown[0]);
        return bitmap;
    }

    /** Length of an MPEG-4 audio file in ms, read with mp4parser from its track's sample durations. */
    protected static long lengthMs(File file) throws IOException {
        Movie movie = MovieCreator.build(file.getAbsolutePath());
        Track track = movie.getTracks().get(0);
        long ticks = 0;
        for (long d : track.getSampleDurations()) ticks += d;
        return ticks * 1000 / track.getTrackMetaData().getTimescale();
    }

    /** The laid-out row of the list whose title (R.id.tw_folder_name, or textView71 for clips) reads title. */
    protected static View row(RecyclerView list, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tw_folder_name);
            if (name == null) name = row.findViewById(R.id.textView71);
            if (name != null && title.contentEquals(name.getText())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** Next started screen of the activity, started for real. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The button showing this text on the screen. */
    protected static Button button(Activity activity, String text) {
        return find((ViewGroup) activity.getWindow().getDecorView(), text);
    }

    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) return (Button) child;
            if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
