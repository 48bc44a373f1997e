/*
 * Tests the FilesUtils helpers on recordings placed under the working directory: numbered names
 * for copies, moves that remove their source, recursive listing, folder copying, and failed copies
 * that keep their source.
 */
package com.example.darthkiler.voicerecorder;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** File rules the file manager rests on, where its job tests don't reach them. */
public class FilesUtilsTest extends AppTest {

    @Test
    public void copyFilesToFolderNumbersTakenNamesAndRemovesTheSourceWhenMoving() throws Exception {
        addRecording("bin/", "a.mp3");
        // a.mp3 and a_1.mp3 are both taken, so the moved file has to become a_2.mp3.
        addRecording("bin/", "a_1.mp3");
        File source = addRecording("Work/", "a.mp3");
        String bin = workingDirectory() + "bin/";

        assertTrue(FilesUtils.copyFilesToFolder(source, bin, true));
        assertTrue(new File(bin + "a_2.mp3").exists());
        assertFalse(source.exists());

        File other = addRecording("Work/", "b.mp3");
        // With false the file is copied without removing the source, and a free name is kept
        // without a number.
        assertTrue(FilesUtils.copyFilesToFolder(other, bin, false));
        assertTrue(new File(bin + "b.mp3").exists());
        assertTrue(other.exists());
    }

    @Test
    public void listOfFilesFlattensNestedFoldersEachBeforeItsContent() throws Exception {
        addRecording("A/B/", "y.mp3");
        addRecording("A/", "x.mp3");
        addRecording("", "c.mp3");
        // listOfFiles returns folders and files at every depth in one array.
        List<File> all = Arrays.asList(FilesUtils.listOfFiles(workingDirectory()));
        File a = new File(workingDirectory() + "A");
        File b = new File(workingDirectory() + "A/B");
        for (File file : new File[]{a, b, new File(b, "y.mp3"), new File(a, "x.mp3"), new File(workingDirectory() + "c.mp3")})
            assertTrue(file + " missing", all.contains(file));
        assertTrue(all.indexOf(a) < all.indexOf(b));
        assertTrue(all.indexOf(b) < all.indexOf(new File(b, "y.mp3")));
        // A folder that does not exist gives an empty array.
        assertEquals(0, FilesUtils.listOfFiles(workingDirectory() + "missing").length);
    }

    @Test
    public void copyFolderCopiesTheFilesBeforeRemovingTheSource() throws Exception {
        File a = addRecording("A/", "x.mp3");
        File b = addRecording("A/", "y (1).mp3");
        // Both recordings come from the same sample, so the one size checks both copies.
        long size = a.length();
        FilesUtils.copyFolder(workingDirectory() + "A", workingDirectory() + "B", null);
        for (String name : new String[]{"x.mp3", "y (1).mp3"})
            assertEquals(name, size, new File(workingDirectory() + "B/" + name).length());
        assertFalse(a.exists() || b.exists());
    }

    @Test
    public void aFailedCopyKeepsTheSource() throws Exception {
        // 255 characters: the bin's "_1" makes the copy's name too long for the file system.
        String name = "x".repeat(251) + ".mp3";
        addRecording("bin/", name);
        File source = addRecording("Work/", name);
        // A failed move returns false and leaves the source where it was.
        assertFalse(FilesUtils.copyFilesToFolder(source, workingDirectory() + "bin/", true));
        assertTrue(source.exists());
        // copyFiles likewise returns false for a target name of 260 characters and keeps the
        // source.
        assertFalse(FilesUtils.copyFiles(source, workingDirectory() + "bin/" + "y".repeat(256) + ".mp3", true));
        assertTrue(source.exists());
    }
}
