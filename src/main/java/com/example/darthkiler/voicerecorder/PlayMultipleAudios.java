/*
 * Plays a main recording and, when its elapsed time reaches the time stored on an entry of the
 * activity's audio list, switches playback to that entry's file, then returns to the main file at
 * the saved position. One MediaPlayer at a time is built by playAudio, and a Handler-posted
 * runnable acts as a clock: it derives elapsed time from uptime fields, updates the visualizer,
 * time label and list rows, and starts pending entries. The played flags on list items record
 * which entries were already inserted; stop and playFromPosition reset or preset them. Completion
 * listeners chain the steps: a main file ending stops everything, while a pasted file ending plays
 * the next due entry or resumes the main file.
 */
package com.example.darthkiler.voicerecorder;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.activities.InsertAudioActivity;
import com.example.darthkiler.voicerecorder.adapters.PasteListAdapter;

import java.io.File;
import java.util.Locale;

public class PlayMultipleAudios {


    /**
     * Stopwatch fields in uptime milliseconds: StartTime is the origin, MillisecondTime the time
     * since it, TimeBuff the time banked by pause, and UpdateTime their sum as read by the
     * runnable.
     */
    private long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;

    /**
     * Position in the main file in ms; playAudio seeks the main file here, and pasted-entry
     * completion checks pending entries against it.
     */
    public long currentPosition = 0;
    private InsertAudioActivity activity;
    private MediaPlayer mediaPlayer;
    private File generalFile;
    /**
     * Index in activity.audioList of the pasted entry now playing, or -1 while the main file plays
     * or nothing does.
     */
    private int positionAdapter = -1;
    TextView textView;

    // 0 = main file, 1 = pasted item while main plays, -1 = single pasted item
    public int audioPlayingType;
    public PlayMultipleAudios(InsertAudioActivity activity,File file,TextView textView) {
        this.activity = activity;
        this.generalFile = file;
        this.textView = textView;
    }

    /**
     * Starts the main file from currentPosition; the seek and StartTime offset in playAudio make
     * the clock continue from that position.
     */
    public void play() {
        positionAdapter = -1;
        audioPlayingType = 0;
        playAudio(generalFile, false);
        activity.findViewById(R.id.paste_play).setVisibility(View.GONE);
        activity.findViewById(R.id.paste_resume).setVisibility(View.GONE);
        activity.findViewById(R.id.paste_pause).setVisibility(View.VISIBLE);
    }

    /**
     * Switches to a pasted entry in the middle of main playback; its mode-true completion listener
     * later returns to the main file at currentPosition.
     */
    private void playThread(int position) {
        positionAdapter = position;
        InsertAudioActivity.insertAudioActivity.playerVisualizerView.updatePlayerPercent(currentPosition);
        ((RecyclerView) InsertAudioActivity.insertAudioActivity.findViewById(R.id.paste_rw)).scrollToPosition(position);
        playAudio(activity.audioList.get(position).file, true);
        audioPlayingType = 1;

    }

    /**
     * stop() first zeroes currentPosition, so the entry plays from its beginning, and its
     * mode-false completion listener ends in stop().
     */
    public void playThreadOnly(int position) {
        stop();
        positionAdapter = position;
        audioPlayingType = -1;
        playAudio(activity.audioList.get(position).file, false);
    }


    public void stop() {
        activity.findViewById(R.id.paste_play).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.paste_resume).setVisibility(View.GONE);
        activity.findViewById(R.id.paste_pause).setVisibility(View.GONE);
        currentPosition = 0;
        // Cleanup runs only if a player exists; clearing the played flags lets every entry be
        // inserted again on the next play.
        if (mediaPlayer != null) {
            positionAdapter = -1;
            releasePlayer();

            for (PasteListAdapter.Item item : activity.audioList) {
                item.played = false;
            }
            PasteListAdapter adapter = (PasteListAdapter) (((RecyclerView) activity
                    .findViewById(R.id.paste_rw))).getAdapter();
            for (int i = 0; i < activity.audioList.size(); i++)
                activity.audioList.get(i).playing = false;

            for (int i = 0; i < activity.audioList.size(); i++)
                activity.audioList.get(i).percent = -1;


            adapter.notifyDataSetChanged();


            InsertAudioActivity.insertAudioActivity.playerVisualizerView.updatePlayerPercent(-1);

            // Shows pausedPosition as minutes:seconds:tenths, e.g. 75300 ms gives 01:15:3.
            textView.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d", activity.pausedPosition / 60000 % 60,
                    activity.pausedPosition / 1000 % 60, (activity.pausedPosition % 1000 / 100)));


            playTimerHandler.removeCallbacks(playTimerRunnable);
            reset();

        }


    }

    public void pause() {
        if (mediaPlayer != null) {

            // Banks the time played so far, e.g. 3000 ms into TimeBuff; StartTime becomes 0 so
            // resume can add the current uptime to it.
            TimeBuff += MillisecondTime;

            StartTime = 0;

            playTimerHandler.removeCallbacks(playTimerRunnable);

            activity.findViewById(R.id.paste_play).setVisibility(View.GONE);
            activity.findViewById(R.id.paste_resume).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.paste_pause).setVisibility(View.GONE);

            mediaPlayer.pause();
        }
    }

    public void resume() {
        mediaPlayer.start();


        activity.findViewById(R.id.paste_play).setVisibility(View.GONE);
        activity.findViewById(R.id.paste_resume).setVisibility(View.GONE);
        activity.findViewById(R.id.paste_pause).setVisibility(View.VISIBLE);

        // StartTime was 0 after pause, so this sets it to now; 500 ms later the clock reads
        // TimeBuff + 500, e.g. 3500.
        StartTime += SystemClock.uptimeMillis();
        playTimerHandler.post(playTimerRunnable);

    }

    /**
     * Entries timed before the seek point are marked played so main playback does not jump back
     * into them; entries at or after it stay pending.
     */
    public void playFromPosition(long time) {
        for (PasteListAdapter.Item item : activity.audioList) {
            if (item.time < time) {
                item.played = true;
            } else
                item.played = false;
        }
        currentPosition = time;
        play();

    }


    class playRunnable implements Runnable {

        private int Seconds;

        @Override
        public void run() {
            // For the main file, StartTime already includes the seek offset, so this is the
            // position in the file rather than time since start.
            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;
            Seconds = (int) (UpdateTime / 1000);
            Seconds = Seconds % 60;
            if (audioPlayingType != -1)
                textView.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d", activity.pausedPosition / 60000 % 60,
                        activity.pausedPosition / 1000 % 60, (activity.pausedPosition % 1000 / 100)));

            // Pasted-entry branch: currentPosition is pulled back to the entry's own time if it
            // ran past it, so the main file resumes exactly at the insert point; here UpdateTime
            // counts from the entry's start.
            if (positionAdapter != -1) {

                if (currentPosition > activity.audioList.get(positionAdapter).time) {
                    currentPosition = activity.audioList.get(positionAdapter).time;
                    activity.pausedPosition = activity.audioList.get(positionAdapter).time;
                    activity.playerVisualizerView.updatePlayerPercent(currentPosition);
                }

                activity.audioList.get(positionAdapter).percent = UpdateTime;

                RecyclerView.ViewHolder holder = ((RecyclerView) InsertAudioActivity.insertAudioActivity.
                        findViewById(R.id.paste_rw)).findViewHolderForAdapterPosition(positionAdapter);

                // holder is null when the row is off screen; only the stored percent is updated
                // then.
                if (holder != null) {
                    PasteListAdapter.PasteItem pasteItem = (PasteListAdapter.PasteItem) holder;
                    pasteItem.diagram.updatePlayerPercent(UpdateTime);
                    pasteItem.time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d", UpdateTime / 60000 % 60,
                            UpdateTime / 1000 % 60, (UpdateTime % 1000 / 100)));

                }
            } else {
                // Main-file branch: any row still holding a percent from an earlier insert is
                // reset to -1.
                if (InsertAudioActivity.insertAudioActivity.adapter != null) {
                    for (int i = 0; i < activity.audioList.size(); i++) {

                        if (activity.audioList.get(i).percent != -1) {
                            activity.audioList.get(i).percent = -1;
                            InsertAudioActivity.insertAudioActivity.adapter.notifyDataSetChanged();
                        }
                    }

                }
                currentPosition = UpdateTime;
                activity.pausedPosition = UpdateTime;

                // The first pending entry the main clock has reached interrupts the main file; the
                // ticker is removed here, and playAudio inside playThread posts it again.
                int newPosition = verifyNotPlayedFiles(UpdateTime);
                if (newPosition != -1) {
                    currentPosition = UpdateTime;
                    playTimerHandler.removeCallbacks(playTimerRunnable);
                    playThread(newPosition);
                }

                if (UpdateTime != 0.0)
                    InsertAudioActivity.insertAudioActivity.playerVisualizerView.updatePlayerPercent(UpdateTime);

            }

            // While paused or finished, the visualizer is held at currentPosition.
            if (mediaPlayer != null && !mediaPlayer.isPlaying())
                InsertAudioActivity.insertAudioActivity.playerVisualizerView.updatePlayerPercent(currentPosition);

            // Reposts itself without delay, so it runs on each pass of the handler's looper until
            // removeCallbacks.
            playTimerHandler.post(playTimerRunnable);
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
    }


    private Runnable playTimerRunnable = new playRunnable();

    /**
     * Bound to the Looper of the thread that constructs this object, so the ticker runs on that
     * thread.
     */
    private Handler playTimerHandler = new Handler();

    /**
     * mode false plays the main file or a standalone entry from currentPosition; mode true plays a
     * pasted entry from its start inside main playback. Any exception, e.g. from setDataSource or
     * prepare, is only printed.
     */
    private void playAudio(File file, boolean mode) {
        try {
            releasePlayer();
            mediaPlayer = new android.media.MediaPlayer();
            reset();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();

            if (!mode)
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        activity.pausedPosition = 0;
                        stop();
                    }
                });
            else
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // After a pasted entry ends, another entry already due at currentPosition
                        // plays next; otherwise play() resumes the main file at currentPosition.
                        positionAdapter = -1;

                        int playNow = verifyNotPlayedFiles(currentPosition);
                        if (playNow != -1) {
                            playThread(playNow);
                        } else
                            play();
                    }
                });

            if (!mode) {
                mediaPlayer.seekTo((int) currentPosition);
                // Offsets the clock so UpdateTime starts at the seek point, e.g. currentPosition
                // 5000 gives a first reading near 5000.
                StartTime = SystemClock.uptimeMillis() - currentPosition;
            } else {
                // TimeBuff was zeroed by reset() above, so the clock starts at 0 for the pasted
                // entry.
                StartTime = SystemClock.uptimeMillis() + TimeBuff;
                ((RecyclerView) activity.findViewById(R.id.paste_rw)).getAdapter().notifyDataSetChanged();
            }
            mediaPlayer.start();
            playTimerHandler.post(playTimerRunnable);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reset() {
        MillisecondTime = 0L;
        StartTime = 0L;
        TimeBuff = 0L;
        UpdateTime = 0L;
    }

    /**
     * Returns the first index, in list order, whose entry is unplayed and timed at or before
     * position, marking it played so it fires once; e.g. times 2000 and 4000 at position 3000
     * return 0. Returns -1 if none qualify.
     */
    private int verifyNotPlayedFiles(long position) {

        for (int i = 0; i < activity.audioList.size(); i++) {
            if (!activity.audioList.get(i).played && activity.audioList.get(i).time <= position) {
                activity.audioList.get(i).played = true;
                return i;
            }
        }
        return -1;
    }
}
