package com.example.darthkiler.voicerecorder;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceViaHeapImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers over mp4parser that cut a range out of a file or insert other files into it.
 */
public abstract class TrimVideoUtils {

    /**
     * Trim the video at the given path
     *
     * @param src path to the video
     * @param dst path to store the result
     * @throws IOException from Mp4parser
     */
    public static void startTrim(File src, String dst, long startMs, long endMs, boolean isCut) throws IOException {
        // dst must have a parent directory. mkdirs returns false when it already exists.
        File file = new File(dst);
        if (file.getParentFile().mkdirs())
            CustomLog.show();
        genVideoUsingMp4Parser(src, file, startMs, endMs, isCut);
    }

    public static class ItemForPaste {
        File file;
        /**
         * Milliseconds on input. insertAudio converts it to seconds in place.
         */
        double position;

        public ItemForPaste(File file, double position) {
            this.file = file;
            this.position = position;
        }

    }

    /**
     * Sorts the caller's array and rewrites each position in place. Track n of every pasted file
     * is paired with track n of src, so track counts and order must match.
     */
    public static void insertAudio(File src, ItemForPaste[] items, File dest) throws IOException {
        Arrays.sort(items, new Comparator<ItemForPaste>() {
            @Override
            public int compare(ItemForPaste o1, ItemForPaste o2) {
                return Double.compare(o1.position, o2.position);
            }

        });
        Movie video = MovieCreator.build(new FileDataSourceViaHeapImpl(src.getAbsolutePath()));
        List<Track> videoTracks = video.getTracks();
        video.setTracks(new LinkedList<>());
        // remove all tracks we will create new tracks from the old

        for (ItemForPaste item : items)
            item.position = item.position / 1000.0;


        boolean timeCorrected = false;
        //  Here we try to find a track that has sync samples. Since we can only start decoding
        //  at such a sample we SHOULD make sure that the start of the new fragment is exactly
        //  such a frame
        for (Track track : videoTracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (timeCorrected) {
                    // This exception here could be a false positive in case we have multiple tracks
                    // with sync samples at exactly the same positions.
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                // Snaps each insert point back to a sync sample at or before it.
                for (ItemForPaste item : items)
                    item.position = correctTimeToSyncSample(track, item.position, false);
                timeCorrected = true;
            }
        }
        List<List<Track>> pasteFiles = new ArrayList<>(items.length);
        for (ItemForPaste item : items) {
            pasteFiles.add(MovieCreator.build(new FileDataSourceViaHeapImpl(item.file.getAbsolutePath())).getTracks());
        }

        // endSample[j] becomes the index of the last sample starting at or before item j. For
        // example, with timescale 1000, 20-tick samples and a position of 0.05 s, samples start at
        // 0, 0.02, 0.04 and 0.06, giving index 2.
        for (int n = 0; n < videoTracks.size(); n++) {
            Track track = videoTracks.get(n);
            double currentTime = 0;
            double lastTime = -1;
            long[] endSample = new long[items.length];

            int currentSample = 0;
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];


                for (int j = 0; j < items.length; j++) {
                    // Zero-duration samples never satisfy currentTime > lastTime, so they are
                    // never chosen.
                    if (currentTime > lastTime && currentTime <= items[j].position) {
                        endSample[j] = currentSample;
                    }
                }
                lastTime = currentTime;
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                currentSample++;

            }

            List<Track> newSplitTracks = new ArrayList<>();

            long end = 0;
            for (int i = 0; i < items.length; i++) {

                try {
                    // Each main segment starts where the previous one ended. Because items are
                    // sorted, the pieces follow in time order.
                    newSplitTracks.add(new CroppedTrack(videoTracks.get(n), end, endSample[i]));
                    newSplitTracks.add(new CroppedTrack(pasteFiles.get(i).get(n), 0, pasteFiles.get(i).get(n).getSampleDurations().length));
                    end = endSample[i];
                } catch (Exception e) {
                    // A failing item fails the whole insert, so no output lacks it.
                    e.printStackTrace();
                    throw new IOException(e);
                }
            }

            // The rest of the main track after the last insert. CroppedTrack's end index is
            // exclusive.
            newSplitTracks.add(new CroppedTrack(videoTracks.get(n), end, videoTracks.get(n).getSampleDurations().length));

            try {
                video.addTrack(new AppendTrack(newSplitTracks.toArray(new CroppedTrack[0])));
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }

        }

        if (dest.getParentFile().mkdirs())
            CustomLog.show();


        Container out = new DefaultMp4Builder().build(video);

        FileOutputStream fos;
        fos = new FileOutputStream(dest);
        FileChannel fco;
        fco = fos.getChannel();
        out.writeContainer(fco);

        fco.close();
        fos.close();

    }


    /**
     * @param src         documents of file video original
     * @param dst         path of file destination
     * @param startMs     start time of cut video
     * @param endMs       end of cut video
     * @param isDeleteCut true to remove the range and keep the rest
     * @throws IOException if reading or writing fails
     */
    private static void genVideoUsingMp4Parser(File src, File dst, long startMs, long endMs, boolean isDeleteCut) throws IOException {

        // Here we create a Movie object from our existing video file.
        Movie video = MovieCreator.build(new FileDataSourceViaHeapImpl(src.getAbsolutePath()));

        // Here we are creating a list that will keep the tracks we'll use in the new Movie object
        List<Track> videoTracks = video.getTracks();


        video.setTracks(new LinkedList<>());
        // remove all tracks we will create new tracks from the old

        double startTime1 = startMs / 1000.0;
        double endTime1 = endMs / 1000.0;

        boolean timeCorrected = false;
        //  Here we try to find a track that has sync samples. Since we can only start decoding
        //  at such a sample we SHOULD make sure that the start of the new fragment is exactly
        //  such a frame
        for (Track track : videoTracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                if (timeCorrected) {
                    // This exception here could be a false positive in case we have multiple tracks
                    // with sync samples at exactly the same positions.
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                // Start snaps back and end snaps forward, so the range covers at least what was
                // requested.
                startTime1 = correctTimeToSyncSample(track, startTime1, false);
                endTime1 = correctTimeToSyncSample(track, endTime1, true);
                timeCorrected = true;
            }
        }

        for (Track track : videoTracks) {
            long currentSample = 0;
            double currentTime = 0;
            double lastTime = -1;
            // Both stay -1 only for a track with no samples, because the first sample always
            // starts at time 0.
            long startSample1 = -1;
            long endSample1 = -1;


            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];


                if (currentTime > lastTime && currentTime <= startTime1) {
                    // current sample is still before the new starttime
                    startSample1 = currentSample;
                }
                if (currentTime > lastTime && currentTime <= endTime1) {
                    // current sample is after the new start time and still before the new endtime
                    endSample1 = currentSample;
                }
                lastTime = currentTime;
                currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                currentSample++;
            }
            if (isDeleteCut) {
                // The cut begins at the first sample, so only the part from endSample1 on is kept.
                if (startSample1 == 0) {
                    video.addTrack(new AppendTrack(new CroppedTrack(track, endSample1, track.getSampleDurations().length)));
                } else {
                    // The cut runs to the last sample, so only the part up to startSample1 is
                    // kept.
                    if (endSample1 == track.getSampleDurations().length - 1) {
                        video.addTrack(new AppendTrack(new CroppedTrack(track, 0, startSample1)));
                    } else {
                        video.addTrack(new AppendTrack(new CroppedTrack(track, 0, startSample1), new CroppedTrack(track, endSample1, track.getSampleDurations().length)));
                    }
                }
            } else {

                video.addTrack(new AppendTrack(new CroppedTrack(track, startSample1, endSample1)));
            }

        }

        if (dst.getParentFile().mkdirs())
            CustomLog.show();
        if (!dst.exists()) {
            if (dst.createNewFile())
                CustomLog.show();
        }

        // Output goes to a fixed name in dst's folder and is renamed onto dst afterwards. Two
        // trims into the same folder use the same temporary file.
        File file = new File(dst.getParent() + "/tmp.mp3");
        Container out = null;

        out = new DefaultMp4Builder().build(video);

        FileOutputStream fos;
        fos = new FileOutputStream(file);
        FileChannel fco;
        fco = fos.getChannel();
        out.writeContainer(fco);

        fco.close();
        fos.close();

        if (isDeleteCut) {
            // When src and dst are the same path, this delete clears the name for the rename
            // below.
            if (src.delete())
                CustomLog.show();
        }

        // A failed rename is only logged, and the temporary file remains.
        if (file.renameTo(dst))
            CustomLog.show();

    }

    /**
     * Correct splitting time to be synchronized with given track
     *
     * @param track  {@link Track} to synchronize with
     * @param cutEnd if {@code true}, the correction will be made in order to be synchronized with
     *               the track at next sync sample; otherwise, it will synchronize at previous
     *               or equal sync sample
     * @return corrected position in seconds
     */
    private static double correctTimeToSyncSample(Track track, double cutHere, boolean cutEnd) {
        // Sync sample numbers are 1-based and must be sorted for binarySearch. Slot i holds the
        // start time of the i-th sync sample.
        double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
        long currentSample = 0;
        double currentTime = 0;
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];


            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;

        }
        double previous = 0;
        // Sync times 0, 2 and 4 s with cutHere 3 give 2 for a start and 4 for an end. With cutHere
        // past the last sync sample, 4 is returned either way. With cutHere before the second sync
        // sample, a start gets 0.
        for (double timeOfSyncSample : timeOfSyncSamples) {
            if (timeOfSyncSample > cutHere) {
                if (cutEnd) {
                    return timeOfSyncSample;
                } else {
                    return previous;
                }
            }
            previous = timeOfSyncSample;
        }
        return timeOfSyncSamples[timeOfSyncSamples.length - 1];
    }

}
