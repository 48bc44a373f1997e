/*
 * Backs the list of deleted recordings in the DeletedAudio activity with a RecyclerView adapter
 * that shows folder rows, file rows and a final summary row of item count and space used. File
 * rows show the time left before removal, play through a MediaPlayer held on the activity, and
 * hand the file to the activity's restoreSnack when tapped. Rows bound as LAST_FILE also get
 * share, rename, cut, note and export actions. State is shared through the isplaing and banner
 * flags on each FolderArray, the activity's mediaPlayer field, and the cached native ad. After
 * each change the list is redrawn through the activity's R.id.rw view.
 */
package com.example.darthkiler.voicerecorder.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.CustomLog;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.NativeBanner;
import com.example.darthkiler.voicerecorder.ProVersion;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.activities.CutAudio;
import com.example.darthkiler.voicerecorder.activities.DeletedAudio;
import com.example.darthkiler.voicerecorder.database.AppDatabase;
import com.example.darthkiler.voicerecorder.database.Notes;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeleteFileManagerAdapter extends RecyclerView.Adapter {
    /**
     * The adapter's own list of entries. Bind code and click handlers read each entry's file and
     * write its isplaing and banner flags.
     */
    private ArrayList<FolderArray> items;
    /**
     * Must be a DeletedAudio activity, because it is cast to DeletedAudio for the player and
     * restore calls and to Activity to find R.id.rw.
     */
    private Context context;
    /**
     * View type codes. getItemViewType produces them and onCreateViewHolder maps each one to a
     * layout.
     */
    private final int FOLDER = 1;
    private final int VIEW_ELEMENT = 2;
    private final int LAST_FILE = 0;
    private final int SIZE = 3;
    private final int LOADING = 4;
    /**
     * The ad shown by this adapter instance. Once it is set, neither banner block inserts another,
     * so each adapter adds at most one ad.
     */
    private UnifiedNativeAd unifiedNativeAd;

    /**
     * The list is copied, so later changes to the adapter's order do not touch the caller's list.
     * The FolderArray objects themselves are shared, so the banner flag set on the first entry is
     * also visible through the caller's list. An empty list gets no banner and shows only the
     * summary row.
     */
    public DeleteFileManagerAdapter(Context context, List<FolderArray> items) {

        this.context = context;
        this.items = new ArrayList<>(items);
        if (this.items.size() > 0) {
            this.items.get(0).banner = true;
        }
    }

    /**
     * The extra last position is always the summary row. For example, 3 entries give a count of 4,
     * so position 3 is SIZE, and positions 0 to 2 are FOLDER or VIEW_ELEMENT depending on
     * isDirectory.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return SIZE;
        }
        return items.get(position).file.isDirectory() ? FOLDER : VIEW_ELEMENT;
    }

    /**
     * The player is stored on the activity rather than on the adapter, so an adapter created after
     * a rename can still stop it. Setting the field to null makes a second call do nothing.
     */
    private void releasePlayer() {
        if (((DeletedAudio) context).mediaPlayer != null) {
            ((DeletedAudio) context).mediaPlayer.release();
            ((DeletedAudio) context).mediaPlayer = null;
        }
    }

    /**
     * Every type uses the same holder class. A code without a case falls back to the plain
     * file_row layout.
     */
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case FOLDER:
                return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_row, parent, false));
            case VIEW_ELEMENT:
                return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row, parent, false));
            case LAST_FILE:
                return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.last_file, parent, false));
            case SIZE:
                return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.size, parent, false));
            case LOADING:
                return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false));

        }
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row, parent, false));
    }

    /**
     * Stops any playback and clears every playing flag, then passes the chosen file to the
     * activity, which handles the restore prompt.
     */
    private void openSound(int position) {
        releasePlayer();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isplaing = false;
        }
        ((DeletedAudio) context).restoreSnack(items.get(position).file);

    }


    /**
     * FOLDER, SIZE and unknown types return from inside the switch. Only the file-row cases break
     * out of it and reach the banner block at the end.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder_, final int position_) {
        switch (holder_.getItemViewType()) {
            case FOLDER: {
                FolderViewHolder holder = (FolderViewHolder) holder_;
                holder.txtTitle.setTag(position_);
                holder.txtTitle.setText(items.get(position_).file.getName());
                // Only the entry flagged by the constructor gets an ad, and only when its layout
                // has the ad container and that container holds fewer than two children.
                if (items.get(holder.getAdapterPosition()).banner
                        && holder.rootView.findViewById(R.id.show_chat_single_item_layout) != null
                        && ((LinearLayout) holder.rootView.findViewById(R.id.show_chat_single_item_layout)).getChildCount() < 2) {
                    //init admob
                    UnifiedNativeAdView rootAppInstallAdView = (UnifiedNativeAdView) View.inflate(context, R.layout.ad_native_app, null);
                    if (!ProVersion.getProVersion()) {
                        try {
                            if (unifiedNativeAd == null) {
                                unifiedNativeAd = NativeBanner.getInstance(context).getAdView(context);
                                // The ad is inserted at index 0, so it sits above the container's
                                // existing children.
                                UnifiedNativeAdView view = NativeBanner.populateUnifiedNativeAdView(unifiedNativeAd, rootAppInstallAdView);
                                ((LinearLayout) holder.rootView.findViewById(R.id.show_chat_single_item_layout)).addView(view, 0);
                            }
                        } catch (Exception e) {
                            // Ad failures are only logged, and the folder row still shows.
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }
            case VIEW_ELEMENT:
            case LAST_FILE: {
                final FolderViewHolder holder = (FolderViewHolder) holder_;
                holder.txtTitle.setTag(position_);
                // A plain file row restores when tapped anywhere, while a LAST_FILE row restores
                // only through its include subview and leaves its action buttons to the listeners
                // set below.
                if (holder_.getItemViewType() != LAST_FILE) {
                    FilesUtils.setListenerAllViews(holder.rootView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSound(position_);
                        }
                    });
                } else {
                    FilesUtils.setListenerAllViews(holder.rootView.findViewById(R.id.include), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSound(position_);
                        }
                    });
                }
                // The stop and play icons swap according to the entry's isplaing flag. The click
                // handlers below capture position_ as it was at bind time.
                if (items.get(position_).isplaing) {
                    holder.rootView.findViewById(R.id.file_row_stop).setVisibility(View.VISIBLE);
                    holder.rootView.findViewById(R.id.file_row_play).setVisibility(View.GONE);

                } else {

                    holder.rootView.findViewById(R.id.file_row_stop).setVisibility(View.GONE);
                    holder.rootView.findViewById(R.id.file_row_play).setVisibility(View.VISIBLE);
                }


                final File file = items.get(position_).file;
                // Everything from the first ".mp3" on is dropped. For example, "memo.mp3" gives
                // "memo".
                holder.txtTitle.setText(file.getName().split("\\.mp3")[0]);
                // Read synchronously on every bind, and 0 if the metadata cannot be read.
                final long duration = duration(position_);
                final long size = file.length();
                long date = System.currentTimeMillis();
                // how long deleted files are kept, in milliseconds
                long date2 = ApplicationClass.settings.deleted * 24L * 60 * 60 * 1000;
                String countDate = " days";
                // Time left is the modification time plus the retention period, minus now, shown
                // in the largest unit that is not zero. For example, with 30 days kept and a file
                // changed 29 days and 5 hours ago, 19 hours remain: the day count comes out as 0,
                // so the text becomes "19 hours".
                long date3 = ((file.lastModified() + date2) - date);
                date3 = date3 / (24 * 60 * 60 * 1000);
                if (date3 == 1) countDate = " day";
                // Integer division truncates toward zero, so under one day the value drops to
                // hours. Once the period has passed, the values go negative, for example "-5
                // hours".
                if (date3 == 0) {
                    date3 = ((file.lastModified() + date2) - date);
                    date3 = date3 / (60 * 60 * 1000);
                    countDate = " hours";
                    if (date3 == 1) countDate = " hour";
                }
                // Under one hour the value drops to minutes. A result of exactly one unit gets the
                // singular word.
                if (date3 == 0) {
                    date3 = ((file.lastModified() + date2) - date);
                    date3 = date3 / (60 * 1000);
                    countDate = " mins";
                    if (date3 == 1) countDate = " min";
                }
                ((TextView) holder.rootView.findViewById(R.id.textView12)).setText(String.format(Locale.ENGLISH, "%02d:%02d", (duration / 1000) / 60, (duration / 1000) % 60));
                ((TextView) holder.rootView.findViewById(R.id.textView13)).setText(".mp3");

                // Sizes use 1024-based units. For example, 2,621,440 bytes gives sz 2560 and tmb
                // 2, shown as "2Mb 512Kb", while 500,000 bytes gives "488Kb".
                long sz = size / 1024;
                long tmb = sz / 1024;

                if (tmb != 0) {
                    ((TextView) holder.rootView.findViewById(R.id.textView14)).setText(String.format("%sMb %sKb", String.valueOf(tmb), String.valueOf(sz % 1024)));
                } else {
                    ((TextView) holder.rootView.findViewById(R.id.textView14)).setText(String.format("%sKb", String.valueOf(sz % 1024)));
                }
                ((TextView) holder.rootView.findViewById(R.id.textView11)).setText(String.format(Locale.ENGLISH, "%d%s", (int) date3, countDate));
                ((TextView) holder.rootView.findViewById(R.id.textView10)).setText(R.string.left);

                // Stop releases the shared player, clears all flags and redraws, so every row
                // shows its play icon again.
                FilesUtils.setListenerAllViews(holder.rootView.findViewById(R.id.file_row_stop), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        releasePlayer();
                        for (FolderArray d : items) {
                            d.isplaing = false;
                        }

                        // Redrawing goes through the activity's list view, which reaches whichever
                        // adapter is installed there at that moment.
                        RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                        recyclerView.getAdapter().notifyDataSetChanged();


                    }
                });
                FilesUtils.setListenerAllViews(holder.rootView.findViewById(R.id.file_row_play), new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            releasePlayer();
                            for (FolderArray d : items) {
                                d.isplaing = false;
                            }
                            // Every entry whose file equals the chosen one is marked, so duplicate
                            // entries for one file all show as playing.
                            for (FolderArray d : items) {
                                if (items.get(position_).file.equals(d.file)) {
                                    d.isplaing = true;
                                }
                            }
                            RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                            // The list is redrawn before preparing, so the icons switch before the
                            // blocking prepare call runs on the UI thread.
                            recyclerView.getAdapter().notifyDataSetChanged();


                            ((DeletedAudio) context).mediaPlayer = new MediaPlayer();
                            ((DeletedAudio) context).mediaPlayer.setDataSource(items.get(position_).file.getAbsolutePath());
                            ((DeletedAudio) context).mediaPlayer.prepare();
                            ((DeletedAudio) context).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    for (FolderArray d : items) {
                                        d.isplaing = false;
                                    }

                                    RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);

                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                            });
                            ((DeletedAudio) context).mediaPlayer.start();


                        } catch (Exception ee) {
                            // A file the player cannot open leaves no row marked playing.
                            ee.printStackTrace();
                            releasePlayer();
                            for (FolderArray d : items) {
                                d.isplaing = false;
                            }
                            ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                        }
                    }
                });
                // VIEW_ELEMENT rows stop here and skip the action buttons, but still reach the
                // banner block after the switch.
                if (holder_.getItemViewType() != LAST_FILE)
                    break;
                holder.rootView.findViewById(R.id.last_file_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // Give temp permission for the system to "share" the file to other apps.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        Uri uri = Uri.fromFile(file);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        context.startActivity(intent);
                    }
                });

                holder.rootView.findViewById(R.id.last_record_rename).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Rename dialog. Its buttons are wired in onShow, because getButton only
                        // returns them once the dialog is shown.
                        AlertDialog.Builder bb = new AlertDialog.Builder(context);

                        bb.setView(View.inflate(context, R.layout.new_file_dialog, null));
                        // The listeners are null here and are set in onShow instead, so a failed
                        // check on Confirm leaves the dialog open.
                        bb.setPositiveButton("Confirm", null);
                        bb.setNegativeButton("Cancel", null);
                        final AlertDialog add = bb.create();
                        add.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(final DialogInterface dialog) {
                                final EditText editText = add.findViewById(R.id.editText);

                                // Restricts typed characters to the set that FilesUtils allows for
                                // file names.
                                editText.setKeyListener(DigitsKeyListener.getInstance(getRestrictionSymbols()));

                                final TextView textView = add.findViewById(R.id.textView9);
                                editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                                }
                                // Starts from the last path segment, cut at its first dot. For
                                // example, "/w/rec/memo.2.mp3" gives "memo".
                                editText.setText(items.get(position_).file.getAbsolutePath().split("/")[items.get(position_).file.getAbsolutePath().split("/").length - 1].split("\\.")[0]);


                                int pos = editText.length();
                                Editable etext = editText.getText();
                                Selection.setSelection(etext, pos);

                                // Any edit clears the error text shown under the field.
                                editText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        textView.setText("");
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                                Button neu = add.getButton(AlertDialog.BUTTON_POSITIVE);
                                Button neg = add.getButton(AlertDialog.BUTTON_NEGATIVE);

                                FilesUtils.setButtonColors(neu, context);
                                FilesUtils.setButtonColors(neg, context);

                                neu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (editText.length() == 0) {
                                            textView.setText(R.string.name_empty_alert);

                                        } else {
                                            boolean AlreadyExist = false;
                                            // The parent directory is the text before the file
                                            // name in the absolute path. For example,
                                            // "/w/rec/memo.mp3" split on "memo.mp3" gives
                                            // "/w/rec/". The typed name with ".mp3" added is
                                            // compared with each name in that directory.
                                            for (File f : new File(file.getAbsolutePath().split(file.getAbsolutePath().split("/")[file.getAbsolutePath().split("/").length - 1])[0]).listFiles()) {
                                                if (f.getName().equals(editText.getText().toString() + ".mp3"))
                                                    AlreadyExist = true;
                                            }
                                            if (AlreadyExist) {
                                                textView.setText(R.string.name_exist_alert);
                                            } else {
                                                final String oldPath = file.getAbsolutePath();
                                                // The new path is that parent directory plus the
                                                // typed name plus ".mp3". CustomLog.show runs only
                                                // when renameTo reports success.
                                                if(new File(file.getAbsolutePath()).renameTo(new File(file.getAbsolutePath().split(file.getAbsolutePath().split("/")[file.getAbsolutePath().split("/").length - 1])[0] + editText.getText().toString() + ".mp3"))){
                                                    CustomLog.show();
                                                }

                                                final List<FolderArray> items;
                                                // The list is reloaded and sorted from the working
                                                // directory before the new adapter is built.
                                                items = FilesUtils.getSortedFiles(new File(ApplicationClass.settings.workingDirectory).listFiles(),true);
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String newname = editText.getText().toString() +".mp3";
                                                        // The note key's folder is the segment before the
                                                        // file name plus "/". For example, "/w/rec/memo.mp3"
                                                        // gives "rec/", and a segment containing a dot gives
                                                        // "" instead.
                                                        String parentFolder = oldPath.split("/")[oldPath.split("/").length-2] +"/";
                                                        if (parentFolder.split("\\.").length > 1) {
                                                            parentFolder= "";
                                                        }
                                                        String oldName = new File(oldPath).getName();
                                                        // The note record is moved to the new name on a
                                                        // background thread, off the UI thread.
                                                        AppDatabase.getInstance(context).NoteDao().updateFile(newname,parentFolder,oldName);
                                                    }
                                                }).start();
                                                RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                                                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                                // A new adapter replaces this one, so the first
                                                // entry gets the banner flag again and a new ad can
                                                // be loaded.
                                                recyclerView.setAdapter(new DeleteFileManagerAdapter(context, items));
                                                dialog.dismiss();
                                            }
                                        }

                                    }
                                });
                                neg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        });
                        // Only the two buttons can close the dialog; back presses and outside
                        // touches do not.
                        add.setCancelable(false);
                        add.show();
                    }
                });


                holder.rootView.findViewById(R.id.last_record_cut).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cutting needs at least 1000 ms of audio. A shorter or unreadable file,
                        // whose duration is 0, gets a warning dialog instead.
                        if (duration(position_) >= 1000) {

                            Intent toCutAcitvity = new Intent(context, CutAudio.class);
                            toCutAcitvity.putExtra("name", file.getAbsolutePath());
                            context.startActivity(toCutAcitvity);
                        } else {
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                            builder1.setTitle("Warning");
                            builder1.setMessage("You are not allowed to cut a record that is less than one second");
                            builder1.setCancelable(true);
                            builder1.setPositiveButton("\u041e\u041a",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder1.create();
                            alert.show();

                        }
                    }
                });

                holder.rootView.findViewById(R.id.last_record_add_note).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addNote(position_);
                    }
                });

                holder.rootView.findViewById(R.id.last_record_export).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file is copied under its own name into the public Music directory,
                        // and the boolean result chooses which toast is shown.
                        if (FilesUtils.copyFiles(file, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + file.getName(), false))
                            FilesUtils.showToast(context, "Saved in system audio folder", true);
                        else
                            FilesUtils.showToast(context, "Fail!", true);
                    }
                });

                break;
            }
            // Summary row for the deleted folder under the working directory.
            case SIZE: {
                FolderViewHolder holder = (FolderViewHolder) holder_;
                holder.txtTitle.setTag(position_);
                File root = new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder);
                long size = FilesUtils.AllFilesSize(root);
                int count = FilesUtils.FilesCount(root);
                String fileStr = "items";
                if (count == 1) fileStr = "item";
                String sizeStr = (size / 1024) + "Kb";
                // For example, 3 files totalling 5,242,880 bytes show "3 items, 5Mb used". Exactly
                // 1 file uses "item", and totals from 1,073,741,824 bytes up are shown in Gb.
                if (size >= 1048576 && size < 1048576 * 1024) sizeStr = (size / 1024 / 1024) + "Mb";
                else if (size >= 1048576 * 1024) sizeStr = (size / 1024) / 1024 / 1024 + "Gb";
                holder.txtTitle.setText(String.format(Locale.ENGLISH, "%d%s%s%s", count, " " + fileStr + ", ", sizeStr, " used"));
                return;
            }
            default: {
                return;
            }

        }
        // Banner block for file rows, with the same conditions as the folder case. It also skips
        // the ad for the pro version and for an adapter whose ad is already set.
        if (items.get(position_).banner
                && ((FolderViewHolder) holder_).rootView.findViewById(R.id.show_chat_single_item_layout) != null
                && ((LinearLayout) ((FolderViewHolder) holder_).rootView.findViewById(R.id.show_chat_single_item_layout)).getChildCount() < 2) {
            UnifiedNativeAdView rootAppInstallAdView = (UnifiedNativeAdView) View.inflate(context, R.layout.ad_native_app, null);
            try {
                if (unifiedNativeAd == null && !ProVersion.getProVersion()) {
                    unifiedNativeAd = NativeBanner.getInstance(context).getAdView(context);
                    UnifiedNativeAdView view = NativeBanner.populateUnifiedNativeAdView(unifiedNativeAd, rootAppInstallAdView);
                    ((LinearLayout) ((FolderViewHolder) holder_).rootView.findViewById(R.id.show_chat_single_item_layout)).addView(view, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This runs synchronously wherever it is called, including every bind, and returns 0 on any
     * failure or missing duration. The retriever is released either way.
     */
    private long duration(int position) {
        long duration = 0;
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(context, Uri.fromFile(items.get(position).file));
            // extractMetadata can return null. Long.parseLong then throws, and the catch leaves
            // duration at 0.
            duration = Long.parseLong(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                m.release();
            } catch (Exception ignored) {
            }
        }
        return duration;
    }

    @Override
    public int getItemCount() {
        // One more than the entry count, for the summary row, so an empty list still shows one
        // row.
        return items.size() + 1;
    }

    /**
     * One holder for all layouts. txtTitle is looked up by the same id in each of them.
     */
    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private View rootView;

        FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            txtTitle = itemView.findViewById(R.id.tw_folder_name);
        }
    }

    /**
     * Delegates to FilesUtils, so the rename dialog uses the shared character set.
     */
    private String getRestrictionSymbols() {
        return FilesUtils.getRestrictionSymbolsFile();
    }

    /**
     * Opens a note dialog for the file at this position. Notes are keyed by folder and file name,
     * loaded in the background and saved or removed on Confirm.
     */
    private void addNote(int position) {
        final AppDatabase db = AppDatabase.getInstance(context);
        final File file = items.get(position).file;
        final String name = file.getName();
        // foldername is the path after the working directory, cut at the file name. For example,
        // working directory "/w/" and "/w/rec/a.mp3" give "rec/", the same key form the rename
        // uses. Both splits match their argument as plain text.
        String folder = file.getAbsolutePath().split(Pattern.quote(ApplicationClass.settings.workingDirectory))[1];
        // A file directly in the working directory leaves folder equal to the name. Splitting then
        // gives no elements, so foldername is "". For example, "/w/a.mp3" gives "".
        final String foldername = folder.split(Pattern.quote(name)).length != 0 ? folder.split(Pattern.quote(name))[0] : "";
        AlertDialog.Builder bb = new AlertDialog.Builder(context);

        bb.setView(View.inflate(context, R.layout.new_file_dialog, null));
        bb.setPositiveButton("Confirm", null);
        bb.setNegativeButton("Cancel", null);
        final AlertDialog add = bb.create();
        add.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((TextView) add.findViewById(R.id.textView7)).setText(R.string.add_note);
                ((ImageView) add.findViewById(R.id.imageView3)).setImageResource(R.drawable.ic_note);
                final EditText editText = add.findViewById(R.id.editText);
                editText.setText("");
                // Scrolling is enabled so a long note stays within five lines.
                editText.setScroller(new Scroller(context));
                editText.setMaxLines(5);
                editText.setVerticalScrollBarEnabled(true);
                editText.setMovementMethod(new ScrollingMovementMethod());

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }

                final TextView textView = add.findViewById(R.id.textView9);
                editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // Created inside onShow on the UI thread, so its posts run there and can touch the
                // EditText.
                final Handler handler = new Handler();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The stored note, or "" when none exists, fills the field, and the cursor
                        // moves to the end.
                        final String note = db.NoteDao().findByName(foldername, name) != null ? db.NoteDao().findByName(foldername, name).getNote() : "";
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                editText.setText(note);
                                int pos = editText.length();
                                Editable etext = editText.getText();
                                Selection.setSelection(etext, pos);
                            }
                        });
                    }
                }).start();
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        textView.setText("");
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                Button neu = add.getButton(AlertDialog.BUTTON_POSITIVE);
                FilesUtils.setButtonColors(neu, context);
                Button neg = add.getButton(AlertDialog.BUTTON_NEGATIVE);
                FilesUtils.setButtonColors(neg, context);
                neu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty note replaces whatever was stored under the same key.
                        if (editText.getText().length() != 0) {
                            dialog.dismiss();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Deleting repeats until no match remains, so duplicate
                                    // records for one file are all removed before the single
                                    // insert.
                                    while (db.NoteDao().findByName(foldername, name) != null) {
                                        db.NoteDao().delete(db.NoteDao().findByName(foldername, name));
                                    }
                                    db.NoteDao().insertAll(new Notes(foldername, name, editText.getText().toString()));
                                }
                            }).start();
                        } else {
                            // Confirming an empty field removes every stored note for the file.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (db.NoteDao().findByName(foldername, name) != null) {
                                        db.NoteDao().delete(db.NoteDao().findByName(foldername, name));
                                    }
                                }
                            }).start();
                            dialog.dismiss();
                        }
                    }
                });
                neg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        add.setCancelable(false);
        add.show();
    }
}
