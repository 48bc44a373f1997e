/*
 * Lets the user pick a destination folder under the configured working directory, then copies or
 * moves the chosen recording files there. onCreate reads the move flag and file paths from the
 * launching intent, and mainList fills a RecyclerView with folders through SaveToAdapter.
 * moveOrCopyFiles checks free space, then runs the transfer on a background thread that renames on
 * name clashes and carries database notes along. When it finishes, it posts back to the UI thread
 * to dismiss the progress dialog and return to ListOfSounds.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.adapters.SaveToAdapter;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.Notes;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class Copy_move_files extends AppCompatActivity {

    /**
     * True while the top-level folder list is shown; onBackPressed uses it to choose between
     * returning to that list and leaving the activity.
     */
    public boolean main = true;
    /**
     * Relative subfolder appended to the working directory to form the destination; empty means
     * the working directory itself.
     */
    public String subFolderName = "";
    public boolean move = false;
    File[] filesToWork;
    ProgressDialog progressDialog;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_move_files);
        path = ApplicationClass.settings.workingDirectory;
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        move = intent.getBooleanExtra("move", false);
        // One File per path string in the "files" extra, kept in the same order.
        filesToWork = new File[getIntent().getStringArrayExtra("files").length];
        for (int i = 0; i < filesToWork.length; i++) {
            filesToWork[i] = new File(getIntent().getStringArrayExtra("files")[i]);
        }

        mainList(new View(this));
    }

    public void goMain(View view) {
        Intent intent = new Intent(this, ListOfSounds.class);
        if (progressDialog != null)
            progressDialog.dismiss();
        // active is a boxed flag that may be null, so it is checked first; if ListOfSounds is
        // already running, finishing returns to it instead of starting another instance.
        if (ListOfSounds.active != null && ListOfSounds.active)
            finish();
        else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!main)
            mainList(new View(this));
        else
            goMain(new View(this));
    }

    public void moveOrCopyFiles(final View view) {
        // The transfer only proceeds when AlertNoMemory returns true for the combined size of all
        // files.
        if (FilesUtils.AlertNoMemory(getContext(), ApplicationClass.settings, FilesUtils.filesSize(filesToWork))) {
            progressDialog = new ProgressDialog(this, 0);
            if (move)
                progressDialog.setMessage("Moving...");
            else
                progressDialog.setMessage("Copying...");
            progressDialog.setTitle("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            final Handler handler = new Handler();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (File f : filesToWork) {
                        int countOfFiles = 0;
                        String name = f.getName();
                        boolean itExist = true;
                        // The destination is listed again for each source file, so files already
                        // copied in this batch count as clashes.
                        File[] filesInFolder = new File(path + subFolderName).listFiles();
                        // Append a numeric suffix until the name is free in the target folder
                        while (itExist) {
                            boolean possible = true;
                            for (File file : filesInFolder) {
                                if (file.getName().equals(name)) {
                                    possible = false;
                                    countOfFiles++;
                                    break;
                                }
                            }
                            itExist = !possible;
                            if (!possible) {
                                // Each clash bumps the counter and rescans from the start, for
                                // example "a.mp3" becomes "a_1.mp3", then "a_2.mp3" if that also
                                // exists.
                                name = f.getName().split("\\.mp3")[0] + "_" + countOfFiles + ".mp3";
                                itExist = true;
                            }
                        }
                        String fileName = f.getName();
                        // Gives the path relative to the working directory; with working directory
                        // "/rec/" and file "/rec/sub/a.mp3" this is "sub/a.mp3", so oldPath
                        // becomes "sub/".
                        String splitedPath = f.getAbsolutePath().split(Pattern.quote(ApplicationClass.settings.workingDirectory))[1];
                        String oldPath = "";
                        // For a file directly in the working directory the split leaves no
                        // elements, since trailing empty strings are dropped, so oldPath stays "".
                        if (splitedPath.split(Pattern.quote(fileName)).length != 0)
                            oldPath = splitedPath.split(Pattern.quote(fileName))[0];
                        AppDatabase db = AppDatabase.getInstance(getContext());
                        String note = null;
                        if (db.NoteDao().findByName(oldPath, fileName) != null)
                            note = db.NoteDao().findByName(oldPath, fileName).getNote();
                        // On a move, every note row at the old location is deleted, looping until
                        // the lookup returns null so duplicate rows also go.
                        if (move)
                            while (db.NoteDao().findByName(oldPath, fileName) != null)
                                db.NoteDao().delete(db.NoteDao().findByName(oldPath, fileName));


                        if (note != null) {
                            // The note is stored under the destination folder and the final,
                            // possibly suffixed, name, so it follows the renamed file.
                            db.NoteDao().insertAll(new Notes(subFolderName, name, note));
                        }
                        FilesUtils.copyFiles(f, ApplicationClass.settings.workingDirectory + subFolderName + name, move);
                    }
                    // The handler was created on the UI thread, so dialog and navigation work runs
                    // there, not on the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // If the list screen is open, it is sent back to its folder view
                            // before this activity closes.
                            if (ListOfSounds.active)
                                ListOfSounds.listOfSounds.backToFolder(view);
                            goMain(view);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    public void mainList(View view) {
        // Resets to the root view: clears the chosen subfolder and hides the back button.
        main = true;
        subFolderName = "";
        findViewById(R.id.buttonBack).setVisibility(View.GONE);
        findViewById(R.id.new_folder).setVisibility(View.VISIBLE);
        findViewById(R.id.imageButton8).setVisibility(View.VISIBLE);


        // For example, moving three files gives "Move 3 files", and copying one gives "Copy 1
        // file".
        String title = move ? "Move " : "Copy ";
        title += filesToWork.length;
        title += filesToWork.length > 1 ? " files" : " file";
        TextView name = findViewById(R.id.twFolderName);
        name.setText(title);
        File[] files = new File(ApplicationClass.settings.workingDirectory).listFiles();
        List<FolderArray> dirs = FilesUtils.getSortedFiles(files, false);


        RecyclerView recyclerView = findViewById(R.id.rw);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        SaveToAdapter adapter = new SaveToAdapter(this, dirs);
        recyclerView.setAdapter(adapter);
    }

    public void addNewFolder(View view) {
        // The folder is created under the working directory captured in onCreate.
        FilesUtils.addNewFolder(this, path);
    }

    public Context getContext() {
        return this;
    }


}
