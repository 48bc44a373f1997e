/*
 * Lets the user pick a start and an end time inside an audio recording, play that span, and either
 * export it or delete it from a working copy. onCreate copies the file named in the "name" extra
 * into the settings' tmp folder, and playback, trimming and saving all work on that copy (file),
 * while oldFile keeps the original path. onPostCreate decodes the waveform on a background thread,
 * then on the main thread prepares a MediaPlayer and connects swipe and zoom gestures to the
 * visualizer. The start and end fields, in milliseconds, are shared by the time dialogs, the
 * playback timer and both trim paths.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.MediaDecoder;
import com.example.darthkiler.voicerecorder.OnSwipeTouchListener;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.TrimVideoUtils;
import com.example.darthkiler.voicerecorder.visuzlizers.CutVisualizerView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Activity behind the cut screen; the button click handlers below take a View because the layout
 * calls them directly.
 */
public class CutAudio extends ParentActivity{

    /**
     * Runs timerPlay on the main thread; playPause, playStop and the completion listener remove
     * its callbacks, which stops the display from updating.
     */
    Handler playHandler = new Handler();
    /**
     * Playback clock in milliseconds. StartTime is an uptime mark moved back by start, so
     * MillisecondTime tracks the media position during a run. TimeBuff carries the offset across
     * pauses, and UpdateTime is the sum of the two. reset() sets all four to zero.
     */
    public long MillisecondTime, StartTime, TimeBuff, UpdateTime;
    /**
     * Selection bounds in milliseconds of the working copy. The dialogs keep start <= end and keep
     * both within duration(); cutFromAudio collapses them to a single point after a cut.
     */
    long start, end;
    /**
     * True while the save snackbar from saveFile is open; onBackPressed checks it so Back closes
     * the snackbar instead of leaving the screen.
     */
    boolean snack = false;
    MediaPlayer mediaPlayer;
    TextView start_time, end_time;
    /**
     * Set to this instance in onCreate, so code outside the activity can reach it.
     */
    public static CutAudio cutAudio;
    /**
     * file is the working copy in the settings' tmp folder, used for playback and trimming.
     * oldFile is the path received in the "name" extra; saveFile overwrites it by renaming the
     * copy onto it.
     */
    File file, oldFile;
    String fileName;
    CutVisualizerView playerVisualizerView;
    Snackbar snackbar;
    ProgressDialog progressDialog;
    /**
     * Passed to MediaDecoder.drawDiagram while the waveform is decoded in onPostCreate.
     */
    Handler drawHandler = new Handler();

    @Override
    protected void onStart() {
        super.onStart();
        // The ad view is added each time the activity starts, but only when the pro flag is off.
        if (!ProVersion.proversion) {
            final LinearLayout adv = findViewById(R.id.admoblayout4);
            adv.addView(getAdView());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_audio);
        {
            // new File throws a NullPointerException if the "name" extra is missing, so callers
            // must always supply the recording path.
            oldFile = new File(getIntent().getStringExtra("name")); {
            fileName = oldFile.getName();

            // The time labels are looked up before editStartTime and editEndTime run below,
            // because both methods write to them.
            start_time = findViewById(R.id.cut_start_time);
            end_time = findViewById(R.id.cut_end_time);
            cutAudio = this;
            progressDialog = new ProgressDialog(CutAudio.this, 0);
            progressDialog.setMessage("Loading...");
            progressDialog.setTitle("Please wait...");
            progressDialog.setCancelable(false);
        }
            // The visualizer starts with a one-sample placeholder and the original's length, and
            // the real waveform arrives later from onPostCreate. A progress of -1 is the value
            // this activity passes whenever nothing is playing.
            playerVisualizerView = findViewById(R.id.playerVisualizerView2);
            updateVisualizer(new short[]{0}, duration(oldFile));
            updatePlayerProgress(-1);
            // The default selection is the middle third. For a 90000 ms file, start = 30000 and
            // end = 30000 * 2 = 60000. Integer division happens first, so a 100 ms file gives 33
            // and 66.
            start = (duration(oldFile)) / 3;
            end = (duration(oldFile)) / 3 * 2;
            // mediaPlayer is still null at this point, so the playStop inside these calls does
            // nothing; they only set the fields and labels.
            editEndTime(end);
            editStartTime(start);

            // From here on the activity works on the tmp-folder copy. duration() reads file, so
            // the total-length label below has to come after file is assigned.
            FilesUtils.copyFiles(oldFile, ApplicationClass.settings.workingDirectory +ApplicationClass.settings.tmpfolder+ fileName,false);
            // The length label is minutes:seconds:tenths. For 125400 ms, 125400/60000%60 = 2,
            // 125400/1000%60 = 5 and 125400%1000/100 = 4, so it shows 02:05:4. Any hours are
            // dropped by the % 60.
            file = new File(ApplicationClass.settings.workingDirectory +ApplicationClass.settings.tmpfolder+ fileName);
            ((TextView) findViewById(R.id.cut_audio_name)).setText(file.getName().split("\\.mp3")[0]);

            ((TextView) (findViewById(R.id.textView20))).setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                         duration() / 60000 % 60,
                        (duration() / 1000 % 60),
                        ((duration() % 1000 / 100))
            ));

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This handler is created on the main thread, so the runnable posted to it after decoding
        // runs there.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The decode width is a third of the screen width in pixels, passed through
                    // playerVisualizerView.dp.
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    MediaDecoder mediaDecoder = new MediaDecoder(file.getAbsolutePath());
                    mediaDecoder.drawDiagram(playerVisualizerView.dp(size.x / 3), duration(file), playerVisualizerView, drawHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    public void run() {
                        // fl4 is hidden once decoding ends. Any previous player is released before
                        // a fresh one is prepared on the working copy, so only one MediaPlayer is
                        // held at a time.
                        findViewById(R.id.fl4).setVisibility(View.GONE);
                        try {
                            releasePlayer();
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Gestures are attached only now, after decoding. Both swipe directions go
                        // to updateStartEndTimes with the drag distance and the touch point, and
                        // both zoom directions go to updateBorderStartEnd with the scale.
                        playerVisualizerView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                            @Override
                            public void onSwipeRight(float diffx, float x, float y) {
                                playerVisualizerView.updateStartEndTimes(diffx, x, y);
                            }

                            @Override
                            public void onSwipeLeft(float diffx, float x, float y) {
                                playerVisualizerView.updateStartEndTimes(diffx, x, y);
                            }

                            @Override
                            public void zoomIn(float scale) {
                                playerVisualizerView.updateBorderStartEnd(scale);
                            }

                            @Override
                            public void zoomOut(float scale) {
                                playerVisualizerView.updateBorderStartEnd(scale);
                            }
                        });
                        updatePlayerProgress(-1);
                    }
                });
            }
        });
        thread.start();
    }


    /**
     * These are thin forwarders to the visualizer. updatePlayerProgress takes a position in
     * milliseconds, or -1 when nothing is playing.
     */
    public void updateVisualizer(short[] data, long end) {
        playerVisualizerView.updateVisualizer(data, end);
    }

    public void updatePlayerProgress(long progress) {
        playerVisualizerView.updatePlayerPercent(progress);
    }

    /**
     * These move the visualizer's selection markers. The dialogs call them after clamping, so the
     * markers agree with the start and end fields.
     */
    public void updatePlayerStart(long progress) {
        playerVisualizerView.setStart(progress);
    }

    public void updatePlayerEnd(long progress) {
        playerVisualizerView.setEnd(progress);
    }


    /**
     * Sets end and its label, stopping any playing preview first so playback does not run against
     * an old bound. For example, 61250 ms shows as 01:01:2.
     */
    public void editEndTime(long time) {
        playStop(new View(getContext()));
        end = time;
        end_time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                ((end / 60000) % 60),
                ((end / 1000) % 60), ((end % 1000) / 100)));
    }

    /**
     * Does the same as editEndTime(long), but for the start bound and its label.
     */
    public void editStartTime(long time) {
        playStop(new View(getContext()));
        start = time;
        start_time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                ((start / 60000) % 60),
                ((start / 1000) % 60), ((start % 1000) / 100)));
    }

    /**
     * Click handler that opens a picker with four wheels for the end time: hours, minutes, seconds
     * and tenths. The buttons get null listeners here and are connected again in onShow, where
     * getButton returns the real buttons and a click does not close the dialog on its own.
     */
    public void editEndTime(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.cut_time, null);
        builder.setView(view);
        builder.setPositiveButton("Confirm", null);
        builder.setNegativeButton("Cancel", null);

        final AlertDialog add = builder.create();
        add.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                final NumberPicker numberPicker1 = add.findViewById(R.id.number1);
                FilesUtils.setDividerColor(numberPicker1, getContext());
                final NumberPicker numberPicker2 = add.findViewById(R.id.number2);
                FilesUtils.setDividerColor(numberPicker2, getContext());
                final NumberPicker numberPicker3 = add.findViewById(R.id.number3);
                FilesUtils.setDividerColor(numberPicker3, getContext());
                final NumberPicker numberPicker4 = add.findViewById(R.id.number4);
                FilesUtils.setDividerColor(numberPicker4, getContext());

                numberPicker1.setMinValue(0);
                numberPicker2.setMinValue(0);
                numberPicker3.setMinValue(0);
                numberPicker4.setMinValue(0);

                // The wheel ranges follow the total length. For 45000 ms, sec = 45, so seconds run
                // 0..45 and minutes and hours run 0..0. Once sec reaches 60, the seconds wheel
                // covers 0..59.
                int sec = (int) duration() / 1000;
                if (sec < 60) numberPicker3.setMaxValue(sec % 60);
                else numberPicker3.setMaxValue(59);
                if (sec < 3600) numberPicker2.setMaxValue((sec / 60) % 60);
                else numberPicker2.setMaxValue(3599);
                numberPicker1.setMaxValue((sec / 3600) % 24);
                numberPicker4.setMaxValue(9);
                // The wheels start at the current end. For end = 61250 they show hours 0, minutes
                // 1, seconds 1 and tenths 612 % 10 = 2.
                numberPicker1.setValue(((int) end / 3600000) % 24);
                numberPicker2.setValue(((int) end / 60000) % 60);
                numberPicker3.setValue(((int) end / 1000) % 60);
                numberPicker4.setValue(((int) end / 100) % 10);
                // A wheel whose range holds a single value is disabled, so it cannot take focus or
                // be spun. The tenths wheel always stays active.
                if(numberPicker1.getMaxValue() == numberPicker1.getMinValue()){
                    numberPicker1.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
                    numberPicker1.setEnabled(false);}
                if(numberPicker2.getMaxValue() == numberPicker2.getMinValue()){
                    numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
                    numberPicker2.setEnabled(false);
                }
                if(numberPicker3.getMaxValue() == numberPicker3.getMinValue()){
                    numberPicker3.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
                    numberPicker3.setEnabled(false);
                }

                final Button b = add.getButton(AlertDialog.BUTTON_POSITIVE);
                final Button b2 = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                FilesUtils.setButtonColors(b, getContext());
                FilesUtils.setButtonColors(b2, getContext());

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The wheels convert back to milliseconds, and anything finer than
                            // tenths is lost. 0 h, 1 min, 1 s and 2 tenths give (0*3600 + 60 +
                            // 1)*1000 + 200 = 61200.
                            end = ((((numberPicker1.getValue() * 60) * 60) + numberPicker2.getValue() * 60)
                                    +numberPicker3.getValue()) * 1000 +
                                    (numberPicker4.getValue()) * 100;
                            // end is clamped to [start, duration()], so it never comes before
                            // start. Any exception is logged, and the dialog still closes.
                            if (end > duration()) end = duration();
                            if (end < start) end = start;
                            editEndTime(end);
                            updatePlayerEnd(end);
                            playStop(new View(getContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        add.setCancelable(false);
        add.show();
    }


    /**
     * Start-time counterpart of editEndTime(View). It uses the same wheels and ranges, fills them
     * from start, and switches the dialog's heading text to the start-time string.
     */
    public void editStartTime(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.cut_time, null);
        builder.setView(view);
        builder.setPositiveButton("Confirm", null);
        builder.setNegativeButton("Cancel", null);


        final AlertDialog add = builder.create();
        add.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                final Button b = add.getButton(AlertDialog.BUTTON_POSITIVE);
                final Button b2 = add.getButton(AlertDialog.BUTTON_NEGATIVE);

                FilesUtils.setButtonColors(b, getContext());
                FilesUtils.setButtonColors(b2, getContext());

                ((TextView) add.findViewById(R.id.textView5)).setText(R.string.start_time);
                final NumberPicker numberPicker1 = add.findViewById(R.id.number1);
                FilesUtils.setDividerColor(numberPicker1, getContext());
                final NumberPicker numberPicker2 = add.findViewById(R.id.number2);
                FilesUtils.setDividerColor(numberPicker2, getContext());
                final NumberPicker numberPicker3 = add.findViewById(R.id.number3);
                FilesUtils.setDividerColor(numberPicker3, getContext());
                final NumberPicker numberPicker4 = add.findViewById(R.id.number4);
                FilesUtils.setDividerColor(numberPicker4, getContext());
                numberPicker1.setMinValue(0);
                numberPicker2.setMinValue(0);
                numberPicker3.setMinValue(0);
                numberPicker4.setMinValue(0);
                int sec = (int) duration() / 1000;
                if (sec < 60) numberPicker3.setMaxValue(sec % 60);
                else numberPicker3.setMaxValue(59);
                if (sec < 3600) numberPicker2.setMaxValue((sec / 60) % 60);
                else numberPicker2.setMaxValue(3599);
                numberPicker1.setMaxValue((sec / 3600) % 24);
                numberPicker4.setMaxValue(9);
                numberPicker1.setValue(((int) start / 3600000) % 24);
                numberPicker2.setValue(((int) start / 60000) % 60);
                numberPicker3.setValue(((int) start / 1000) % 60);
                numberPicker4.setValue(((int) start / 100) % 10);
                if(numberPicker1.getMaxValue() == numberPicker1.getMinValue()){
                    numberPicker1.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
                    numberPicker1.setEnabled(false);}
                if(numberPicker2.getMaxValue() == numberPicker2.getMinValue()){
                    numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
                    numberPicker2.setEnabled(false);
                }
                if(numberPicker3.getMaxValue() == numberPicker3.getMinValue()){
                    numberPicker3.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
                    numberPicker3.setEnabled(false);
                }
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            start = ((((numberPicker1.getValue() * 60) * 60) + numberPicker2.getValue() * 60)
                                    +numberPicker3.getValue()) * 1000 +
                                    (numberPicker4.getValue()) * 100;
                            // start is clamped to duration() first and then to end, so it never
                            // passes end. For example, a choice of 70000 with end at 60000 becomes
                            // 60000.
                            if (start > duration()) start = duration();
                            if (start > end) start = end;
                            editStartTime(start);
                            updatePlayerStart(start);
                            playStop(new View(getContext()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        add.setCancelable(false);
        add.show();
    }

    /**
     * Sets the playback clock to zero. Stop and completion call it, so the next run starts with
     * TimeBuff = 0.
     */
    public void reset() {
        MillisecondTime = 0L;
        StartTime = 0L;
        TimeBuff = 0L;
        UpdateTime = 0L;
    }

    /**
     * Plays the selection from start. A fresh player is prepared each time and moved to start, and
     * StartTime is moved back by start so that timerPlay reports the media position. With start =
     * 30000 and 2500 ms elapsed, the position is 32500, shown as 00:32:5.
     */
    public void playFragment(View v) {
        try {
            findViewById(R.id.play_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.play_resume).setVisibility(View.GONE);
            findViewById(R.id.play_play).setVisibility(View.GONE);
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.seekTo((int) start);
            StartTime = SystemClock.uptimeMillis() - start;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the file plays to its end, the timer stops, the label shows the full
                    // length, the clock is reset and only the play button is shown.
                    playHandler.removeCallbacks(playTimerRunnable);
                    updatePlayerProgress(-1);
                    ((TextView) findViewById(R.id.textView20)).setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                            mediaPlayer.getDuration() / 60000 % 60,
                            mediaPlayer.getDuration() / 1000 % 60,
                            ((mediaPlayer.getDuration() % 1000) / 100)));
                    reset();
                    findViewById(R.id.play_pause).setVisibility(View.GONE);
                    findViewById(R.id.play_resume).setVisibility(View.GONE);
                    findViewById(R.id.play_play).setVisibility(View.VISIBLE);
                }
            });

            // The timer is posted just before start(), so the display begins updating right away.
            playHandler.postDelayed(playTimerRunnable, 0);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses and stores the offset from start in TimeBuff. With start = 30000 and MillisecondTime
     * = 35000, TimeBuff becomes 5000. playResume moves StartTime back by start again, so one
     * second later UpdateTime is 5000 + 31000 = 36000 and the count continues from the pause
     * point.
     */
    public void playPause(View v) {
        if (mediaPlayer != null)
            mediaPlayer.pause();
        TimeBuff += MillisecondTime - start;

        playHandler.removeCallbacks(playTimerRunnable);

        findViewById(R.id.play_pause).setVisibility(View.GONE);
        findViewById(R.id.play_play).setVisibility(View.GONE);
        findViewById(R.id.play_resume).setVisibility(View.VISIBLE);

    }

    /**
     * Does nothing when no player exists.
     */
    public void playResume(View v) {
        if (mediaPlayer != null) {
            StartTime = SystemClock.uptimeMillis() - start;
            mediaPlayer.start();
            findViewById(R.id.play_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.play_resume).setVisibility(View.GONE);
            findViewById(R.id.play_play).setVisibility(View.GONE);
            playHandler.postDelayed(playTimerRunnable, 0);
        }
    }

    /**
     * Acts only while the player is playing. A paused player is left as it is, and its clock and
     * buttons stay unchanged.
     */
    public void playStop(View v) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                reset();
                playHandler.removeCallbacks(playTimerRunnable);
                updatePlayerProgress(-1);
                findViewById(R.id.play_pause).setVisibility(View.GONE);
                findViewById(R.id.play_resume).setVisibility(View.GONE);
                findViewById(R.id.play_play).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Frees the player and sets the field to null, so the null checks in playPause, playResume and
     * playStop skip it afterwards.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads the working copy's length in milliseconds from its metadata. Any failure, including a
     * missing duration value, is logged and gives 0. Each call opens the file again, so callers
     * that use the value several times read the file several times.
     */
    private long duration() {
        long result = 0;
        try {
            MediaMetadataRetriever metaRetriever;
            metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(this, Uri.fromFile(file));
            result = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            metaRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does the same as duration() for a given file; onCreate uses it on the original before the
     * copy exists.
     */
    private long duration(File file) {
        long result = 0;
        try {
            MediaMetadataRetriever metaRetriever;
            metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(this, Uri.fromFile(file));
            result = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            metaRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        // The player is released before the base class tears the activity down.
        releasePlayer();
        super.onDestroy();
        // Both temporary files are only marked with File.deleteOnExit. That deletes them when the
        // virtual machine exits normally, not when the activity is destroyed.
        try {
            if (new File(ApplicationClass.settings.workingDirectory+ApplicationClass.settings.tmpfolder+"tmpFile.mp3").exists())
                new File(ApplicationClass.settings.workingDirectory+ApplicationClass.settings.tmpfolder+"tmpFile.mp3").deleteOnExit();
        } catch (Exception e) {e.printStackTrace();}
        try{
            if (file.exists())
                file.deleteOnExit();
        } catch (Exception e) {e.printStackTrace();}

    }

    /**
     * Asks the user to confirm exporting the selection. On Save, the working copy, the range
     * start..end and an output of tmpFile.mp3 in the tmp folder are passed to
     * TrimVideoUtils.startTrim on a background thread. Save_as then receives the name "tmpFile",
     * the tmp folder and the working copy's name.
     */
    public void goToSaveFragment(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Save selection as new recording");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Save", null);

        final AlertDialog add = builder.create();
        add.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                final Button b = add.getButton(AlertDialog.BUTTON_POSITIVE);
                final Button b2 = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                FilesUtils.setButtonColors(b2, getContext());
                FilesUtils.setButtonColors(b, getContext());
                b2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final Intent intent = new Intent(getContext(), Save_as.class);
                        intent.putExtra("name", "tmpFile");
                        intent.putExtra("fragment",true);
                        intent.putExtra("folder",ApplicationClass.settings.tmpfolder);
                        // Splitting on a dot keeps only the text before the first dot, so a name
                        // such as a.b.mp3 becomes a.
                        intent.putExtra("oldFile", file.getName().split("\\.")[0]);
                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TrimVideoUtils.startTrim(file, ApplicationClass.settings.workingDirectory +ApplicationClass.settings.tmpfolder + "tmpFile.mp3", start, end, false);
                                } catch (IOException e) {
                                    // On failure a toast is posted to the main thread, and Save_as
                                    // is never opened.
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            FilesUtils.showToast(getContext(), "Fail!", true);
                                        }
                                    });
                                    return;
                                }
                                // Save_as is opened on the main thread once startTrim has returned.
                                handler.post(new Runnable() {
                                    public void run() {
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                        thread.start();
                        // The dialog closes at once while the trim runs in the background.
                        dialog.dismiss();

                    }
                });
            }
        });
        add.setCancelable(true);
        add.show();


    }

    /**
     * Deletes the selected span from the working copy in place. It goes ahead only if more than
     * one second would remain. With a duration of 10000, a selection of 2000..9500 spans 7500 <
     * 9000 and proceeds, while 0..9500 spans 9500 and shows the warning instead.
     */
    public void cutFromAudio(View v) {
        if (end - start < duration() - 1000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Cut selection out from " + start_time.getText() + " to " + end_time.getText());
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Delete", null);
            final AlertDialog add = builder.create();
            add.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    final Button b = add.getButton(AlertDialog.BUTTON_POSITIVE);
                    final Button b2 = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                    FilesUtils.setButtonColors(b2, getContext());
                    FilesUtils.setButtonColors(b, getContext());
                    b2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Handler handler = new Handler();
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // The output path equals the input path, so the working
                                        // copy itself is rewritten. recalculate is then given the
                                        // removed range.
                                        TrimVideoUtils.startTrim(file, file.getAbsolutePath(), start, end, true);
                                        playerVisualizerView.recalculate(start, end);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        handler.post(new Runnable() {
                                            public void run() {
                                                FilesUtils.showToast(getContext(), "Fail!", true);
                                            }
                                        });
                                        return;
                                    }
                                    // On success the save button appears, file is rebuilt for the
                                    // same tmp path, and the total-length label is read again from
                                    // the changed file.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            try {
                                                findViewById(R.id.save_cutted_file).setVisibility(View.VISIBLE);
                                                file = new File(ApplicationClass.settings.workingDirectory +ApplicationClass.settings.tmpfolder + fileName);
                                                ((TextView) findViewById(R.id.textView20)).setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                                                        duration() / 60000 % 60,
                                                        duration() / 1000 % 60,
                                                        ((duration() % 1000 / 100))
                                                ));
                                                // The removed range no longer exists, so the
                                                // selection collapses to a single point at start.
                                                end = start;
                                                // An hours field is added only when the new length,
                                                // taken modulo 24 hours, is at least one hour. In
                                                // that case start = 3661500 shows as 01:01:01:5.
                                                // Otherwise only minutes:seconds:tenths are shown.
                                                if(duration()/ 3600000 % 24 != 0) {
                                                    start_time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d:%01d", (start / 3600000 % 24),
                                                            (start / 60000 % 60), (start / 1000 % 60), (start / 100 % 10)));
                                                }else {
                                                    start_time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                                                            (start / 60000 % 60), (start / 1000 % 60),(start / 100 % 10)));
                                                }
                                                if(duration()/ 3600000 % 24 != 0) {
                                                    end_time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d:%01d", (end / 3600000 % 24),
                                                            (end / 60000 % 60), (end / 1000 % 60), ((end / 100) % 10)));
                                                }else {
                                                    end_time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                                                            (end / 60000 % 60), (end / 1000 % 60), ((end / 100) % 10)));
                                                }
                                                updatePlayerEnd(end);
                                                playerVisualizerView.invalidate();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                            thread.start();
                            dialog.dismiss();
                        }
                    });
                }
            });
            add.setCancelable(true);
            add.show();
        }else {
            // Shown when the cut would leave one second or less.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Warning")
                    .setMessage("The edited record could\u2019t be less 1 second")
                    .setCancelable(true)
                    .setNegativeButton("\u041e\u041a",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Opens an indefinite snackbar with three actions over a now-visible fl2 view, and sets snack
     * so that Back closes it.
     */
    public void saveFile(View v) {
        snack = true;
        findViewById(R.id.fl2).setVisibility(View.VISIBLE);
        snackbar = Snackbar.make(findViewById(R.id.clmp4), "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.getRootView().setBackgroundColor(Color.WHITE);
        View snackView = Snackbar.SnackbarLayout.inflate(getContext(), R.layout.snackbar_layout, null);
        layout.addView(snackView);
        snackbar.show();
        // textView35 closes the snackbar, clears snack and hides fl2 again.
        layout.findViewById(R.id.textView35).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                snack = false;
                findViewById(R.id.fl2).setVisibility(View.GONE);
            }
        });
        // textView37 opens Save_as for the working copy's name with gotofilemanager set; the
        // snackbar stays open.
        layout.findViewById(R.id.textView37).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), Save_as.class);
                intent.putExtra("folder",ApplicationClass.settings.tmpfolder);
                intent.putExtra("name",file.getName().split("\\.")[0]);
                intent.putExtra("gotofilemanager",true);
                startActivity(intent);
            }
        });
        // textView38 works for pro users only: it renames the working copy onto the original path.
        // On success it also closes PlaySound.playSound when that is set, then finishes this
        // activity. Other users are sent to InApp.
        layout.findViewById(R.id.textView38).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ProVersion.getProVersion()) {
                boolean success = file.renameTo(oldFile);
                if (success) {
                    Log.d("My", "success");
                } else {
                    // The edited copy stays, so the user can still save it through Save As.
                    FilesUtils.showToast(getContext(), "Fail!", true);
                    return;
                }
                if(PlaySound.playSound != null)
                PlaySound.playSound.finish();
                finish();
            }else  startActivity(new Intent(getContext(), InApp.class));
            }

        });

    }

    public void na(View v) {

    }

    /**
     * Leaves the screen after releasing the player. Pro users get a warning when the copy's size
     * differs from the original's, which this method treats as unsaved changes; other users always
     * leave straight away.
     */
    public void goBack(View v) {
        releasePlayer();
        if (ProVersion.getProVersion() && oldFile.length() != file.length()) {
            // alert message
            AlertDialog.Builder builder = new AlertDialog.Builder(CutAudio.this);
            builder.setTitle("Warning!");
            builder.setMessage("You have unsaved changes");
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes the save snackbar if it is open; only a second Back goes through
        // goBack.
        if (snack) {
            snack = false;
            if (snackbar != null) snackbar.dismiss();
            findViewById(R.id.fl2).setVisibility(View.GONE);
        } else goBack(new View(this));
    }


    /**
     * A single shared instance, so the removeCallbacks calls in the stop and pause paths remove
     * exactly what was posted.
     */
    Runnable playTimerRunnable = new CutAudio.timerPlay();

    /**
     * Timer tick. It works out the media position from uptime, shows it as minutes:seconds:tenths,
     * moves the visualizer's progress and posts itself again with no delay. Once the position
     * passes end it calls playStop, which removes the pending repost while the player is playing.
     */
    class timerPlay implements Runnable {
        private int Seconds, Minutes;

        @Override
        public void run() {
            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            Seconds = (int) (UpdateTime / 1000);

            Minutes = Seconds / 60;

            Seconds = Seconds % 60;

            ((TextView) findViewById(R.id.textView20)).setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                    Minutes,
                    Seconds,
                    ((UpdateTime % 1000 / 100))
            ));
            updatePlayerProgress(UpdateTime);
            playHandler.postDelayed(this, 0);
            if (UpdateTime > end) {
                playStop(new View(getContext()));
            }
        }

    }

    /**
     * Returns the activity itself, so anonymous listeners, where this refers to the listener, can
     * pass it as a Context.
     */
    public Context getContext(){
        return this;
    }
}
