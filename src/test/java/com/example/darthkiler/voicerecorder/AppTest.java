package com.example.darthkiler.voicerecorder;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.example.darthkiler.voicerecorder.database.AppDatabase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Base of the app's tests: the app starts from the manifest (ApplicationClass first) in a fresh sandbox; static state
 * that outlives a test in the same class loader (pro flag, the Room singleton) is reset after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Length of src/test/resources/sample.m4a, a real mono AAC recording in MPEG-4. */
    protected static final int SAMPLE_MS = 3000;

    @After
    public void resetStatics() throws Exception {
        ProVersion.setProversion(false);
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase db = (AppDatabase) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }

    protected static String workingDirectory() {
        return ApplicationClass.settings.workingDirectory;
    }

    /** Copies the sample recording to the working directory's folder (""/"sub/") as name, and registers it. */
    protected static File addRecording(String folder, String name) throws Exception {
        File file = new File(workingDirectory() + folder + name);
        file.getParentFile().mkdirs();
        try (InputStream in = AppTest.class.getResourceAsStream("/sample.m4a")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        register(file, SAMPLE_MS);
        return file;
    }

    /** Tells the media shadows (player and metadata retriever, by path and by file Uri) the file's duration. */
    protected static void register(File file, int durationMs) {
        String path = file.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        for (String source : new String[]{path, Uri.fromFile(file).toString()})
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(source),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
    }
}
