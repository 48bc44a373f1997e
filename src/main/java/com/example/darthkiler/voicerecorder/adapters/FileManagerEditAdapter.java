/*
 * Shows a folder's entries in edit mode, with one row per FolderArray (folder or file) and one
 * summary row at the end. Tapping any row flips that entry's ischecked flag. The click listener
 * then updates the activity's select-all checkbox, its header text and its rename, copy, move,
 * export and delete menu items from the new selection. The summary row and the listener cast the
 * context to ListOfSounds, so the adapter only works inside that activity. selectedItemsCount and
 * selectedFiles read the same flags, which lets the activity act on the current selection.
 */
package com.example.darthkiler.voicerecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.activities.ListOfSounds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for displaying music folders, music items. Adapter in edit mode
 */
public class FileManagerEditAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A copy of the list passed to the constructor. Indices match adapter positions for every row
     * except the last, which is the summary row and has no entry here.
     */
    public ArrayList<FolderArray> items;
    private LayoutInflater mInflater;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int FOLDER = 1;
    private final int VIEW_ELEMENT = 2;
    private final int SIZE = 3;

    /**
     * Constructor for creating an adapter.
     *
     * @param context Current context.
     * @param objects List of objects that stores files.
     */
    public FileManagerEditAdapter(Context context, List<FolderArray> objects) {
        this.context = context;
        this.items = new ArrayList<FolderArray>(objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set values of selected items to folderarrays
     *
     * @param ischecked Ischecked value.
     */
    public void setAllSelectedValue(boolean ischecked) {
        // Only the flags change here and nothing is notified, so the caller must refresh the
        // RecyclerView before the checkboxes redraw.
        for (FolderArray item : items) {
            item.ischecked = ischecked;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The summary row's position has no entry in items, so it must be handled before
        // items.get, which would be out of range for it. For example, with 3 items, positions 0 to
        // 2 are entries and position 3 is the summary.
        if (position == getItemCount() - 1) {
            return SIZE;
        }
        if (items.get(position).file.isDirectory()) {
            return FOLDER;
        } else {
            return VIEW_ELEMENT;
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three view types use the same holder class and differ only in the layout they
        // inflate.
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
     * Toggles the selection of an item and updates the header and menu items.
     */
    class openFolderOnClickListener implements View.OnClickListener {
        /**
         * The position captured at bind time is used to index items when the row is clicked.
         */
        int position;

        openFolderOnClickListener(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            Activity activity = (Activity) context;
            if (!items.get(position).ischecked) {
                items.get(position).ischecked = true;
            } else {
                items.get(position).ischecked = false;
            }
            // The count is taken after the toggle, so it already includes this click.
            int selectedCount = selectedItemsCount();
            // The select-all checkbox is ticked only when every entry is selected. Any smaller
            // count unticks it.
            if (selectedCount == items.size()) {
                ((CheckBox) activity.findViewById(R.id.checkBox2)).setChecked(true);
            } else {
                ((CheckBox) activity.findViewById(R.id.checkBox2)).setChecked(false);
            }
            ((TextView) activity.findViewById(R.id.twFolderName)).setText("Selected " + selectedItemsCount());
            ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();

            // Rename is enabled only for exactly one selected entry.
            if (selectedCount == 1) {
                ((ListOfSounds) context).menu.findItem(R.id.rename).setEnabled(true);
            } else {
                ((ListOfSounds) context).menu.findItem(R.id.rename).setEnabled(false);
            }
            // Copy, move and export need a non-empty selection that contains no directory. Two
            // selected files enable them; a file plus a folder disables them.
            boolean ischeckedFolder = false;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).ischecked && items.get(i).file.isDirectory()) {
                    ischeckedFolder = true;
                    break;
                }
            }
            if (ischeckedFolder == false && selectedCount != 0) {
                ((ListOfSounds) context).menu.findItem(R.id.copy).setEnabled(true);
                ((ListOfSounds) context).menu.findItem(R.id.move).setEnabled(true);
                ((ListOfSounds) context).menu.findItem(R.id.export).setEnabled(true);
            } else {
                ((ListOfSounds) context).menu.findItem(R.id.copy).setEnabled(false);
                ((ListOfSounds) context).menu.findItem(R.id.move).setEnabled(false);
                ((ListOfSounds) context).menu.findItem(R.id.export).setEnabled(false);
            }
            // Delete is enabled for any non-empty selection, including one that contains folders.
            if (selectedCount != 0) {
                ((ListOfSounds) context).menu.findItem(R.id.delete).setEnabled(true);
            } else {
                ((ListOfSounds) context).menu.findItem(R.id.delete).setEnabled(false);
            }
        }
    }

    /**
     * Returns number of selected items.
     *
     * @return selectedItemsCount.
     */
    public int selectedItemsCount() {
        // This walks every entry, so each call costs time in proportion to the list size. A click
        // calls it twice.
        int i = 0;
        for (FolderArray file : items) {
            if (file.ischecked) {
                i++;
            }
        }
        return i;
    }

    /**
     * Returns selected items.
     *
     * @return selected files.
     */
    public File[] selectedFiles() {
        // Files come back in the same order as items, and an empty selection yields a zero-length
        // array.
        ArrayList<File> files = new ArrayList<>();
        for (FolderArray item : items) {
            if (item.ischecked) {
                files.add(item.file);
            }
        }
        return files.toArray(new File[0]);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case FOLDER:
                FolderViewHolder folderHolder = (FolderViewHolder) holder;
                // The row's position is stored as a tag on the title view.
                folderHolder.txtTitle.setTag(position);
                folderHolder.txtTitle.setText(items.get(position).file.getName());
                FilesUtils.setListenerAllViews(folderHolder.rootView, new openFolderOnClickListener(position));
                // In edit mode the folder row hides imageView2 and shows constraintLayout6, and
                // the checkbox mirrors the entry's ischecked flag.
                folderHolder.rootView.findViewById(R.id.imageView2).setVisibility(View.GONE);
                folderHolder.rootView.findViewById(R.id.constraintLayout6).setVisibility(View.VISIBLE);
                if (items.get(position).ischecked) {
                    ((CheckBox) folderHolder.rootView.findViewById(R.id.checkBox)).setChecked(true);
                } else {
                    ((CheckBox) folderHolder.rootView.findViewById(R.id.checkBox)).setChecked(false);
                }
                break;
            case SIZE:
                FolderViewHolder sizeHolder = (FolderViewHolder) holder;
                sizeHolder.txtTitle.setTag(position);
                // The summary totals are computed by FilesUtils from the directory at
                // workingDirectory plus currentfolder, not from items.
                long allSize = FilesUtils.AllFilesSize(new File(ApplicationClass.settings.workingDirectory + ((ListOfSounds) context).currentfolder));
                int count = FilesUtils.FilesCount(new File(ApplicationClass.settings.workingDirectory + ((ListOfSounds) context).currentfolder));
                String text;
                if (count == 1) {
                    text = " item, ";
                } else {
                    text = " items, ";
                }
                String sizeText;
                // Integer division truncates. For example, 1,500,000 bytes is under 1 GiB, so it
                // shows as "1Mb", and 500 bytes shows as "0Kb".
                if (allSize < 1024 * 1024) {
                    sizeText = allSize / 1024 + "Kb";
                } else if (allSize < 1024 * 1024 * 1024) {
                    sizeText = allSize / 1024 / 1024 + "Mb";
                } else {
                    sizeText = allSize / 1024 / 1024 / 1024 + "Gb";
                }
                sizeHolder.txtTitle.setText(count + text + sizeText + " used");
                break;
            default:
                FolderViewHolder fileHolder = (FolderViewHolder) holder;
                fileHolder.txtTitle.setTag(position);
                fileHolder.rootView.findViewById(R.id.constraintLayout6).setVisibility(View.VISIBLE);
                if (items.get(position).ischecked) {
                    ((CheckBox) fileHolder.rootView.findViewById(R.id.checkBox)).setChecked(true);
                } else {
                    ((CheckBox) fileHolder.rootView.findViewById(R.id.checkBox)).setChecked(false);
                }
                File file = items.get(position).file;
                // The title is the file name up to the first ".mp3". For example, "memo.mp3"
                // becomes "memo".
                fileHolder.txtTitle.setText(file.getName().split("\\.mp3")[0]);
                // Each bind opens the file with MediaMetadataRetriever. An unreadable file gives
                // 0, which shows as "00:00".
                long time = duration(position);
                long size = file.length();
                Date date = new Date(file.lastModified());
                ((TextView) fileHolder.rootView.findViewById(R.id.textView12)).setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(time), TimeUnit.MILLISECONDS.toSeconds(time) % 60));
                ((TextView) fileHolder.rootView.findViewById(R.id.textView13)).setText(".mp3");
                // From here on, size is in whole KiB.
                size = size / 1024;
                // One decimal digit comes from the remainder. For example, 2,621,440 bytes is 2560
                // KiB, giving 2560/1024 = 2 and 512*10/1024 = 5, so it shows "2,5Mb ". A file of
                // 800 KiB shows "800Kb".
                if (size / 1024 != 0) {
                    // Megabytes with one decimal digit
                    ((TextView) fileHolder.rootView.findViewById(R.id.textView14)).setText(String.valueOf(size / 1024) + "," + size % 1024 * 10 / 1024 + "Mb ");
                } else {
                    ((TextView) fileHolder.rootView.findViewById(R.id.textView14)).setText(String.valueOf(size) + "Kb");
                }
                ((TextView) fileHolder.rootView.findViewById(R.id.textView11)).setText(new SimpleDateFormat("dd MMM").format(date));
                ((TextView) fileHolder.rootView.findViewById(R.id.textView10)).setText(new SimpleDateFormat("h:mm a").format(date));
                // A tap anywhere in a file row toggles its selection, the same as for a folder
                // row.
                FilesUtils.setListenerAllViews(fileHolder.rootView, new openFolderOnClickListener(position));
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
        // Any failure gives a result of 0. That includes a missing file, or a duration key that
        // returns null, which makes parseLong throw. The retriever is released in finally either
        // way.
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
        // One extra position for the summary row, so an empty folder still shows one row.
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
            // Every layout inflated in onCreateViewHolder is searched for tw_folder_name to fill
            // txtTitle.
            txtTitle = itemView.findViewById(R.id.tw_folder_name);
        }
    }
}
