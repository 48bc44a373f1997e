/*
 * Tests the insert screen's undo history and TrimVideoUtils' cutting and inserting on real AAC
 * recordings. PasteStack is checked by pushing events and matching by identity what undo and redo
 * hand back. The audio tests measure results with EditorTest.lengthMs and locate inserted clips by
 * comparing the raw bytes of samples read with mp4parser.
 */
package com.example.darthkiler.voicerecorder;

import static org.junit.Assert.*;

import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** Rules the editors rest on: the insert screen's undo history, and cutting/inserting real AAC files. */
public class EditRulesTest extends AppTest {

    /**
     * undoEvent pops the newest event, undoUndoEvent gives undone events back in the opposite
     * order, and adding an event empties the redo side.
     */
    @Test
    public void pasteStackUndoesNewestFirstAndANewEventDropsTheRedos() {
        PasteStack stack = new PasteStack();
        assertFalse(stack.isUndable());
        PasteStackFunctions.Event a = new PasteStackFunctions.AddFile("a", 0, 0);
        PasteStackFunctions.Event b = new PasteStackFunctions.ChangePosition(0, 500, 0);
        PasteStackFunctions.Event c = new PasteStackFunctions.RemoveFile("a", 0, 500);
        stack.addEvent(a);
        stack.addEvent(b);
        stack.addEvent(c);
        assertSame(c, stack.undoEvent());
        assertSame(b, stack.undoEvent());
        assertTrue(stack.isUndoUndable());
        assertSame(b, stack.undoUndoEvent());
        assertSame(c, stack.undoUndoEvent());
        assertFalse(stack.isUndoUndable());

        // Undoing c and b and then adding d discards both redos, leaving the history a, then d.
        stack.undoEvent();
        stack.undoEvent();
        PasteStackFunctions.Event d = new PasteStackFunctions.AddFile("d", 1, 0);
        stack.addEvent(d);
        assertFalse(stack.isUndoUndable());
        assertSame(d, stack.undoEvent());
        assertSame(a, stack.undoEvent());
        assertFalse(stack.isUndable());
        assertSame(a, stack.undoUndoEvent());
        assertSame(d, stack.undoUndoEvent());
    }

    @Test
    public void trimKeepsOrCutsOutTheRange() throws Exception {
        File src = addRecording("", "take.mp3");
        // With the last argument false the range 1000..2000 goes into a new file, and the source
        // keeps its full SAMPLE_MS length.
        TrimVideoUtils.startTrim(src, workingDirectory() + "part.mp3", 1000, 2000, false);
        assertEquals(1000, EditorTest.lengthMs(new File(workingDirectory() + "part.mp3")), 50);
        assertEquals(SAMPLE_MS, EditorTest.lengthMs(src), 50);

        // The ranges cover the middle, the start and the end of the recording, and each cut is
        // expected to leave 2000 ms.
        long[][] ranges = {{1000, 2000}, {0, 1000}, {2000, SAMPLE_MS}};
        for (long[] range : ranges) {
            // Every round recreates copy.mp3, because a cut with true rewrites the file in place.
            File copy = addRecording("", "copy.mp3");
            TrimVideoUtils.startTrim(copy, copy.getAbsolutePath(), range[0], range[1], true);
            assertEquals("cut " + range[0] + ".." + range[1], 2000, EditorTest.lengthMs(copy), 50);
        }
    }

    @Test
    public void insertPutsEachClipAtItsTimeInTheOriginal() throws Exception {
        File src = addRecording("", "take.mp3");
        File clip = new File(workingDirectory() + "clip.mp3");
        // The clip is the original's first 0.4 s, so apart from the original's own start it is found only where inserted.
        TrimVideoUtils.startTrim(src, clip.getAbsolutePath(), 0, 400, false);
        File out = new File(workingDirectory() + ".tmp/out.mp3");
        // Given out of order: insertAudio sorts by time.
        TrimVideoUtils.insertAudio(src, new TrimVideoUtils.ItemForPaste[]{
                new TrimVideoUtils.ItemForPaste(clip, 2000), new TrimVideoUtils.ItemForPaste(clip, 500)}, out);
        // The output's length should be the original's plus two clips, within 100 ms.
        assertEquals(SAMPLE_MS + 2 * EditorTest.lengthMs(clip), EditorTest.lengthMs(out), 100);

        Track mixed = MovieCreator.build(out.getAbsolutePath()).getTracks().get(0);
        List<Sample> clipSamples = MovieCreator.build(clip.getAbsolutePath()).getTracks().get(0).getSamples();
        // The clip is the recording's first 0.4 s, so it matches at sample 0, and the inserted
        // copies are searched for after that.
        assertEquals(0, find(mixed, clipSamples, 0));
        int first = find(mixed, clipSamples, 1);
        int second = find(mixed, clipSamples, first + 1);
        // One sample's length in ms is its duration times 1000 over the timescale; for example
        // 1024 ticks at a timescale of 44100 give about 23.2 ms.
        double frame = 1000.0 * mixed.getSampleDurations()[0] / mixed.getTrackMetaData().getTimescale();
        // The first clip starts at 0.5 s; the second at 2 s of the original, i.e. after the first clip.
        assertEquals(500, first * frame, frame);
        // The first insertion pushes everything after it back, so the second clip starts at 2000
        // ms plus one clip length, within two samples.
        assertEquals(2000 + EditorTest.lengthMs(clip), second * frame, 2 * frame);
    }

    /** Index of the first mixed sample from which the clip's first ten samples follow, byte for byte. */
    private static int find(Track mixed, List<Sample> clip, int from) throws IOException {
        // The search needs at least ten clip samples, stops where fewer than ten mixed samples
        // remain, and returns -1 if nothing matches.
        List<Sample> samples = mixed.getSamples();
        outer:
        for (int i = from; i + 10 <= samples.size(); i++) {
            for (int j = 0; j < 10; j++)
                if (!samples.get(i + j).asByteBuffer().equals(clip.get(j).asByteBuffer())) continue outer;
            return i;
        }
        return -1;
    }
}
