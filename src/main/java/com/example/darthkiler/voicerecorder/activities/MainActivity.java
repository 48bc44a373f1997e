/*
 * Runs the main recording screen: a record, pause, resume, stop, play and save cycle over one
 * audio file whose path is held in fileName. A take is recorded into a timestamped file in the
 * settings' temporary folder, and a Notes row for that folder is inserted; stopping pauses the
 * recorder and, with auto-saving on, moves the file into the working directory. The bottom bar is
 * one container whose content setPlayBar swaps among six pre-inflated layouts, and each of their
 * direct children reports clicks to onClick. Elapsed time is shared state across StartTime,
 * TimeBuff, MillisecondTime and UpdateTime, which MainTimer recomputes on the main handler and
 * reset and stopPlay zero. At launch, files left in the temporary folder are offered for restore
 * or deleted.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.Billing;
import com.example.darthkiler.voicerecorder.ConsentHelper;
import com.example.darthkiler.voicerecorder.CounterLauncher;
import com.example.darthkiler.voicerecorder.CustomLog;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.audioutils.AudioRecorder;
import com.example.darthkiler.voicerecorder.audioutils.AudioRecorderBuilder;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.Notes;
import com.example.darthkiler.voicerecorder.visuzlizers.LineBarVisualizer;
import com.example.darthkiler.voicerecorder.visuzlizers.NewVisualizerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ParentActivity implements View.OnClickListener {
    static MainActivity ma;
    /**
     * Total elapsed milliseconds last shown by the timer, that is TimeBuff plus the current run;
     * cleared by reset, startPlay and stopPlay.
     */
    public long UpdateTime = 0L;
    ImageView fileManagerImage;
    TextView timerTextView;
    TextView fileManagerText;
    TextView remainTextView;
    TextView defaultName;
    /**
     * Six of these are inflated once by initializePlayBar and reused; playBar is the container
     * that holds whichever one setPlayBar picked.
     */
    ConstraintLayout playBar, playLayout, initialLayout, recordLayout, recordStopLayout, playPauseLayout, recordPauseLayout;
    /**
     * Shown while the recorder is starting or pausing and hidden again in every start or pause
     * callback.
     */
    FrameLayout lockScreenLayout;
    AudioRecorder audioRecorder;
    String fileName;
    ProgressDialog progressDialog;
    /**
     * Written by the worker thread in verifyLostFile and read after join(), so it is only
     * meaningful once that thread has finished.
     */
    boolean registeredFile = false;
    /**
     * Polls the recorder amplitude every 100 ms; it is cancelled and set to null on pause, stop
     * and reset, and a new one is made for each start or resume because a cancelled Timer cannot
     * schedule again.
     */
    Timer mTimer = new Timer();
    Handler handler = new Handler();
    /**
     * The runnable currently posted on handler; it must be the same instance
     * handler.removeCallbacks receives, or the old one keeps reposting itself.
     */
    MainTimer time;
    /**
     * When true, a stopped take is moved out of the temporary folder right away; when false it
     * stays there and leaving the screen warns about an unsaved record. Refreshed from settings on
     * every resume.
     */
    boolean autoSave = true;
    private MediaPlayer mediaPlayer;
    private NewVisualizerView newVisualizerView;
    private LineBarVisualizer lineBarVisualizer;
    private InterstitialAd interstitialAd;
    /**
     * StartTime is the uptime when the current run began, TimeBuff the sum of earlier runs before
     * a pause, and MillisecondTime the length of the current run. For example, 4000 ms recorded, a
     * pause, then 1500 ms more gives TimeBuff 4000 and MillisecondTime 1500, so the timer shows
     * 00:05.
     */
    public long MillisecondTime, StartTime = 0L, TimeBuff = 0L;

    /**
     * When the pro flag is off, the view from getAdView is added to the admob container each time
     * the activity starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!ProVersion.proversion) {
            LinearLayout lin = findViewById(R.id.admoblayout);
            lin.addView(getAdView());
        }
    }

    /**
     * Re-reads the auto-save setting on every resume, so a change made in another screen applies
     * to the next stop or back press.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ProVersion.getProVersion())
            new ConsentHelper(this)
                    .initialise();
        autoSave = ApplicationClass.settings.autoSaving;
    }

    /**
     * Sets up the screen in a fixed order: the storage setup and lost-file check run only when
     * storage permission is already granted, the play bar has to be inflated before setPlayBar is
     * called, and fileName has to be set before the default name is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new Billing(this);
        if (!ProVersion.getProVersion())
            new ConsentHelper(this)
                    .initialise();
        // The interstitial is requested only for non-pro users; showInterstitial then applies its
        // own launch-count and decision checks.
        if (!ProVersion.getProVersion())
            showInterstitial();
        /*----------initializations----------*/
        if (!checkPermissionsStorage()) {
            // Reached only when read-storage permission is granted, because
            // checkPermissionsStorage returns true when it is missing.
            initializeWorkDirectory();
            verifyLostFile();
        }
        checkPermission();
        fileManagerImage = findViewById(R.id.imageView);
        fileManagerImage.setOnClickListener(this);
        fileManagerText = findViewById(R.id.text);
        fileManagerText.setOnClickListener(this);
        defaultName = findViewById(R.id.textView3);
        timerTextView = findViewById(R.id.textView2);
        remainTextView = findViewById(R.id.textView4);
        newVisualizerView = findViewById(R.id.newVisualizerView);
        // Passing -1 resets the bar visualizer to its idle state, as reset and stopRecord also do.
        newVisualizerView.refresh(-1);
        lineBarVisualizer = findViewById(R.id.lineBarVisualizer);
        lineBarVisualizer.setColor(ContextCompat.getColor(this, R.color.textcolor));
        lineBarVisualizer.setVisibility(View.GONE);
        newVisualizerView.setVisibility(View.VISIBLE);
        // The first take's path is chosen before any recording, so the recorder, the Notes row and
        // the file checks all share this path.
        fileName = newFileName();
        setDefaultName(new File(fileName).getName());
        /*-------создание плейбара---------*/
        playBar = findViewById(R.id.la1);/*заполяется контентом дальше*/
        // Has to run before setPlayBar, which adds these layouts to playBar and would otherwise
        // add nothing.
        initializePlayBar();
        ma = this;
        setPlayBar(INITIALBAR);
        findViewById(R.id.view22).setOnClickListener(this);
        lockScreenLayout = findViewById(R.id.fl3);
        setRemainTextView();
    }


    /**
     * Builds the temporary-folder path for a new take, for example working directory + temp folder
     * + "Record yyyy-MM-dd_HH-mm-ss.mp3". Two calls within the same second return the same path.
     */
    private String newFileName() {
        final Date date = new Date();
        // Hours on the 24-hour clock, so names sort in time order within a day; names resolve
        // only to the second. "yyy" still prints the full year.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
        return ApplicationClass.settings.workingDirectory + ApplicationClass.settings.tmpfolder + "Record " + sdf.format(date) + ".mp3";
    }

    /**
     * Shows the last two space-separated words of a file name, with the last cut at its first
     * underscore, so "Record yyyy-MM-dd_HH-mm-ss.mp3" displays as "Record yyyy-MM-dd". A name with
     * no space throws on the negative index; the exception is printed and the previous label
     * stays.
     */
    public void setDefaultName(String text) {
        try {
            defaultName.setText(String.format("%s %s", text.split(" ")[text.split(" ").length - 2], text.split(" ")[text.split(" ").length - 1].split("_")[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a take left in the temporary folder. It returns early when the folder is missing,
     * cannot be listed or is empty. Otherwise it looks up the folder's first listed file in the
     * database, offers a restore when a row exists, and deletes every file in the folder when none
     * does.
     */
    public void verifyLostFile() {
        if (new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.tmpfolder).exists()) {
            File[] files = new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.tmpfolder).listFiles();
            if (files == null) return;
            if (files.length == 0) return;
            /*----поиск записи в БД----*/
            try {
                // The database lookup runs on a worker thread, and join() makes the main thread
                // wait for its result, so registeredFile is set before it is read below.
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        registeredFile = AppDatabase.getInstance(MainActivity.this).NoteDao().findByName(ApplicationClass.settings.tmpfolder, new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.tmpfolder).listFiles()[0].getName()) != null;
                    }
                });
                th.start();
                th.join();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If the thread failed or was interrupted, registeredFile keeps its earlier value and
            // the leftover files are deleted.
            if (registeredFile) {
                alertRestoreRecord();
            } else FilesUtils.deleteFilesOnly(new File[]{new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.tmpfolder)}, ApplicationClass.settings);

        }
    }

    /**
     * Creates the working directory's deleted-files folder together with any missing parents,
     * which also creates the working directory itself; the log call runs only when mkdirs reports
     * it made something.
     */
    public void initializeWorkDirectory() {
        File workingdir = new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder);
        if (!workingdir.exists())
            if (workingdir.mkdirs())
                CustomLog.show();
    }

    /**
     * Loads and shows an interstitial only when CounterLauncher allows it and isDecition is true.
     * The ad is shown from onAdLoaded, so it appears whenever loading finishes; a failure only
     * logs the error code.
     */
    public void showInterstitial() {
        if (new CounterLauncher(this).isValidShowInterst())
            if (isDecition) {
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialAd.loadAd(adRequest);
                // The listener is attached after loadAd is called and is relied on for both the
                // show and the failure log.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        CustomLog.show("" + i);
                    }
                });
            }

    }

    /**
     * Clears the screen for a new take and keeps the current file.
     */
    public void Reset(View view) {
        reset(false);
    }

    /**
     * Asks for confirmation before reset(true) removes the file; Cancel does nothing, and the
     * dialog cannot be dismissed without choosing a button.
     */
    public void resetAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning!");
        builder.setMessage("Are you sure you want to delete this record?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                reset(true);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns the screen to its initial state: it stops amplitude polling and the timer runnable,
     * zeroes all time fields, chooses a new fileName, shows the initial bar, drops the recorder
     * and releases the player. With delete true it also removes the current file and the
     * temporary-folder database rows.
     */
    public void reset(final boolean delete) {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // While recording, the delete waits for the recorder's pause callback so the file is not
        // removed while the recorder is still writing it; in any other state it is deleted at
        // once.
        if (audioRecorder != null && audioRecorder.isRecording()) {
            audioRecorder.pause(new AudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    if (delete) deleteFile();
                }

                @Override
                public void onException(Exception e) {

                }
            });
        } else if (delete) deleteFile();
        lineBarVisualizer.setVisibility(View.GONE);
        newVisualizerView.setVisibility(View.VISIBLE);
        // Each reset gives the next take a new timestamped path, so a kept file is never
        // overwritten by the next recording.
        fileName = newFileName();
        setDefaultName(new File(fileName).getName());
        handler.removeCallbacks(time);
        newVisualizerView.refresh(-1);
        setTimerTextView(0);
        setRemainTextView();
        // Zeroing all four fields means the next start or play counts from 00:00 instead of adding
        // to an old TimeBuff.
        UpdateTime = 0L;
        MillisecondTime = 0L;
        StartTime = 0L;
        TimeBuff = 0L;
        setPlayBar(INITIALBAR);
        // The recorder is only dereferenced here, never released; startRecord builds a new one for
        // the new fileName because it checks for null.
        if (audioRecorder != null) {
            audioRecorder = null;
        }
        // Also stops any playback, since releasing the player ends it.
        releasePlayer();
    }

    /**
     * Swaps the bar's single child for the layout matching one of the bar constants. An unknown
     * value puts the previous child back, so the bar is never left empty when it had content.
     */
    public void setPlayBar(int type) {
        View previousBar = playBar.getChildAt(0);
        playBar.removeAllViews();
        switch (type) {
            case INITIALBAR:
                playBar.addView(initialLayout);
                break;
            case RECORDBAR:
                playBar.addView(recordLayout);
                break;
            case PLAYBAR:
                playBar.addView(playLayout);
                break;
            case PLAYPAUSEBAR:
                playBar.addView(playPauseLayout);
                break;
            case RECORDSTOPBAR:
                playBar.addView(recordStopLayout);
                break;
            case RECORDPAUSEBAR:
                playBar.addView(recordPauseLayout);
                break;
            // previousBar was taken before removeAllViews, so it is detached by now and can be
            // added again.
            default:
                if (previousBar != null) playBar.addView(previousBar);
        }
    }

    /**
     * Inflates every bar layout once, with no parent, and wires its buttons to this activity. The
     * layouts are kept in fields so setPlayBar can move them in and out of playBar without
     * inflating again.
     */
    public void initializePlayBar() {
        initialLayout = (ConstraintLayout) View.inflate(this, R.layout._layout_main_initial, null);
        initialLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        playLayout = (ConstraintLayout) View.inflate(this, R.layout._layout_main_play, null);
        playLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recordLayout = (ConstraintLayout) View.inflate(this, R.layout._layout_main_record, null);
        recordLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recordPauseLayout = (ConstraintLayout) View.inflate(this, R.layout._layout_main_record_pause, null);
        recordPauseLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recordStopLayout = (ConstraintLayout) View.inflate(this, R.layout._layout_main_record_stop, null);
        recordStopLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        playPauseLayout = (ConstraintLayout) View.inflate(this, R.layout._layout_main_play_pause, null);
        playPauseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setListener(initialLayout);
        setListener(playLayout);
        setListener(recordLayout);
        setListener(recordPauseLayout);
        setListener(recordStopLayout);
        setListener(playPauseLayout);
    }

    /**
     * Only direct children get the listener; a button nested inside a child group would not reach
     * onClick.
     */
    public void setListener(ConstraintLayout layout) {
        for (int j = 0; j < layout.getChildCount(); j++) {
            layout.getChildAt(j).setOnClickListener(this);
        }
    }

    /**
     * Offers to restore a take found in the temporary folder. No deletes the folder's files and
     * its database rows; Restore treats the first listed file as the current take.
     */
    public void alertRestoreRecord() {/*----восстановление последней записи----*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert11;
        {
            builder.setTitle("Warning!")
                    .setMessage("You have some record. Restore it?")
                    .setCancelable(true)
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {/*----удаление записи---*/
                                    // The files are deleted on the main thread, but the database
                                    // rows are deleted on a separate thread because database calls
                                    // are made off the main thread everywhere in this class.
                                    FilesUtils.deleteFiles(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.tmpfolder).listFiles(), ApplicationClass.settings);/*---удаление записи в базе----*/
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Deletes one row at a time until findByFolder returns
                                            // null, so every row for the temporary folder is
                                            // removed whatever the count.
                                            while (AppDatabase.getInstance(MainActivity.this).NoteDao().findByFolder(ApplicationClass.settings.tmpfolder) != null)
                                                AppDatabase.getInstance(MainActivity.this).NoteDao().delete(AppDatabase.getInstance(MainActivity.this).NoteDao().findByFolder(ApplicationClass.settings.tmpfolder));

                                        }
                                    }).start();
                                }
                            })
                    .setPositiveButton("Restore",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Only the first file returned by listFiles is restored,
                                        // and its order is not fixed; an empty listing throws and
                                        // is caught here.
                                        fileName = new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.tmpfolder).listFiles()[0].getAbsolutePath();
                                        stopRecord();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
            alert11 = builder.create();
        }
        alert11.show();
    }

    /**
     * Asks only for what is missing: both permissions, storage alone, or the microphone alone, all
     * with request code 3. When both are granted, nothing is requested.
     */
    private void checkPermission() {
        if (checkPermissionsMic() && checkPermissionsStorage()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 3);
        } else if (checkPermissionsStorage()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        } else if (checkPermissionsMic())
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
    }

    /**
     * Returns true when the microphone permission is not granted, so a true result means a request
     * is needed.
     */
    private boolean checkPermissionsMic() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionsStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the file list. Without storage permission it asks for it; with auto-saving off and the
     * current file still on disk it shows the unsaved warning instead; otherwise it resets without
     * deleting and opens the list.
     */
    public void openListOfSounds() {/*------вызов менеджера файлов-------*/
        if (checkPermissionsStorage()) checkPermission();
        else if (!autoSave && new File(fileName).exists()) {
            if (new File(fileName).exists())
                alertUnsavedRecord(true);
        } else {
            try {
                // reset(false) stops any recording or playback and keeps the file before the list
                // screen opens.
                reset(false);
                startActivity(new Intent(this, ListOfSounds.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Warns about a take that is still in the temporary folder. With fm true, Don't Save goes on
     * to the file list; with fm false it closes the activity. Save always goes through recordSave.
     */
    public void alertUnsavedRecord(final boolean fm) {/*----предупреждение о несохранённой записи----*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert11;
        {
            builder.setTitle("Warning!")
                    .setMessage("You have unsaved record. Save it, to avoid file loss.")
                    .setCancelable(true)
                    .setNegativeButton("Don't Save",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Don't Save leaves the file on disk; only the screen state is
                                    // reset.
                                    if (fm) {
                                        reset(false);
                                        startActivity(new Intent(MainActivity.this, ListOfSounds.class));
                                    } else finish();
                                }
                            })
                    .setPositiveButton("Save",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    recordSave();
                                }
                            });
            alert11 = builder.create();
        }
        alert11.show();
    }

    /**
     * True when the working directory's file system has under 3 * 1024 * 1024 = 3,145,728 free
     * bytes. MainTimer checks this on every pass while recording.
     */
    public boolean isFull() {
        File filesDir = new File(ApplicationClass.settings.workingDirectory);
        // getFreeSpace returns 0 for a path that does not exist, which also counts as full.
        return filesDir.getFreeSpace() < 3 * 1024 * 1024;
    }

    public void noMemoryReaction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert11;
        {
            builder.setTitle("Warning")
                    .setMessage("The storage is almost full. Release some additional disc space, to avoid file loss ")
                    .setCancelable(false)
                    .setNegativeButton("ОК",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            alert11 = builder.create();
        }
        alert11.show();
    }

    /**
     * Shows free bytes on external storage divided by 7000, written as hours, minutes and seconds.
     * For example, 151,200,000 free bytes gives 21,600 units, so "Remain 6h:00m:00s". The hour
     * field has no upper limit.
     */
    private void setRemainTextView() {
        long space = Environment.getExternalStorageDirectory().getFreeSpace();
        // The divisions are integer divisions from left to right: hours are space/60/60/7000,
        // minutes are space/60/7000 mod 60, and seconds are space/7000 mod 60.
        remainTextView.setText(String.format(Locale.ENGLISH, "Remain %dh:%02dm:%02ds", space / 60 / 60 / 7000, space / 60 / 7000 % 60, space / 7000 % 60));
    }

    /**
     * Formats milliseconds as minutes and seconds, for example 125,000 ms gives 125 s, shown as
     * "02:05". Minutes are not wrapped into hours, so 3,700,000 ms shows "61:40".
     */
    private void setTimerTextView(long duration) {
        int sec = (int) (duration / 1000) % 60;
        int min = (int) (duration / 1000) / 60;
        timerTextView.setText(String.format(Locale.ENGLISH, "%02d:%02d", min, sec));
    }

    /**
     * Starts a take once both permissions are granted; if either is missing it only asks for them.
     * The recorder is built for the current fileName only when none exists, so a paused recorder
     * is reused and keeps writing to the same path.
     */
    private void startRecord() {/*----старт записи----*/
        if (checkPermissionsStorage() || checkPermissionsMic()) checkPermission();
        else {
            // Shown until the start callback arrives, whether it succeeds or fails.
            lockScreenLayout.setVisibility(View.VISIBLE);
            initializeWorkDirectory();
            if (audioRecorder == null) {
                audioRecorder = AudioRecorderBuilder.with(this)
                        .fileName(fileName)
                        .config(AudioRecorder.MediaRecorderConfig.DEFAULT)
                        .loggable()
                        .build();
            }
            // All work that depends on recording having actually begun is inside onStarted: the
            // record bar, the timer start point, the Notes row and the amplitude polling.
            audioRecorder.start(new AudioRecorder.OnStartListener() {
                @Override
                public void onStarted() {
                    setPlayBar(RECORDBAR);
                    StartTime = SystemClock.uptimeMillis();
                    time = new MainTimer(true);
                    handler.post(time);
                    mTimer = new Timer();
                    // Records the take as a Notes row in the temporary folder; verifyLostFile
                    // relies on this row to decide whether a leftover file is offered for restore
                    // or deleted.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppDatabase.getInstance(MainActivity.this).NoteDao().insertAll(new Notes(ApplicationClass.settings.tmpfolder, new File(fileName).getName(), " "));
                        }
                    }).start();
                    // Reads the recorder's peak amplitude every 100 ms, starting at once, on the
                    // Timer's own thread; a recorder that cannot be read counts as 0.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            int amplitude;/*----listener of amplitude----*/
                            try {
                                amplitude = audioRecorder.getMediaRecorder().getMaxAmplitude();
                            } catch (Exception e) {
                                e.printStackTrace();
                                amplitude = 0;
                            }
                            // The amplitude is scaled to a level around 0 to 100, for example
                            // 16,666 / 33,333 gives about 0.49999, then 49. A zero reading is sent
                            // as 1 rather than 0.
                            float am = amplitude / (float) 33333;
                            if (am != 0.f) {
                                newVisualizerView.refresh((int) (am * 100));
                            } else newVisualizerView.refresh(1);
                        }
                    }, 0, 100);
                    lockScreenLayout.setVisibility(View.GONE);
                }

                @Override
                public void onException(Exception e) {
                    // A failed start deletes whatever was written for this take and resets the
                    // screen.
                    FilesUtils.showToast(MainActivity.this, "Error", true);/*----при ошибке старта----*/
                    lockScreenLayout.setVisibility(View.GONE);
                    reset(true);
                }
            });
        }
    }

    /**
     * Pauses a take and keeps the file open for resumeRecord. The current run is added to TimeBuff
     * so the timer continues from the same point after resuming. With no recorder, it only shows
     * the initial bar.
     */
    private void pauseRecord() {/*------паузнуть запись---------*/
        if (audioRecorder != null) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            handler.removeCallbacks(time);
            // For example, TimeBuff 4000 plus a 2500 ms run gives 6500, and the timer shows 00:06
            // after resuming.
            TimeBuff += MillisecondTime;
            lockScreenLayout.setVisibility(View.VISIBLE);
            // The paused bar is shown only after the recorder confirms the pause; a failed pause
            // deletes the take.
            audioRecorder.pause(new AudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(String activeRecordFileName) {
                    setPlayBar(RECORDPAUSEBAR);
                    lockScreenLayout.setVisibility(View.GONE);
                }

                @Override
                public void onException(Exception e) {
                    setPlayBar(INITIALBAR);
                    reset(true);
                    lockScreenLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            });
        } else setPlayBar(INITIALBAR);
    }

    /**
     * Continues a paused take. It reuses the existing recorder, so the audio is added to the same
     * file; TimeBuff is left as it is, so MainTimer adds the new run to the earlier total. Unlike
     * startRecord, it does not check permissions.
     */
    private void resumeRecord() {/*--------перезапуск записи после паузы-------*/
        lockScreenLayout.setVisibility(View.VISIBLE);
        if (audioRecorder == null) {
            audioRecorder = AudioRecorderBuilder.with(this)
                    .fileName(fileName)
                    .config(AudioRecorder.MediaRecorderConfig.DEFAULT)
                    .loggable()
                    .build();
        }
        // Each successful resume again inserts a Notes row for the current file name and starts a
        // new amplitude Timer, because pauseRecord cancelled the old one.
        audioRecorder.start(new AudioRecorder.OnStartListener() {
            @Override
            public void onStarted() {
                setPlayBar(RECORDBAR);
                StartTime = SystemClock.uptimeMillis();
                time = new MainTimer(true);
                mTimer = new Timer();
                handler.post(time);
                lockScreenLayout.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppDatabase.getInstance(MainActivity.this).NoteDao().insertAll(new Notes(ApplicationClass.settings.tmpfolder, new File(fileName).getName(), " "));
                    }
                }).start();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        int amplitude;/*----listener of amplitude----*/
                        try {
                            amplitude = audioRecorder.getMediaRecorder().getMaxAmplitude();
                        } catch (Exception e) {
                            e.printStackTrace();
                            amplitude = 0;
                        }
                        float am = amplitude / (float) 33333;
                        if (am != 0.f) {
                            newVisualizerView.refresh((int) (am * 100));
                        } else newVisualizerView.refresh(1);
                    }
                }, 0, 100);
            }

            @Override
            public void onException(Exception e) {
                FilesUtils.showToast(MainActivity.this, "Error", true);/*----при ошибке старта----*/
                lockScreenLayout.setVisibility(View.GONE);
                setPlayBar(INITIALBAR);
                reset(true);
            }
        });


    }

    /**
     * Ends a take. An active recording is paused first, and the file is saved only after the pause
     * callback; a take that is already paused is shown as stopped and saved at once. With no
     * recorder, it only shows the initial bar.
     */
    private void stopRecord() {/*------стоп записи-----*/
        if (audioRecorder != null) {
            if (audioRecorder.isRecording()) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                handler.removeCallbacks(time);
                // TimeBuff is cleared because the stopped bar does not continue this take's timer;
                // playback starts counting from zero.
                TimeBuff = 0L;
                lockScreenLayout.setVisibility(View.VISIBLE);
                audioRecorder.pause(new AudioRecorder.OnPauseListener() {
                    @Override
                    public void onPaused(String activeRecordFileName) {
                        setPlayBar(RECORDSTOPBAR);
                        lockScreenLayout.setVisibility(View.GONE);
                        lineBarVisualizer.setVisibility(View.VISIBLE);
                        newVisualizerView.setVisibility(View.GONE);
                        // Called after the recorder has paused, so the file being moved is no
                        // longer being written.
                        saveFile(fileName);
                        newVisualizerView.refresh(-1);
                    }

                    @Override
                    public void onException(Exception e) {
                        setPlayBar(INITIALBAR);
                        lockScreenLayout.setVisibility(View.GONE);
                        lineBarVisualizer.setVisibility(View.VISIBLE);
                        newVisualizerView.setVisibility(View.GONE);
                        reset(true);
                    }
                });
            } else {
                // Reached when the take is paused, because isRecording is false then.
                setPlayBar(RECORDSTOPBAR/*STOP*/);
                saveFile(fileName);
            }
        } else setPlayBar(INITIALBAR);
    }

    /**
     * Throws away the current take when auto-saving is off (reset deletes the file) and keeps it
     * when on, then starts a new take under the fresh name reset chose.
     */
    private void restartRecord() {/*------рестарт записи-------*/
        reset(!autoSave);
        startRecord();
    }

    /**
     * Plays the current file from the start. The player is prepared synchronously, so a missing or
     * unreadable file throws here; the player is then released and an error toast is shown.
     * MainTimer runs with recording false, so playback time is counted without the storage check.
     */
    private void startPlay() {/*----старт воспроизведения-------*/
        try {
            // Releases any earlier player so only one MediaPlayer is held at a time.
            releasePlayer();
            releasePlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            mediaPlayer.start();
            timerTextView.setText("00:00");
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            // Playback time starts from zero whatever the recording timer showed before.
            UpdateTime = 0;
            MillisecondTime = 0L;
            StartTime = 0L;
            TimeBuff = 0L;
            lineBarVisualizer.setPlayer(mediaPlayer.getAudioSessionId());
            lineBarVisualizer.release();
            StartTime = SystemClock.uptimeMillis();
            // A new MainTimer replaces the field so pausePlay and stopPlay remove this runnable
            // and not an older one.
            time = new MainTimer(false);
            handler.post(time);
            setPlayBar(PLAYBAR);
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            FilesUtils.showToast(this, "Error", true);
        }
    }

    /**
     * Requires a player created by startPlay; mediaPlayer is not null-checked here. The current
     * run is added to TimeBuff and the timer runnable is removed, so resumePlay continues the
     * count.
     */
    private void pausePlay() {/*-------паузнуть воспроизведение-------*/
        TimeBuff += MillisecondTime;
        handler.removeCallbacks(time);
        mediaPlayer.pause();
        setPlayBar(PLAYPAUSEBAR);


    }

    /**
     * Reposts the same MainTimer instance. Resetting StartTime makes the next pass add only time
     * since the resume to the saved TimeBuff.
     */
    private void resumePlay() {/*--------перезапуск воспроизведения после паузы-------*/
        mediaPlayer.start();
        setPlayBar(PLAYBAR);
        StartTime = SystemClock.uptimeMillis();/*чтобы вычислить секунды после паузы*/
        handler.post(time);
    }

    /**
     * Ends playback and shows the file's full length instead of the elapsed time. The player is
     * stopped and released only while it is playing; a paused player stays allocated until
     * startPlay, reset or onDestroy releases it.
     */
    private void stopPlay() {/*------стоп воспроизведения--------*/
        if (mediaPlayer != null)
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                releasePlayer();
            }
        // Stays 0 if the duration cannot be read, so the timer then shows 00:00.
        long duragion = 0;
        UpdateTime = 0;
        MillisecondTime = 0L;
        StartTime = 0L;
        TimeBuff = 0L;
        handler.removeCallbacks(time);
        File f = new File(fileName);
        try {
            duragion = getDuration(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTimerTextView(duragion);
        setPlayBar(RECORDSTOPBAR);
    }

    /**
     * With auto-saving on and the file present, moves it from the temporary folder to the working
     * directory root under the same name, showing a non-cancelable progress dialog while it runs.
     * fileName is updated only when the rename succeeds, so a failed move leaves the take in the
     * temporary folder.
     */
    private void saveFile(String fileName) {
        File fr = new File(fileName);
        if (autoSave && fr.exists()) {
            progressDialog = new ProgressDialog(MainActivity.this,
                    0);
            progressDialog.setMessage("Saving");
            progressDialog.show();
            progressDialog.setCancelable(false);
            // renameTo moves within one file system and returns false rather than throwing on
            // failure.
            if (fr.renameTo(new File(ApplicationClass.settings.workingDirectory + fr.getName()))) {
                MainActivity.this.fileName = ApplicationClass.settings.workingDirectory + fr.getName();
            }
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Deletes the current file and, only if that worked, all temporary-folder database rows on a
     * worker thread. The rows are cleared one at a time until none remain.
     */
    public void deleteFile() {/*-------удаление*/
        if (new File(fileName).exists())
            if (new File(fileName).delete())
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The same loop as in alertRestoreRecord: each pass looks up one row for
                        // the temporary folder and deletes it.
                        while (AppDatabase.getInstance(MainActivity.this).NoteDao().findByFolder(ApplicationClass.settings.tmpfolder) != null)
                            AppDatabase.getInstance(MainActivity.this).NoteDao().delete(AppDatabase.getInstance(MainActivity.this).NoteDao().findByFolder(ApplicationClass.settings.tmpfolder));

                    }
                }).start();
    }

    /**
     * Stops playback and opens Save_as with the take's folder and base name. With auto-saving on,
     * the file has already left the temporary folder, so it is renamed back there under a fresh
     * timestamp and the folder extra is the temporary folder; if that rename fails, the extra is
     * empty.
     */
    public void recordSave() {/*--------сохранение записи и вызов save_as----*/
        stopPlay();
        Intent intent = new Intent(this, Save_as.class);
        if (autoSave) {
            try {/*переименовываем файл*/
                // Blocks the calling thread for 250 ms before the new name is taken and the rename
                // runs.
                Thread.sleep(250);
                String fileNamec = newFileName();
                File filesRename = new File(fileName);
                // Only a successful move updates fileName, so the name extra below always matches
                // where the file really is.
                if (filesRename.renameTo(new File(fileNamec))) {
                    intent.putExtra("folder", ApplicationClass.settings.tmpfolder);
                    fileName = fileNamec;
                } else intent.putExtra("folder", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else intent.putExtra("folder", ApplicationClass.settings.tmpfolder);
        // The name extra is the file name with its extension removed, for example "Record
        // yyyy-MM-dd_HH-mm-ss".
        intent.putExtra("name", new File(fileName).getName().split(".mp3")[0]);
        startActivity(intent);
    }

    /**
     * With auto-saving off and a take still on disk, asks before closing; in every other case it
     * closes at once.
     */
    @Override
    public void onBackPressed() {
        if (!autoSave) {
            if (new File(fileName).exists()) alertUnsavedRecord(false);
            else finish();
        } else finish();
    }

    /**
     * Routes every click from the file-manager icon and label, the view22 control and the direct
     * children of the bar layouts. Each action checks little state of its own, so which buttons
     * are visible in the current bar is what controls the allowed order of actions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView:
            case R.id.text:
                openListOfSounds();
                break;
            case (R.id.main_stop_record):
                stopRecord();
                break;
            case (R.id.main_start_record):
                startRecord();
                break;
            case (R.id.main_reset):
                resetAlert();
                break;
            case (R.id.main_pause_record):
                pauseRecord();
                break;
            case (R.id.main_restart_record):
                restartRecord();
                break;
            case (R.id.main_resume_record):
                resumeRecord();
                break;
            case (R.id.main_play_play):
                startPlay();
                break;
            case (R.id.main_play_pause):
                pausePlay();
                break;
            // Both inactive buttons only show the same hint toast and change no state.
            case (R.id.main_play_play_inactive):
                FilesUtils.showToast(this, "Cannot 'Save As'. Stop recording before play.", false);
                break;
            case (R.id.main_play_resume):
                resumePlay();
                break;
            case (R.id.main_play_stop):
                stopPlay();
                break;
            case R.id.main_save:
                recordSave();
                break;
            case R.id.main_save_inactive:
                FilesUtils.showToast(this, "Cannot 'Save As'. Stop recording before play.", false);
                break;
        }
    }

    /**
     * Safe to call repeatedly: after the first release the field is null and later calls do
     * nothing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops everything that would outlive the screen: the player, the self-reposting timer
     * runnable and the amplitude Timer thread.
     */
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) releasePlayer();
        if (handler != null & time != null) handler.removeCallbacks(time);
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }


    /**
     * Reads the file's duration metadata in milliseconds. Any failure, including missing metadata
     * (parseLong on null), gives 0; the retriever is released in every case.
     */
    private Long getDuration(File file) {        //Gets the duration of the file.
        long timeInmillisec = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.fromFile(file));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // METADATA_KEY_DURATION returns the duration as a decimal string of milliseconds.
            timeInmillisec = Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }
        return timeInmillisec;
    }

    /**
     * Updates the timer display from the shared time fields on each main-thread pass. With
     * recording true, it also refreshes the remaining-space text and stops the take when storage
     * is nearly full; with false, as used by playback, it only counts time.
     */
    class MainTimer implements Runnable {

        boolean recording;

        MainTimer(boolean recording) {
            this.recording = recording;
        }

        @Override
        public void run() {
            // Time of the current run, measured from StartTime with uptimeMillis, which does not
            // count time while the device is asleep.
            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;
            // When storage is low, the runnable removes itself, warns and calls stopRecord, which
            // saves what has been recorded so far; it then returns without reposting.
            if (recording)
                if (isFull()) {
                    handler.removeCallbacks(time);
                    noMemoryReaction();
                    stopRecord();
                    return;
                }
            if (recording) setRemainTextView();
            setTimerTextView(UpdateTime);
            // Reposts itself with zero delay, so it runs on every main-thread loop turn until
            // handler.removeCallbacks(time) drops it or full storage ends the take above.
            handler.postDelayed(this, 0);
        }
    }

    /**
     * Bar selectors for setPlayBar. The values only need to be distinct, and any other value keeps
     * the current bar.
     */
    private static final int RECORDBAR = 2;
    private static final int INITIALBAR = 0;
    private static final int PLAYBAR = 1;
    private static final int RECORDSTOPBAR = 3;
    private static final int PLAYPAUSEBAR = 5;
    private static final int RECORDPAUSEBAR = 4;


}
