/*
 * Plays one audio file, whose absolute path arrives in the "name" extra, and shows a note stored
 * for it. Each start or seek builds a fresh MediaPlayer at the chosen speed and hands its audio
 * session to the bar visualizer. Pause and resume reuse that player, while stop and seek release
 * it. A self-reposting runnable on the main-thread handler copies the player position into the
 * time label and seek bar until it is removed. Notes are keyed by the folder between the working
 * directory and the file, plus the file name; they are read and written on background threads, and
 * the results are posted back to the UI thread.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.Notes;
import com.example.darthkiler.voicerecorder.visuzlizers.LineBarVisualizer;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Three buttons mark the player state: play_play when stopped, play_pause while playing and
 * play_resume while paused. Every play, stop, pause and resume method leaves exactly one of them
 * visible.
 */
public class PlaySound extends ParentActivity {
    //Player object
    private MediaPlayer mediaPlayer;

    /**
     * reset() zeroes these before each new player. StartTime is set from uptime on start or
     * resume, TimeBuff adds MillisecondTime on pause, and offset takes MillisecondTime on a speed
     * change. The label itself is driven by the player position.
     */
    public long MillisecondTime,
    StartTime,
    TimeBuff=0L ,
    UpdateTime=0L ,
    offset=0L;
    /**
     * The no-argument Handler binds to the thread that builds the activity, so the timer runs
     * where views may be touched.
     */
    Handler playHandler = new Handler();
    /**
     * A single shared instance, so removeCallbacks with it cancels whichever post is pending.
     */
    Runnable playTimerRunnable = new timerPlay();

    /**
     * Assigned in onCreate, so it refers to the most recently created screen.
     */
    public static PlaySound playSound;
SeekBar seekBar;
LineBarVisualizer lineBarVisualizer;

/**
 * Assigned in onCreate from the intent; every playback, duration and note method reads it.
 */
File file;

    /**
     * Stops playback first; playStop does nothing when no player exists.
     */
    public void goToInfo(View view ) {
        playStop(view);
        Intent intent = new Intent(this,FileInfo.class);
        intent.putExtra("name",file.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * Records under one second get a warning instead of the editing menu. Otherwise a popup offers
     * the insert and cut screens, and each option stops playback and passes the file path.
     */
    public void goToCut(final View view ){

        // duration() returns 0 when metadata can't be read, so an unreadable file also gets the
        // warning.
        if (duration()<1000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning")
                    .setMessage("You are not allowed to edit a record that is less than one second")
                    .setCancelable(true)
                    .setPositiveButton("ОК", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            try {
                View popupView = View.inflate(this,R.layout.cut_ins_over,null);

                final PopupWindow popupWindow = new PopupWindow(
                        popupView,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        true
                );

                int[] location = new int[2];

                view.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];

                Rect rect = new Rect();
                popupView.getDrawingRect(rect);

                // The position is the tapped view's screen corner minus the size reported by
                // getDrawingRect, which places the popup up and to the left of the button.
                popupWindow.showAtLocation(view, Gravity.START | Gravity.TOP, x - rect.width(), y - rect.height());

                // A touch that reaches the popup's root closes it and is consumed.
                popupView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.dismiss();
                        v.performClick();
                        return true;
                    }
                });
                popupView.findViewById(R.id.textView80).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        playStop(view);
                        Intent intent = new Intent(getContext(), InsertAudioActivity.class);
                        intent.putExtra("name", file.getAbsolutePath());
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
                popupView.findViewById(R.id.textView81).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        playStop(view);
                        Intent intent = new Intent(getContext(), CutAudio.class);
                        intent.putExtra("name", file.getAbsolutePath());
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The active flag is raised before super.onStart(). In the free version the ad view is added
     * on every start.
     */
    @Override
    protected void onStart() {
        active = true;
        super.onStart();
        if (!ProVersion.proversion) {
            LinearLayout linearLayout = findViewById(R.id.admoblayout5);
            linearLayout.addView(getAdView());
        }
    }

    /**
     * True from onStart until the end of onDestroy.
     */
    static Boolean active = false;

    /**
     * The player is released before the activity goes away, so audio doesn't outlive it.
     */
    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
        active = false;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through goMain; the new View only fills the parameter.
        goMain(new View(this));
    }

    public void reset() {
        MillisecondTime=0L;
        StartTime=0L;
        offset=0L;
        TimeBuff=0L;
        UpdateTime=0L;
    }

    /**
     * When the list screen's flag is set, this screen only releases the player and finishes;
     * otherwise it opens the list and finishes. The intent is used only in the second branch, and
     * in that branch onDestroy releases the player.
     */
    public void goMain(View view ) {

        Intent intent = new Intent(this,ListOfSounds.class);
        if (ListOfSounds.active!=null && ListOfSounds.active) {
            releasePlayer();
            finish();
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Playback and the timer keep running while the screen is paused.
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // file is assigned later in this method, but the duration() calls below depend on it, so
        // it must stay above them.
        setContentView(R.layout.activity_play_sound);

        //find Seek Bar in our app
        seekBar=findViewById(R.id.seekBar);
        // Progress runs from 0 to 100 as a percentage of the length. Example: length 125000 ms and
        // progress 40 give 50000 ms, shown as "00:50". Each change calls duration() twice, and
        // each call rereads the file's metadata.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                float progressF = (float) progress/100;

                TextView textView =findViewById(R.id.textView17);
                //SETTING UP VALUE
                textView.setText(String.format(Locale.ENGLISH,"%02d:%02d", (((int)(duration()*progressF))/1000)/60, (((int)(duration()*progressF))/1000)%60));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging stops and frees the current player, which also ends the timer if it was
                // playing.
                releasePlayer();
            }
            // On release, the same steps as playStart rebuild the player, then it seeks to the
            // chosen percentage. Example: progress 40 on a 125000 ms file gives seekTo(50000).
            // There is no volume warning on this path.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {

                    // The visualizer is detached from the old session before a new player supplies
                    // a new session id.
                    lineBarVisualizer.release();
                    releasePlayer();
                    reset();
                    //PLAYER
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(file.getAbsolutePath());

                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                    }
                    lineBarVisualizer.setPlayer(mediaPlayer.getAudioSessionId());
                    mediaPlayer.prepare();
                    // At the end of the file, playStop resets the bar, label and buttons.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playStop(new View(getContext()));
                        }
                    });

                    float progress=seekBar.getProgress();
                    float progressF = progress/100;
                    //SETTING UP TIME
                    mediaPlayer.seekTo((int) (progressF*mediaPlayer.getDuration()));
                    mediaPlayer.start();

                    StartTime = SystemClock.uptimeMillis();
                    findViewById(R.id.play_pause).setVisibility(View.VISIBLE);
                    findViewById(R.id.play_play).setVisibility(View.GONE);
                    findViewById(R.id.play_resume).setVisibility(View.GONE);
                    // A delay of 0 starts the label and bar updates on the next pass of the main
                    // loop.
                    playHandler.postDelayed(playTimerRunnable, 0);

                }  catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        seekBar.setProgress(0);

        // setPlaybackParams exists only from Android M on. Below it, every view in the speed area
        // shows a toast instead, and the button is dimmed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            FilesUtils.setListenerAllViews(this.findViewById(R.id.constraint_speed), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilesUtils.showToast(getContext(), "Your Android version doesn't support speed ratio.", true);
                }
            });
            findViewById(R.id.play_speed).setAlpha(0.3f);
        }

        playSound = this;

        file = new File(getIntent().getStringExtra("name"));

        //TIME INDICATOR
        TextView textView =findViewById(R.id.textView17);
        // Both labels start at the full length. Example: 125000 ms gives 125 s, shown as "02:05".
        textView.setText(String.format(Locale.ENGLISH,"%02d:%02d",
                ((duration()/1000)/60), ((duration()/1000)%60)));
        //TIME INDICATOR 2 ENDPLACE
        textView =findViewById(R.id.play_end_time);
        textView.setText(String.format(Locale.ENGLISH,"%02d:%02d",
                ((duration()/1000)/60), ((duration()/1000)%60)));

        lineBarVisualizer = findViewById(R.id.lineBarVisualizer2);
        // An ARGB string: black with an AA alpha, so the bars are partly transparent.
        lineBarVisualizer.setColor(Color.parseColor("#AA000000"));
    }

    @Override
    protected void onResume() {
        // The note is reread on every resume, so a note saved on another screen shows up on
        // return.
        super.onResume();

        final String name =file.getName();
        // The text after the working directory is used, together with the file name, as the key
        // for notes. Example: working directory "/rec" and path "/rec/a/b.mp3" give "/a/b.mp3" and
        // folder "/a/". Both are quoted, so split() matches them as plain text.
        String subDirectory = file.getAbsolutePath().split(Pattern.quote(ApplicationClass.settings.workingDirectory))[1];

        TextView  textView =findViewById(R.id.twFolderName);
        // Only a trailing ".mp3" is removed, so "b.mp3" becomes "b" while "b.wav" stays unchanged.
        textView.setText(file.getName().replaceFirst("\\.mp3$", ""));

        String folderName="";


        // Split drops trailing empty strings. When subDirectory is exactly the file name, for
        // example "b.mp3", the result has length 0, so folderName stays "". When it is "/b.mp3",
        // folderName is "/".
        if (subDirectory.split(Pattern.quote(name)).length !=0) {
            folderName = subDirectory.split(Pattern.quote(name))[0];
        }

        // The handler is created here on the main thread, so the note lookup runs on a worker
        // thread and its result is applied back on the UI thread.
        final Handler handler = new Handler();
        final String foldername = folderName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Notes notes = AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null lookup means no note is stored for this folder and name pair, and
                        // the placeholder text is shown.
                        if (notes != null) {
                            ((TextView) findViewById(R.id.play_note)).setText(notes.getNote());
                        } else {
                            ((TextView) findViewById(R.id.play_note)).setText("File Notes will be displayed here.\nYou may add them at info section.");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Any existing player and visualizer session is torn down and the time fields are zeroed, then
     * a new player is prepared synchronously on this thread. If any step throws, the exception is
     * printed and the buttons keep their state.
     */
    public void playStart(View v) {
        try {
            lineBarVisualizer.release();
            releasePlayer();
            reset();

            //PLAYER
           mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.getAbsolutePath());

            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }

            // The visualizer is attached before prepare, using the session id the new player
            // already has.
            lineBarVisualizer.setPlayer(mediaPlayer.getAudioSessionId());

            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playStop(new View(getContext()));
                }
            });
            mediaPlayer.start();
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // A missing AudioManager counts as volume 0, so the warning is shown then too.
            int volume = audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
            if (volume==0) {
                FilesUtils.showToast(getContext(),"Volume level is very low!", true);
            }
            StartTime = SystemClock.uptimeMillis();
            findViewById(R.id.play_pause).setVisibility(View.VISIBLE);
            findViewById(R.id.play_play).setVisibility(View.GONE);
            findViewById(R.id.play_resume).setVisibility(View.GONE);
            playHandler.postDelayed(playTimerRunnable, 0);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no player exists. Otherwise it stops and frees the player and puts the
     * bar, label and buttons back in the stopped state.
     */
    public void playStop(View v ) {
        if (mediaPlayer!=null) {
            mediaPlayer.stop();

            releasePlayer();
            reset();

            // After stop(), isPlaying() is false, so releasePlayer() skipped removing the timer;
            // that is done here instead.
            playHandler.removeCallbacks(playTimerRunnable);

            //SETTING UP SEEK BAR
            seekBar.setProgress(0);
            //TIME INDICATOR
            TextView textView =findViewById(R.id.textView17);
            // This must follow setProgress(0), whose listener may have written "00:00". The
            // stopped label shows the full length.
            textView.setText(String.format(Locale.ENGLISH,"%02d:%02d",
                    ((duration()/1000)/60), ((duration()/1000)%60)));

            findViewById(R.id.play_pause).setVisibility(View.GONE);
            findViewById(R.id.play_play).setVisibility(View.VISIBLE);
            findViewById(R.id.play_resume).setVisibility(View.GONE);
        }
    }

    /**
     * The same player is paused, so its position is kept for playResume. Without a player, the
     * buttons fall back to the stopped state.
     */
    public void playPause(View v ) {
        //PAUSE
        if (mediaPlayer!=null) {
            mediaPlayer.pause();
        }


        TimeBuff += MillisecondTime;
        playHandler.removeCallbacks(playTimerRunnable);

        if (mediaPlayer!=null) {
            findViewById(R.id.play_pause).setVisibility(View.GONE);
            findViewById(R.id.play_play).setVisibility(View.GONE);
            findViewById(R.id.play_resume).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.play_pause).setVisibility(View.GONE);
            findViewById(R.id.play_play).setVisibility(View.VISIBLE);
            findViewById(R.id.play_resume).setVisibility(View.GONE);
        }
    }

    /**
     * The paused player continues from where it stopped. The timer and the playing button state
     * are set even when there is no player.
     */
    public void playResume( View view ) {
        //RESUME
        if (mediaPlayer!=null) {
            // A speed chosen while paused reaches only this player here.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }
            mediaPlayer.start();
        }
        StartTime = SystemClock.uptimeMillis();
        playHandler.postDelayed(playTimerRunnable, 0);
        findViewById(R.id.play_pause).setVisibility(View.VISIBLE);
        findViewById(R.id.play_play).setVisibility(View.GONE);
        findViewById(R.id.play_resume).setVisibility(View.GONE);
    }

    /**
     * stop() and timer removal happen only while playing; a paused player is released directly.
     * Setting the field to null makes the other methods treat the screen as having no player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                playHandler.removeCallbacks(playTimerRunnable);

            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Cycles 1 → 1.5 → 2 → 1 in changespeed. Exact float comparison holds because only these
     * literals are ever assigned.
     */
    float speed=1f;

    /**
     * The new speed takes effect at once only on a playing player on Android M or later. A paused
     * player receives it in playResume, and a new player receives it when it is created.
     */
    public void changespeed(View view ) {

        ImageButton speedButton =findViewById(R.id.play_speed);

        if (speed ==1f) {
            speedButton.setImageResource(R.drawable.ic_1_5x);
            speed=1.5f;
        } else if (speed==1.5f) {
            speedButton.setImageResource(R.drawable.ic_2x);
            speed=2f;
        } else {
            speedButton.setImageResource(R.drawable.ic_1x);
            speed=1f;
        }

        try {
            //Speed up and down
            if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                }

            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        //record offset

        offset=MillisecondTime;
    }

    /**
     * Reads the length in milliseconds from the file's metadata on every call. It returns 0 on any
     * failure, including a missing value, because parseLong(null) throws. The retriever is
     * released in every case.
     */
    private long duration() {
        long timeInMillisec = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.fromFile(file));
            String duration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInMillisec = Long.parseLong( duration );
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }
        return timeInMillisec;
    }

    /**
     * Computes the same folder and name key as onResume. It then reuses the new-file dialog layout
     * with the note title and icon, and fills the edit box with the stored note.
     */
    public void addNote(View view) {
        final String name =file.getName();
        String subDirectory = file.getAbsolutePath().split(Pattern.quote(ApplicationClass.settings.workingDirectory))[1];
        String folderName="";

        if (subDirectory.split(Pattern.quote(name)).length !=0) {
            folderName = subDirectory.split(Pattern.quote(name))[0];
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        View alertCustomdialog = View.inflate(this,R.layout.new_file_dialog,null);
        alertDialog.setView(alertCustomdialog);

        // The listeners are null here; the real handlers are attached in onShow, because the
        // buttons exist only after the dialog is shown.
        alertDialog.setPositiveButton("Confirm", null);
        alertDialog.setNegativeButton("Cancel", null);

        final String foldername = folderName;

        final AlertDialog alertDialogx = alertDialog.create();
        alertDialogx.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                TextView textView= alertDialogx.findViewById(R.id.textView7);
                textView.setText(R.string.add_note);

                ImageView imageView2 = alertDialogx.findViewById(R.id.imageView3);
                imageView2.setImageResource(R.drawable.ic_note);

                final EditText editText = alertDialogx.findViewById(R.id.editText);

                // Cleared first; the stored note replaces this text when the background lookup
                // finishes.
                editText.setText("");

                editText.setScroller(new Scroller(getContext()));
                editText.setMaxLines(5);
                editText.setVerticalScrollBarEnabled(true);
                editText.setMovementMethod(new ScrollingMovementMethod());

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                final TextView textView1 = alertDialogx.findViewById(R.id.textView9);

                editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Falls back to "" when no note exists; the lookup runs twice when one
                        // does.
                        final String noteText = AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name) != null ? AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name).getNote() : "";

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                editText.setText(noteText);
                                int position = editText.length();
                                Editable etext = editText.getText();
                                // The cursor is placed at the end of the loaded text.
                                Selection.setSelection(etext, position);
                            }
                        });
                    }
                }).start();

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any edit clears the message line textView9.
                        textView1.setText("");

                    }

                    @Override
                    public void afterTextChanged(Editable s) {


                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                    }

                });
                final Button b = alertDialogx.getButton(AlertDialog.BUTTON_POSITIVE);

                FilesUtils.setButtonColors(b,getContext());

                final Button c = alertDialogx.getButton(AlertDialog.BUTTON_NEGATIVE);

                FilesUtils.setButtonColors(c,getContext());

                // Setting the button's own listener replaces the dialog's automatic dismiss, so
                // each branch dismisses explicitly. The note view is updated at once, before the
                // database write.
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        //ADD NOTE FUNC

                        if (editText.length()!=0){
                            ((TextView)findViewById(R.id.play_note)).setText(editText.getText());
                        } else
                        {
                            ((TextView)findViewById(R.id.play_note)).setText("File Notes will be displayed here.\nYou may add them at info section.");
                        }

                        // Text that isn't empty replaces the stored note; empty text only deletes
                        // it.
                        if (editText.getText().length()!=0) {


                            dialog.dismiss();


                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // Deletes one match per pass until findByName returns null, so
                                    // every row with this key is removed before the single insert.
                                    do{

                                        if (AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name) != null) {

                                            AppDatabase.getInstance(getContext()).NoteDao().delete(AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name));
                                        }

                                    } while(AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name)!=null);

                                    AppDatabase.getInstance(getContext()).NoteDao().insertAll(new Notes(foldername, name, editText.getText().toString()));
                                }
                            }).start();

                        } else {

                            dialog.dismiss();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    do{

                                        if (AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name) != null) {

                                            AppDatabase.getInstance(getContext()).NoteDao().delete(AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name));
                                        }

                                    } while(AppDatabase.getInstance(getContext()).NoteDao().findByName(foldername, name)!=null);
                                }
                            }).start();
                        }
                    }
                });

                // Cancel closes the dialog without touching the database.
                c.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });
            }
        });
        // Back presses and outside taps can't close the dialog; only its buttons can.
        alertDialogx.setCancelable(false);
        alertDialogx.show();
    }


    /**
     * Inside the anonymous listeners, "this" is the listener, so they call this method to reach
     * the activity as a Context.
     */
    public Context getContext() {
        return this;
    }
    /**
     * Reposting itself with delay 0 makes the runnable run on every pass of the main loop until
     * removeCallbacks cancels it.
     */
    class timerPlay implements Runnable {
        @Override
        public void run() {
            int timerPlayforShow;

            // duration × position ÷ duration reduces to the position in ms. With a duration of 0,
            // the float result is NaN and the cast gives 0.
            if (mediaPlayer != null)
                timerPlayforShow = (int) ((float) mediaPlayer.getDuration() * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration());
            else
                timerPlayforShow = 0;

            TextView textView = findViewById(R.id.textView17);
            textView.setText(String.format(Locale.ENGLISH, "%02d:%02d", ((timerPlayforShow / 1000) / 60), ((timerPlayforShow / 1000) % 60)));
            playHandler.postDelayed(this, 0);
            // Example: 50700 ms of 125000 gives progress 40, truncated from 40.56. When the
            // progress changes, the seek listener rewrites the label from the whole percentage,
            // here 50000 ms, "00:50".
            seekBar.setProgress((int) ((float) timerPlayforShow / mediaPlayer.getDuration() * 100.0f));
        }
    }


}
