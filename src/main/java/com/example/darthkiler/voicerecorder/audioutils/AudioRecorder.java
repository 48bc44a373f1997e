package com.example.darthkiler.voicerecorder.audioutils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceViaHeapImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Records one take (AAC in MPEG-4) into a single file that can be paused and continued.
 * The first segment is written straight to the file. pause() ends the current segment; a later
 * start() records the next segment to a temporary file, and the pause after it appends that
 * segment to the take with mp4parser. Listeners are called on the UI thread: at once, before the
 * call returns, when the call comes from the UI thread (MainActivity.reset deletes the take in
 * onPaused and only then moves on to a new file name), posted to it otherwise.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";

    private final Context context;
    private final String fileName;
    private final MediaRecorderConfig config;
    private final boolean loggable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a segment is being recorded.
     */
    private volatile MediaRecorder mediaRecorder;
    private File currentSegment;

    AudioRecorder(Context context, String fileName, MediaRecorderConfig config, boolean loggable) {
        this.context = context;
        this.fileName = fileName;
        this.config = config;
        this.loggable = loggable;
    }

    /**
     * Starts a new segment. When the take already holds audio, the segment goes to a temporary
     * file that the next pause() appends to the take.
     */
    public void start(final OnStartListener listener) {
        if (mediaRecorder != null) {
            postException(listener, new IllegalStateException("Already recording"));
            return;
        }
        File target = new File(fileName);
        File segment = target;
        MediaRecorder recorder = new MediaRecorder();
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs())
                throw new IOException("Cannot create " + parent);
            if (target.exists() && target.length() > 0)
                segment = File.createTempFile("segment", ".m4a", context.getCacheDir());
            recorder.setAudioSource(config.audioSource);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(config.audioEncoder);
            recorder.setAudioChannels(config.audioChannels);
            recorder.setAudioSamplingRate(config.audioSamplingRate);
            recorder.setAudioEncodingBitRate(config.audioEncodingBitRate);
            recorder.setOutputFile(segment.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            if (segment != target && segment.delete())
                log("temporary segment removed");
            log("start failed: " + e);
            postException(listener, e);
            return;
        }
        currentSegment = segment;
        mediaRecorder = recorder;
        log("recording to " + segment);
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onStarted();
            }
        });
    }

    /**
     * Ends the current segment. onPaused gets the take's path once the file holds everything
     * recorded so far.
     */
    public void pause(final OnPauseListener listener) {
        final MediaRecorder recorder = mediaRecorder;
        final File segment = currentSegment;
        if (recorder == null) {
            postException(listener, new IllegalStateException("Not recording"));
            return;
        }
        mediaRecorder = null;
        currentSegment = null;
        boolean stopped;
        try {
            recorder.stop();
            stopped = true;
        } catch (RuntimeException e) {
            // stop() fails when the segment holds no audio data.
            log("stop failed: " + e);
            stopped = false;
        }
        recorder.release();
        final File target = new File(fileName);
        if (segment.equals(target)) {
            if (stopped) postPaused(listener, target);
            else postException(listener, new IOException("Nothing was recorded to " + target));
            return;
        }
        Exception failure = null;
        try {
            // A continuation segment without audio is dropped; the take stays as it was.
            if (stopped && segment.length() > 0) append(target, segment);
        } catch (Exception e) {
            log("join failed: " + e);
            failure = e;
        } finally {
            if (segment.delete())
                log("temporary segment removed");
        }
        if (failure == null) postPaused(listener, target);
        else postException(listener, failure);
    }

    public boolean isRecording() {
        return mediaRecorder != null;
    }

    /**
     * The recorder of the running segment, or null while paused.
     */
    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    /**
     * Writes take + segment to a file next to the take and renames it over the take, so the
     * take on disk is always a whole file.
     */
    private void append(File target, File segment) throws IOException {
        File joined = new File(target.getParent(), target.getName() + ".join");
        FileDataSourceViaHeapImpl first = new FileDataSourceViaHeapImpl(target.getAbsolutePath());
        FileDataSourceViaHeapImpl second = new FileDataSourceViaHeapImpl(segment.getAbsolutePath());
        try {
            List<Track> firstTracks = MovieCreator.build(first).getTracks();
            List<Track> secondTracks = MovieCreator.build(second).getTracks();
            if (firstTracks.size() != secondTracks.size())
                throw new IOException("Segments have different tracks");
            Movie movie = new Movie();
            for (int i = 0; i < firstTracks.size(); i++)
                movie.addTrack(new AppendTrack(firstTracks.get(i), secondTracks.get(i)));
            Container out = new DefaultMp4Builder().build(movie);
            FileOutputStream fos = new FileOutputStream(joined);
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        } catch (IOException | RuntimeException e) {
            if (joined.delete())
                log("partial join removed");
            throw e;
        } finally {
            first.close();
            second.close();
        }
        if (!joined.renameTo(target)) {
            if (joined.delete())
                log("partial join removed");
            throw new IOException("Cannot replace " + target);
        }
        log("segment appended to " + target);
    }

    private void postPaused(final OnPauseListener listener, final File target) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onPaused(target.getAbsolutePath());
            }
        });
    }

    private void postException(final OnStartListener listener, final Exception e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onException(e);
            }
        });
    }

    private void postException(final OnPauseListener listener, final Exception e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onException(e);
            }
        });
    }

    private void deliver(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) call.run();
        else mainHandler.post(call);
    }

    private void log(String message) {
        if (loggable) Log.d(TAG, message);
    }

    public interface OnStartListener {
        void onStarted();

        void onException(Exception e);
    }

    public interface OnPauseListener {
        void onPaused(String activeRecordFileName);

        void onException(Exception e);
    }

    /**
     * MediaRecorder settings. Every segment of a take must use the same ones, or they can't be
     * joined.
     */
    public static class MediaRecorderConfig {
        /**
         * Mono AAC at 56 kbit/s (7000 bytes a second, the rate MainActivity's remaining time
         * counts with), 44.1 kHz, from the microphone.
         */
        public static final MediaRecorderConfig DEFAULT = new MediaRecorderConfig(
                56000, 1, 44100, MediaRecorder.AudioSource.MIC, ApiHelper.DEFAULT_AUDIO_ENCODER);

        final int audioEncodingBitRate;
        final int audioChannels;
        final int audioSamplingRate;
        final int audioSource;
        final int audioEncoder;

        public MediaRecorderConfig(int audioEncodingBitRate, int audioChannels, int audioSamplingRate,
                                   int audioSource, int audioEncoder) {
            this.audioEncodingBitRate = audioEncodingBitRate;
            this.audioChannels = audioChannels;
            this.audioSamplingRate = audioSamplingRate;
            this.audioSource = audioSource;
            this.audioEncoder = audioEncoder;
        }
    }
}
