/*
 * Static helpers that the recorder's activities use for storage, listing and dialogs. listOfFiles
 * flattens a folder tree. getSortedFiles keeps folders and .mp3 files and orders them by the sort
 * key in ApplicationClass.settings. Deletion either removes files or moves them into the deleted
 * folder through copyFilesToFolder, which first finds a free name; file copies go through
 * copyFileUsingStream. Most methods read shared state from ApplicationClass.settings: the working
 * directory, the tmp and deleted folder names, the sort key and the deletion mode. UI helpers
 * build the new-folder dialog, colour buttons, show toasts and warn when free space is short.
 */
package com.example.darthkiler.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.example.darthkiler.voicerecorder.activities.Copy_move_files;
import com.example.darthkiler.voicerecorder.activities.InApp;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.Save_as;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Every member is static, so the class is used without creating instances.
 */
public abstract class FilesUtils {

    /**
     * Extension string for recordings; the listing code below matches the text "mp3" directly
     * instead of this constant.
     */
    public static final String format = ".mp3";

    /**
     * Shows a modal dialog for creating a folder inside path, which must end with a separator
     * because the typed name is appended to it directly. On success, the hosting activity's list
     * is refreshed if the context is a Save_as, Copy_move_files or ListOfSounds.
     */
    public static void addNewFolder(final Context context, final String path){

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.new_file_dialog, null);
        builder.setView(v);
        // The buttons get null handlers here and real listeners in onShow. A dialog button's
        // default handler always dismisses, and taking over the click keeps the dialog open when
        // the name is rejected.
        builder.setPositiveButton("Confirm",null);
        builder.setNegativeButton("Cancel",null);

        final AlertDialog addDialog = builder.create();
        // Views and buttons are only reachable after the dialog is shown, so all wiring happens in
        // this listener.
        addDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {


            @Override
            public void onShow(final DialogInterface dialog)
            {
                ((TextView)addDialog.findViewById(R.id.textView7)).setText(R.string.create_new_folder);
                ((ImageView)addDialog.findViewById(R.id.imageView3)).setImageResource(R.drawable.ic_new_folder);

                final EditText et = addDialog.findViewById(R.id.editText);
                // Only the characters returned by getRestrictionSymbolsFolder can be typed.
                et.setKeyListener(DigitsKeyListener.getInstance(getRestrictionSymbolsFolder()));

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);

                final TextView message = addDialog.findViewById(R.id.textView9);
                // A digits key listener switches the keyboard to a numeric type; setting the raw
                // type afterwards brings back a text keyboard and keeps the character filter.
                et.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                String mam="Folder";
                try {
                    File[] ff;
                    // y flags that a pass found a clash; k is the last suffix tried.
                    int y=1,k=0;
                    File fsc = new File(path);
                    ff=fsc.listFiles();
                    // Find the first free name: Folder, Folder_1, Folder_2, ...
                    while (y!=0) {
                        y=0;
                        for (File sc : ff) {
                            // getName holds no "/", so lastIndexOf returns -1 and the substring is
                            // the whole name.
                            int ii = sc.getName().lastIndexOf("/");
                            String filecomp = sc.getName().substring(ii + 1);
                            if (filecomp.equals(mam)) {
                                k++;
                                mam = "Folder_" + k;
                                y=1;
                            }
                        }
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
                et.setText(mam);

                // Put the cursor at the end of the name.
                int pos = et.length();
                Editable etext = et.getText();
                Selection.setSelection(etext, pos);

                et.addTextChangedListener(new TextWatcher() {

                    // Typing clears any earlier error message.
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        message.setText("");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });




                Button b = addDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button c = addDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                setButtonColors(b,context);
                setButtonColors(c,context);


                b.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // If the field is empty this is path itself, which exists, so the else
                        // branch shows the "indicate name" message.
                        File newFolder = new File(path+et.getText());
                        if (!newFolder.exists()) {
                            // Counts top-level folders in the working directory, apart from .tmp
                            // and .deleted.
                            int count = foldersCount(new File (ApplicationClass.settings.workingDirectory));
                            // Without the pro version, only one such folder is allowed; a further
                            // attempt opens the InApp screen and leaves the dialog open.
                            if (count>0 && !ProVersion.getProVersion()){
                                Intent intent = new Intent((Activity) context, InApp.class);
                                context.startActivity(intent);
                            }else {
                                if (newFolder.mkdir()) {
                                    CustomLog.show();
                                }
                                // The dialog closes even if mkdir returned false.
                                dialog.dismiss();
                                if(context instanceof Save_as){
                                    ((Save_as) context).mainlist(v);
                                }else if(context instanceof Copy_move_files){
                                    ((Copy_move_files) context).mainList(v);
                                }else if(context instanceof ListOfSounds){
                                    ((ListOfSounds) context).mainlist(v);
                                }
                            }
                        }else {
                            if (et.length()>0) {
                                message.setText(R.string.name_exist);
                            }else{
                                message.setText(R.string.indicate_file_name);
                            }
                        }
                    }
                });
                c.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
            }
        });

        // Back and outside taps do not close it; only Cancel or a successful Confirm do.
        addDialog.setCancelable(false);
        addDialog.show();
    }
 /**
  * Trims the name and collapses each run of two or more spaces into one; "  my   rec " becomes "my
  * rec", and a blank name becomes "Noname".
  */
 public static String validateName(String name){
     String valid = name.trim().replaceAll("[ ]{2,}", " ") ;
     if (valid.equals("")) valid="Noname";
     return valid;
 }

    /**
     * Counts only direct subfolders, ignoring those named .tmp or .deleted; an unreadable or
     * missing folder gives 0.
     */
    private static int foldersCount(File file){
        File[] ch = file.listFiles();
        int n = 0;
        if (ch != null) {
        for (File c : ch) {
            if (c.isDirectory() && !c.getName().equals(".tmp") && !c.getName().equals(".deleted")) n++;
        }
    }
    return n;}

    /** @param files File Array that you want to sort.
     *  @param mainlist true or false.
     *  @return Sorted List of files.
     *  @see FilesUtils
     */
    public static List<FolderArray> getSortedFiles(File[] files,
                                                   boolean mainlist){
        return getSortedFiles (files,mainlist,null);
    }

    /** @param files File Array that you want to sort.
     *  @param mainlist true or false.
     *  @param sort ignored; the sort order from the settings is always used.
     *  @return Sorted List of files.
     *  @see FilesUtils
     */
    public static List<FolderArray> getSortedFiles(File[] files, boolean mainlist, String sort){

        // Null input returns an empty list; an unknown sort key leaves the list holding at most
        // the latest-recording entry.
        List<FolderArray> liste=new ArrayList<>();
        if (files == null)
        {
            return liste;
        }
        // For the main list, the newest .mp3 anywhere under the working directory comes first,
        // except files whose parent is .tmp or .deleted. It can appear again in the sorted part.
        if (mainlist){

            File lastModifiedFile = null;

            try
            {
                File[] allFiles = FilesUtils.listOfFiles(ApplicationClass.settings.workingDirectory);
                for (File f : allFiles) {
                    if (!f.getParentFile().getName().equals(".tmp") && !f.getParentFile().getName().equals(".deleted") && !f.isDirectory()){
                        // Only the text after the first dot is checked: "a.mp3" matches, while
                        // "a.b.mp3" yields "b" and does not.
                        if (f.getName().split("\\.").length>1 && f.getName().split("\\.")[1].equals("mp3")){
                            if (lastModifiedFile == null || lastModifiedFile.lastModified() < f.lastModified()) {
                                lastModifiedFile = f;
                            }
                        }
                    }
                }
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            if (lastModifiedFile != null){
                liste.add(new FolderArray(lastModifiedFile));
            }
        }
        if(sort == null) sort=ApplicationClass.settings.sort;

        // The settings key overrides any caller value, so the sort argument never affects the
        // order.
        sort=ApplicationClass.settings.sort;

        switch (sort) {
            // Name ascending, ignoring case; folders and .mp3 files are mixed together.
            case "az":
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                    }
                });



                for (File file : files) {
                    // The first path segment of the configured folder setting gives the bare
                    // folder name, which excludes the tmp and deleted folders at this level.
                    if (!file.getName().equals(ApplicationClass.settings.tmpfolder.split("/")[0]) && !file.getName().equals(ApplicationClass.settings.deletedfoder.split("/")[0])) {
                        if (file.isDirectory()) {
                            liste.add(new FolderArray(file));
                        } else {
                            if (file.getName().split("\\.").length>1 && file.getName().split("\\.")[1].equals("mp3")){
                                liste.add(new FolderArray(file));
                            }
                        }
                    }
                }


                break;

            // Same filter as "az", in reverse name order.
            case "za":

                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase());
                    }
                });
                for (File file : files) {
                    if (!file.getName().equals(ApplicationClass.settings.tmpfolder.split("/")[0]) && !file.getName().equals(ApplicationClass.settings.deletedfoder.split("/")[0])) {
                        if (file.isDirectory()) {
                            liste.add(new FolderArray(file));
                        } else {
                            if (file.getName().split("\\.").length>1 && file.getName().split("\\.")[1].equals("mp3")){
                                liste.add(new FolderArray(file));
                            }
                        }
                    }
                }


                break;
            // Files first, then folders, each group in name order. The first loop only takes
            // non-directories, so the tmp and deleted folders are excluded only in the second
            // loop.
            case "epyt":

                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                    }
                });
                for (File file : files) {
                    if (!file.isDirectory()) {
                        if (file.isDirectory()) {
                            liste.add(new FolderArray(file));
                        } else {
                            if (file.getName().split("\\.").length>1 && file.getName().split("\\.")[1].equals("mp3")){
                                liste.add(new FolderArray(file));
                            }
                        }
                    }
                }
                for (File file : files) {
                    if (file.isDirectory() && !file.getName().equals(ApplicationClass.settings.tmpfolder.split("/")[0]) && !file.getName().equals(ApplicationClass.settings.deletedfoder.split("/")[0])) {
                        if (file.isDirectory()) {
                            liste.add(new FolderArray(file));
                        } else {
                            if (file.getName().split("\\.").length>1 && file.getName().split("\\.")[1].equals("mp3")){
                                liste.add(new FolderArray(file));
                            }
                        }
                    }
                }
                break;
            // Oldest modification time first.
            case "etad":

                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                });


                for (File file : files) {
                    if (!file.getName().equals(ApplicationClass.settings.tmpfolder.split("/")[0]) && !file.getName().equals(ApplicationClass.settings.deletedfoder.split("/")[0])) {
                        if (file.isDirectory()) {
                            liste.add(new FolderArray(file));
                        } else {
                            if (file.getName().split("\\.").length>1 && file.getName().split("\\.")[1].equals("mp3")){
                                liste.add(new FolderArray(file));
                            }
                        }
                    }
                }

                break;
            // Newest modification time first.
            case "date":

                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                });

                for (File file : files) {
                    if (!file.getName().equals(ApplicationClass.settings.tmpfolder.split("/")[0]) && !file.getName().equals(ApplicationClass.settings.deletedfoder.split("/")[0])) {
                        if (file.isDirectory()) {
                            liste.add(new FolderArray(file));
                        } else {
                            if (file.getName().split("\\.").length>1 && file.getName().split("\\.")[1].equals("mp3")){
                                liste.add(new FolderArray(file));
                            }
                        }
                    }
                }

                break;
            // Folders first, then .mp3 files, each group in name order.
            case "type":

                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                    }
                });
                for (File file : files) {
                    if (file.isDirectory()) {
                        if (!file.getName().equals(ApplicationClass.settings.tmpfolder.split("/")[0]) && !file.getName().equals(ApplicationClass.settings.deletedfoder.split("/")[0])) {
                            if (file.isDirectory()) {
                                liste.add(new FolderArray(file));
                            } else {
                                if (file.getName().split("\\.").length>1 && file.getName().split("\\.")[1].equals("mp3")){
                                    liste.add(new FolderArray(file));
                                }
                            }
                        }
                    }
                }
                for (File file : files) {
                    if (!file.isDirectory()) {
                        if (file.isDirectory()) {
                            liste.add(new FolderArray(file));
                        } else {
                            if (file.getName().split("\\.").length>1 && file.getName().split("\\.")[1].equals("mp3")){
                                liste.add(new FolderArray(file));
                            }
                        }
                    }
                }

                break;
        }
        return liste;

	}

    /**
     * Reflection finds NumberPicker's private field mSelectionDivider and replaces its drawable
     * with a translucent colour. If no such field exists, nothing changes; access errors are
     * printed.
     */
    public static void setDividerColor(NumberPicker picker, Context context) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(Color.parseColor("#88000000")));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops once the field has been handled.
                break;
            }
        }
    }

    /**
     * lg chooses the long display time over the short one.
     */
    static public void showToast(Context context, String mag, boolean lg){
        Toast.makeText(context, mag, lg ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true when the working directory's free space is at least size bytes. Otherwise it
     * shows a warning dialog and returns false, so callers can skip the action.
     */
    static public boolean AlertNoMemory(Context context, Settings settings, long size){

        File workingDirectory = new File(ApplicationClass.settings.workingDirectory);
        if (workingDirectory.getFreeSpace() < size){


            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setTitle("Warning").setMessage("Action can't be done because you have not enough memory.")
                    .setCancelable(true)
                    .setNegativeButton("\u041e\u041a",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert11 = builder1.create();
            alert11.show();
            return false;
        }return true;
    }


    /**
     * Depth-first: a folder's contents are handled before the folder, so a folder is empty by the
     * time it is removed. When settings.deleted is 0, entries are deleted outright; otherwise each
     * one is moved into the deleted folder under a free name.
     */
    static public void deleteFiles(File[] files, Settings settings){
        for ( File file: files){
            if (file.isDirectory() && file.listFiles() != null) {
                deleteFiles(file.listFiles(),ApplicationClass.settings);
            }
            if(ApplicationClass.settings.deleted==0){
                file.delete();
            }else {
                // For a folder, the stream copy fails but copyFilesToFolder still deletes it,
                // because its contents were already moved.
                copyFilesToFolder(file, ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder, true);}
        }
    }

    /**
     * Always deletes outright, children first, whatever the deletion setting.
     */
    static public void deleteFilesOnly(File[] files, Settings settings){
        for ( File file: files){
            if (file.isDirectory() && file.listFiles() != null) {
                deleteFilesOnly(file.listFiles(),settings);
            }
            file.delete();
        }
    }

    /**
     * Same as deleteFilesOnly without the settings argument.
     */
    static public void deleteFiles(File[] files){
        for ( File file: files){
            if (file.isDirectory() && file.listFiles() != null) {
                deleteFiles(file.listFiles());
            }
            file.delete();
        }
    }



    /**
     * Sets accent-coloured text and shades the background while pressed.
     */
    static public void setButtonColors(Button b, Context context){
        b.setTextColor(context.getResources().getColor(R.color.colorAccent));
        b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    v.setBackgroundColor(Color.parseColor("#11000000"));
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    v.setBackgroundColor(Color.TRANSPARENT);
                // Returning false lets the normal click handling still run.
                return false;
            }
        });


    }

    /**
     * Sets the same listener on a view and, for a group, on every descendant, so a tap anywhere
     * inside triggers it.
     */
    static public void setListenerAllViews(View v, View.OnClickListener ocl){

            if (v instanceof ViewGroup) {
                v.setOnClickListener(ocl);
                for (int i =0; i<((ViewGroup) v).getChildCount(); i++){
                    setListenerAllViews(((ViewGroup) v).getChildAt(i),ocl);
                }
            }else {
                v.setOnClickListener(ocl);
            }
    }

    static public String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is a literal string, not a resource.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }


    /**
     * Returns the path of a removable card, or null when none is found or an error occurs.
     */
    static public String getExternalSdCardPath(Context context) {
        String path = null;

        // Before KitKat, look in the known mount folders for a writable card
        try {
            // Each writable candidate is checked by creating and removing a timestamped test
            // folder. A later candidate that passes replaces an earlier one, and one that fails
            // resets path to null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                List<String> possibleRemovableMediaPaths = Arrays.asList("external_sd", "ext_sd", "external", "extSdCard");
                for (String possibleRemovableMediaPath : possibleRemovableMediaPaths) {
                    File possibleRemovableMedia = new File("/mnt/", possibleRemovableMediaPath);
                    if (possibleRemovableMedia.isDirectory() && possibleRemovableMedia.canWrite()) {
                        path = possibleRemovableMedia.getAbsolutePath();
                        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
                        File writeTestDirectory = new File(path, "test_" + timeStamp);
                        if (writeTestDirectory.mkdirs()) {
                            writeTestDirectory.delete();
                        } else {
                            path = null;
                        }
                    }
                }

            } else {
                // Entry 0 is primary storage; entry 1 is the app's folder on the first secondary
                // volume.
                File[] dirs = context.getExternalFilesDirs(null);
                if (dirs.length > 1) {
                    path = dirs[1].getAbsolutePath();
                } else {
                    path = null;
                }
            }
        } catch (Exception e){e.printStackTrace();}
        return path != null ? new File(path).getAbsolutePath() : null;
    }

    // @return  true if the file has been copied
    private static boolean copyFileUsingStream(String sourcePath, String destPath) {
        // Try-with-resources closes both streams on every path. A missing source or unwritable
        // target ends up in the catch and yields false.
        try (InputStream is = new FileInputStream(sourcePath); OutputStream os = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            return true;
        }catch (IOException e){e.printStackTrace();}
return false;
    }

    /**
     * Recursively sums file lengths. Entries whose name plus "/" matches a fresh Settings
     * instance's tmp or deleted folder are skipped, and a missing folder gives 0.
     */
    static public long AllFilesSize(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            long bytes = 0;
            for (File file : files) {
                if (!(file.getName() + "/").equals(new Settings().tmpfolder) && !(file.getName() + "/").equals(new Settings().deletedfoder)) {
                    if (file.isDirectory()) {
                        bytes += AllFilesSize(file);
                    } else bytes += file.length();
                }
            }
            return bytes;
        } else {
            return 0;
        }
    }

    /**
     * Counts non-folder entries directly inside file, with no recursion; a missing file gives 0.
     */
    static public int FilesCount(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            int filesCoutn = 0;
            for (File f : files) {
                if (!f.isDirectory()) {
                    filesCoutn++;
                }
            }
            return filesCoutn;
        } else {
            return 0;
        }
    }

    /**
     * Moves the contents of src into dest, keeping subfolder structure. The first pass renames
     * clashing source files, the second copies, and then src is removed. Any exception ends the
     * method silently.
     */
    static public void copyFolder(String src, String dest, Context context) {

        try {
            File fsrc = new File(src);
            File fdest = new File(dest);
            if ( fsrc.exists() ) {
                // Creates the target folder and any missing parents.
                fdest.mkdirs();//create target directory
                // Rename source files whose relative path already exists in the target
                for(File file : listOfFiles(src)) {

                    if (!file.isDirectory()) {
                        String from=file.getPath();
                        // fname is the text before the first dot and ftype the text after it:
                        // "rec.mp3" gives "rec" and ".mp3". A name without a dot throws here,
                        // which ends the whole method.
                        String fname=file.getName().split("\\.")[0];
                        String ftype="."+file.getName().split("\\.")[1];
                        // Example: with src "/a" and file "/a/sub/rec.mp3", in becomes "/sub/",
                        // the path between src and the file name.
                        String in=from.split(Pattern.quote(src))[1].split(Pattern.quote(fname)).length>0 ? from.split(Pattern.quote(src))[1].split(Pattern.quote(fname))[0] : "";
                        for (File sc : listOfFiles(dest)) {
                            String from1=sc.getPath();
                            String fname1=sc.getName().split("\\.")[0];
                            String in1=from1.split(Pattern.quote(dest))[1].split(Pattern.quote(fname1)).length>0 ? from1.split(Pattern.quote(dest))[1].split(Pattern.quote(fname1))[0] : "";
                            // When the same relative path already exists under dest, the source
                            // file is renamed with a "copy_" prefix so the copy does not overwrite
                            // it.
                            if ((in + "/" + fname + ftype).equals(in1 + "/" + fname1 + ftype)) {

                                file.renameTo(new File(src + "/" + in + "/copy_" + file.getName()));
                                break;

                            }
                        }
                    }
                }

                //copy all files
                for(File file : listOfFiles(src)) {

                    if (!file.isDirectory()) {
                        String from=file.getPath();
                        String fname=file.getName().split("\\.")[0];
                        String ftype="."+file.getName().split("\\.")[1];
                        String in=from.split(Pattern.quote(src))[1].split(Pattern.quote(fname)).length>0 ? from.split(Pattern.quote(src))[1].split(Pattern.quote(fname))[0] : "";
                        if(!file.isDirectory()){
                            // Creates the matching subfolder under dest before writing.
                            if (!(new File(dest + "/"+in + "/").exists())){ new File(dest + "/"+in + "/").mkdirs();}
                            copyFileUsingStream(file.getAbsoluteFile().toString(), fdest + "/" + in + "/" + fname + ftype);
                        }

                    }
                }
            }
            // Deletes src's direct entries and then src; File.delete cannot remove a folder that
            // still has contents.
            File fmi = new File(src);
            for (File file : fmi.listFiles()) {
                file.delete();
            }
            fmi.delete();


        } catch (Exception e) {
        }
    }

    // Copy files
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation)
            throws IOException {

        // Recursively mirrors a folder into targetLocation, creating each missing folder; a plain
        // file is copied byte for byte. Stream errors propagate as IOException.
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            // children and listFiles come from the same folder, and children supplies the names
            // used for both source and target.
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {

                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            try (InputStream in = new FileInputStream(sourceLocation); OutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    // @return  true if the file has been copied
    public static boolean copyFilesToFolder(File file, String newpath, boolean delete) {
        String filename=file.getName();
        File[] fm = new File(newpath).listFiles();

        // Append _1, _2, ... until the name is free in the target folder
        int i=1;
        int k=0;
        // Each clash advances k and forces another full pass. Example: with a.mp3 and a_1.mp3
        // present, the name becomes a_2.mp3.
        while (i!=0) {
            i=0;
            for (File sc : fm) {
                if (sc.getName().equals(filename)){
                    k++;
                    // The number goes before the extension: "a.mp3" gives "a_1.mp3", "n.txt" "n_1.txt".
                    String type = file.getName().contains(".") ? file.getName().substring(file.getName().lastIndexOf('.')) : "";
                    filename=file.getName().substring(0, file.getName().length() - type.length())+"_"+k+type;
                    i=1;
                }
            }
        }

        // Create path components to save filename
        if ( !new File(newpath+filename).exists() ) {
            // Creates the target folder when the chosen name is free, which makes sure it exists
            // before writing.
            new File(newpath).mkdirs();
        }
        boolean rez = copyFileUsingStream(file.getAbsolutePath(), newpath + filename);
        // A file is removed only once copied; a folder (nothing to copy) only once emptied.
        if (delete && (rez || file.isDirectory())) {file.delete();}
        return rez;
    }

    // @return  true if the file has been copied
    public static boolean copyFiles(File file, String destPath, boolean delete) {

        File destFile = new File(destPath);
        // Create path components to save filename
        if ( !destFile.exists() ) {
            // Creates any missing parent folders of the destination. destPath must contain a parent
            // path.
            new File(destFile.getParentFile().toString()).mkdirs();
        }

        boolean rez = copyFileUsingStream(file.getAbsolutePath(),destPath);
        if(delete && rez){file.delete();}
        return rez;
    }

    /**
     * Sums the lengths of the given entries only, with no recursion. An exception, such as a null
     * array, is printed and the running total is returned.
     */
    public static long filesSize(File[] files){
        long l=0;
        try {
            for (File f: files) {
                l += f.length();
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return l;
    }

    // Flattens the folder tree: each folder is followed by its contents
    public static File[] listOfFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null){
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                // A folder's children are spliced in right after it, and the loop then reaches
                // them in turn, so deeper folders expand too. Example: [A, b] with A holding x, y
                // becomes [A, x, y, b].
                if (f.isDirectory()) {
                    File[] list = f.listFiles();
                    File[] newfiles = new File[files.length + list.length];
                    for (int s = 0; s <= i; ++s) newfiles[s] = files[s];
                    for (int s = 0; s < list.length; ++s)
                        newfiles[i + 1 + s] = list[s];

                    for (int j = i + 1; j < files.length; ++j)
                        newfiles[list.length + j] = files[j];

                    files = newfiles;
                }

            }
        } else{return new File[0];}
        return files;
    }


    /**
     * Characters allowed in file names: Latin and Cyrillic letters, digits, hyphen, underscore and
     * space.
     */
    public static String getRestrictionSymbolsFile(){
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ-_ ";
    }
    /**
     * Characters allowed in folder names, the same set as for files; the new-folder dialog's key
     * listener uses it.
     */
    public static String getRestrictionSymbolsFolder(){
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890абвгдеёжзийклмнопрстуфхцчшщъыьэюяАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ-_ ";
    }
}
