/*
 * Lets the user copy an audio file, named by the "name" extra and located by the "folder" extra,
 * into the working directory or one of its subfolders under a name they can edit. onCreate reads
 * the mode flags from the intent, fills the name field and calls mainlist, which lists the working
 * directory through a SaveToAdapter that is handed this activity. saveFile builds the target as
 * path + subFolderName + validated name + ".mp3". If that target exists, a dialog offers to
 * overwrite it or to save a numbered copy. goMain then closes this screen and, depending on the
 * mode flag, the screen that opened it.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.AudioFile;
import com.example.darthkiler.voicerecorder.CustomLog;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.adapters.SaveToAdapter;
import com.example.darthkiler.voicerecorder.database.AppDatabase;

import java.io.File;
import java.util.List;

//класс, для перемещения файла в новую/существующую папку
public class Save_as extends AppCompatActivity {

    /**
     * When false, back returns to the root listing instead of leaving; mainlist sets it back to
     * true.
     */
    public boolean main = true;
    /**
     * Copied from the working directory once, in onCreate; saveFile and addNewFolder add no
     * separator to it, so the file lands inside the folder only if this and subFolderName already
     * end in one.
     */
    private String path;
    AudioFile file;
    /**
     * Set from the intent; in goMain it makes the save also close CutAudio if that screen is open.
     */
    boolean gotofilemanager = false;//перейти в менеджер файлов



    /**
     * Paste mode: saving closes InsertAudioActivity as well, and the name field starts empty.
     */
    boolean paste=false;
    /**
     * Fragment mode: the name defaults to oldFile + "_fragment", and goMain deletes the source
     * file after the copy.
     */
    boolean fragment = false;




    /**
     * Path segment between path and the file name; empty means the root of the working directory.
     */
    public String subFolderName = "";

    @Override
    public void onBackPressed( ) {
        if (!main) {
            mainlist(new View(this));
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_as);
        path = ApplicationClass.settings.workingDirectory;
        Toolbar myTopToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myTopToolbar);
        // The "name" extra names the source file; its folder is only set below, after the flags
        // are read.
        file = new AudioFile(getIntent().getStringExtra("name"));
        // In paste mode "name" is only the editor's temporary file, not a name to offer.
        if (!getIntent().getBooleanExtra("paste", false))
            ((TextView) findViewById(R.id.textView6)).setText(getIntent().getStringExtra("name"));




        if(getIntent().getBooleanExtra("fragment",false)){
            fragment=true;
        }


        if(getIntent().getBooleanExtra("gotofilemanager",false)){
            gotofilemanager=true;
        }

        if(getIntent().getBooleanExtra("paste",false)){
            paste=true;
        }
        file.setFolder(getIntent().getStringExtra("folder"));

        // Runs after the name was set above, so it replaces it; for example, oldFile "rec1" gives
        // "rec1_fragment".
        if(fragment){
            TextView tv = findViewById(R.id.textView6);
            tv.setText(String.format("%s_fragment", getIntent().getStringExtra("oldFile")));
        }





        // mainlist ignores its View argument, so a throwaway one is enough here.
        mainlist(new View(this));
    }

    /**
     * Resets to the root: it clears subFolderName so saves target the working directory, hides the
     * back button and rebuilds the list with a new adapter each time.
     */
    public void mainlist(View v){
        main = true;
        subFolderName = "";
        findViewById(R.id.buttonBack).setVisibility(View.GONE);
        findViewById(R.id.new_folder).setVisibility(View.VISIBLE);
        findViewById(R.id.imageButton8).setVisibility(View.VISIBLE);
        TextView folderName = findViewById(R.id.twFolderName);
        folderName.setText(R.string.save_to);


        List<FolderArray> files =
                FilesUtils.getSortedFiles(new File(ApplicationClass.settings.workingDirectory).listFiles(),false);


        RecyclerView rw = findViewById(R.id.rw);
        rw.setLayoutManager(new LinearLayoutManager(this));

        SaveToAdapter adapter = new SaveToAdapter(this, files);
        rw.setAdapter(adapter);
    }

    public void saveFile(final View v) {

        // Only the three special modes need the paid version; a plain save skips this check, and
        // the early return means nothing is copied.
        if(fragment||gotofilemanager||paste){
            if(!ProVersion.getProVersion()){
                startActivity(new Intent(this,InApp.class));
                return;
            }
        }



        File file2;
        // Example: path "/x/Rec/", subFolderName "Work/" and name "note" give
        // "/x/Rec/Work/note.mp3"; validateName is applied to the field's text first.
        file2 = new File(path + subFolderName + FilesUtils.validateName(((TextView) findViewById(R.id.textView6)).getText().toString())+".mp3");

        if (file2.exists()) {
            //ОТОБРАЖАЕМ ДИАЛОГОВОЕ ОКНО И ДАЕМ ВЫБОР:ЗАМЕНИТЬ\ПЕРЕИМЕНОВАТЬ
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View dialogView = View.inflate(this, R.layout.file_exist_dialog, null);
            builder.setView(dialogView);

            // Null listeners here; the real ones are attached in onShow, because getButton returns
            // the buttons only once the dialog is shown, and each handler dismisses the dialog
            // itself.
            builder.setPositiveButton("overwrite", null);
            builder.setNegativeButton("dublicate", null);

            // Создаем AlertDialog
            final AlertDialog add=builder.create();
            add.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    add.setTitle("Warning!");

                    Button button = add.getButton(AlertDialog.BUTTON_POSITIVE);
                    FilesUtils.setButtonColors(button,getContext());
                    Button button2 = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                    FilesUtils.setButtonColors(button2,getContext());


                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Overwrite: the name is read from the field again, giving the same
                            // target path as the exists() check.
                            FilesUtils.copyFiles(file.getfile(), path + subFolderName + FilesUtils.validateName(((TextView) findViewById(R.id.textView6)).getText().toString()) + ".mp3",true);

                            //----------------Переписываем данные в базе------------------
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    String s = FilesUtils.validateName(((TextView) findViewById(R.id.textView6)).getText().toString()) + ".mp3";
                                    AppDatabase db = AppDatabase.getInstance(getContext());
                                    while (db.NoteDao().findByName(subFolderName, s) != null) {
                                        db.NoteDao().delete(db.NoteDao().findByName(subFolderName, s));
                                    }
                                }
                            };
                            new Thread(runnable).start();


                            // MainActivity.ma is null when the main screen is gone; otherwise it
                            // is told to Reset.
                            if (MainActivity.ma != null) {
                                MainActivity.ma.Reset(new View(MainActivity.ma));
                            }

                            dialog.dismiss();
                            goMain(view);
                        }
                    });
                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ///переименовываем новый файл
                            String s1 = path + subFolderName + FilesUtils.validateName(((TextView) findViewById(R.id.textView6)).getText().toString()) + ".mp3";

                            // The folder is listed once, and the suffix grows until no listed
                            // absolute path equals s1; for example, with note.mp3 and note_1.mp3
                            // present, the copy is saved as note_2.mp3.
                            File[] files = new File(path + subFolderName).listFiles();
                            boolean newFile = true;
                            int i = 0;
                            while (newFile) {
                                newFile = false;
                                for (File item : files) {
                                    if (item.getAbsolutePath().equals(s1)) {
                                        i = i + 1;
                                        s1 = path + subFolderName + FilesUtils.validateName(((TextView) findViewById(R.id.textView6)).getText().toString()) + "_" + i + ".mp3";
                                        newFile = true;
                                        break;
                                    }
                                }
                            }
                            FilesUtils.copyFiles(file.getfile(), s1,true);


                            if (MainActivity.ma != null) {
                                MainActivity.ma.Reset(new View(MainActivity.ma));
                            }

                            dialog.dismiss();
                            goMain(view);
                        }

                    });
                }
            });


            add.setCancelable(true);
            add.show();
        }else {
            // No clash, so the copy is made directly with no dialog.
            FilesUtils.copyFiles(file.getfile(), path+subFolderName+FilesUtils.validateName(((TextView) findViewById(R.id.textView6)).getText().toString())+".mp3",true);

            if (MainActivity.ma != null) {
                MainActivity.ma.Reset(new View(MainActivity.ma));
            }

            // v is the view that triggered the save; goMain checks its id.
            goMain(v);
        }
    }



    public void addNewFolder(View v) {
        // Always creates the folder under the root path, not inside subFolderName.
        FilesUtils.addNewFolder(this, path);
    }

    /**
     * Only one branch runs, in this order of precedence: imageButton8 first, then paste, then
     * gotofilemanager, then fragment, then the plain case.
     */
    public void goMain(View v) {
        // Called with the imageButton8 view, it just closes this screen, with no cleanup for the
        // mode flags.
        if(v.getId()== R.id.imageButton8){
            finish();
            return;
        }



        if(paste){
            finish();
            if(InsertAudioActivity.insertAudioActivity!=null){
                InsertAudioActivity.insertAudioActivity.finish();
            }
        }else if(gotofilemanager){
            finish();
            if(CutAudio.cutAudio!=null){
                CutAudio.cutAudio.finish();
            }
        }else if(fragment){
            // The source is deleted only after saveFile has copied it, and CustomLog.show runs
            // only when the delete succeeds.
            if(file.getfile().exists()&&file.getfile().delete()){
                CustomLog.show();
            }
            finish();
        }else {
            // If the main screen is still alive, finishing returns to it; otherwise a new one is
            // started first.
            Intent i = new Intent(this, MainActivity.class);

            if (MainActivity.ma != null) {
                finish();
            } else {
                startActivity(i);
                finish();
            }
        }
    }

    //позволяет переименовать файл при записи
    public void newFileName(final View v){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = View.inflate(this, R.layout.new_file_dialog, null);
        builder.setView(dialogView);
        final TextView nameText =findViewById(R.id.textView6);
        builder.setPositiveButton("Confirm", null);
        builder.setNegativeButton("Cancel", null);

        // Создаем AlertDialog
        final AlertDialog add=builder.create();
        add.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                final EditText input =  add.findViewById(R.id.editText);
                // Only the characters in getRestrictionSymbols can be typed; the raw input type
                // set next keeps a text keyboard rather than the numeric one a DigitsKeyListener
                // would request.
                input.setKeyListener(DigitsKeyListener.getInstance(getRestrictionSymbols()));

                final TextView hint = add.findViewById(R.id.textView9);
                input.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm!=null) {
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
                // Pre-filled with the current name, and the cursor is placed at its end.
                input.setText(nameText.getText());
                int length = input.length();
                Selection.setSelection(input.getText(), length);
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Typing clears the "indicate file name" hint shown after an empty
                        // confirm.
                        hint.setText("");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                Button button = add.getButton(AlertDialog.BUTTON_POSITIVE);
                FilesUtils.setButtonColors(button,getContext());
                Button button2 = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                FilesUtils.setButtonColors(button2,getContext());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name keeps the dialog open, since this listener replaces the
                        // default dismissal.
                        if(input.length()==0){
                            hint.setText(R.string.indicate_file_name);
                        }else {
                            nameText.setText(input.getText());
                            dialog.dismiss();
                        }
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });


        // Only Confirm or Cancel can close it.
        add.setCancelable(false);
        add.show();
    }


    public String getRestrictionSymbols() {
        return FilesUtils.getRestrictionSymbolsFolder();
    }

    /**
     * Gives the anonymous listeners above this activity as their Context, because inside them
     * "this" is the listener.
     */
    public Context getContext() {
        return this;
    }
}
