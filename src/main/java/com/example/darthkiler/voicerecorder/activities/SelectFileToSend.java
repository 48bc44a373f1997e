/*
 * Lets the user pick a file from the working directory or from a folder inside it, through a
 * SelectFileAdapter that is handed this activity. The fields main and currentfolder record which
 * listing is shown. onResume rebuilds that listing each time the screen returns to the front.
 * folderList and mainlist switch between a folder and the root, toggling the back and header
 * views. cancel ends the screen with RESULT_CANCELED.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.adapters.SelectFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFileToSend extends AppCompatActivity {

    /**
     * Not assigned in this class; onDestroy releases it when it is set.
     */
    public MediaPlayer mediaPlayer;
    /**
     * When false, back returns to the root listing instead of closing the screen.
     */
    public boolean main = true;
    /**
     * Added to the working directory path by onResume when main is false; folderList does not
     * assign it.
     */
    public String currentfolder = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file_to_send);
        Toolbar myTopToolbar = findViewById(R.id.my_toolbar2);
        setSupportActionBar(myTopToolbar);

        // Clears the toolbar title so that only the layout's own views show.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<FolderArray> dataSource;

        // An empty adapter is installed here; onResume, which runs after onCreate, fills it.
        RecyclerView rw = findViewById(R.id.rw);
        dataSource = new ArrayList<>();
        rw.setLayoutManager(new LinearLayoutManager(this));
        SelectFileAdapter adapter = new SelectFileAdapter (this, dataSource);
        rw.setAdapter(adapter);


    }

    @Override
    public void onBackPressed() {
        if (main) {
            super.onBackPressed();
        } else {
            mainlist(new View(this));
        }
    }


    @Override
    protected void onDestroy() {
        // A row's preview may still be playing when the picker closes.
        if (mediaPlayer != null) mediaPlayer.release();
        super.onDestroy();
    }

    public void cancel(View v) {
        // Ends the screen with RESULT_CANCELED, returning an intent that carries this action
        // string.
        Intent returnIntent = new Intent("com.example.RESULT_ACTION");
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Rebuilds the listing of the folder shown (the root, or currentfolder) each time the screen
     * returns to the front, so files changed meanwhile appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<FolderArray> dataSource;
        File mas[] = new File(ApplicationClass.settings.workingDirectory + (main ? "" : currentfolder)).listFiles();
        dataSource = FilesUtils.getSortedFiles(mas, false);
        RecyclerView rw = findViewById(R.id.rw);
        SelectFileAdapter adapter = new SelectFileAdapter(this, dataSource);
        rw.setAdapter(adapter);
    }


    /**
     * name is appended directly to the working directory path, so it is listed only if the
     * separators between them are already present.
     */
    public void folderList(String name) {
        main = false;
        TextView folderName = findViewById(R.id.twFolderName);
        List<FolderArray> dataSource;
        File mas[] = new File(ApplicationClass.settings.workingDirectory + name).listFiles();
        dataSource = FilesUtils.getSortedFiles(mas, false);
        RecyclerView rw = findViewById(R.id.rw);
        SelectFileAdapter adapter = new SelectFileAdapter(this, dataSource);
        rw.setAdapter(adapter);
        folderName.setText(name);
        findViewById(R.id.back_to_main12).setVisibility(View.VISIBLE);
        // Shows the back control and hides constl22; mainlist reverses both.
        findViewById(R.id.constl22).setVisibility(View.GONE);
    }


    public void mainlist(View v) {
        main = true;
        List<FolderArray> dataSource;
        File mas[] = new File(ApplicationClass.settings.workingDirectory).listFiles();
        dataSource = FilesUtils.getSortedFiles(mas, false);
        RecyclerView rw = findViewById(R.id.rw);
        SelectFileAdapter adapter = new SelectFileAdapter(this, dataSource);
        rw.setAdapter(adapter);
        findViewById(R.id.back_to_main12).setVisibility(View.GONE);
        findViewById(R.id.constl22).setVisibility(View.VISIBLE);
        TextView folderName = findViewById(R.id.twFolderName);
        folderName.setText(R.string.select_file);
    }


}
