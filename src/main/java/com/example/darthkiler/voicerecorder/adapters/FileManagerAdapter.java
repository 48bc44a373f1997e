/*
 * Backs the file browser list of the ListOfSounds activity, whose context every method casts to
 * ListOfSounds and Activity. Rows come in four kinds: an expanded first row with action buttons
 * (only in the main listing when the first entry is a file), folder rows, file rows, and one extra
 * summary row at the end. onBindViewHolder sends each row through setListeners to a setter for its
 * view type, and non-summary rows then get a native ad slot from setBanner. Playback state is
 * shared through the activity's mediaPlayer field and each entry's isplaing flag. Every start,
 * stop or navigation releases the player, resets the flags and redraws the list found under
 * R.id.rw.
 */
package com.example.darthkiler.voicerecorder.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.NativeBanner;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.activities.CutAudio;
import com.example.darthkiler.voicerecorder.activities.InsertAudioActivity;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.PlaySound;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.Notes;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class FileManagerAdapter extends RecyclerView.Adapter {
    /**
     * The host activity; it is cast to ListOfSounds and Activity throughout, so any other Context
     * fails at the first cast.
     */
    private Context context;
    /**
     * A new list holding the same FolderArray objects as the caller's list, so banner and isplaing
     * flags set here also appear on the caller's entries.
     */
    private ArrayList<FolderArray> items;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * setListeners; LAST_FILE is 0, so it is also what getItemViewType would give if nothing
     * matched.
     */
    private final int FOLDER = 1;
    private final int FILE = 2;
    private final int LAST_FILE = 0;
    private final int SIZE = 3;

    /**
     * True only when the main listing opens with a file; it moves position 0 to the LAST_FILE
     * layout and allows banner placement.
     */
    private boolean lastFile = false;

    /**
     * The native ad is fetched once per adapter and reused by every flagged row, so all banner
     * rows show the same ad object.
     */
    private UnifiedNativeAd unifiedNativeAd;

    /**
     * Works out whether the first row is the expanded file row, then marks which entries carry an
     * ad banner. Banners are spaced by how many "visible screens" the rows fill, and a screen
     * counts as 1.5 or 2 times the usable height depending on the display diagonal.
     */
    public FileManagerAdapter(Context context, List<FolderArray> objects) {
        this.context = context;
        this.items = new ArrayList<>(objects);
        ListOfSounds listOfSound = ((ListOfSounds)context);
        if (listOfSound.main) {
            // Only set in the main listing; an empty list or a directory at index 0 leaves it
            // false.
            lastFile = objects.size() > 0 && !objects.get(0).file.isDirectory();
        }
        Activity activity = (Activity) context;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The display height (size.y). The action bar height is subtracted from it next.
        int height = size.y;
        TypedValue tv = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        // Reads the theme's action bar height in pixels so it can be taken off the display height.
        int actionBarHeight = context.getResources().getDimensionPixelSize(tv.resourceId);

        height = height-actionBarHeight;

        // The height of one list row: 56dp converted to pixels and rounded up below. For example,
        // at density 3 this is 168px per row.
        float px = 56 * (context.getResources().getDisplayMetrics().density);
        double itemsHeight = Math.ceil(px) * items.size();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Physical size in inches from pixel counts and dpi, combined by Pythagoras into the
        // screen diagonal.
        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        double visibleHeight = height;
        // Displays of 6.5 inches or more treat 1.5 usable heights as one step, and smaller ones
        // treat 2. The larger the step, the fewer banners there are.
        if (diagonalInches >= 6.5){
            visibleHeight*=1.5;
        } else{
            // smaller device
            visibleHeight*=2;
        }

        // Number of banners, truncated. Example: 100 rows × 168px = 16800; with a usable height of
        // 1832 on a small screen, the step is 3664, which gives 4 steps. A result of 0 is raised
        // to 1, so any flagged list gets at least one banner.
        int steps = (int)(itemsHeight/visibleHeight);
        if(steps == 0)
            steps = 1;

        // Banners are placed only in the main listing when it starts with a file. In folder
        // listings no entry is flagged, so setBanner strips any ad.
        if(((ListOfSounds)context).main && lastFile) {
            // With more than one entry, the first banner goes on index 1, just below the expanded
            // row, and then every size/steps entries. For 100 entries and 4 steps: indices 1, 26,
            // 51 and 76. A single entry gets its banner on index 0.
            if(items.size() > 1)
                for (int i = 1; i < items.size(); i+=(items.size()/steps)) {
                    items.get(i).banner = true;
                }
            else {
                if (items.size() > 0)
                for (int i = 0; i < items.size(); i+=(items.size()/steps)) {
                    items.get(i).banner = true;
                }

            }
        }
    }


    /**
     * Positions map straight onto items indexes, so in lastFile mode position 0 is both items[0]
     * and the LAST_FILE layout. The SIZE check comes before any items.get, because the last
     * position equals items.size() and has no entry.
     */
    public int getItemViewType(int position) {
        if (lastFile) {
            if (position == 0) {
                return LAST_FILE;
            }
            if (position == getItemCount() - 1) {
                return SIZE;
            }
            if (items.get(position).file.isDirectory()) {
                return FOLDER;
            }
            return FILE;
        }
        else {
            if (position == getItemCount() - 1) {
                return SIZE;
            }
            if (items.get(position).file.isDirectory()) {
                return FOLDER;
            }
            return FILE;
        }



    }

    /**
     * Releases and clears the activity's shared player; calling it when nothing is playing does
     * nothing.
     */
    private void releasePlayer() {
        if (((ListOfSounds)context).mediaPlayer != null) {
            ((ListOfSounds)context).mediaPlayer.release();
            ((ListOfSounds)context).mediaPlayer = null;
        }
    }

    /**
     * All four layouts share FolderViewHolder. Ids missing from a layout leave those holder fields
     * null, so each setter touches only the fields its layout has. FILE and any unknown type get
     * file_row.
     */
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case LAST_FILE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.last_file, parent, false);
                return new FolderViewHolder(view);
            case FOLDER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.folder_row, parent, false);
                return new FolderViewHolder(view);
            case SIZE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.size, parent, false);
                return new FolderViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.file_row, parent, false);
                return new FolderViewHolder(view);
        }
    }

    /**
     * Stops inline playback and clears every playing flag before handing the file's absolute path
     * to PlaySound under the "name" extra, so the list is not still showing a stop button when the
     * user comes back.
     */
    private void openSound(String path) {
        Intent intent = new Intent(context, PlaySound.class);
        intent.putExtra("name", path);
        releasePlayer();
        for (int i = 0; i < items.size(); i++ ) {
            items.get(i).isplaing = false;
        }
        RecyclerView recyclerView = ((Activity)context).findViewById(R.id.rw);
        recyclerView.getAdapter().notifyDataSetChanged();
        context.startActivity(intent);
    }

    /**
     * Binding rebuilds the row's text and click listeners each time, so a recycled holder never
     * keeps listeners from an earlier position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setListeners(holder, position);
    }

    /**
     * Fills the trailing summary row with the item count and total size of the current folder,
     * found by joining the working directory and currentfolder with no separator between them.
     */
    private void setSize(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        folderViewHolder.text.setTag(position);
        long allSize = FilesUtils.AllFilesSize(new File(ApplicationClass.settings.workingDirectory + (((ListOfSounds)context).currentfolder)));
        int count = FilesUtils.FilesCount(new File(ApplicationClass.settings.workingDirectory + (((ListOfSounds)context).currentfolder)));
        String words = " items, ";
        // Singular wording only for exactly one item; zero uses the plural.
        if (count == 1) words = " item, ";
        // Bytes are truncated to whole kilobytes before the unit is chosen. Example: 5,000,000
        // bytes → 4882 → "4Mb", so the shown figure is always rounded down.
        allSize = allSize/1024;
        String size = allSize + "Kb";
        if (allSize >= 1024 && allSize < 1024*1024) {
            size = allSize/1024 + "Mb";
        } else if (allSize >= 1024*1024) {
            size = allSize/1024/1024 + "Gb";
        }

        // Result looks like "3 items, 4Mb used". Locale.ENGLISH keeps the digits ASCII whatever
        // the device locale.
        folderViewHolder.text.setText(String.format(Locale.ENGLISH, "%d%s%s used", count, words, size));
    }

    /**
     * Folder rows show only the directory name. The listener is attached to every view in the row,
     * so a tap anywhere opens the folder.
     */
    private void setFolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        folderViewHolder.text.setTag(position);
        folderViewHolder.text.setText(items.get(position).file.getName());
        FilesUtils.setListenerAllViews(folderViewHolder.rootView, new openFolderOnClickListener(position));
    }

    /**
     * Binds a plain file row: click-to-open, play or stop state, and the name, duration, size and
     * modification time. The listeners capture this bind's position.
     */
    private void setFile(RecyclerView.ViewHolder holder, final int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        folderViewHolder.text.setTag(position);
        // The expanded layout opens the player only from its included sub-view, leaving its action
        // buttons free. Regular rows open it from anywhere in the row.
        if (holder.getItemViewType() != LAST_FILE) {
            FilesUtils.setListenerAllViews(folderViewHolder.rootView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSound(items.get(position).file.getAbsolutePath());
                }
            });
        }
        else  {
            FilesUtils.setListenerAllViews(folderViewHolder.rootView.findViewById(R.id.include), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSound(items.get(position).file.getAbsolutePath());
                }
            });
        }

        // Exactly one of the play and stop cells is visible, following the entry's isplaing flag.
        if (items.get(position).isplaing) {
            folderViewHolder.stop_cell.setVisibility(View.VISIBLE);
            folderViewHolder.play_cell.setVisibility(View.GONE);
        } else {
            folderViewHolder.stop_cell.setVisibility(View.GONE);
            folderViewHolder.play_cell.setVisibility(View.VISIBLE);
        }

        File file = items.get(position).file;

        // Drops the ".mp3" part for display: "take 1.mp3" → "take 1". A name without it is shown
        // as is.
        String[] names = file.getName().split("\\.mp3");
        folderViewHolder.text.setText(names[0]);


        // Reads the duration from the file's metadata during binding; an unreadable file shows
        // 00:00.
        long dur = duration(position);
        long length = file.length();
        Date lastModDate = new Date(file.lastModified());

        // Example: 125000 ms → 2 minutes and 125 % 60 = 5 seconds → "02:05". The minutes are not
        // capped, so 100+ minutes print three digits.
        folderViewHolder.duration.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(dur),
                TimeUnit.MILLISECONDS.toSeconds(dur) % 60));

        folderViewHolder.format.setText(".mp3");
        // Sizes are split into whole MB plus leftover KB. Example: 3,500,000 bytes → 3417 KB →
        // "3Mb 345Kb"; 800,000 bytes → "781Kb".
        long kilobytes = length / 1024;
        long megabytes = kilobytes / 1024;
        if (megabytes != 0) {
            folderViewHolder.memory.setText(String.format("%sMb %sKb", String.valueOf(megabytes), String.valueOf(kilobytes % 1024)));
        } else {
            folderViewHolder.memory.setText(String.format("%sKb", String.valueOf(kilobytes % 1024)));
        }

        // Day and short month name, then 12-hour clock time with AM/PM, both fixed to English.
        folderViewHolder.date.setText(new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(lastModDate));

        SimpleDateFormat myFmt = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        folderViewHolder.time.setText(myFmt.format(lastModDate));


        // Stop releases the shared player and clears every flag, so all rows go back to showing
        // play.
        FilesUtils.setListenerAllViews(folderViewHolder.stop, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                for (FolderArray item : items) {
                    item.isplaing = false;
                }
                RecyclerView recyclerView = ((Activity)context).findViewById(R.id.rw);
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });
        // Release any current player, clear all flags, flag every entry pointing at the tapped
        // file, and redraw. Then prepare and start a new player. prepare() runs synchronously on
        // the UI thread; a failure is logged and the rows show play again.
        FilesUtils.setListenerAllViews(folderViewHolder.play, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    releasePlayer();
                    for (FolderArray item : items) {
                        item.isplaing = false;
                    }
                    for (FolderArray item : items) {
                        // Matches on File equality rather than position, so any other entry
                        // holding the same file also shows the stop cell.
                        if (items.get(position).file.equals(item.file)) {
                            item.isplaing = true;
                        }
                    }

                    RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                    recyclerView.getAdapter().notifyDataSetChanged();

                    ((ListOfSounds) context).mediaPlayer = new MediaPlayer();
                    ((ListOfSounds) context).mediaPlayer.setDataSource(items.get(position).file.getAbsolutePath());
                    ((ListOfSounds) context).mediaPlayer.prepare();

                    ((ListOfSounds) context).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        // On natural end the flags are cleared and the rows redrawn, but the
                        // finished player stays in the activity field until the next releasePlayer
                        // call.
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            for (FolderArray item : items) {
                                item.isplaing = false;
                            }
                            RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                    ((ListOfSounds) context).mediaPlayer.start();

                } catch (Exception e) {
                    // Any failure in setting up or starting the player lands here, for example an
                    // unreadable file in setDataSource or prepare.
                    e.printStackTrace();
                    releasePlayer();
                    for (FolderArray item : items) {
                        item.isplaing = false;
                    }
                    ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Binds the expanded first row. It has the same playback and detail fields as setFile, and
     * when the type is LAST_FILE it also wires share, rename, edit, note and export buttons that
     * all act on this row's file.
     */
    private void setLastFile(RecyclerView.ViewHolder holder, final int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        folderViewHolder.text.setTag(position);
        if (holder.getItemViewType() != LAST_FILE) {
            FilesUtils.setListenerAllViews(folderViewHolder.rootView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSound(items.get(position).file.getAbsolutePath());
                }
            });
        }
        else  {
            FilesUtils.setListenerAllViews(folderViewHolder.rootView.findViewById(R.id.include), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSound(items.get(position).file.getAbsolutePath());
                }
            });
        }

        if (items.get(position).isplaing) {
            folderViewHolder.stop_cell.setVisibility(View.VISIBLE);
            folderViewHolder.play_cell.setVisibility(View.GONE);
        } else {
            folderViewHolder.stop_cell.setVisibility(View.GONE);
            folderViewHolder.play_cell.setVisibility(View.VISIBLE);
        }

        File file = items.get(position).file;

        String[] names = file.getName().split("\\.mp3");
        folderViewHolder.text.setText(names[0]);


        long dur = duration(position);
        long length = file.length();
        Date lastModDate = new Date(file.lastModified());

        folderViewHolder.duration.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(dur),
                TimeUnit.MILLISECONDS.toSeconds(dur) % 60));

        folderViewHolder.format.setText(".mp3");
        long kilobytes = length / 1024;
        long megabytes = kilobytes / 1024;
        if (megabytes != 0) {
            folderViewHolder.memory.setText(String.format("%sMb %sKb", String.valueOf(megabytes), String.valueOf(kilobytes % 1024)));
        } else {
            folderViewHolder.memory.setText(String.format("%sKb", String.valueOf(kilobytes % 1024)));
        }

        folderViewHolder.date.setText(new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(lastModDate));

        SimpleDateFormat myFmt = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        folderViewHolder.time.setText(myFmt.format(lastModDate));


        FilesUtils.setListenerAllViews(folderViewHolder.stop, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                for (FolderArray item : items) {
                    item.isplaing = false;
                }
                RecyclerView recyclerView = ((Activity)context).findViewById(R.id.rw);
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });
        // The play sequence here matches setFile's play handler: release, flag entries matching
        // this file, redraw, then prepare and start synchronously.
        FilesUtils.setListenerAllViews(folderViewHolder.play, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    releasePlayer();
                    for (FolderArray item : items) {
                        item.isplaing = false;
                    }
                    for (FolderArray item : items) {
                        if (items.get(position).file.equals(item.file)) {
                            item.isplaing = true;
                        }
                    }

                    RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                    recyclerView.getAdapter().notifyDataSetChanged();

                    ((ListOfSounds) context).mediaPlayer = new MediaPlayer();
                    ((ListOfSounds) context).mediaPlayer.setDataSource(items.get(position).file.getAbsolutePath());
                    ((ListOfSounds) context).mediaPlayer.prepare();

                    ((ListOfSounds) context).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            for (FolderArray item : items) {
                                item.isplaing = false;
                            }
                            RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                    ((ListOfSounds) context).mediaPlayer.start();

                } catch (Exception e) {
                    e.printStackTrace();
                    releasePlayer();
                    for (FolderArray item : items) {
                        item.isplaing = false;
                    }
                    ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                }
            }
        });


        // The action buttons exist only in the last_file layout, so they are wired only for that
        // view type.
        if (holder.getItemViewType() == LAST_FILE) {
            folderViewHolder.rootView.findViewById(R.id.last_file_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the file as audio through a chooser. The read-grant flag is set on
                    // the intent even though a plain file Uri is used.
                    final Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
                    sendMailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    Uri fileUri = Uri.fromFile(file);
                    sendMailIntent.setType("audio/*");
                    sendMailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    context.startActivity(Intent.createChooser(sendMailIntent, "qwe"));
                }
            });
            folderViewHolder.rootView.findViewById(R.id.last_record_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Buttons are created with null listeners and re-bound in onShow, so a failed
                    // check leaves the dialog open instead of auto-dismissing.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    View dialogView = View.inflate(context, R.layout.new_file_dialog, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setPositiveButton("Confirm", null);
                    dialogBuilder.setNegativeButton("Cancel", null);
                    final AlertDialog add = dialogBuilder.create();
                    add.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            final EditText editText = add.findViewById(R.id.editText);
                            // Typing is limited to the character set from FilesUtils.
                            // setRawInputType afterwards changes only the keyboard type, not that
                            // filter.
                            editText.setKeyListener(DigitsKeyListener.getInstance(getRestrictionSymbols()));
                            final TextView textView = add.findViewById(R.id.textView9);
                            editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                            {
                                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            }

                            // Pre-fills the last path segment up to its first dot: ".../rec.1.mp3"
                            // → "rec". The cursor is then put at the end.
                            editText.setText(items.get(position).file.getAbsolutePath().split("/")[items.get(position).file.getAbsolutePath().split("/").length - 1].split("\\.")[0]);
                            int textLength = editText.length();
                            Selection.setSelection(editText.getText(), textLength);

                            // Any edit clears the error line under the field.
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence c, int i, int i1, int i2) {
                                    textView.setText("");
                                }

                                @Override
                                public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {

                                }

                            });
                            Button p = add.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button n = add.getButton(AlertDialog.BUTTON_NEGATIVE);

                            FilesUtils.setButtonColors(p, context);
                            FilesUtils.setButtonColors(n, context);

                            p.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // An empty name only shows an error; the dialog stays open.
                                    if (editText.length() == 0) {
                                        textView.setText(R.string.name_empty_alert);
                                    } else {
                                        // The directory part of the path: everything before the
                                        // file name.
                                        File home = file.getAbsoluteFile().getParentFile();

                                        // Scans the parent directory for an exact, case-sensitive
                                        // "<name>.mp3" match. The file being renamed is part of
                                        // the listing, so keeping its current name counts as
                                        // taken.
                                        File[] files = home.listFiles();
                                        boolean nameTaken = false;
                                        for (File f : files) {
                                            if (f.getName().equals(editText.getText().toString() + ".mp3")) {
                                                nameTaken = true;
                                            }
                                        }
                                        if (nameTaken) {
                                            textView.setText(R.string.name_exist_alert);
                                        } else {
                                            //name is good
                                            String oldPath = file.getAbsolutePath();
                                            File old = new File(file.getAbsolutePath());
                                            // Rename within the same directory. On success the
                                            // list is rebuilt and the note records are re-keyed;
                                            // on failure nothing changes but the dialog still
                                            // closes.
                                            if (old.renameTo(new File(home, editText.getText().toString() + ".mp3"))) {
                                                // The new listing is read from the working directory
                                                // root with the sort flag set, not from
                                                // currentfolder.
                                                List<FolderArray> listFile = FilesUtils.getSortedFiles(new File(ApplicationClass.settings.workingDirectory).listFiles(), true);
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Runs off the UI thread because the database is
                                                        // used here. Notes are keyed by folder and file
                                                        // name, so the old name is swapped for the new one.
                                                        String newName = editText.getText().toString() + ".mp3";
                                                        // The folder key is the parent directory's name plus
                                                        // "/", for example "Memos/". A parent name
                                                        // containing a dot is stored as an empty folder key
                                                        // instead.
                                                        String newFoldername = oldPath.split("/")[oldPath.split("/").length-2] + "/";
                                                        if (newFoldername.split("\\.").length > 1) {
                                                            newFoldername = "";
                                                        }
                                                        String oldName = new File(oldPath).getName();
                                                        AppDatabase db = AppDatabase.getInstance(context);
                                                        db.NoteDao().updateFile(newName, newFoldername, oldName);
                                                    }
                                                }).start();

                                                // Puts a fresh layout manager and a fresh adapter on
                                                // the list instead of updating this one, so the
                                                // constructor re-runs lastFile and banner placement
                                                // for the new list.
                                                RecyclerView recyclerView = ((Activity)context).findViewById(R.id.rw);
                                                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                                FileManagerAdapter adapter2 = new FileManagerAdapter(context, listFile);
                                                recyclerView.setAdapter(adapter2);
                                            }

                                            dialog.dismiss();
                                        }


                                    }
                                }
                            });

                            n.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                    add.setCancelable(false);
                    add.show();

                }
            });

            folderViewHolder.rootView.findViewById(R.id.last_record_cut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records shorter than 1000 ms get a warning dialog instead of the insert or
                    // cut menu.
                    if (duration(position) < 1000) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Warning")
                                .setMessage("You are not allowed to edit a record that is less than one second")
                                .setCancelable(true)
                                .setPositiveButton("\u041e\u041a",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        try {
                            View customView = View.inflate(context, R.layout.cut_ins_over, null);

                            // The final true makes the popup focusable, so a touch outside it or
                            // the back key closes it.
                            final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                            // Places the menu's top-left corner at the button's on-screen
                            // position, measured with getLocationOnScreen.
                            int location[] = new int[2];
                            folderViewHolder.rootView.findViewById(R.id.last_record_cut).getLocationOnScreen(location);

                            int x = location[0];
                            int y = location[1];

                            popupWindow.showAtLocation((View) folderViewHolder.rootView.findViewById(R.id.last_record_cut), Gravity.TOP | Gravity.START, x, y);
                            // A touch on the popup's own background closes it and forwards a click
                            // to the touched view.
                            View.OnTouchListener dismissPopup = new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    popupWindow.dismiss();
                                    view.performClick();
                                    return true;
                                }
                            };

                            customView.setOnTouchListener(dismissPopup);
                            // Both menu entries stop inline playback, clear all flags and redraw
                            // before starting the editor with the file's absolute path under
                            // "name". The popup is dismissed only after the activity is started.
                            customView.findViewById(R.id.textView80).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    releasePlayer();
                                    for (FolderArray item : items) {
                                        item.isplaing = false;
                                    }

                                    RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                                    recyclerView.getAdapter().notifyDataSetChanged();

                                    Intent intent = new Intent(context, InsertAudioActivity.class);
                                    intent.putExtra("name", file.getAbsolutePath());
                                    context.startActivity(intent);
                                    popupWindow.dismiss();
                                }
                            });

                            // Same steps as the entry above, but opening CutAudio instead of
                            // InsertAudioActivity.
                            customView.findViewById(R.id.textView81).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    releasePlayer();
                                    for (FolderArray item : items) {
                                        item.isplaing = false;
                                    }

                                    RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                                    recyclerView.getAdapter().notifyDataSetChanged();

                                    Intent intent = new Intent(context, CutAudio.class);
                                    intent.putExtra("name", file.getAbsolutePath());
                                    context.startActivity(intent);
                                    popupWindow.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Opens the note dialog for this row's file.
            folderViewHolder.rootView.findViewById(R.id.last_record_add_note).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addNote(position);
                }
            });

            // Copies the file into the public Music directory under the same name and reports
            // success or failure with a toast. The cancel button keeps its default dismiss.
            folderViewHolder.rootView.findViewById(R.id.last_record_export).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    View dialogView = View.inflate(context, R.layout.export_alert, null);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setTitle("Export as");
                    dialogBuilder.setPositiveButton("Confirm", null);
                    dialogBuilder.setNegativeButton("Cancel", null);
                    final AlertDialog add = dialogBuilder.create();
                    add.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(final DialogInterface dialog) {
                            // The dialog is made non-cancelable before show(), but this runs once
                            // it is shown, so back and outside taps do close it afterwards.
                            add.setCancelable(true);
                            Button pos = add.getButton(AlertDialog.BUTTON_POSITIVE);
                            Button neg = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                            FilesUtils.setButtonColors(pos, context);
                            FilesUtils.setButtonColors(neg, context);
                            pos.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The dialog closes before the copy starts, and the copy runs
                                    // on the UI thread.
                                    add.dismiss();
                                    if (FilesUtils.copyFiles(file, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" +  file.getName(), false)) {
                                        FilesUtils.showToast(context, "Success!", true);
                                    }else {
                                        FilesUtils.showToast(context, "Fail", true);
                                    }

                                }
                            });
                        }
                    });
                    add.setCancelable(false);
                    add.show();

                }
            });
        }
    }

    /**
     * Adds or removes the ad view at child 0 of the row's inner layout. It uses getAdapterPosition
     * rather than the bind position, so it reads whichever entry the holder holds now.
     */
    private void setBanner(RecyclerView.ViewHolder holder) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        // Ads appear only outside the pro version and only on entries flagged by the constructor;
        // every other row goes to the removal branch.
        if (!ProVersion.getProVersion() && items.get(folderViewHolder.getAdapterPosition()).banner) {
            // With fewer than two children the row has no ad yet. Checking this keeps a rebound
            // holder from getting a second ad stacked on the first.
            if (folderViewHolder.rootView.findViewById(R.id.show_chat_single_item_layout) != null &&
                    ((LinearLayout)folderViewHolder.rootView.findViewById(R.id.show_chat_single_item_layout)).getChildCount() < 2) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) View.inflate(context, R.layout.ad_native_app, null);

                try {
                    // Loaded on first need and then reused by every banner row.
                    if (unifiedNativeAd == null) {
                        unifiedNativeAd = NativeBanner.getInstance(context).getAdView(context);
                    }
                    // Inserted at index 0, above the row's own content, which is why the removal
                    // branch drops child 0.
                    UnifiedNativeAdView adView2 = NativeBanner.populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    ((LinearLayout) ((FolderViewHolder) holder).rootView.findViewById(R.id.show_chat_single_item_layout)).addView(adView2, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else {
            // A recycled holder may still carry an ad from its earlier row; more than one child
            // means child 0 is that ad. Layouts without the container throw here, and that is
            // caught and logged.
            try {
                if (((LinearLayout) ((FolderViewHolder) holder).rootView.findViewById(R.id.show_chat_single_item_layout)).getChildCount() > 1) {
                    ((LinearLayout) ((FolderViewHolder) holder).rootView.findViewById(R.id.show_chat_single_item_layout)).removeViewAt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }



    /**
     * The summary row gets text only. Every other type also goes through setBanner, so ads can sit
     * above folder, file or expanded rows.
     */
    private void setListeners(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case SIZE:
                setSize(holder, position);
                break;
            case FOLDER:
                setFolder(holder, position);
                setBanner(holder);
                break;
            case FILE:
                setFile(holder, position);
                setBanner(holder);
                break;
            case LAST_FILE:
                setLastFile(holder, position);
                setBanner(holder);
                break;
        }
    }


    /**
     * Always one more than the entry count, for the trailing summary row; both branches give the
     * same value. An empty folder still shows that one row.
     */
    @Override
    public int getItemCount() {
        int tmp;
        if (((ListOfSounds)context).main) {
            tmp = items.size();
        }
        else {
            tmp = items.size();
        }
        return tmp+1;
    }

    /**
     * Fields are found by id when the holder is built; ids absent from the inflated layout leave
     * nulls.
     */
    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private View rootView;
        ImageView play, stop;
        ConstraintLayout play_cell, stop_cell;
        TextView duration, format, memory, date, time;

        FolderViewHolder(View root) {
            super(root);
            rootView = root;
            text = root.findViewById(R.id.tw_folder_name);
            play_cell = root.findViewById(R.id.file_row_play);
            stop_cell = root.findViewById(R.id.file_row_stop);
            memory = root.findViewById(R.id.textView14);
            format = root.findViewById(R.id.textView13);
            duration = root.findViewById(R.id.textView12);
            date = root.findViewById(R.id.textView11);
            time = root.findViewById(R.id.textView10);
            play = root.findViewById(R.id.ic_new_folder);
            stop = root.findViewById(R.id.imageView4);
        }
    }

    /**
     * Returns the duration in milliseconds from the file's metadata, or 0 on any failure. A
     * missing duration key makes parseLong throw, and that is caught the same way. The retriever
     * is released in every case.
     */
    private long duration(int position) {
        long timeInMilliseconds = 0;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            // Runs on the calling thread; onBindViewHolder and the edit button both call it on the
            // UI thread.
            metaRetriever.setDataSource(context, Uri.fromFile(items.get(position).file));
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInMilliseconds = Long.parseLong(duration);
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception ignored) {
            }
        }

        return timeInMilliseconds;
    }

    /**
     * Bound to folder rows by position when they are bound. A tap leaves the main listing, stops
     * playback and asks the activity to list the chosen folder by name only.
     */
    class openFolderOnClickListener implements View.OnClickListener {
        int position;

        openFolderOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ((ListOfSounds)context).main = false;
            // main is cleared before folderList runs, so a listing built during that call is
            // treated as a folder view: no expanded row and no banners.
            Activity activity = (Activity) context;
            releasePlayer();
            ListOfSounds a = (ListOfSounds) activity;

            // Stores only the folder's name; setSize appends it straight to the working directory
            // path.
            a.currentfolder = items.get(position).file.getName();
            ((ListOfSounds)context).folderList(items.get(position).file.getName());
        }
    }

    /**
     * The allowed file-name characters used by the rename field's key listener.
     */
    private String getRestrictionSymbols() {
        return FilesUtils.getRestrictionSymbolsFile();
    }


    /**
     * Shows a dialog to view, edit or clear the text note stored for this file, keyed by its
     * folder (relative to the working directory) and its file name.
     */
    private void addNote(final int position) {
        final AppDatabase db = AppDatabase.getInstance(context);
        File file = items.get(position).file;
        String name = file.getName();
        String foldername;

        // Everything after the working directory in the absolute path. Pattern.quote makes dots
        // and other regex characters in the path match literally.
        String target = file.getAbsolutePath().split(Pattern.quote(ApplicationClass.settings.workingDirectory))[1];

        // If the working directory ends with "/", "Memos/a.mp3" gives "Memos/". A root-level
        // "a.mp3" splits into nothing, because trailing empty strings are dropped, so the length
        // check turns that into "".
        foldername = target.split(Pattern.quote(name)).length != 0? target.split(Pattern.quote(name))[0] : "";

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Reuses the file-name dialog layout, retitled and given a note icon below.
        @SuppressLint("InflateParams") View dialogView = View.inflate(context, R.layout.new_file_dialog, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton("Confirm", null);
        dialogBuilder.setNegativeButton("Cancel", null);
        final AlertDialog add = dialogBuilder.create();
        add.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                TextView dTitle = add.findViewById(R.id.textView7);
                dTitle.setText(R.string.add_note);


                ImageView img = add.findViewById(R.id.imageView3);
                img.setImageResource(R.drawable.ic_note);

                // Up to five visible lines with vertical scrolling, for notes longer than one
                // line.
                final EditText editText = add.findViewById(R.id.editText);

                editText.setText("");
                editText.setScroller(new Scroller(context));
                editText.setMaxLines(5);
                editText.setVerticalScrollBarEnabled(true);
                editText.setMovementMethod(new ScrollingMovementMethod());

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }

                final TextView textView = add.findViewById(R.id.textView9);
                editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                // Created while onShow runs on the UI thread, so posted work returns to that
                // thread to touch the EditText.
                final Handler handler = new Handler();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup runs on a worker thread, and the existing note text is posted
                        // back to the UI thread. No stored note leaves the field empty.
                        final String noteValue = db.NoteDao().findByName(foldername, name) !=null? db.NoteDao().findByName(foldername, name).getNote() : "";
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                editText.setText(noteValue);
                                int textLength = editText.length();
                                Selection.setSelection(editText.getText(), textLength);
                            }
                        });
                    }
                }).start();




                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence c, int i, int i1, int i2) {
                        textView.setText("");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }

                });
                Button p = add.getButton(AlertDialog.BUTTON_POSITIVE);
                FilesUtils.setButtonColors(p, context);
                Button n = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                FilesUtils.setButtonColors(n, context);

                // Both branches close the dialog at once and do the database work on a worker
                // thread afterwards.
                p.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editText.getText().length() != 0) {
                            dialog.dismiss();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Deletes one match at a time until none is left, so
                                    // duplicates for the same key are also removed before the
                                    // single new note is inserted.
                                    while (db.NoteDao().findByName(foldername, name) !=null) {
                                        db.NoteDao().delete(db.NoteDao().findByName(foldername, name));
                                    }
                                    db.NoteDao().insertAll(new Notes(foldername, name, editText.getText().toString()));
                                }
                            }).start();

                        } else {
                            // Saving empty text removes every note for this file instead of
                            // storing an empty one.
                            dialog.dismiss();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (db.NoteDao().findByName(foldername, name) != null) {
                                        db.NoteDao().delete(db.NoteDao().findByName(foldername, name));
                                    }
                                }
                            }).start();

                        }

                    }
                });

                // Cancel leaves the stored note unchanged.
                n.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


            }
        });
        // Only the two buttons can close the dialog, because back and outside taps are disabled.
        add.setCancelable(false);
        add.show();
    }
}
