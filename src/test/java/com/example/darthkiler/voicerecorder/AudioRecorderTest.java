/*
 * Drives the recorder's pause/resume cycle under the microphone shadow. Each test calls segment()
 * one or more times, and each start and pause appends an entry to the events log. The test then
 * checks the last event, the length of the single take file under the working directory's .tmp
 * folder, and that no other file remains beside the take or in the cache. JUnit builds a fresh
 * instance per test, so the log, the take and the recorder start new each time.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.darthkiler.voicerecorder.audioutils.AudioRecorder;
import com.example.darthkiler.voicerecorder.audioutils.AudioRecorderBuilder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The recorder's pause/resume: each pause joins the new segment to the take, and a failed join keeps the take. */
@Config(shadows = ShadowMicrophone.class)
public class AudioRecorderTest extends AppTest {
    /**
     * Both listeners write to this log. The tests read only its last entry, because the start
     * listener adds entries too.
     */
    private final List<String> events = new ArrayList<>();
    private final File take = new File(workingDirectory() + ".tmp/take.mp3");
    private final AudioRecorder recorder = AudioRecorderBuilder.with(RuntimeEnvironment.getApplication())
            .fileName(take.getPath()).config(AudioRecorder.MediaRecorderConfig.DEFAULT).build();

    /**
     * The isRecording checks test the state change itself, whichever listener fired. A failed join
     * still ends with the recorder not recording, which the second test relies on.
     */
    private void segment() {
        recorder.start(new AudioRecorder.OnStartListener() {
            public void onStarted() {
                events.add("started");
            }

            public void onException(Exception e) {
                events.add("error");
            }
        });
        assertTrue(recorder.isRecording());
        recorder.pause(new AudioRecorder.OnPauseListener() {
            public void onPaused(String file) {
                events.add("paused " + file);
            }

            public void onException(Exception e) {
                events.add("error");
            }
        });
        assertFalse(recorder.isRecording());
    }

    /** Files the recorder left beside the take or in the cache (temporary segments, partial joins). */
    private List<String> leftovers() {
        List<String> names = new ArrayList<>();
        // Both folders must exist, since File.listFiles returns null for a missing directory; the
        // take itself is the only file skipped.
        for (File dir : new File[]{take.getParentFile(), RuntimeEnvironment.getApplication().getCacheDir()})
            for (File f : dir.listFiles())
                if (!f.equals(take)) names.add(f.getName());
        return names;
    }

    @Test
    public void eachPauseLeavesEverythingRecordedSoFarInTheTake() throws Exception {
        // The assertion expects three seconds per segment, so the take must hold about 3, 6, then
        // 9 s, each within 0.3 s. That shows each pause appends to the take rather than replacing
        // it.
        for (int i = 1; i <= 3; i++) {
            segment();
            // The pause reports the take's absolute path, not the path of the segment it just
            // recorded.
            assertEquals("paused " + take.getAbsolutePath(), events.get(events.size() - 1));
            assertEquals(3 * i, ShadowMicrophone.recordedSeconds(take), 0.3);
        }
        assertEquals(new ArrayList<String>(), leftovers());
    }

    @Test
    @Config(shadows = ShadowMicrophone.BrokenSegments.class)
    public void segmentThatCannotBeJoinedReportsAnErrorAndKeepsTheTake() throws Exception {
        segment();
        // This snapshot of the take after one good segment is what the failed second join must
        // leave byte for byte.
        byte[] before = Files.readAllBytes(take.toPath());
        segment();
        assertEquals("error", events.get(events.size() - 1));
        assertArrayEquals(before, Files.readAllBytes(take.toPath()));
        assertEquals(new ArrayList<String>(), leftovers());
    }
}
