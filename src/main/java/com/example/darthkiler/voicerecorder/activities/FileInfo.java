package com.example.darthkiler.voicerecorder.activities;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.Notes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Details of the recording whose absolute path is in the extra "name" (PlaySound.goToInfo): name,
 * folder, size, duration, date and its note.
 */
public class FileInfo extends ParentActivity {

    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_info);

        file = new File(getIntent().getStringExtra("name"));
        final String name = file.getName();

        // Notes are keyed the way PlaySound reads them: the folder is the part of the path after
        // the working directory without the file name ("" for the root, else ending in "/").
        String subDirectory = file.getAbsolutePath().split(ApplicationClass.settings.workingDirectory)[1];
        String folderName = "";
        if (subDirectory.split(name).length != 0) {
            folderName = subDirectory.split(name)[0];
        }

        ((TextView) findViewById(R.id.file_info_name)).setText(name.split(".mp3")[0]);

        if (folderName.length() == 0) {
            ((TextView) findViewById(R.id.file_info_folder)).setText(R.string.records);
        } else {
            ((TextView) findViewById(R.id.file_info_folder)).setText(folderName.substring(0, folderName.length() - 1));
        }

        long kilobytes = file.length() / 1024;
        long megabytes = kilobytes / 1024;
        if (megabytes != 0) {
            ((TextView) findViewById(R.id.file_info_size)).setText(String.format("%sMb %sKb", String.valueOf(megabytes), String.valueOf(kilobytes % 1024)));
        } else {
            ((TextView) findViewById(R.id.file_info_size)).setText(String.format("%sKb", String.valueOf(kilobytes)));
        }

        long dur = duration();
        ((TextView) findViewById(R.id.file_info_duration)).setText(String.format(Locale.ENGLISH, "%02d:%02d",
                (dur / 1000) / 60, (dur / 1000) % 60));

        ((TextView) findViewById(R.id.file_info_date)).setText(new SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.ENGLISH).format(new Date(file.lastModified())));

        // The note is read off the main thread and shown through a handler made here.
        final Handler handler = new Handler();
        final String foldername = folderName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Notes notes = AppDatabase.getInstance(FileInfo.this).NoteDao().findByName(foldername, name);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (notes != null) {
                            ((TextView) findViewById(R.id.file_info_note)).setText(notes.getNote());
                        } else {
                            ((TextView) findViewById(R.id.file_info_note)).setText("No note");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Length in milliseconds from the file's metadata, 0 when it can't be read.
     */
    private long duration() {
        long timeInMillisec = 0;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, Uri.fromFile(file));
            timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInMillisec;
    }

    public void goBack(View view) {
        finish();
    }
}
