/*
 * Shows the recordings held in the deleted folder under the working directory and lets the user
 * restore them by copying them back to the working directory, delete them for good, filter them by
 * name, or pick several in edit mode. The edit and search flags record which of three adapters is
 * on screen, and they drive back handling, the periodic refresh and where the screen returns after
 * an operation. A sweep runnable is posted on the main-thread handler from onStart until onStop.
 * It removes expired files and redraws the current mode. Delete and restore do their file work on
 * a background thread behind a progress dialog that cannot be cancelled, then post back to rebuild
 * the list.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.adapters.DeleteFileManagerAdapter;
import com.example.darthkiler.voicerecorder.adapters.DeleteFileManagerEditAdapter;
import com.example.darthkiler.voicerecorder.adapters.DeleteFileManagerSearchAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DeletedAudio extends ParentActivity {
    /**
     * Public and static, so it can be read without holding the activity; it is null before the
     * first onCreate and after the matching onDestroy.
     */
    public static DeletedAudio deletedAudio;
    /**
     * Stored by onCreateOptionsMenu. editMode and selectAllItems call findItem on it with no null
     * check, so they rely on the options menu already existing.
     */
    public Menu menu;
    /**
     * True while the edit adapter is attached. editMode sets it and backToFolder clears it.
     * onBackPressed, onResume, the sweep and both confirmation dialogs read it.
     */
    public boolean edit=false;
    /**
     * True while the restore snackbar is up, so the first back press only dismisses it.
     */
    boolean snack=false;
    Snackbar snackbar;
    /**
     * Set by search() and cleared by backFromSearch. restoreFile reads it to choose which screen
     * to return to.
     */
    public boolean search = false;
    public MediaPlayer mediaPlayer;
    /**
     * Created with the activity on the main thread, so every runnable posted here, including the
     * sweep, runs on the UI thread and may touch views.
     */
    Handler handler = new Handler();
    boolean activity_is_not_in_background=false;
    /**
     * One shared instance, so removeCallbacks in onStop cancels both the post made in onStart and
     * the reposts the sweep makes of itself.
     */
    Runnable cleanupTask = new ExpiredFileCleaner();
    /**
     * Kept in a field so the next search() call can remove this watcher before it adds a new one.
     */
    TextWatcher searchWatcher;
    // Every second removes deleted files older than the retention period (in days).
    class ExpiredFileCleaner implements Runnable {
        @Override
        public void run() {
            // The path is built by plain string concatenation with no separator inserted here, so
            // the two settings values together must form the folder path.
            File f = new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder);
            if (f.exists()) {
                // listFiles returns null when the path is not a readable directory, and that case
                // skips the loop.
                if (f.listFiles() != null)
                    for (File i : f.listFiles()) {
                        long date = System.currentTimeMillis();
                        // A file expires once lastModified plus the retention period falls before
                        // now. With a retention of 30 days, 30 * 1000 * 24 * 3600 = 2,592,000,000
                        // ms, which is above the int limit of 2,147,483,647. The 1000L and 24L
                        // literals keep the product in long arithmetic so it does not wrap to a
                        // negative number.
                        // The refresh keeps the mode on screen: edit mode gets a fresh edit list,
                        // search reruns its filter, and otherwise the plain list is rebuilt.
                        if (i.lastModified() + ApplicationClass.settings.deleted * 1000L * 24L * 3600L - date < 0)
                            if (i.delete()) {
                                // editMode rebuilds the edit adapter and resets the checkbox, the
                                // title and the menu enablement, so any current selection is
                                // cleared. The search branch fires the editor action listener that
                                // search() installed, which refilters with the text still in the
                                // field.
                                if (edit) editMode(new View(getContext()));
                                else if (search) ((EditText) findViewById(R.id.edit_search2)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                                else folderList();
                            }
                    }
            }
            // The sweep reposts itself one second later whether or not the folder exists, and
            // keeps doing so until onStop removes it.
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A zero delay runs the first sweep as soon as the main queue reaches it, and later sweeps
        // follow at one-second intervals.
        handler.postDelayed(cleanupTask, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending post stops the sweep while the screen is not visible, and the next
        // onStart starts it again.
        handler.removeCallbacks(cleanupTask);
        activity_is_not_in_background = false;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: the snackbar first, then leaving edit mode, then
        // leaving search, and only then the default finish.
        if (snack) {
            snack = false;
            if (snackbar != null)
                snackbar.dismiss();
        } else {
            if (edit) backToFolder(new View(this));
            else {
                if (search) {
                    backFromSearch(new View(this));
                } else super.onBackPressed();
            }
        }
    }

    public void folderList() {
        RecyclerView rw = findViewById(R.id.rw);
        ArrayList<FolderArray> audioFiles = new ArrayList<>();
        // The list is always reset to a vertical linear layout before the adapter holding the
        // folder contents is attached.
        rw.setLayoutManager(new LinearLayoutManager(this));
        rw.setLayoutManager(new LinearLayoutManager(getContext()));
        DeleteFileManagerAdapter adapter1 = new DeleteFileManagerAdapter(this, audioFiles);
        rw.setAdapter(adapter1);
        // The rows come from the deleted folder as FilesUtils.getSortedFiles orders it. Outside
        // edit mode and search, the sweep calls this after each expired file is removed, so rows
        // disappear while the screen is open.
        List<FolderArray> files = FilesUtils.getSortedFiles(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder).listFiles(), false);
        DeleteFileManagerAdapter adapter = new DeleteFileManagerAdapter(DeletedAudio.this, files);
        ((RecyclerView) findViewById(R.id.rw)).setAdapter(adapter);
    }

    public void backFromDeleted(View view) {
        finish();
    }

    /**
     * Clearing the text fires the watcher added in search(), which hides constl1666. The list
     * itself is only refiltered on the IME search action.
     */
    public void resetSearch(View view) {
        ((EditText) findViewById(R.id.edit_search2)).setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(R.id.edit_search2);
        if (view == null) {
            //If the search field is missing, create a new view, just so we can grab a window token from it
            view = new View(this);
        }
        // The keyboard is hidden through the window token of the search field, or of a new
        // detached view when the field is absent.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Every return to the screen shows the main toolbar in place of the search toolbar and,
        // outside edit mode, rebuilds the list from disk. Edit mode keeps its list and selection.
        if (!edit) folderList();
        // my_toolbar8 is the normal toolbar and my_toolbar9 holds the search field. search() swaps
        // them, and this line and backFromSearch swap them back.
        findViewById(R.id.my_toolbar8).setVisibility(View.VISIBLE);
        findViewById(R.id.my_toolbar9).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout, toolbar and static reference are set up here. The list is first filled
        // by onResume, which runs after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deleted_audio);
        Toolbar myToolbar = findViewById(R.id.my_toolbar8);
        // Static reference to the most recently created instance. Each onCreate overwrites it, and
        // onDestroy clears it.
        deletedAudio = this;
        setSupportActionBar(myToolbar);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The action bar title is cleared, so the toolbar shows only the views in the
                // layout, such as twFolderName_deleted.
                actionBar.setTitle(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        myToolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_w));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that is currently referenced clears the field, so destroying an older
        // instance does not wipe a reference set by a newer one.
        if (deletedAudio == this) deletedAudio = null;
    }

    public void backFromSearch(View view) {
        // The flag is cleared first so that a refresh or restore running after this sees plain
        // mode. Clearing the text also makes the watcher hide constl1666.
        search = false;
        ((EditText) findViewById(R.id.edit_search2)).setText("");
        View focusedView = getCurrentFocus();
        if (focusedView == null) {
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            focusedView = new View(this);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        // The full unfiltered list replaces the search adapter.
        folderList();
        findViewById(R.id.my_toolbar8).setVisibility(View.VISIBLE);
        findViewById(R.id.my_toolbar9).setVisibility(View.GONE);
    }

    /**
     * Entering search mode swaps the toolbars, runs one filter pass with the current text,
     * installs the editor action and text listeners, and then focuses the field and asks for the
     * keyboard.
     */
    public void search(View view) {
        search = true;
        findViewById(R.id.my_toolbar8).setVisibility(View.GONE);
        findViewById(R.id.my_toolbar9).setVisibility(View.VISIBLE);
        // The deleted folder is created when it is missing, so the listing below reads an existing
        // directory.
        File file = new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder); //Folder with deleted files.
        if (!file.exists()) {
            if (file.mkdirs()) {
                Log.d("My", "success");
            }
        }
        File[] deletedFiles = FilesUtils.listOfFiles(file.getAbsolutePath());
        List<FolderArray> foundFiles = new ArrayList<>();
        // Names are sorted case-insensitively, which is a different order from the getSortedFiles
        // call that folderList uses.
        Arrays.sort(deletedFiles, new Comparator<File>(){
            public int compare(File f1, File f2) {
                return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
            }});
        for (File deletedFile : deletedFiles) {
            if (!deletedFile.isDirectory()) {
                // "" + getText() turns the Editable into a String. The match is a case-insensitive
                // substring test, so the query "Rec" keeps "my_recording.m4a", and an empty query
                // keeps every file because contains("") is true. Directories are skipped.
                if (deletedFile.getName().toLowerCase().contains((("" + ((EditText) findViewById(R.id.edit_search2)).getText()).toLowerCase()))) {
                    foundFiles.add(new FolderArray(deletedFile));
                }
            }
        }
        RecyclerView rw = findViewById(R.id.rw);
        rw.setLayoutManager(new LinearLayoutManager(this));
        DeleteFileManagerSearchAdapter adapter = new DeleteFileManagerSearchAdapter(this, foundFiles);
        rw.setAdapter(adapter);
        ((EditText) findViewById(R.id.edit_search2)).setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    File[] deletedFiles = FilesUtils.listOfFiles(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder);
                    List<FolderArray> foundFiles = new ArrayList<>();
                    Arrays.sort(deletedFiles, new Comparator<File>(){
                        public int compare(File f1, File f2) {
                            return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                        }});
                    for (File deletedFile : deletedFiles) {
                        if (!deletedFile.isDirectory()) {
                            if (deletedFile.getName().toLowerCase().contains((("" + ((EditText) findViewById(R.id.edit_search2)).getText()).toLowerCase())))
                                foundFiles.add(new FolderArray(deletedFile));
                        }
                    }
                    DeleteFileManagerSearchAdapter adapter = new DeleteFileManagerSearchAdapter(getContext(), foundFiles);
                    RecyclerView rw = findViewById(R.id.rw);
                    rw.setAdapter(adapter);
                    // constl1666 is shown only while the field holds text, which matches the rule
                    // in the watcher below.
                    if (((EditText) findViewById(R.id.edit_search2)).getText().length() == 0) {
                        findViewById(R.id.constl1666).setVisibility(View.GONE);
                    }
                    else findViewById(R.id.constl1666).setVisibility(View.VISIBLE);
                }
                // The listener returns true for every action ID, not only the search action, so it
                // consumes all editor actions from this field.
                return true;
            }
        });
        // The watcher of an earlier search is removed, so only one runs on each edit.
        ((EditText) findViewById(R.id.edit_search2)).removeTextChangedListener(searchWatcher);
        ((EditText)findViewById(R.id.edit_search2)).addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Only the visibility of constl1666 follows each keystroke. The list is filtered
                // only when the search action is pressed.
                if (((EditText) findViewById(R.id.edit_search2)).getText().length() == 0) {
                    findViewById(R.id.constl1666).setVisibility(View.GONE);
                } else
                    findViewById(R.id.constl1666).setVisibility(View.VISIBLE);
            }
        });
        try {
            EditText editText = findViewById(R.id.edit_search2);
            // The field is made focusable before requestFocus, and SHOW_IMPLICIT then asks for the
            // soft keyboard without forcing it.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // editMode and backToFolder later toggle the items of this menu. The reference is saved
        // for them.
        menuInflater.inflate(R.menu.menu, menu);
        this.menu = menu;
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The restore-all and delete-all items pass the whole folder listing, which may be null;
        // both alert methods then do nothing. The restore and delete items cast the current
        // adapter to the edit adapter, and they are visible only in edit mode, when that adapter
        // is attached.
        switch (item.getItemId()) {
            case R.id.deletedrestoreall:
                alertRestoreFiles(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder).listFiles());
                return true;
            case R.id.deleteddeleteall:
                alertDeleteFiles(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder).listFiles());
                return true;
            case R.id.deletedhelp:
                final Intent helpIntent = new Intent(getContext(), Help.class);
                startActivity(helpIntent);
                return true;
            case R.id.deletedsettings:
                final Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
                startActivity(settingsIntent);
                return true;
            case R.id.deleteddelete:
                alertDeleteFiles(((DeleteFileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedFiles());
                return true;
            case R.id.deletedrestore:
                alertRestoreFiles(((DeleteFileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedFiles());
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shared by delete and restore, so the runnable posted back to the main thread dismisses the
     * same dialog it showed.
     */
    ProgressDialog progressDialog;
    public void alertDeleteFiles(final File[] files) {
        // A null array shows no dialog at all.
        if (files != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DeletedAudio.this);
            builder.setTitle("Warning!");
            String msg;
            // Outside edit mode the all-files wording is used. In edit mode one file gets the
            // singular text, and any other count gets the plural.
            if (!edit) {
                msg = "All Files will be deleted from your device.";
            } else {
                if (files.length != 1) msg = "Selected Files will be deleted from your device.\nThis action cannot be undone.";
                else msg = "Selected File will be deleted from your device.\nThis action cannot be undone.";
            }
            builder.setMessage(msg);
            builder.setNegativeButton("Cancel", null);
            // Both buttons are created without listeners. Their listeners and colours are attached
            // in onShow, because getButton returns null until the dialog is shown.
            builder.setPositiveButton("Delete", null);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button a = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    FilesUtils.setButtonColors(a, getContext());
                    FilesUtils.setButtonColors(b, getContext());
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            progressDialog = new ProgressDialog(getContext(), 0);
                            progressDialog.setMessage("Deleting...");
                            progressDialog.setTitle("Please wait...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // This handler is created inside a click callback on the main thread,
                            // so its posted runnable updates the UI there while thread1 does the
                            // deleting.
                            android.os.Handler handler1 = new android.os.Handler();
                            Thread thread1 = new Thread(new Runnable() {
                                public void run() {
                                    FilesUtils.deleteFiles(files);
                                    handler1.post(new Runnable() {
                                        public void run() {
                                            // backToFolder leaves edit mode and rebuilds the plain
                                            // list from disk, so the deleted files disappear from
                                            // the screen.
                                            backToFolder(new View(getContext()));
                                            progressDialog.dismiss();
                                            FilesUtils.showToast(getContext(), "Deleted Successfully!", true);
                                        }
                                    });
                                }
                            });
                            thread1.start();
                        }
                    });
                    a.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    public void alertRestoreFiles(final File[] files) {
        // Built the same way as the delete dialog. Confirming hands the files to restoreFile,
        // which does its own check for the paid version.
        if (files != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DeletedAudio.this);
            builder.setTitle("Recovery!");
            String msg;
            if (!edit) {
                msg = "Would you like to recover all files?";
            } else {
                if (files.length != 1) msg = "Would you like to recover selected files?";
                else msg = "Would you like to recover selected file?";
            }
            builder.setMessage(msg);
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Recover", null);
            final AlertDialog alertDialog = builder.create();
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button a = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    FilesUtils.setButtonColors(a, getContext());
                    FilesUtils.setButtonColors(b, getContext());
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            restoreFile(files);
                        }
                    });
                    a.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    public void backToFolder(View view) {
        // This brings back the normal header controls, the all-file menu items and the plain list.
        // It runs after every delete, even outside edit mode.
        findViewById(R.id.search_deleted).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.twFolderName_deleted)).setText(R.string.deleted_audio);
        findViewById(R.id.edit_mode_deleted).setVisibility(View.VISIBLE);
        findViewById(R.id.back_to_folder_deleted).setVisibility(View.GONE);
        findViewById(R.id.back_to_main_deleted).setVisibility(View.VISIBLE);
        findViewById(R.id.select_all_deleted).setVisibility(View.GONE);
        edit = false;
        // The checkbox is unchecked only when the menu exists, because the reset sits inside this
        // null check.
        if (menu != null) {
            menu.findItem(R.id.deletedrestoreall).setVisible(true);
            menu.findItem(R.id.deleteddeleteall).setVisible(true);
            menu.findItem(R.id.deletedrestore).setVisible(false);
            menu.findItem(R.id.deleteddelete).setVisible(false);
            menu.findItem(R.id.deletedhelp).setVisible(true);
            menu.findItem(R.id.deletedsettings).setVisible(true);
            ((CheckBox) findViewById(R.id.checkBox2)).setChecked(false);
        }
        folderList();
    }

    public void selectAllItems(View view) {
        // A tap on the surrounding ViewGroup toggles the checkbox here. A tap on the checkbox
        // itself has already toggled it, so its new state is used as it stands.
        if (view instanceof ViewGroup)
            ((CheckBox) findViewById(R.id.checkBox2)).setChecked(!((CheckBox) findViewById(R.id.checkBox2)).isChecked());
        // Every row is then set to the checkbox state, and the adapter is told to redraw.
        if (((CheckBox) findViewById(R.id.checkBox2)).isChecked()) {
            ((DeleteFileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).setAllSelectedValue(true);
        } else {
            ((DeleteFileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).setAllSelectedValue(false);
        }
        ((RecyclerView) findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
        ((TextView) findViewById(R.id.twFolderName_deleted)).setText(String.format(Locale.ENGLISH,"Selected %d", ((DeleteFileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedItemsCount()));
         // Restore and delete are enabled only when at least one row is selected.
         if (((DeleteFileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedItemsCount() == 0) {
             menu.findItem(R.id.deletedrestore).setEnabled(false);
             menu.findItem(R.id.deleteddelete).setEnabled(false);
         } else {
             menu.findItem(R.id.deletedrestore).setEnabled(true);
             menu.findItem(R.id.deleteddelete).setEnabled(true);
         }
    }


    public void editMode(View view) {
        // The all-file items are hidden. The selection items are shown but disabled until a row is
        // selected.
        menu.findItem(R.id.deletedrestoreall).setVisible(false);
        menu.findItem(R.id.deleteddeleteall).setVisible(false);
        menu.findItem(R.id.deletedrestore).setVisible(true);
        menu.findItem(R.id.deleteddelete).setVisible(true);
        menu.findItem(R.id.deletedrestore).setEnabled(false);
        menu.findItem(R.id.deleteddelete).setEnabled(false);
        menu.findItem(R.id.deletedhelp).setVisible(false);
        menu.findItem(R.id.deletedsettings).setVisible(false);
        ((CheckBox) findViewById(R.id.checkBox2)).setChecked(false);
        edit = true;
        ((TextView) findViewById(R.id.twFolderName_deleted)).setText(R.string.selected_0);
        findViewById(R.id.back_to_main_deleted).setVisibility(View.GONE);
        findViewById(R.id.select_all_deleted).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_mode_deleted).setVisibility(View.GONE);
        findViewById(R.id.search_deleted).setVisibility(View.GONE);
        findViewById(R.id.back_to_folder_deleted).setVisibility(View.VISIBLE);
        // The edit adapter gets the same sorted folder listing as folderList, with no earlier
        // selection carried over.
        List<FolderArray> files = FilesUtils.getSortedFiles(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder).listFiles(), false);
        RecyclerView rw = findViewById(R.id.rw);
        rw.setLayoutManager(new LinearLayoutManager(this));
        DeleteFileManagerEditAdapter adapter = new DeleteFileManagerEditAdapter(this, files);
        rw.setAdapter(adapter);
        edit = true;
    }

    /**
     * Shows an indefinite snackbar whose content is a custom layout added inside the snackbar
     * view. textView35 dismisses it, textView37 is labelled restore and restores this one file,
     * and textView38 is hidden.
     */
    public void restoreSnack(final File file) {
        snack = true;
        // LENGTH_INDEFINITE keeps the snackbar up until one of its actions or the back key
        // dismisses it.
        snackbar = Snackbar.make(findViewById(R.id.mmm_666), "", Snackbar.LENGTH_INDEFINITE);
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarView.getRootView().setBackgroundColor(Color.WHITE);
        View snackView = Snackbar.SnackbarLayout.inflate(getContext(), R.layout.snackbar_layout , null);
        snackbarView.addView(snackView);
        snackbar.show();
        snackbarView.findViewById(R.id.textView35).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snack = false;
                snackbar.dismiss();
            }
        });
        ((TextView)snackbarView.findViewById(R.id.textView37)).setText(R.string.restore);
        snackbarView.findViewById(R.id.textView37).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snack = false;
                snackbar.dismiss();
                restoreFile(new File[]{file});
            }
        });
        snackbarView.findViewById(R.id.textView38).setVisibility(View.GONE);
    }

    /**
     * Without the paid version, restoring opens the InApp screen instead.
     */
    public void restoreFile(final File[] files) {
        if (ProVersion.getProVersion()) {
            progressDialog = new ProgressDialog(getContext(), 0);
            progressDialog.setMessage("Recovering...");
            progressDialog.setTitle("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            android.os.Handler handler1 = new android.os.Handler();
            Thread thread1 = new Thread(new Runnable() {
                public void run() {
                    // Each file is copied into the working directory on the background thread.
                    // Progress is shown only by the dialog that cannot be cancelled.
                    for (File file : files) {
                        FilesUtils.copyFilesToFolder(file, ApplicationClass.settings.workingDirectory, true);
                    }
                    handler1.post(new Runnable() {
                        public void run() {
                            // After a restore the screen returns to the plain list, or leaves
                            // search when the restore started from search. In both cases the list
                            // is rebuilt from disk.
                            if (!search) {
                                backToFolder(new View(getContext()));
                            } else {
                                backFromSearch(new View(getContext()));
                            }
                            progressDialog.dismiss();
                            FilesUtils.showToast(getContext(), "Restored Successfully!", true);
                        }
                    });
                }
            });
            thread1.start();
        } else{
            startActivity(new Intent(getContext(), InApp.class));
        }
    }

    /**
     * Returns the activity itself, for use inside anonymous classes, where "this" refers to the
     * inner class.
     */
    private Context getContext() {
        return this;
    }
}
