/*
 * A RecyclerView adapter shows a folder browser for the Save_as and Copy_move_files screens. It
 * has one row for each FolderArray entry and one trailing row that counts the working directory's
 * items and shows its free space. Directories are FOLDER rows. Tapping one builds a new
 * SaveToAdapter over that folder's sorted contents, installs it on R.id.rw, and updates the host
 * activity's main and subFolderName fields and its header views. Files are dimmed rows that show
 * duration, size and modification date. The entry list is copied when the adapter is built, so
 * later changes to the caller's list do not reach it.
 */
package com.example.darthkiler.voicerecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.Settings;
import com.example.darthkiler.voicerecorder.activities.Copy_move_files;
import com.example.darthkiler.voicerecorder.activities.Save_as;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveToAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int FOLDER = 1;
    private final int VIEW_ELEMENT = 2;
    private final int SIZE = 3;
    private ArrayList<FolderArray> items;
    private LayoutInflater mInflater;
    private Context context;

    public SaveToAdapter(Context context, List<FolderArray> items) {
        this.context = context;
        this.items = new ArrayList<>(items);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The last position is always the summary row, and the other positions depend on whether the
     * entry is a directory. With three entries the count is 4, so position 3 is SIZE.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return SIZE;
        } else {
            if (context instanceof Save_as) {
                if (items.get(position).file.isDirectory()) {
                    return FOLDER;
                } else {
                    return VIEW_ELEMENT;
                }
            } else {
                if (items.get(position).file.isDirectory()) {
                    return FOLDER;
                } else {
                    return VIEW_ELEMENT;
                }
            }
        }
    }

    /**
     * Each type gets its own layout, but all of them share FolderViewHolder, which looks up
     * tw_folder_name in whichever layout was inflated.
     */
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case SIZE:
                View sizeView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.size, viewGroup, false);
                vh = new FolderViewHolder(sizeView);
                break;
            case FOLDER:
                View folderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_row, viewGroup, false);
                vh = new FolderViewHolder(folderView);
                break;
            default:
                View fileView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_row, viewGroup, false);
                vh = new FolderViewHolder(fileView);
                break;
        }
        return (FolderViewHolder) vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case VIEW_ELEMENT:
                FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
                // File rows are drawn at 30% opacity, and no click listener is set for them in
                // this adapter.
                folderViewHolder.rootView.setAlpha(0.3f);
                folderViewHolder.txtTitle.setTag(position);

                // isplaing switches which of the two row icons is visible.
                if (items.get(position).isplaing) {
                    folderViewHolder.rootView.findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
                    folderViewHolder.rootView.findViewById(R.id.ic_new_folder).setVisibility(View.GONE);
                } else {
                    folderViewHolder.rootView.findViewById(R.id.imageView4).setVisibility(View.GONE);
                    folderViewHolder.rootView.findViewById(R.id.ic_new_folder).setVisibility(View.VISIBLE);
                }

                File file = items.get(position).file;
                // Only a trailing ".mp3" is removed, so "a.mp3.mp3" shows as "a.mp3".
                folderViewHolder.txtTitle.setText(file.getName().replaceFirst("\\.mp3$", ""));

                // Minutes are not wrapped: 125,000 ms shows 02:05, and 3,725,000 ms shows 62:05.
                // An unreadable file shows 00:00.
                long duration = duration(position);
                long minutes = (duration / 1000) / 60;
                long seconds = (duration / 1000) % 60;

                // Sizes use 1024-byte units, truncated. For example, 3,300,000 bytes gives sizeKb
                // 3222 and sizeMb 3, and shows "3Mb 150Kb", while 500,000 bytes shows "488Kb".
                long size = file.length();
                long sizeKb = size / 1024;
                long sizeMb = sizeKb / 1024;

                Date date = new Date(file.lastModified());

                // Both formats use the default locale for month names and the AM/PM marker.
                SimpleDateFormat simpleDate = new SimpleDateFormat("dd MMM");
                SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");

                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView12)).setText(String.format("%02d:%02d", minutes, seconds));
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView13)).setText(".mp3");
                if (sizeMb != 0)
                    ((TextView) folderViewHolder.rootView.findViewById(R.id.textView14)).setText(String.valueOf(sizeMb) + "Mb " + String.valueOf(sizeKb % 1024) + "Kb");
                else
                    ((TextView) folderViewHolder.rootView.findViewById(R.id.textView14)).setText(String.valueOf(sizeKb) + "Kb");
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView11)).setText(simpleDate.format(date));
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView10)).setText(formatter.format(date));
                break;
            case FOLDER:
                FolderViewHolder folderHolder = (FolderViewHolder) holder;

                folderHolder.txtTitle.setTag(position);
                folderHolder.txtTitle.setText(items.get(position).file.getName());
                // Hands the row view and an open-folder listener for this position to
                // FilesUtils.setListenerAllViews.
                FilesUtils.setListenerAllViews(folderHolder.rootView, new openFolderOnClickListener(position));

                break;
            case SIZE:
                FolderViewHolder sizeHolder = (FolderViewHolder) holder;

                sizeHolder.txtTitle.setTag(position);

                // The return value is discarded; ApplicationClass.settings is read right after
                // this call.
                Settings.getInstance(context);

                File workFolder = new File(ApplicationClass.settings.workingDirectory);

                // Free space picks the largest unit that keeps the value at 1 or more, truncated:
                // 734,003,200 bytes shows 700Mb, and 5,368,709,120 bytes shows 5Gb.
                long free_size = workFolder.getFreeSpace();
                int countItems = FilesUtils.FilesCount(new File(ApplicationClass.settings.workingDirectory));
                // The singular "item" is used only when the count is exactly 1.
                String words = countItems == 1 ? " item, " : " items, ";
                String sizeText = free_size < 1048576L ? (free_size / 1024) + "Kb" :
                        free_size < 1073741824L ? (free_size / 1024 / 1024) + "Mb" :
                                (free_size / 1024 / 1024 / 1024) + "Gb";
                sizeHolder.txtTitle.setText(countItems + words + sizeText + " available");
                break;
        }
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;
        private View rootView;

        FolderViewHolder(View v) {
            super(v);
            rootView = v;
            txtTitle = v.findViewById(R.id.tw_folder_name);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the summary, so an empty folder still shows one row.
        return items.size() + 1;
    }

    /**
     * Returns the clip length in milliseconds, or 0 on any failure. The retriever is released
     * either way.
     */
    private long duration(int pos) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, Uri.fromFile(items.get(pos).file));
            return Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try { mediaMetadataRetriever.release(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Opens the folder at the captured position by swapping in a new adapter, instead of changing
     * this adapter's list.
     */
    class openFolderOnClickListener implements View.OnClickListener {
        int position;

        openFolderOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The host activity is told that it is no longer at the top-level folder.
            if (context instanceof Save_as) {
                ((Save_as) context).main = false;
            }
            if (context instanceof Copy_move_files) {
                ((Copy_move_files) context).main = false;
            }

            // The folder's entries are sorted by FilesUtils with its flag set to false, and a
            // fresh adapter built over them replaces this one on R.id.rw.
            List<FolderArray> arrayList = FilesUtils.getSortedFiles(items.get(position).file.listFiles(), false);
            SaveToAdapter rwAdapter = new SaveToAdapter(context, arrayList);
            ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).setAdapter(rwAdapter);
            ((Activity) context).findViewById(R.id.buttonBack).setVisibility(View.VISIBLE);

            // subFolderName is replaced, not appended to, so opening "Music" sets it to "Music/".
            // The new-folder controls are then hidden and the header shows the folder's name.
            if (context instanceof Save_as) {
                ((Save_as) context).subFolderName = (items.get(position).file.getName() + "/");
            }
            if (context instanceof Copy_move_files) {
                ((Copy_move_files) context).subFolderName = (items.get(position).file.getName() + "/");
            }

            ((Activity) context).findViewById(R.id.new_folder).setVisibility(View.GONE);
            ((Activity) context).findViewById(R.id.imageButton8).setVisibility(View.GONE);
            ((TextView) ((Activity) context).findViewById(R.id.twFolderName)).setText(items.get(position).file.getName());
        }
    }
}
