/*
 * Shows search results or a folder's contents, with a summary row at the end, in a mode where rows
 * act instead of select. Tapping a folder row installs a new adapter of this type for that folder
 * and leaves search mode. Tapping a file row opens PlaySound. The play and stop buttons in a file
 * row drive the single MediaPlayer kept in the ListOfSounds activity, and each entry's isplaing
 * flag decides which of the two buttons that row shows. releasePlayer runs before any new
 * playback, before opening a sound and before opening a folder, so only one player is held at a
 * time. The context must be a ListOfSounds activity.
 */
package com.example.darthkiler.voicerecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.Settings;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;
import com.example.darthkiler.voicerecorder.activities.PlaySound;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for displaying music folders, music items. Adapter in search mode
 */

public class FileManagerSearchAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater mInflater;
    private final int FOLDER = 1;
    private final int VIEW_ELEMENT = 2;
    private final int SIZE = 3;
    /**
     * A copy of the list passed to the constructor. The last adapter position has no entry here
     * because it is the summary row.
     */
    private ArrayList<FolderArray> items;

    /**
     * Constructor for creating an adapter.
     *
     * @param context Current context.
     * @param objects List of objects that stores files.
     */
    public FileManagerSearchAdapter(Context context, List<FolderArray> objects) {
        this.context = context;
        this.items = new ArrayList<FolderArray>(objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The summary row is checked first because its position has no entry in items.
        if (position == getItemCount() - 1) {
            return SIZE;
        }
        if (items.get(position).file.isDirectory()) {
            return FOLDER;
        } else {
            return VIEW_ELEMENT;
        }
    }

    /**
     * Releasing the player.
     */
    private void releasePlayer() {
        // The field is set to null after release, so a repeated call finds nothing and does
        // nothing.
        if (((ListOfSounds) context).mediaPlayer != null) {
            ((ListOfSounds) context).mediaPlayer.release();
            ((ListOfSounds) context).mediaPlayer = null;
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case FOLDER:
                View folderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_row,
                        parent, false);
                return new FolderViewHolder(folderView);
            case SIZE:
                View sizeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.size,
                        parent, false);
                return new FolderViewHolder(sizeView);
            default:
                View fileView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row,
                        parent, false);
                return new FolderViewHolder(fileView);
        }
    }

    /**
     * Open current sound in activity PlaySound
     *
     * @param path Absolute path.
     */
    private void openSound(String path) {
        // The "name" extra carries the file's absolute path to PlaySound.
        Intent intent = new Intent(context, PlaySound.class);
        intent.putExtra("name", path);
        // Playback is stopped and every isplaing flag cleared before leaving, so no row shows stop
        // when the list is seen again.
        releasePlayer();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isplaing = false;
        }
        Activity activity = (Activity) context;
        ((ListOfSounds) context).search = false;
        ((EditText) ((ListOfSounds) context).findViewById(R.id.edit_search)).setText("");
        // If nothing has focus, a new View is created so there is an object to ask for a window
        // token.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        ((ListOfSounds) context).findViewById(R.id.my_toolbar2).setVisibility(View.VISIBLE);
        ((ListOfSounds) context).findViewById(R.id.my_toolbar6).setVisibility(View.GONE);
        ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();

        // The activity starts only after search mode has been cleared and the toolbars have been
        // swapped back.
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case FOLDER:
                FolderViewHolder folderHolder = (FolderViewHolder) holder;
                folderHolder.txtTitle.setTag(position);
                folderHolder.txtTitle.setText(items.get(position).file.getName());
                // Folder rows navigate into the folder instead of playing anything.
                FilesUtils.setListenerAllViews(folderHolder.rootView, new openFolderOnClickListener(position));
                break;
            case VIEW_ELEMENT:
                FolderViewHolder fileHolder = (FolderViewHolder) holder;
                fileHolder.txtTitle.setTag(position);

                FilesUtils.setListenerAllViews(fileHolder.rootView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position used here is the one captured when the row was bound.
                        openSound(items.get(position).file.getAbsolutePath());
                    }
                });

                // The isplaing flag decides whether this row shows the stop button or the play
                // button.
                if (items.get(position).isplaing) {
                    fileHolder.rootView.findViewById(R.id.file_row_stop).setVisibility(View.VISIBLE);
                    fileHolder.rootView.findViewById(R.id.file_row_play).setVisibility(View.GONE);
                } else {
                    fileHolder.rootView.findViewById(R.id.file_row_stop).setVisibility(View.GONE);
                    fileHolder.rootView.findViewById(R.id.file_row_play).setVisibility(View.VISIBLE);
                }

                File file = items.get(position).file;
                fileHolder.txtTitle.setText(file.getName().split("\\.mp3")[0]);
                long time = duration(position);
                long size = file.length();
                Date date = new Date(file.lastModified());
                ((TextView) fileHolder.rootView.findViewById(R.id.textView12)).setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) % 60));
                ((TextView) fileHolder.rootView.findViewById(R.id.textView13)).setText(".mp3");
                size = size / 1024;
                // This format differs from edit mode. For example, 2560 KiB shows "2Mb 512Kb", and
                // 800 KiB shows "800Kb".
                if (size / 1024 != 0) {
                    ((TextView) fileHolder.rootView.findViewById(R.id.textView14)).setText(String.valueOf(size / 1024) + "Mb " + String.valueOf(size % 1024) + "Kb");
                } else {
                    ((TextView) fileHolder.rootView.findViewById(R.id.textView14)).setText(String.valueOf(size % 1024) + "Kb");
                }
                ((TextView) fileHolder.rootView.findViewById(R.id.textView11)).setText(new SimpleDateFormat("dd MMM").format(date));
                ((TextView) fileHolder.rootView.findViewById(R.id.textView10)).setText(new SimpleDateFormat("h:mm a").format(date));
                // Stop releases the shared player, clears this row's flag and redraws the list.
                FilesUtils.setListenerAllViews(fileHolder.rootView.findViewById(R.id.file_row_stop), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        releasePlayer();
                        items.get(position).isplaing = false;
                        ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                    }
                });
                FilesUtils.setListenerAllViews(fileHolder.rootView.findViewById(R.id.file_row_play), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before a new MediaPlayer is built, any old player is released and all
                        // flags are cleared, so only this row is marked. prepare() runs
                        // synchronously, so start() follows only once the file is ready.
                        try {
                            releasePlayer();
                            for (int i = 0; i < items.size(); i++) {
                                items.get(i).isplaing = false;
                            }
                            items.get(position).isplaing = true;
                            ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                            ((ListOfSounds) context).mediaPlayer = new MediaPlayer();
                            ((ListOfSounds) context).mediaPlayer.setDataSource(items.get(position).file.getAbsolutePath());
                            ((ListOfSounds) context).mediaPlayer.prepare();
                            ((ListOfSounds) context).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // When playback ends, this row's flag is cleared. The finished
                                    // player stays in mediaPlayer until the next releasePlayer
                                    // call.
                                    items.get(position).isplaing = false;
                                    ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                                }
                            });
                            ((ListOfSounds) context).mediaPlayer.start();
                        } catch (Exception e) {
                            // A file that fails to open or prepare is logged, and its row shows play again.
                            e.printStackTrace();
                            releasePlayer();
                            items.get(position).isplaing = false;
                            ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                        }

                    }
                });
                break;
            case SIZE:
                FolderViewHolder sizeHolder = (FolderViewHolder) holder;
                sizeHolder.txtTitle.setTag(position);
                long allSize = 0;
                Settings.getInstance(context);
                // Unlike edit mode, the total here adds File.length of every listed entry, folders
                // included, rather than scanning the disk.
                for (FolderArray item : items) {
                    allSize += item.file.length();
                }
                // The count is the number of listed entries and does not include the summary row
                // itself.
                int count = items.size();
                String text;
                if (count == 1) {
                    text = " item, ";
                } else {
                    text = " items, ";
                }
                String sizeText;
                // These are the same truncating thresholds as in edit mode. For example, 1,500,000
                // bytes shows "1Mb".
                if (allSize < 1024 * 1024) {
                    sizeText = allSize / 1024 + "Kb";
                } else if (allSize < 1024 * 1024 * 1024) {
                    sizeText = allSize / 1024 / 1024 + "Mb";
                } else {
                    sizeText = allSize / 1024 / 1024 / 1024 + "Gb";
                }
                sizeHolder.txtTitle.setText(count + text + sizeText + " used");
                break;
        }
    }

    /**
     * Getting files duration.
     *
     * @param position Current position of a file.
     * @return Time of a file.
     */
    private long duration(int position) {
        // The result is 0 on any failure, such as a missing file or no duration key, and the
        // retriever is always released.
        long timeInMilisec = 0;
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(context, Uri.fromFile(items.get(position).file));
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeInMilisec = Long.parseLong(duration);
        } catch (Exception e) {

        } finally {
            try {
                metaRetriever.release();
            } catch (Exception ignored) {
            }
        }
        return timeInMilisec;
    }

    @Override
    public int getItemCount() {
        // One extra position for the summary row, so an empty result still shows one row.
        return items.size() + 1;
    }

    /**
     * Class to store data of a folder in adapter.
     */
    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private View rootView;

        FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Each of the three layouts is searched for tw_folder_name to fill txtTitle.
            txtTitle = itemView.findViewById(R.id.tw_folder_name);
        }
    }

    /**
     * Opens the clicked folder and leaves search mode.
     */
    class openFolderOnClickListener implements View.OnClickListener {
        int position;

        openFolderOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ((ListOfSounds) context).main = false;
            // File.listFiles returns null for a path that is not a directory or cannot be read.
            File[] files = items.get(position).file.listFiles();
            releasePlayer();
            List<FolderArray> values = FilesUtils.getSortedFiles(files, false);
            // The new adapter replaces this one on the RecyclerView, so this adapter's items are
            // no longer shown after the click.
            FileManagerSearchAdapter itemsAdapter = new FileManagerSearchAdapter(context, values);
            ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).setAdapter(itemsAdapter);
            Activity activity = (Activity) context;
            activity.findViewById(R.id.back_to_main).setVisibility(View.VISIBLE);
            // The currentfolder field set next receives only the folder's name.
            // FileManagerEditAdapter's summary appends that name to workingDirectory.
            activity.findViewById(R.id.new_folder).setVisibility(View.GONE);
            ((ListOfSounds) activity).currentfolder = items.get(position).file.getName();
            ((ListOfSounds) context).search = false;
            ((EditText) ((ListOfSounds) context).findViewById(R.id.edit_search)).setText("");
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            ((ListOfSounds) context).findViewById(R.id.imageButton11).setVisibility(View.VISIBLE);

            // The keyboard is hidden only if the input method service is available.
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            ((ListOfSounds) context).findViewById(R.id.my_toolbar2).setVisibility(View.VISIBLE);
            ((ListOfSounds) context).findViewById(R.id.my_toolbar6).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.twFolderName)).setText(items.get(position).file.getName());
        }
    }
}
