/*
 * Lets the user place other audio clips at chosen time offsets inside a base recording, preview
 * the combination, and save the result either under a new name or over the base file. Shared state
 * in audioList (clips with offsets), pausedPosition (playhead in ms), edit (selected clip index)
 * and duration (total length) is read by playback, the waveform view and the list adapter. Each
 * add, remove or move pushes an event onto pasteStack, and undoEvent/undoUndoEvent replay those
 * events through the undo* methods. verifyStack is called after each change to sync the save,
 * list, undo and redo controls. Saving runs generateNewFile on a worker thread and then opens
 * Save_as or renames the output onto the base file.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.CustomLog;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.MediaDecoder;
import com.example.darthkiler.voicerecorder.OnSwipeTouchListener;
import com.example.darthkiler.voicerecorder.PasteStack;
import com.example.darthkiler.voicerecorder.PasteStackFunctions;
import com.example.darthkiler.voicerecorder.PlayMultipleAudios;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.TrimVideoUtils;
import com.example.darthkiler.voicerecorder.adapters.PasteListAdapter;
import com.example.darthkiler.voicerecorder.visuzlizers.PasteVisualizerView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InsertAudioActivity extends AppCompatActivity {
    /**
     * Playhead in milliseconds; new clips are placed at this offset and playback starts from it.
     */
    public long pausedPosition = 0; //in millis
    /**
     * Clips with their start offsets; list indexes are the ones stored in pasteStack events, so
     * undo and redo depend on inserts and removals keeping positions aligned.
     */
    public ArrayList<PasteListAdapter.Item> audioList = new ArrayList<>();
    File file;
    TextView timerTextView;
    public PasteListAdapter adapter;
    public PasteVisualizerView playerVisualizerView;
    public PlayMultipleAudios playMultipleAudios;
    /**
     * Assigned in onCreate so other classes can reach the current instance through the class.
     */
    public static InsertAudioActivity insertAudioActivity;
    /**
     * Index of the clip currently selected for moving, or -1 when none; swipes pass it to the
     * visualizer, and tap-to-seek works only when it is -1.
     */
    public int edit = -1;
    public PasteStack pasteStack = new PasteStack();
    /**
     * Total length in ms: base file plus every added clip, adjusted on each add and remove.
     * Example: a 60000 ms base plus a 15000 ms clip gives 75000, shown as "01:15:0".
     */
    long duration = 0;

    /**
     * Any playback is halted when the screen leaves the foreground; pause ignores its View
     * argument, so a throwaway one is passed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause(new View(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Deletes leftover output from an earlier generation, so the existence check in the save
        // flow is not met by a stale file when the screen starts.
        File f = new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.tmpfolder + "pastetmpfile.mp3");
        if (f.exists()) {
            if (f.delete()) {
                Log.d("My", "success");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_audio);
        // The "name" extra is used as a full file path; without it, new File(null) throws a
        // NullPointerException.
        file = new File(getIntent().getStringExtra("name"));
        insertAudioActivity = this;
        // Formatting example: 125430 ms gives minutes 125430/1000/60%60 = 2, seconds 125%60 = 5,
        // tenths 1254%10 = 4, so "02:05:4"; whole hours are dropped by the %60.
        duration = duration(file);
        ((TextView) findViewById(R.id.textView77)).setText(String.format(Locale.ENGLISH,
                "%02d:%02d:%01d",
                (duration / 1000 / 60) % 60,
                (duration / 1000) % 60,
                (duration / 100) % 10));
        timerTextView = findViewById(R.id.textView64);
        RecyclerView rw = findViewById(R.id.paste_rw);
        adapter = (PasteListAdapter) rw.getAdapter();

        // Plays the base file together with the clips and writes the running time into
        // timerTextView.
        playMultipleAudios = new PlayMultipleAudios(this, file, timerTextView);
        ((TextView) findViewById(R.id.paste_audio_name)).setText(file.getName().split("\\.mp3")[0]);

        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage("Loading...");
        progressDialog.setTitle("Please wait...");
        progressDialog.setCancelable(false);
        playerVisualizerView = findViewById(R.id.playerVisualizerView3);
        ((SimpleItemAnimator) rw.getItemAnimator()).setSupportsChangeAnimations(false);

        final ArrayList<File> list = new ArrayList<>();

        rw.setLayoutManager(new LinearLayoutManager(this));
        rw.setAdapter(new PasteListAdapter(list, this));

        // A single-sample waveform gives the view its time limit before the real waveform is
        // decoded.
        updateVisualizer(new short[]{0}, duration(file));
        playerVisualizerView.updatePlayerPercent(-1);

        // A Handler built on the UI thread posts back to the main looper; decoding runs on the
        // background thread below and the touch setup is posted back.
        final android.os.Handler mainHandler = new android.os.Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    MediaDecoder md = new MediaDecoder(file.getAbsolutePath());
                    // Waveform width is a third of the screen width converted by dp; drawHandler
                    // lets the decoder deliver drawing work to the UI thread.
                    md.drawDiagram(playerVisualizerView.dp(width / 3), duration(file), playerVisualizerView, drawHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether decoding succeeded or threw, so the loading overlay fl3 is always
                // hidden and gestures are always installed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.fl3).setVisibility(View.GONE);
                        // Gestures are attached only after decoding finishes, so no seek or drag
                        // acts on an incomplete waveform.
                        playerVisualizerView.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                            // Both swipe directions forward the distance and touch point plus the
                            // selected index; the visualizer decides whether to move a clip or the
                            // view.
                            public void onSwipeRight(float dist, float x, float y) {
                                playerVisualizerView.updateStartEndTimes(dist, x, y, edit);
                            }

                            public void onSwipeLeft(float dist, float x, float y) {
                                playerVisualizerView.updateStartEndTimes(dist, x, y, edit);
                            }

                            // A tap seeks only when no clip is selected: playback stops,
                            // pausedPosition becomes the time under x, and the timer and player
                            // position are synced to it.
                            public void playFrom(float x) {
                                if (edit == -1) {
                                    if (playMultipleAudios != null) {
                                        playMultipleAudios.stop();
                                        changeTimePosition(playerVisualizerView.positionToTime(x));
                                        timerTextView.setText(String.format(Locale.ENGLISH,
                                                "%02d:%02d:%01d",
                                                ((pausedPosition / 1000) / 60) % 60,
                                                (pausedPosition / 1000) % 60,
                                                ((pausedPosition % 1000) / 100)));
                                        playMultipleAudios.currentPosition = pausedPosition;
                                        playerVisualizerView.updatePlayerPercent(pausedPosition);
                                    }
                                }
                            }

                            @Override
                            public void zoomIn(float dist) {
                                playerVisualizerView.updateBorderStartEnd(dist);
                            }

                            @Override
                            public void zoomOut(float dist) {
                                playerVisualizerView.updateBorderStartEnd(dist);
                            }
                        });
                        playerVisualizerView.updatePlayerPercent(-1);
                    }
                });
            }
        }).start();
        verifyStack();
    }

    /**
     * Selects a clip for moving (index) or ends selection (-1), after stopping playback. Either
     * way, every clip first goes through deselectPosition, which records any pending move as an
     * undoable event before the adapter is told the new selection. With a clip selected, its
     * current time is snapshotted as the baseline and undo/redo are locked; with -1, verifyStack
     * restores them.
     */
    public void changePosition(int position) {
        edit = position;
        playMultipleAudios.stop();
        if (edit == -1) {
            for (int i = 0; i < audioList.size(); i++) {
                deselectPosition(i);
            }
            ((PasteListAdapter) ((RecyclerView) findViewById(R.id.paste_rw)).getAdapter()).setSelected(position);
            playerVisualizerView.invalidate();
            verifyStack();
        } else {
            for (int i = 0; i < audioList.size(); i++) {
                deselectPosition(i);
            }
            ((PasteListAdapter) ((RecyclerView) findViewById(R.id.paste_rw)).getAdapter()).setSelected(position);
            // Snapshot taken after the commit loop, so the later comparison in deselectPosition
            // measures only moves made during this selection.
            selectPosition(position);
            timerTextView.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                    (pausedPosition / 1000 / 60) % 60,
                    (pausedPosition / 1000) % 60,
                    (pausedPosition % 1000 / 100)));
            playerVisualizerView.invalidate();
            // Undo and redo stay disabled while a clip is being moved, so the stack cannot change
            // indexes mid-edit.
            lockButtons();
        }
    }

    /**
     * Stops playback and rewinds the playhead to 0, so the timer reads "00:00:0"; the selected
     * clip index is left unchanged.
     */
    public void cancelSelection(View view) {
        playMultipleAudios.stop();
        pausedPosition = 0;
        playerVisualizerView.updatePlayerPercent(-1);
        timerTextView.setText(String.format(
                Locale.ENGLISH,
                "%02d:%02d:%01d",
                (pausedPosition / 1000 / 60) % 60,
                (pausedPosition / 1000) % 60,
                (pausedPosition % 1000 / 100)));
    }

    /**
     * Opens a dialog of four pickers (hours, minutes, seconds, tenths) to type a clip's start
     * offset, bounded by the base file's length and preloaded from the clip's current time.
     * Buttons get their listeners inside onShow with null builder listeners, which keeps the
     * dialog from closing on its own before the value is applied.
     */
    public void editStartTime(final int index) {
        if (playMultipleAudios != null && playMultipleAudios.audioPlayingType == -1) {
            playMultipleAudios.stop();
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        adapter = (PasteListAdapter) ((RecyclerView) findViewById(R.id.paste_rw)).getAdapter();
        View dialogView = View.inflate(this, R.layout.cut_time, null);
        alert.setView(dialogView);

        alert.setPositiveButton("Confirm", null);
        alert.setNegativeButton("Cancel", null);
        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface d) {
                final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                final Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                FilesUtils.setButtonColors(okButton, getContext());
                FilesUtils.setButtonColors(noButton, getContext());
                ((TextView) dialog.findViewById(R.id.textView5)).setText(R.string.start_time);
                final NumberPicker pickerHour = dialog.findViewById(R.id.number1);
                FilesUtils.setDividerColor(pickerHour, getContext());
                final NumberPicker pickerMin = dialog.findViewById(R.id.number2);
                FilesUtils.setDividerColor(pickerMin, getContext());
                final NumberPicker pickerSec = dialog.findViewById(R.id.number3);
                FilesUtils.setDividerColor(pickerSec, getContext());
                final NumberPicker pickerMill = dialog.findViewById(R.id.number4);
                FilesUtils.setDividerColor(pickerMill, getContext());

                pickerHour.setMinValue(0);
                pickerMin.setMinValue(0);
                pickerSec.setMinValue(0);
                pickerMill.setMinValue(0);

                // Limits from the base length. Example 95 s: seconds max 59, minutes max 1, hours
                // max 0. Example 40 s: seconds max 40, minutes and hours max 0.
                int sec = (int) duration(file) / 1000;
                if (sec < 60) {
                    pickerSec.setMaxValue(sec % 60);
                } else pickerSec.setMaxValue(59);
                if (sec < 60 * 60) {
                    pickerMin.setMaxValue((sec / 60) % 60);
                } else pickerMin.setMaxValue(3599);
                pickerHour.setMaxValue((sec / 60 / 60) % 24);
                pickerMill.setMaxValue(9);

                // Preload example: 83500 ms gives 0 h, 1 min, 23 s, tenths 5.
                pickerHour.setValue((int) audioList.get(index).time / 1000 / 60 / 60 % 24);
                pickerMin.setValue(((int) audioList.get(index).time / 1000 / 60) % 60);
                pickerSec.setValue(((int) audioList.get(index).time / 1000) % 60);
                pickerMill.setValue(((int) audioList.get(index).time / 100) % 10);

                // A picker whose only value is 0 is disabled; the confirm handler skips disabled
                // pickers, which would add 0 anyway. The tenths picker always ranges 0–9 and is
                // never disabled here.
                if (pickerHour.getMaxValue() == pickerHour.getMinValue()) {
                    pickerHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    pickerHour.setEnabled(false);
                }
                if (pickerMin.getMaxValue() == pickerMin.getMinValue()) {
                    pickerMin.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    pickerMin.setEnabled(false);
                }
                if (pickerSec.getMaxValue() == pickerSec.getMinValue()) {
                    pickerSec.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    pickerSec.setEnabled(false);
                }

                okButton.setOnClickListener(new View.OnClickListener() { //changing time values
                    @Override
                    public void onClick(View view) {
                        try {
                            // Example: 0 h, 1 min, 23 s, tenths 5 gives (60 + 23) × 1000 + 500 =
                            // 83500 ms.
                            int time = 0;
                            if (pickerHour.isEnabled())
                                time += pickerHour.getValue() * 60 * 60;
                            if (pickerMin.isEnabled())
                                time += pickerMin.getValue() * 60;
                            if (pickerSec.isEnabled())
                                time += pickerSec.getValue();
                            time *= 1000;
                            if (pickerMill.isEnabled())
                                time += pickerMill.getValue() * 100;

                            // Any failure is only printed; the dialog is still dismissed below.
                            changeFilePosition(index, time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        d.dismiss();
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View views) {
                        d.dismiss();
                    }
                });
            }
        });
        // Not cancelable, so it closes only through Confirm or Cancel.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sets a clip's offset and refreshes its row; no event is pushed here. The change becomes
     * undoable only if deselectPosition later finds the clip marked selected with a time different
     * from its old snapshot.
     */
    public void changeFilePosition(int index, long time) { //changing times
        audioList.get(index).setTime(time);
        if (playMultipleAudios != null && playMultipleAudios.audioPlayingType == -1) {
            playMultipleAudios.stop();
        }
        playerVisualizerView.updatePlayerPercent(pausedPosition);
        timerTextView.setText(String.format(Locale.ENGLISH,
                "%02d:%02d:%01d",
                (pausedPosition / 1000 / 60) % 60,
                (pausedPosition / 1000) % 60,
                (pausedPosition % 1000 / 100)));
        ((RecyclerView) findViewById(R.id.paste_rw)).getAdapter().notifyItemChanged(index);
    }

    /**
     * Opens the file picker with request code 1; onActivityResult then appends the chosen clip at
     * pausedPosition.
     */
    public void addNewFile(View view) { //Add new file
        if (playMultipleAudios != null && playMultipleAudios.audioPlayingType == -1) {
            playMultipleAudios.stop();
        }
        timerTextView.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                (pausedPosition / 1000 / 60) % 60,
                (pausedPosition / 1000) % 60,
                (pausedPosition % 1000 / 100)));
        startActivityForResult(new Intent(this, SelectFileToSend.class), 1);
    }

    /**
     * Clears every row's playing flag, ends any selection (which commits pending moves), then
     * plays everything from pausedPosition.
     */
    public void play(View v) {
        adapter = (PasteListAdapter) ((RecyclerView) findViewById(R.id.paste_rw)).getAdapter();
        for (PasteListAdapter.Item i : audioList) {
            i.playing = false;
        }
        changePosition(-1);
        adapter.notifyDataSetChanged();
        playMultipleAudios.playFromPosition(pausedPosition);
    }

    /**
     * A playing type of 1 is paused in place; any other type is stopped, with the player's
     * position reset to pausedPosition so the next play starts there.
     */
    public void pause(View v) {
        if (playMultipleAudios.audioPlayingType != 1) {
            playMultipleAudios.stop();
            playMultipleAudios.currentPosition = pausedPosition;
            playerVisualizerView.updatePlayerPercent(pausedPosition);
        } else {
            playMultipleAudios.pause();
        }
    }

    public void resume(View v) {
        playMultipleAudios.resume();
    }

    /**
     * Moves the playhead without touching playback; callers stop playback first when needed.
     */
    public void changeTimePosition(long millis) {
        pausedPosition = millis;
        playerVisualizerView.updatePlayerPercent(pausedPosition);
    }

    @Override
    protected void onActivityResult(int request, int result, @Nullable Intent data) {
        // Only a successful result for request 1 is handled. A null Uri becomes an empty path; a
        // null Intent throws inside the try and is only printed.
        if (request == 1 && result == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                addnewFileEvent(uri != null ? uri.toString() : "");
                verifyStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateVisualizer(short[] baseData, long timeLimit) {
        playerVisualizerView.updateVisualizer(baseData, timeLimit);
    }

    /**
     * Asks for confirmation only when the pro flag is set and clips exist; otherwise the screen
     * closes at once. Cancel has an empty listener, so the dialog just closes and the screen
     * stays.
     */
    public void goBack(View view) {
        if (ProVersion.getProVersion()) {
            if (audioList.size() > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning!");
                builder.setMessage("You have unsaved changes");
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.setCancelable(false);
                builder.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While the save snackbar is open, back closes it and its overlay instead of leaving the
        // screen.
        if (snack) {
            snack = false;
            if (snackbar != null) {
                snackbar.dismiss();
            }
            findViewById(R.id.fl1).setVisibility(View.GONE);
        } else {
            goBack(new View(this));
        }
    }

    /**
     * Writes the combined audio to the temp file: each clip becomes an ItemForPaste of (file,
     * offset), passed to insertAudio with the base file. It blocks on file I/O, so both callers
     * run it on worker threads. An IOException is only printed; callers detect failure by checking
     * for the output file or the rename result.
     */
    public void generateNewFile() {
        try {
            List<TrimVideoUtils.ItemForPaste> list = new ArrayList<>();
            for (PasteListAdapter.Item a : audioList) {
                list.add(new TrimVideoUtils.ItemForPaste(a.file, a.time));
            }
            TrimVideoUtils.insertAudio(file,
                    list.toArray(new TrimVideoUtils.ItemForPaste[0]),
                    new File(ApplicationClass.settings.workingDirectory +
                            ApplicationClass.settings.tmpfolder +
                            "pastetmpfile.mp3")
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a clip after stopping playback and subtracts its length from the total.
     * resetAllElements also commits pending moves of the remaining clips. The RemoveFile event
     * stores the path, index and offset so undo can put the clip back at the same slot and time.
     */
    public void removeFile(int index) { //Remove selected file from list
        playMultipleAudios.stop();
        PasteListAdapter.Item removed = audioList.remove(index);
        duration -= duration(removed.file);
        if (((RecyclerView) findViewById(R.id.paste_rw)).getAdapter().getItemCount() == 0) {
            findViewById(R.id.save_pasted_file).setVisibility(View.GONE);
        }
        resetAllElements();
        PasteStackFunctions.Event event = new PasteStackFunctions.RemoveFile(removed.file.getAbsolutePath(), index, removed.time);
        pasteStack.addEvent(event);
        verifyStack();
    }

    /**
     * Shows an indefinite snackbar with three actions: textView35 closes it, textView37 generates
     * the output and opens Save_as, and textView38 generates it and renames it over the base file
     * (pro only, otherwise the in-app purchase screen). The fl1 overlay and the snack flag stay
     * set while it is open so back can close it.
     */
    public void saveFile(final View view) { //Open dialog for storing
        snack = true;
        findViewById(R.id.fl1).setVisibility(View.VISIBLE);
        snackbar = Snackbar.make(findViewById(R.id.cpp55), "", Snackbar.LENGTH_INDEFINITE);
        final Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarView.getRootView().setBackgroundColor(Color.WHITE);
        View snackView = Snackbar.SnackbarLayout.inflate(this, R.layout.snackbar_layout, null);
        snackbarView.addView(snackView);
        snackbar.show();
        snackbarView.findViewById(R.id.textView35).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                snack = false;
                findViewById(R.id.fl1).setVisibility(View.GONE);
            }
        });
        snackbarView.findViewById(R.id.textView37).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "pastetmpfile" in tmpfolder names the same file generateNewFile writes. Save_as
                // is started on the UI thread, only after generation has written it.
                final Intent intent = new Intent(getContext(), Save_as.class);
                intent.putExtra("folder", ApplicationClass.settings.tmpfolder);
                intent.putExtra("name", "pastetmpfile");
                intent.putExtra("paste", true);
                // Created on the UI thread inside the click, so the posted runnable returns to the
                // main thread after generation.
                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        generateNewFile();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Save_as is opened only if the temp output exists after
                                // generation; otherwise a failure toast is shown.
                                if (!new File(ApplicationClass.settings.workingDirectory +
                                        ApplicationClass.settings.tmpfolder + "pastetmpfile.mp3").exists()) {
                                    FilesUtils.showToast(getContext(), "Fail!", true);
                                    return;
                                }
                                startActivity(intent);
                            }
                        });
                    }
                });
                thread.start();
            }
        });
        snackbarView.findViewById(R.id.textView38).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProVersion.getProVersion()) {
                    final Handler handler = new Handler();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            generateNewFile();
                            File generatedFile = new File(ApplicationClass.settings.workingDirectory +
                                    ApplicationClass.settings.tmpfolder +
                                    "pastetmpfile.mp3");
                            // The generated output replaces the original file by renaming onto it.
                            // Both this screen and PlaySound are then closed; if nothing was
                            // renamed, both stay open.
                            final boolean renamed = generatedFile.renameTo(file);
                            if (renamed) {
                                CustomLog.show();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!renamed) {
                                        // Nothing was saved: the screen stays open with the clips.
                                        FilesUtils.showToast(getContext(), "Fail!", true);
                                        return;
                                    }
                                    finish();
                                    // PlaySound exposes its open instance through a static field;
                                    // it is finished too when set.
                                    if (PlaySound.playSound != null) {
                                        PlaySound.playSound.finish();
                                    }
                                }
                            });
                        }
                    });
                    thread.start();
                } else {
                    // Without the pro flag, overwriting is replaced by the purchase screen.
                    startActivity(new Intent(getContext(), InApp.class));
                }
            }
        });
    }

    /**
     * Undoing a removal reinserts the clip at its old index and offset through the same path as
     * redoing an add.
     */
    public void undoRemoveFile(int index, String filename, long time) { //undo removing file
        undoUndoAddNewFile(filename, index, time);
    }

    /**
     * Redoing a removal removes the clip at the same index again, through the same path as undoing
     * an add.
     */
    public void undoUndoRemoveFile(int index) { //undo undoing removing file
        undoAddNewFile(index);
    }

    /**
     * Appends a clip at the current playhead and records an AddFile event. The index stored is the
     * adapter's count minus one, the last row, where the clip was appended. Example: total 60000,
     * new clip 15000 gives 75000, and resetAllElements shows "01:15:0".
     */
    public void addnewFileEvent(String filename) { //adding new item
        try {
            PasteListAdapter.Item f = new PasteListAdapter.Item(new File(filename), getContext());
            f.setTime(pausedPosition);
            audioList.add(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.save_pasted_file).setVisibility(View.VISIBLE);
        PasteStackFunctions.Event event =
                new PasteStackFunctions.AddFile(filename,
                        ((RecyclerView) findViewById(R.id.paste_rw)).getAdapter().getItemCount() - 1,
                        pausedPosition);
        pasteStack.addEvent(event);
        verifyStack();
        duration += duration(new File(filename));
        resetAllElements();
        playerVisualizerView.updatePlayerPercent(pausedPosition);
    }

    /**
     * Inserts a clip at a given index and offset without pushing an event, because pasteStack
     * already holds the event being replayed.
     */
    public void undoUndoAddNewFile(final String path, int index, long time) { //undo undoing adding new file
        try {
            PasteListAdapter.Item f = new PasteListAdapter.Item(new File(path), getContext());
            f.setTime(time);
            audioList.add(index, f);
            findViewById(R.id.save_pasted_file).setVisibility(View.VISIBLE);
            duration += duration(new File(path));
            resetAllElements();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The length is read before removal because the item is needed to find its file.
     */
    public void undoAddNewFile(int index) { //undo adding new file to list
        duration -= duration(audioList.get(index).file);
        audioList.remove(index);
        resetAllElements();
    }

    /**
     * Stores the clip's current time as old, the baseline deselectPosition compares against.
     */
    public void selectPosition(int index) {
        audioList.get(index).old = audioList.get(index).time;
    }

    /**
     * Records a move only for a selected clip whose time differs from its snapshot, then resets
     * the snapshot so a repeated call pushes no duplicate. Example: old 5000, time 8000 gives
     * ChangePosition(5000, 8000, index); undo restores 5000, redo sets 8000.
     */
    public void deselectPosition(int index) {
        if (audioList.get(index).selected) {
            if (audioList.get(index).old != audioList.get(index).time) {
                PasteStackFunctions.Event event =
                        new PasteStackFunctions.ChangePosition(audioList.get(index).old,
                                audioList.get(index).time,
                                index);
                pasteStack.addEvent(event);
                audioList.get(index).old = audioList.get(index).time;
            }
        }
    }

    public void undoChangePosition(int index, long old) { //undo picker
        audioList.get(index).setTime(old);
        resetAllElements();
    }

    public void undoUndoChangePosition(int index, long _new) { //undo undoing picker
        audioList.get(index).time = _new;
        resetAllElements();
    }

    /**
     * Also calls changePosition(-1), so every reset stops playback, commits pending moves and ends
     * selection before the total length label is refreshed.
     */
    public void resetAllElements() { //invalidate all views and reset selection
        ((RecyclerView) findViewById(R.id.paste_rw)).getAdapter().notifyDataSetChanged();
        playerVisualizerView.invalidate();
        changePosition(-1);
        ((TextView) findViewById(R.id.textView77)).setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                (duration / 1000 / 60) % 60,
                (duration / 1000) % 60,
                (duration / 100) % 10));
    }

    /**
     * Event types follow the casts: 1 add, 2 remove, 3 move; other types change nothing but the
     * button state. A null event would throw at event.type, so this relies on verifyStack keeping
     * the undo button disabled when nothing can be undone.
     */
    public void undoEvent(View view) {
        PasteStackFunctions.Event event = pasteStack.undoEvent();
        switch (event.type) {
            case 3:
                PasteStackFunctions.ChangePosition changePosition = (PasteStackFunctions.ChangePosition) event;
                undoChangePosition(changePosition.index, changePosition.oldPosition);
                break;
            case 2:
                PasteStackFunctions.RemoveFile removeFile = (PasteStackFunctions.RemoveFile) event;
                undoRemoveFile(removeFile.index, removeFile.name, removeFile.position);
                break;
            case 1:
                PasteStackFunctions.AddFile addFile = (PasteStackFunctions.AddFile) event;
                undoAddNewFile(addFile.index);
                break;
        }
        verifyStack();
    }

    /**
     * Mirror of undoEvent, applying each event forward again: re-add, re-remove or re-apply the
     * new offset.
     */
    public void undoUndoEvent(View view) {
        PasteStackFunctions.Event event = pasteStack.undoUndoEvent();
        switch (event.type) {
            case 3:
                PasteStackFunctions.ChangePosition changePosition = (PasteStackFunctions.ChangePosition) event;
                undoUndoChangePosition(changePosition.index, changePosition.newPosition);
                break;
            case 2:
                PasteStackFunctions.RemoveFile removeFile = (PasteStackFunctions.RemoveFile) event;
                undoUndoRemoveFile(removeFile.index);
                break;
            case 1:
                PasteStackFunctions.AddFile addFile = (PasteStackFunctions.AddFile) event;
                undoUndoAddNewFile(addFile.name, addFile.index, addFile.position);
                break;
        }
        verifyStack();
    }

    /**
     * An empty list hides the save button and list and shows the textView66 placeholder instead.
     * button8 is undo and button9 is redo; each is enabled at full opacity or disabled at 0.3
     * according to pasteStack.
     */
    public void verifyStack() {
        if (audioList.size() > 0) {
            findViewById(R.id.save_pasted_file).setVisibility(View.VISIBLE);
            findViewById(R.id.paste_rw).setVisibility(View.VISIBLE);
            findViewById(R.id.textView66).setVisibility(View.GONE);
        } else {
            findViewById(R.id.save_pasted_file).setVisibility(View.GONE);
            findViewById(R.id.paste_rw).setVisibility(View.GONE);
            findViewById(R.id.textView66).setVisibility(View.VISIBLE);
        }
        if (pasteStack.isUndable()) {
            findViewById(R.id.button8).setEnabled(true);
            findViewById(R.id.button8).setAlpha(1f);
        } else {
            findViewById(R.id.button8).setEnabled(false);
            findViewById(R.id.button8).setAlpha(0.3f);
        }
        if (pasteStack.isUndoUndable()) {
            findViewById(R.id.button9).setEnabled(true);
            findViewById(R.id.button9).setAlpha(1f);
        } else {
            findViewById(R.id.button9).setEnabled(false);
            findViewById(R.id.button9).setAlpha(0.3f);
        }
    }

    /**
     * Reads the duration metadata in ms; an unreadable file or missing value (parseLong of null
     * throws) yields 0. The retriever is released in every case.
     */
    public long duration(File file) {
        long timeInMilliseconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.fromFile(file));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInMilliseconds = Long.parseLong(time);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return timeInMilliseconds;
    }

    /**
     * Disables undo and redo with the same 0.3 dimming verifyStack uses; they come back when
     * verifyStack runs after selection ends.
     */
    public void lockButtons() {
        findViewById(R.id.button9).setEnabled(false);
        findViewById(R.id.button9).setAlpha(0.3f);
        findViewById(R.id.button8).setEnabled(false);
        findViewById(R.id.button8).setAlpha(0.3f);
    }

    @Override
    protected void onDestroy() {
        // playMultipleAudios can be null only if onCreate stopped before assigning it.
        if (playMultipleAudios != null) playMultipleAudios.stop();
        super.onDestroy();
    }

    ProgressDialog progressDialog;
    Snackbar snackbar;
    /**
     * True while the save snackbar is showing; read by onBackPressed.
     */
    boolean snack = false;

    public void na(View view) {
    }

    /**
     * Built at instance creation on the main thread, so work the decoder posts to it runs on the
     * UI thread.
     */
    Handler drawHandler = new Handler();

    /**
     * Lets the anonymous listeners get the activity, since this inside them refers to the listener
     * itself.
     */
    public Context getContext() {
        return this;
    }
}
