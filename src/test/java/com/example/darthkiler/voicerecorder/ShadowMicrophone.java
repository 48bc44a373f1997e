package com.example.darthkiler.voicerecorder;

import android.media.MediaRecorder;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The microphone for tests (use with @Config(shadows = ...)): Robolectric's MediaRecorder writes nothing, so on
 * stop() this one puts the sample recording (3 s of AAC in MPEG-4) in the output file, as the device would.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            write(new File(getOutputPath()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void write(File out) throws IOException {
        try (InputStream in = ShadowMicrophone.class.getResourceAsStream("/sample.m4a")) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Seconds of audio in a recording, read with mp4parser. */
    public static double recordedSeconds(File file) throws IOException {
        Track track = MovieCreator.build(file.getAbsolutePath()).getTracks().get(0);
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    /** A microphone in use by another app: start() fails, as MediaRecorder's does. */
    @Implements(MediaRecorder.class)
    public static class Busy extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("microphone in use");
        }
    }

    /**
     * Writes the sample for a take's first segment (recorded into the take itself, a .mp3) and, for the segments
     * after a resume, what an interrupted recording leaves: an empty media data box and no movie box.
     */
    @Implements(MediaRecorder.class)
    public static class BrokenSegments extends ShadowMicrophone {
        @Override
        protected void write(File out) throws IOException {
            if (out.getName().endsWith(".mp3")) super.write(out);
            else Files.write(out.toPath(), new byte[]{0, 0, 0, 8, 'm', 'd', 'a', 't'});
        }
    }
}
