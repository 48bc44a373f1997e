/*
 * Shows the recordings stored under the working directory as a list and lets the user open a
 * folder, search file names, select entries, rename, copy, move, export or delete them, and pick a
 * sort order. The activity switches one RecyclerView between four views: the root list (mainlist),
 * one folder (folderList), a checkbox list (editMode) and search results (search). backToFolder is
 * the common way back and rebuilds either the folder or the root list from the flags main and
 * currentfolder. The flags main, edit and search also decide what the back button does. Renames
 * and deletions update the notes in the app database, and sort choices update its settings, on
 * background threads.
 */
package com.example.darthkiler.voicerecorder.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.example.darthkiler.voicerecorder.adapters.FileManagerAdapter;
import com.example.darthkiler.voicerecorder.adapters.FileManagerEditAdapter;
import com.example.darthkiler.voicerecorder.adapters.FileManagerSearchAdapter;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.SettingsDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class ListOfSounds extends ParentActivity{
    /**
     * Set to the instance in onCreate, so code outside the activity can reach it through a static
     * field.
     */
    public static ListOfSounds listOfSounds;
    /**
     * Set true in onStart and false in onDestroy. It is a boxed Boolean, so readers unbox it.
     */
    public static Boolean active = false;

    /**
     * Released and set to null by releasePlayer, which runs when the root list is shown and in
     * onDestroy. It is public, so it can be assigned from outside the activity.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Stored by onCreateOptionsMenu and null until then. backToFolder checks it for null before
     * changing item visibility; editMode and selectAllItems use it directly.
     */
    public Menu menu;
    /**
     * True while the root list is shown. folderList sets it false and mainlist sets it true again,
     * and backToFolder and onBackPressed branch on it.
     */
    public boolean main = true;
    /**
     * True while the checkbox list from editMode is shown. backToFolder clears it, and
     * onBackPressed checks it first.
     */
    public boolean edit = false;
    /**
     * True between search and backFromSearch or the back button. It only steers onBackPressed.
     */
    public boolean search = false;
    /**
     * Folder name relative to the working directory. It is appended directly to workingDirectory
     * to build paths, so an empty value means the root. mainlist resets it to empty.
     */
    public String currentfolder = "";
    /**
     * A field rather than a local, so the delete thread and ShowToast can dismiss the dialog that
     * the click handler showed.
     */
    ProgressDialog progressDialog;

    /**
     * The click listener is attached on each start rather than once in onCreate; every call
     * replaces the previous listener on the same button.
     */
    @Override
    protected void onStart() {
        active = true;
        //Кнопка для добавления новой папки
        findViewById(R.id.new_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewFolder(view);
            }
        });

        super.onStart();
    }

    /**
     * Back is resolved by mode in order of priority: edit mode first, then search, then the folder
     * or root level.
     */
    @Override
    public void onBackPressed() {
        //Если мы в редактировании- то при нажатии на кнопку назад мы возвращаемся на уровень папки
        if (edit) {
            backToFolder(new View(this));//передаем пустую вьюшку для запуска функции backToFolder
        } else if (search) {
            //Если мы в поиске- то при нажатии на кнопку назад мы закрываем поиск
            search = false;
            ((EditText) findViewById(R.id.edit_search)).setText("");
            // The focused view is needed only for its window token, which the input method manager
            // uses to find the keyboard to hide.
            View view = this.getCurrentFocus();
            if (view == null) {
                view = new View(this);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Rebuilds the folder or root list that search had replaced, then swaps the search
            // toolbar back for the normal one.
            backToFolder(new View(this));
            findViewById(R.id.my_toolbar2).setVisibility(View.VISIBLE);
            findViewById(R.id.my_toolbar6).setVisibility(View.GONE);
        } else {
            //Если в основном то при нажатии на назад мы выходим, если мы находимся в папке- то при нажатии на назад мы возвращаемся на основной уровень
            if (main) {
                goMain(new View(this));
            } else {
                mainlist(new View(this));
            }


        }

    }

    @Override
    protected void onResume() {
        // onResume follows onCreate and every return from another screen such as settings, help or
        // copy/move, so rebuilding the list here shows the current state of the files and the sort
        // order.
        super.onResume();
        //Прячем клавиатуру, если она осталась открытой
        View view = findViewById(R.id.edit_search);
        if (view == null) {
            view = new View(this);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        //Обновляем список при возвращении на эту страницу
        backToFolder(new View(this));
        findViewById(R.id.my_toolbar2).setVisibility(View.VISIBLE);
        findViewById(R.id.my_toolbar6).setVisibility(View.GONE);
    }

    /**
     * Compares the URI's authority with the external storage documents provider. Calling equals on
     * the constant makes a null authority return false instead of throwing.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Same test as isExternalStorageDocument, against the downloads documents provider authority.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Same test, against the media documents provider authority.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up only the layout and toolbar. The list itself is filled by onResume, which always
        // runs after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_sounds);
        listOfSounds = this;
        // Starting in root mode makes backToFolder in onResume call mainlist.
        main = true;




        Toolbar mtoolbat = findViewById(R.id.my_toolbar2);
        //Setup action ntoolbat
        setSupportActionBar(mtoolbat);
        //Убираем стандартный тайтл
        try {
            ActionBar ab;
            ab = getSupportActionBar();
            if (ab != null) {
                ab.setTitle(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Устанавливаем иконку меню переполнения
        mtoolbat.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_more_w));




    }


    /**
     * Shows the contents of one folder under the working directory. The path is built by plain
     * concatenation, so workingDirectory must end with a separator: "/sdcard/Rec/" plus "Work"
     * gives "/sdcard/Rec/Work". This method does not store foldername in currentfolder. A caller
     * that wants backToFolder, editMode and search to reopen the same folder must set
     * currentfolder itself.
     */
    public void folderList(String foldername) {

        //переводим переменную main в false, так как мы находимся в папке
        main = false;
        //Показываем рекламу, если это не про-версия
        if (!ProVersion.proversion) {
            LinearLayout linearLayout = findViewById(R.id.admoblayout2);
            linearLayout.addView(getAdView());
        }


        //берем массив файлов папки в которую мы нажали с помощью набора текста из screenrecords/+ ссылка на папку
        File path = new File(ApplicationClass.settings.workingDirectory + foldername);


        //Берем список файлов
        File[] files = path.listFiles();

        //Передаем этот список в метод, который его отсортирует
        List<FolderArray> floders = FilesUtils.getSortedFiles(files, false);
        //В конце мы передаем список файлов в класс FileManagerAdapter


        //События нажатий в adapter
        FileManagerAdapter adapter = new FileManagerAdapter(this, floders);



        // No layout manager is set here. The one installed earlier on the same RecyclerView by
        // mainlist, editMode or search is kept.
        RecyclerView recyclerView = findViewById(R.id.rw);
        recyclerView.setAdapter(adapter);
        // Inside a folder, the back-to-root button replaces the new-folder button, because new
        // folders are only created at the root.
        findViewById(R.id.back_to_main).setVisibility(View.VISIBLE);
        findViewById(R.id.new_folder).setVisibility(View.GONE);

        //Устанавливаем текущему экрану значение этой папки
        ((TextView) findViewById(R.id.twFolderName)).setText(foldername);

    }

    //вернутся назад из режима редактирования все еще в папку
    public void backToFolder(View view) {
        //показываем назад и поиск
        findViewById(R.id.imageButton11).setVisibility(View.VISIBLE);
        findViewById(R.id.search).setVisibility(View.VISIBLE);
        edit = false;
        if (menu != null) {//показываем обычные пункты меню и прячем пункты редактирования, если меню инициализировано
            // Positions 0 to 3 of menu2 are treated as the normal-mode items and 4 to 8 as the
            // edit-mode items. Reordering the menu resource means changing these bounds here and
            // in editMode.
            for (int i = 0; i < 4; i++) {
                menu.getItem(i).setVisible(true);
            }
            for (int i = 4; i < 9; i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        // Rebuilding the folder list also drops the edit adapter and its selection, because
        // folderList installs a new FileManagerAdapter.
        if (!main) {
            folderList(currentfolder);
            //Прячем кнопку возврата из редактирования и показываем кнопку редактирования
            findViewById(R.id.back_to_folder).setVisibility(View.GONE);
            findViewById(R.id.edit_mode).setVisibility(View.VISIBLE);

            findViewById(R.id.new_folder).setVisibility(View.GONE);
            findViewById(R.id.select_all).setVisibility(View.GONE);
        } else {
            mainlist(view);
        }
    }

    //функция для выделения и снятия выделения всех файлов
    public void selectAllItems(View view) {
        try {

            // A click on the checkbox has already toggled it, but a click on the surrounding
            // layout has not. Only the layout case toggles it by hand, so both paths end with the
            // same state.
            if (view instanceof ViewGroup) {//Если это не ЧекБокс, а вьюшка с чекбоксом, то отмечаем или снимаем отметку о выборке
                ((CheckBox) findViewById(R.id.checkBox2)).setChecked(!((CheckBox) findViewById(R.id.checkBox2)).isChecked());
            }

            // The adapter must be the FileManagerEditAdapter installed by editMode. Any other
            // adapter throws a ClassCastException, which the catch below prints.
            if (((CheckBox) findViewById(R.id.checkBox2)).isChecked()) {//если чекбокс чекнут, то всем объектам ставим значение true
                ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).setAllSelectedValue(true);
            } else {//иначе ставим значение false
                ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).setAllSelectedValue(false);
            }
            //обновляем отображение и задаем значение текущей папке по формату- Selected N
            ((RecyclerView) findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
            ((TextView) findViewById(R.id.twFolderName)).setText(String.format(Locale.ENGLISH, "Selected %d", ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedItemsCount()));
            //получаем количество выделеных файлов
            int selecteditems = ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedItemsCount();
            //Сначала отключаем кнопки в контекстном меню, затем включаем нужные по количеству и типу выбранных файлов
            menu.findItem(R.id.rename).setEnabled(false);
            menu.findItem(R.id.copy).setEnabled(false);
            menu.findItem(R.id.move).setEnabled(false);
            menu.findItem(R.id.export).setEnabled(false);

            //переименовать не доступно при выборе более чем 1го файла
            if (selecteditems == 1) {
                menu.findItem(R.id.rename).setEnabled(true);
            } else {
                menu.findItem(R.id.rename).setEnabled(false);
            }


            //нельзя копировать/ перемещать или экспортировать папки, поэтому пробегаемся по списку и проверяем нет ли папки в выборе, если так, то ставим фолс
            boolean hasdirectory = false;
            // One checked directory is enough to block the folder-unsafe actions, so the scan
            // stops at the first one found.
            for (int mi = 0; mi < ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).items.size(); mi++) {
                if (((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).items.get(mi).ischecked && ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).items.get(mi).file.isDirectory()) {
                    hasdirectory = true;
                    break;
                }

            }


            // Example: two files and one folder checked give a count of 3 and hasdirectory true,
            // so copy, move and export stay off while delete stays on. With nothing checked, all
            // four are off.
            if (!hasdirectory && selecteditems != 0) {
                menu.findItem(R.id.copy).setEnabled(true);
                menu.findItem(R.id.move).setEnabled(true);
                menu.findItem(R.id.export).setEnabled(true);
            } else {
                menu.findItem(R.id.copy).setEnabled(false);
                menu.findItem(R.id.move).setEnabled(false);
                menu.findItem(R.id.export).setEnabled(false);
            }

            //удалить мы можем только если выбран как минимум один объект
            if (selecteditems != 0) {
                menu.findItem(R.id.delete).setEnabled(true);
            } else {
                menu.findItem(R.id.delete).setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the root list. It clears the folder, removes the ad, releases the player and
     * resets the buttons and title, then reads and sorts the working directory on a background
     * thread so the disk scan stays off the UI thread. The new adapter is swapped in through
     * runOnUiThread, so the RecyclerView keeps showing its previous content until then.
     */
    public void mainlist(View view) {
        main = true;
        currentfolder = "";
        if (!ProVersion.proversion) {

            LinearLayout linearLayout = findViewById(R.id.admoblayout2);
            // The ad is paused before its container is emptied, because folderList adds a new ad
            // view each time a folder is opened.
            getAdView().pause();
            linearLayout.removeAllViews();
        }
        releasePlayer(); // Отпускаем медиаплеер
        findViewById(R.id.back_to_main).setVisibility(View.GONE);
        findViewById(R.id.back_to_folder).setVisibility(View.GONE);
        findViewById(R.id.new_folder).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_mode).setVisibility(View.VISIBLE);
        findViewById(R.id.select_all).setVisibility(View.GONE);
        // Устанавливаем заголовок основного списка
        ((TextView) findViewById(R.id.twFolderName)).setText(R.string.records);

        //Загружаем список файлов в фоне и показываем его в UI потоке
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {


                // The second argument is true here and false in the folder and edit lists.
                List<FolderArray> files = FilesUtils.getSortedFiles((new File(ApplicationClass.settings.workingDirectory)).listFiles(), true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be changed on the UI thread, hence runOnUiThread. A new
                        // layout manager is set each time because editMode and search also install
                        // their own.
                        RecyclerView rw = findViewById(R.id.rw);
                        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
                        rw.setLayoutManager(manager);
                        RecyclerView.Adapter adapter = new FileManagerAdapter(ListOfSounds.this.getContext(), files);
                        rw.setAdapter(adapter);
                    }
                });
            }
        });
        thread.start();
    }
    /**
     * Turns the current level into a checkbox list for selection. It uses menu without a null
     * check, so onCreateOptionsMenu must already have run. Edit items are shown but disabled,
     * because nothing is selected yet; selectAllItems enables them from the selection.
     */
    public void editMode(View view) {

        for (int i = 0; i < 4; i++) {
            menu.getItem(i).setVisible(false);
        }
        for (int i = 4; i < 9; i++) {
            menu.getItem(i).setVisible(true);
            menu.getItem(i).setEnabled(false);
        }
        ((CheckBox) findViewById(R.id.checkBox2)).setChecked(false);
        edit = true;
        //Показываем, что выбрано 0 файлов
        ((TextView) findViewById(R.id.twFolderName)).setText(R.string.selected_0);
        findViewById(R.id.back_to_main).setVisibility(View.GONE);
        findViewById(R.id.new_folder).setVisibility(View.GONE);
        findViewById(R.id.edit_mode).setVisibility(View.GONE);
        findViewById(R.id.search).setVisibility(View.GONE);
        findViewById(R.id.select_all).setVisibility(View.VISIBLE);


        //Показываем кнопку назад уровнем
        findViewById(R.id.back_to_folder).setVisibility(View.VISIBLE);

        //берем массив файлов папки в которую мы нажали с помощью набора текста из screenrecords/+ ссылка на папку
        File path = new File(ApplicationClass.settings.workingDirectory + currentfolder);

        //Берем список файлов
        File[] files = path.listFiles();


        List<FolderArray> folders = FilesUtils.getSortedFiles(files, false);

        //Показываем список файлов с чекбоксами
        RecyclerView rw = findViewById(R.id.rw);
        // The back button is hidden while editing. back_to_folder, made visible above, is the way
        // out, and it runs backToFolder.
        findViewById(R.id.imageButton11).setVisibility(View.GONE);



        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        rw.setLayoutManager(manager);
        RecyclerView.Adapter adapter = new FileManagerEditAdapter(this, folders);
        rw.setAdapter(adapter);
        edit = true;
    }


    /**
     * At the root level, closing the activity is the way back to the previous screen.
     */
    public void goMain(View view) {

        finish();
    }

    /**
     * DigitsKeyListener in renameFileFolder accepts only the characters in this string, so the
     * string is the set of characters allowed in a new name.
     */
    public String getRestrictionSymbols() {
        return FilesUtils.getRestrictionSymbolsFolder();
    }

    /**
     * Always creates the new folder at the root of the working directory, never inside
     * currentfolder. Its button is visible only in the root list.
     */
    public void addNewFolder(View view) {
        FilesUtils.addNewFolder(this, ApplicationClass.settings.workingDirectory);
    }




    /**
     * Setting the field to null after release makes repeated calls do nothing, so mainlist and
     * onDestroy can both call this.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    @Override
    public void onDestroy() {
        // The player is released before the activity goes away, and active is cleared so outside
        // code sees the screen as closed.
        releasePlayer();
        active = false;
        super.onDestroy();


    }


    /**
     * Asks for a new name for the file or folder at pathname and renames it inside the same parent
     * directory, then updates the matching notes in the database. The buttons get null listeners
     * here and their real listeners in onShow. A listener set directly on a dialog button replaces
     * the automatic dismiss, so the dialog stays open while the name is empty or already taken.
     */
    public void renameFileFolder(final String pathname) {
        //Создаем диалог- окно, что бы попросить пользователя ввести новое имя для папки
        //В этом диалоге мы указываем кнопку Ок в которой проверяем не ввел ли юзер пустую строчку, кнопку отмены, а также блокируем возможность закрытия диалога нажатием на бекграунд
        //Создаем приемник текста- едит текст
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        //Экран в котором юзер может ввести текст, сам текст в эделтект текст
        dialog.setView(View.inflate(this, R.layout.new_file_dialog, null));


        dialog.setPositiveButton("Confirm", null);

        //Кнопка отмены
        dialog.setNegativeButton("Cancel", null);

        // The dialog's buttons and inflated views exist only once it is shown, so every lookup
        // happens inside the show listener.
        final AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {

                // Looked up through the dialog, because the layout was inflated into the dialog
                // and not into the activity.
                final EditText editText = alertDialog.findViewById(R.id.editText);// находим наш текст обновления
                editText.setKeyListener(DigitsKeyListener.getInstance(getRestrictionSymbols()));
                final TextView tw = alertDialog.findViewById(R.id.textView9);// находим информативный текст о ошибке
                editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
                //ставим место курсора в конце набора текста, а также устанавливаем на него лисенер
                //получаем имя файла и без формата(если это файл) без пути
                if (new File(pathname).isDirectory()) {
                    editText.setText(pathname.split("/")[pathname.split("/").length - 1]);
                } else {
                    editText.setText(pathname.split("/")[pathname.split("/").length - 1].split("\\.")[0]);
                }
                // Putting the cursor after the pre-filled text lets the user extend or delete the
                // old name right away.
                int pos = editText.length();
                Selection.setSelection(editText.getText(), pos);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Any edit clears the error message, so an old "name exists" or "indicate
                        // name" warning does not stay under a changed name.
                        tw.setText("");
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                final Button buttonP = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);// получаем кнопку аццепта
                final Button buttonN = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);// получаем кнопку для возвращения на уровень записи без изменения имени рекорда
                FilesUtils.setButtonColors(buttonP, getContext());
                FilesUtils.setButtonColors(buttonN, getContext());
                // A folder gets the folder label and icon instead of the file ones from the dialog
                // layout.
                if (new File(pathname).isDirectory()) {
                    ((TextView) alertDialog.findViewById(R.id.textView7)).setText(R.string.folder_name);
                    ((ImageView) alertDialog.findViewById(R.id.imageView3)).setImageResource(R.drawable.ic_folder_sm);
                }
                buttonP.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name shows an error and keeps the dialog open, since the
                        // listener does not dismiss it in this branch.
                        if (editText.length() == 0) {
                            tw.setText(R.string.indicete_file_name);
                        } else {
                            //проверяем, не существует ли уже такое имя
                            boolean nameTaken = false; // первоначальное значение не изменилось (нет совпадения)
                            // The names are checked in the parent directory. For example,
                            // "/sdcard/Rec/a.mp3" gives "/sdcard/Rec".
                            File[] listOfFiles = new File(pathname).getParentFile().listFiles();
                            // Directories are compared by exact name, files by the typed name plus
                            // ".mp3", which is the extension the rename gives them. Example:
                            // typing "a" for a file collides with an existing "a.mp3" but not with
                            // a folder "a". Keeping the current name is reported as taken, because
                            // the entry matches itself.
                            for (File listOfFile : listOfFiles) {
                                if (new File(pathname).isDirectory()) {
                                    if (listOfFile.getName().equals(editText.getText().toString())) {
                                        nameTaken = true;// обнаружено совпадение
                                        break;
                                    }
                                } else {
                                    if (listOfFile.getName().equals(editText.getText().toString() + ".mp3")) {
                                        nameTaken = true;// обнаружено совпадение
                                        break;
                                    }
                                }
                            }
                            if (nameTaken) {
                                //Если имя уже существует выводим ошибку юзеру
                                tw.setText(R.string.name_exist);
                            } else {
                                //Переименовываем и обновляем запись в базе
                                if (new File(pathname).isDirectory()) {


                                    // The new folder path is the old parent joined with the typed
                                    // name, so the folder stays at the same level.
                                    String newPath = new File(pathname).getParent() + "/" + editText.getText().toString();
                                    if (new File(pathname).renameTo(new File(newPath))) {
                                        // The database is updated only when renameTo succeeded.
                                        // Notes are moved from the key "old/" to "new/", the same
                                        // name-plus-slash form that delete uses for a folder's
                                        // notes.
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppDatabase.getInstance(getContext()).NoteDao().updateFolder(editText.getText().toString() + "/", pathname.split("/")[pathname.split("/").length - 1] + "/");

                                            }
                                        });//Start the thread
                                        thread.start();
                                    }


                                } else {

                                    //помещаем путь к рекорду без имени файла +/+ новое имя +формат
                                    if (new File(pathname).renameTo(new File(new File(pathname).getParent(), editText.getText().toString() + ".mp3"))) {

                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Example: for "/sdcard/Rec/Work/a.mp3" renamed to
                                                // "b", name is "b.mp3", folder is "Work/" from the
                                                // second-to-last segment, and oldName is "a.mp3".
                                                String name = editText.getText().toString() + ".mp3";
                                                String folder = pathname.split("/")[pathname.split("/").length - 2] + "/";
                                                // When that segment contains a dot, folder becomes
                                                // the empty string, the same key the delete code
                                                // uses for files at the root.
                                                if (folder.split("\\.").length > 1) {
                                                    folder = "";
                                                }
                                                // pathname still holds the original path, so getName
                                                // gives the old name without touching the disk after
                                                // the rename.
                                                String oldName = new File(pathname).getName();

                                                AppDatabase.getInstance(getContext()).NoteDao().updateFile(name, folder, oldName);

                                            }
                                        });//Start the thread
                                        thread.start();

                                    }
                                }


                                // Reached after both branches, whether or not renameTo succeeded.
                                // Once the name passes the checks, the list is rebuilt and the
                                // dialog closed in every case.
                                backToFolder(new View(getContext()));
                                dialogInterface.dismiss();
                            }
                        }
                    }
                });//функция срабатывающая при нажатии на кнопку подтверждения смены имени файла
                //настройка и функция кнопки отмены
                buttonN.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel just closes the dialog. Nothing is renamed and the list is not
                        // rebuilt.
                        dialogInterface.dismiss();
                    }
                });
            }
        });
        //делаем так что бы диалог по нажатию на пустое место не закрывался
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is kept in a field because edit mode later shows, hides, enables and disables
        // its items by position and id.
        getMenuInflater().inflate(R.menu.menu2, menu);

        this.menu = menu;

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.help:
                startActivity(new Intent(this, Help.class));
                return true;
            case R.id.settings:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                return true;
            // Opens the sort dialog. Sort codes come in pairs: "az"/"za", "date"/"etad" and
            // "type"/"epyt". Both codes of a pair select the same radio button, and the two dialog
            // buttons choose the direction, with the negative button storing the first code and
            // the positive one the second.
            case R.id.filters:

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                //Экран с выбором сортировки
                dialog.setView(View.inflate(this, R.layout.sort_alert, null));
                dialog.setTitle("Sort by:");
                //кнопка для продолжения
                dialog.setPositiveButton("Confirm", null);

                //Кнопка отмены
                dialog.setNegativeButton("Cancel", null);

                final AlertDialog alertDialog = dialog.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialogInterface) {

                        // onShow runs after show(), so this setting replaces the
                        // setCancelable(false) made just before show and leaves this dialog
                        // cancelable.
                        alertDialog.setCancelable(true);
                        final Button buttonP = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);// получаем кнопку обратной сортировки
                        final Button buttonN = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);// получаем кнопку прямой сортировки

                        FilesUtils.setButtonColors(buttonP, getContext());
                        FilesUtils.setButtonColors(buttonN, getContext());

                        RadioGroup radioGroup = alertDialog.findViewById(R.id.radioGroup);

                        //В зависимости от выбранного значения ставим переключатель на нужную позицию
                        View rb;
                        // The current setting selects the radio button and labels the buttons. Any
                        // code not listed falls to the default branch and shows the date choice.
                        switch (ApplicationClass.settings.sort) {
                            case "za":
                            case "az":
                                rb = radioGroup.findViewById(R.id.radioButton);
                                buttonP.setText("Z-A");
                                buttonN.setText("A-Z");
                                break;
                            case "epyt":
                            case "type":
                                rb = radioGroup.findViewById(R.id.radioButton3);
                                buttonN.setText(R.string.folder_first);
                                buttonP.setText(R.string.files_first);
                                break;
                            case "date":
                            case "etad":
                            default:
                                rb = radioGroup.findViewById(R.id.radioButton2);
                                buttonN.setText(R.string.newest_first);
                                buttonP.setText(R.string.oldest_first);
                                break;
                        }
                        //переключаем радио кнопку
                        ((RadioButton) rb).setChecked(true);
                        ((RadioGroup) alertDialog.findViewById(R.id.radioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                if (i == R.id.radioButton) {
                                    buttonP.setText("Z-A");
                                    buttonN.setText("A-Z");
                                }
                                if (i == R.id.radioButton2) {
                                    buttonN.setText(R.string.newest_first);
                                    buttonP.setText(R.string.oldest_first);
                                }
                                if (i == R.id.radioButton3) {
                                    buttonN.setText(R.string.folder_first);
                                    buttonP.setText(R.string.files_first);
                                }

                            }
                        });
                        //добовляем функцию к кнопкам
                        buttonP.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RadioGroup radioGroup = alertDialog.findViewById(R.id.radioGroup);
                                int radioButtonID = radioGroup.getCheckedRadioButtonId();
                                View checkedRadioButton = radioGroup.findViewById(radioButtonID);
                                // Uses the child's position in the group rather than its id. The
                                // switches assume position 0 is name, 1 is date and 2 is type,
                                // matching the ids used for preselection above.
                                int index = radioGroup.indexOfChild(checkedRadioButton);
                                String newSort;
                                // The positive button stores the second code of the pair: with the
                                // date button checked (index 1) it stores "etad", labelled oldest
                                // first. Any other index falls back to "date".
                                switch (index) {
                                    case 1:
                                        newSort = "etad";
                                        break;
                                    case 2:
                                        newSort = "epyt";
                                        break;
                                    case 0:
                                        newSort = "za";
                                        break;
                                    case 3:
                                    default:
                                        newSort = "date";
                                        break;

                                }
                                // The in-memory setting changes before the list is rebuilt below,
                                // so the rebuild does not wait for the database write.
                                ApplicationClass.settings.sort = newSort;
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every stored "sort" row is deleted, not just the first,
                                        // so the insert that follows leaves one row with the new
                                        // value.
                                        while (AppDatabase.getInstance(getContext()).settingsDAO().findOption("sort") != null) {
                                            AppDatabase.getInstance(getContext()).settingsDAO().delete(AppDatabase.getInstance(getContext()).settingsDAO().findOption("sort"));
                                        }
                                        AppDatabase.getInstance(getContext()).settingsDAO().insertAll(new SettingsDB("sort", newSort));


                                    }
                                });//Start the thread
                                thread.start();

                                // Rebuilds the current folder or the root list so it shows the new
                                // order.
                                backToFolder(new View(ListOfSounds.this.getContext()));

                                dialogInterface.dismiss();
                            }
                        });//действие с кнопкой
                        buttonN.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RadioGroup radioGroup = alertDialog.findViewById(R.id.radioGroup);
                                int radioButtonID = radioGroup.getCheckedRadioButtonId();
                                View checkedRadioButton = radioGroup.findViewById(radioButtonID);
                                int index = radioGroup.indexOfChild(checkedRadioButton);
                                String newSort;
                                // The negative button stores the first code of the pair: index 0
                                // gives "az", 2 gives "type", and date or anything else gives
                                // "date", labelled newest first.
                                switch (index) {
                                    case 2:
                                        newSort = "type";
                                        break;
                                    case 0:
                                        newSort = "az";
                                        break;
                                    case 1:
                                    default:
                                        newSort = "date";
                                        break;
                                }
                                // Same steps as the positive button: set the value in memory,
                                // replace the stored row on a background thread, then rebuild the
                                // list.
                                ApplicationClass.settings.sort = newSort;
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        while (AppDatabase.getInstance(getContext()).settingsDAO().findOption("sort") != null) {
                                            AppDatabase.getInstance(getContext()).settingsDAO().delete(AppDatabase.getInstance(getContext()).settingsDAO().findOption("sort"));
                                        }
                                        AppDatabase.getInstance(getContext()).settingsDAO().insertAll(new SettingsDB("sort", newSort));


                                    }
                                });//Start the thread
                                thread.start();
                                backToFolder(new View(ListOfSounds.this.getContext()));

                                dialogInterface.dismiss();
                            }
                        });//действие с кнопкой
                    }
                });
                //делаем так что бы диалог по нажатию на пустое место не закрывался
                alertDialog.setCancelable(false);
                alertDialog.show();
                return true;
            case R.id.export:

                //Экспортируем выбранные файлы в общую папку Music
                File[] files = ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedFiles();
                for (File file : files) {

                    FilesUtils.copyFiles(file, Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + file.getName(), false);
                }
                return true;

            case R.id.deleted_audio:


                // Deleted recordings are shown on a separate screen.
                startActivity(new Intent(this, DeletedAudio.class));


                return true;
            case R.id.delete:

                //Выводим окно для подтверждения удаления файлов
                AlertDialog.Builder dialogDelete = new AlertDialog.Builder(this);
                dialogDelete.setTitle("Warning!");
                dialogDelete.setMessage("Are you sure you want to delete this folders/records?");
                dialogDelete.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int arg1) {

                        //покажем диалог прогресса

                        progressDialog = new ProgressDialog(getContext(),0);

                        progressDialog.setMessage("Deleting");
                        progressDialog.setTitle("Please wait...");
                        progressDialog.setCancelable(false);
                        // Created in the click handler, which runs on the UI thread, so posting to
                        // this handler brings backToFolder back to the UI thread after the work.
                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{

                                    //Удаляем выбранные файлы и их записи в базе
                                    FilesUtils.deleteFiles(((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedFiles(), ApplicationClass.settings);
                                    for (File file : ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedFiles()) {
                                        String name = file.getName();
                                        String folder = "";
                                        // The folder is the part of the path between the working
                                        // directory and the entry's name. For example, with working
                                        // directory "/sdcard/Rec/" and file
                                        // "/sdcard/Rec/Work/a.mp3", the first split gives
                                        // "Work/a.mp3" and the second gives "Work/". For a file
                                        // directly in the root, "a.mp3".split("a.mp3") drops the
                                        // trailing empty strings and returns an empty array, so
                                        // folder stays "".
                                        if (file.getAbsolutePath().split(Pattern.quote(ApplicationClass.settings.workingDirectory))[1].split(Pattern.quote(name)).length != 0) {
                                            folder = file.getAbsolutePath().split(Pattern.quote(ApplicationClass.settings.workingDirectory))[1].split(Pattern.quote(name))[0];

                                        }
                                        // findByName is queried again after each delete, so every
                                        // duplicate note with the same folder and name is removed,
                                        // not just the first.
                                        while (AppDatabase.getInstance(getContext()).NoteDao().findByName(folder, name) != null) {
                                            AppDatabase.getInstance(getContext()).NoteDao().delete(AppDatabase.getInstance(getContext()).NoteDao().findByName(folder, name));
                                        }
                                        // This also removes the notes of a deleted folder's files,
                                        // whose folder key is the folder's name plus "/".
                                        while (AppDatabase.getInstance(getContext()).NoteDao().findByFolder(name + "/") != null) {
                                            AppDatabase.getInstance(getContext()).NoteDao().delete(AppDatabase.getInstance(getContext()).NoteDao().findByFolder(name + "/"));
                                        }
                                    }
                                    // The progress dialog is dismissed in both the success and the
                                    // failure path, so it never stays on screen after the thread
                                    // ends.
                                    progressDialog.dismiss();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                }

                                // Posted after the try block, so the list is rebuilt whether the
                                // deletion completed or threw.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        backToFolder(new View(getContext()));
                                    }
                                });
                            }
                        });//Start the thread
                        thread.start();
                        progressDialog.show();
                        //После завершения дисмис и переводим еще раз
                    }

                });
                // Cancel does nothing more; the dialog closes itself and the selection stays as it
                // was.
                dialogDelete.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int arg1) {

                    }

                });
                dialogDelete.setCancelable(false);
                dialogDelete.show();


                return true;
            case R.id.copy:



                // Copy_move_files gets the absolute paths of the selected files under "files" and
                // the flag "move". Copy and move differ only in that flag.
                Intent copy = new Intent(this, Copy_move_files.class);
                copy.putExtra("move", false);
                //Кладем отобранные файлы в массив для переноса

                ArrayList<String> fileslist = new ArrayList<String>();
                // The paths are collected into a String array because that is what the intent
                // extra carries to the next screen.
                for (File file : ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedFiles()) {
                    fileslist.add(file.getAbsolutePath());
                }
                copy.putExtra("files", fileslist.toArray(new String[0]));
                startActivity(copy);

                return true;
            case R.id.move:

                Intent move = new Intent(this, Copy_move_files.class);
                move.putExtra("move", true);
                //Кладем отобранные файлы в массив для переноса

                ArrayList<String> fileslist2 = new ArrayList<String>();
                // Same collection as for copy. Only the "move" flag sent above differs.
                for (File file : ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedFiles()) {
                    fileslist2.add(file.getAbsolutePath());
                }
                move.putExtra("files", fileslist2.toArray(new String[0]));

                startActivity(move);

                return true;
            case R.id.rename:

                //Переименовать мы можем только один файл, берем его и просто вызываем метод для сохранения нового имени
                File file = ((FileManagerEditAdapter) ((RecyclerView) findViewById(R.id.rw)).getAdapter()).selectedFiles()[0];
                renameFileFolder(file.getAbsolutePath());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Clearing the text runs the search TextWatcher, once search has registered it, which hides
     * constl1 because the text is now empty.
     */
    public void resetSearch(View view) {
        ((EditText) findViewById(R.id.edit_search)).setText("");
    }

    /**
     * Does the same as the search branch of onBackPressed, for the on-screen back button of the
     * search toolbar.
     */
    public void backFromSearch(View view) {
        //Закрываем поиск, прячем клавиатуру и возвращаем обычный список файлов
        search = false;
        ((EditText) findViewById(R.id.edit_search)).setText("");
        View v = this.getCurrentFocus();
        if(v==null) {
            v = new View(this);
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        backToFolder(new View(this));
        findViewById(R.id.my_toolbar2).setVisibility(View.VISIBLE);
        findViewById(R.id.my_toolbar6).setVisibility(View.GONE);


    }

    /**
     * Enters search mode. It lists the files under the current level, keeps those that match the
     * text already in the search box, and registers listeners so the keyboard's search action runs
     * the match again. Matching is a case-insensitive substring test on the file name, so "memo"
     * matches "Team_Memo.mp3". Directories are skipped, and so are files whose parent folder name
     * plus "/" equals settings.deletedfoder.
     */
    public void search(View view) {
        //Записываем переключение в поиск в переменные
        search = true;
        //Убираем кнопку назад и тулбар 2
        findViewById(R.id.imageButton11).setVisibility(View.GONE);
        findViewById(R.id.my_toolbar2).setVisibility(View.GONE);
        findViewById(R.id.my_toolbar6).setVisibility(View.VISIBLE);

        //берем массив файлов папки в которую мы нажали с помощью набора текста из screenrecords/+ ссылка на папку
        File path = new File(ApplicationClass.settings.workingDirectory + currentfolder);

        //Берем список файлов
        File[] files = FilesUtils.listOfFiles(path.getAbsolutePath());

        List<FolderArray> searchresults = new ArrayList<>();

        // Names are compared in lower case, so "B.mp3" sorts after "a.mp3" and not before it as
        // plain string order would put it.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file, File t1) {
                return file.getName().toLowerCase().compareTo(t1.getName().toLowerCase());
            }
        });
        for (File file1 : files) {
            //пропускаем папки, удаленные файлы и файлы без совпадения с текстом поиска
            if (file1.isDirectory() || ((file1.getParentFile()).getName() + "/").equals(ApplicationClass.settings.deletedfoder) || !file1.getName().toLowerCase().contains(("" + ((EditText) findViewById(R.id.edit_search)).getText()).toLowerCase())) {
                continue;
            }
            searchresults.add(new FolderArray(file1));

        }


        // A new layout manager and a search adapter replace whatever list was shown, until
        // backToFolder restores the normal list.
        RecyclerView rw = findViewById(R.id.rw);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        rw.setLayoutManager(manager);
        RecyclerView.Adapter adapter = new FileManagerSearchAdapter(this, searchresults);
        rw.setAdapter(adapter);
        ((EditText) findViewById(R.id.edit_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Reads currentfolder again when the action fires, so the search always covers
                    // the level that is current at that moment.
                    File[] files = FilesUtils.listOfFiles(ApplicationClass.settings.workingDirectory + currentfolder);
                    List<FolderArray> results = new ArrayList<>();
                    //Сортируем файлы по имени и отбираем подходящие под поиск
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File file, File t1) {
                            return file.getName().toLowerCase().compareTo(t1.getName().toLowerCase());
                        }
                    });
                    for (File file : files) {
                        //пропускаем папки, удаленные файлы и файлы без совпадения с текстом поиска
                        if (file.isDirectory() || ((file.getParentFile()).getName() + "/").equals(ApplicationClass.settings.deletedfoder) || !file.getName().toLowerCase().contains(("" + ((EditText) findViewById(R.id.edit_search)).getText()).toLowerCase())) {
                            continue;
                        }

                        results.add(new FolderArray(file));

                    }

                    RecyclerView.Adapter adapter = new FileManagerSearchAdapter(ListOfSounds.this.getContext(), results);
                    ((RecyclerView) findViewById(R.id.rw)).setAdapter(adapter);


                    // constl1 is visible only while the box has text. This matches the TextWatcher
                    // below, so both paths leave it in the same state.
                    if (((EditText) findViewById(R.id.edit_search)).getText().length() == 0) {
                        findViewById(R.id.constl1).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.constl1).setVisibility(View.VISIBLE);
                    }
                }
                return true;
            }
        });


        //сработает контроллер ввода на изменение текста
        ((EditText) findViewById(R.id.edit_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (((EditText) findViewById(R.id.edit_search)).getText().length() == 0) {
                    findViewById(R.id.constl1).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.constl1).setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Focusing the box and asking for the keyboard lets the user type right away. Failures are
        // printed and ignored, so search mode still opens.
        try {
            final EditText edit_search = findViewById(R.id.edit_search);

            edit_search.setFocusable(true);
            edit_search.setFocusableInTouchMode(true);
            edit_search.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(edit_search, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Runnable for a background thread: it shows the message, dismisses progressDialog on the UI
     * thread if one exists, and then calls backToFolder on the thread that runs it.
     */
    class ShowToast implements Runnable {
        String s;

        ShowToast(String s){
            this.s=s;
        }

        @Override
        public void run() {
            FilesUtils.showToast(getContext(), s, false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }

                }
            });
            backToFolder(new View(getContext()));
        }
    }
    /**
     * Returns the activity itself. Anonymous listeners and threads call it because this inside
     * them refers to the listener object, not the activity.
     */
    public Context getContext() {
        return this;
    }
}
