/*
 * Shows the deleted-recordings folder as a selectable list, with one extra totals row at the end,
 * and reports the selection back to the hosting DeletedAudio activity. getItemViewType picks a row
 * type, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it from the
 * items list. A row click flips that item's ischecked flag. It then updates the activity's
 * select-all checkbox, its "Selected N" header and its restore and delete menu items, and
 * refreshes the list. selectedItemsCount and selectedFiles read the same flags, so the activity
 * can act on whatever is checked.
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
import com.example.darthkiler.voicerecorder.Settings;
import com.example.darthkiler.voicerecorder.activities.DeletedAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Declared against the raw RecyclerView.Adapter type, so onBindViewHolder receives the base
 * ViewHolder and casts it. Every view type is built as a FolderViewHolder, which is what makes
 * those casts hold.
 */
public class DeleteFileManagerEditAdapter extends RecyclerView.Adapter {
    /**
     * Row view types: directories use FOLDER, plain files use VIEW_ELEMENT, and the
     * trailing totals row uses SIZE.
     */
    private final int FOLDER = 1, VIEW_ELEMENT = 2, SIZE = 3;
    /**
     * Must be the DeletedAudio activity: the click listener casts it to Activity and to
     * DeletedAudio to reach its views and menu.
     */
    private Context context;
    /**
     * A new list holding the same FolderArray objects as the constructor argument. Later adds or
     * removes on the caller's list don't show here, but the ischecked flags are shared through
     * those objects.
     */
    public ArrayList<FolderArray> items = new ArrayList<>();
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public DeleteFileManagerEditAdapter(Context context, List<FolderArray> data) {
        this.context = context;
        this.items = new ArrayList<>(data);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets the flag on every item for select-all or clear-all. It does not notify the adapter, so
     * the caller must refresh the list before the checkboxes change.
     */
    public void setAllSelectedValue(boolean value) {
        for (FolderArray item : items)
            item.ischecked = value;
    }

    @Override
    public int getItemViewType(int position) {
        // The totals row is checked first because it sits at index items.size(), where items.get
        // would throw. With 3 items, position 3 is SIZE and positions 0 to 2 depend on whether the
        // file is a directory.
        if (position == getItemCount() - 1)
            return SIZE;
        else if (items.get(position).file.isDirectory())
            return FOLDER;
        else
            return VIEW_ELEMENT;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // Each view type gets its own layout, and all of them are wrapped in the same holder,
        // which looks up tw_folder_name in each.
        switch (viewType) {
            case FOLDER:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.folder_row, viewGroup, false);
                break;
            case SIZE:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.size, viewGroup, false);
                break;
            case VIEW_ELEMENT:
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_row, viewGroup, false);
                break;
        }

        return new FolderViewHolder(view);
    }

    /**
     * Counts the checked items in a full pass; the click listener calls it after each toggle.
     */
    public int selectedItemsCount() {
        int count = 0;
        for (FolderArray d : items)
            if (d.ischecked)
                count++;
        return count;
    }

    /**
     * Returns the checked files in list order, or an empty array when nothing is checked.
     */
    public File[] selectedFiles() {
        ArrayList<File> out = new ArrayList<>();
        for (FolderArray d : items)
            if (d.ischecked)
                out.add(d.file);
        return out.toArray(new File[]{});
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Uses the holder's own view type, which was set from getItemViewType for this position.
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case VIEW_ELEMENT: {
                FolderViewHolder folderViewHolder = (FolderViewHolder) viewHolder;
                folderViewHolder.txtTitle.setTag(position);
                folderViewHolder.rootView.findViewById(R.id.constraintLayout6).setVisibility(View.VISIBLE);
                // Both branches set the checkbox because holders are recycled: a reused row would
                // otherwise keep the previous row's checked state.
                if (items.get(position).ischecked) {
                    CheckBox checkBox = folderViewHolder.rootView.findViewById(R.id.checkBox);
                    checkBox.setChecked(true);
                } else {
                    CheckBox checkBox = folderViewHolder.rootView.findViewById(R.id.checkBox);
                    checkBox.setChecked(false);
                }
                File file = items.get(position).file;
                String name = file.getName();
                // Shows the name up to the first ".mp3", so "memo.mp3" becomes "memo".
                folderViewHolder.txtTitle.setText(name.split("\\.mp3")[0]);
                // Duration in milliseconds, shown below as mm:ss: 125000 ms gives "02:05", and the
                // 0 returned for an unreadable file gives "00:00".
                long t = duration(position);
                long sizeLong = file.length();
                long current = System.currentTimeMillis();
                // Time left before removal is the last-modified time plus the settings' deleted
                // days in milliseconds, minus now. The long casts stop the product from
                // overflowing int: 30 days is 2,592,000,000 ms, above the int limit.
                long playSeconds = file.lastModified() + (long) ApplicationClass.settings.deleted * (long) 24 * (long) 60 * (long) 60 * (long) 1000 - current;
                int left = (int) (playSeconds / (long) 24 / (long) 60 / (long) 60 / 1000);
                String days = " days";
                if (left == 1)
                    days = " day";
                // Falls back from whole days to hours, then to minutes, whenever the coarser unit
                // truncates to 0. With 12.5 hours left, days is 0, so the row shows "12 hours";
                // with 40 minutes left it shows "40 mins".
                if (left == 0) {
                    left = (int) (playSeconds / 60 / 60 / 1000);
                    days = " hours";
                    if (left == 1)
                        days = " hour";
                }
                if (left == 0) {
                    left = (int) (playSeconds / 60 / 1000);
                    days = " mins";
                    if (left == 1)
                        days = " min";
                }
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView12)).setText(String.format("%02d:%02d", (t / 1000) / 60, (t / 1000) % 60));
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView13)).setText(".mp3");
                // Bytes become whole kilobytes, then split into Mb and the remaining Kb. 1,572,864
                // bytes is 1536 Kb, shown as "1Mb 512Kb"; below 1 Mb only the Kb part is shown.
                sizeLong = sizeLong / 1024;
                long mb = sizeLong / 1024;
                if (mb != 0)
                    ((TextView) folderViewHolder.rootView.findViewById(R.id.textView14)).setText(mb + "Mb " + (sizeLong % 1024) + "Kb");
                else
                    ((TextView) folderViewHolder.rootView.findViewById(R.id.textView14)).setText((sizeLong % 1024) + "Kb");
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView11)).setText(left + days);
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView10)).setText("left");
                // The toggle listener captures the position at bind time, so it acts on the item
                // this row showed when it was last bound.
                FilesUtils.setListenerAllViews(folderViewHolder.rootView, new openFolderOnClickListener(position));
            }
            break;

            case FOLDER: {
                FolderViewHolder folderViewHolderFolder = (FolderViewHolder) viewHolder;
                folderViewHolderFolder.txtTitle.setTag(position);
                {
                    folderViewHolderFolder.txtTitle.setText(items.get(position).file.getName());
                    FilesUtils.setListenerAllViews(folderViewHolderFolder.rootView, new openFolderOnClickListener(position));
                    // Folder rows hide imageView2 but still show the checkbox, so folders can be
                    // selected like files.
                    folderViewHolderFolder.rootView.findViewById(R.id.imageView2).setVisibility(View.GONE);
                    folderViewHolderFolder.rootView.findViewById(R.id.constraintLayout6).setVisibility(View.VISIBLE);
                    if (items.get(position).ischecked) {
                        CheckBox checkBox = folderViewHolderFolder.rootView.findViewById(R.id.checkBox);
                        checkBox.setChecked(true);
                    } else {
                        CheckBox checkBox = folderViewHolderFolder.rootView.findViewById(R.id.checkBox);
                        checkBox.setChecked(false);
                    }
                }
            }
            break;
            case SIZE: {
                FolderViewHolder folderViewHolderSize = (FolderViewHolder) viewHolder;
                folderViewHolderSize.txtTitle.setTag(position);
                Settings.getInstance(context);
                // The totals come from the deleted folder on disk, named by plain concatenation of
                // the working directory and the deleted-folder name, not from items.
                long sizeLong = FilesUtils.AllFilesSize(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder));
                int count = FilesUtils.FilesCount(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder));
                String arhives = " items, ";
                if (count == 1)
                    arhives = " item, ";
                // Shows the largest unit reached, truncated: 5,000,000 bytes passes the 1,048,576
                // check and shows "4Mb"; anything under 1 Mb stays in Kb.
                String size = sizeLong / 1024 + "Kb";
                if (sizeLong >= 1024 * 1024)
                    size = sizeLong / 1024 / 1024 + "Mb";
                if (sizeLong >= 1024 * 1024 * 1024)
                    size = sizeLong / 1024 / 1024 / 1024 + "Gb";
                folderViewHolderSize.txtTitle.setText(count + arhives + size + " used");
            }
            break;
        }

    }

    // holds the TextView for our RecyclerView item
    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole row view; every lookup other than the title goes through it.
         */
        private View rootView;
        private TextView txtTitle;

        FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            txtTitle = itemView.findViewById(R.id.tw_folder_name);
        }
    }

    /**
     * Track length in milliseconds from the file's metadata. Any exception, such as an unreadable
     * file or a missing or non-numeric duration, gives 0. The retriever is released either way.
     */
    private long duration(int position) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(items.get(position).file));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(time);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // release can itself throw; that is swallowed so the duration, or 0, still comes
                // back.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    // total number of rows, including the trailing size row
    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    // allows clicks events to be caught
    class openFolderOnClickListener implements View.OnClickListener {
        /**
         * Fixed when the row is bound, and used as an index into items on each click.
         */
        int position;

        openFolderOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Fails with a ClassCastException unless the adapter was built with an Activity
            // context.
            Activity activity = (Activity) DeleteFileManagerEditAdapter.this.context;

            if (!(items.get(position).ischecked)) {
                items.get(position).ischecked = true;
            } else {
                items.get(position).ischecked = false;
            }
            int selected = selectedItemsCount();
            // The select-all checkbox is ticked only when every item is checked; a single
            // unchecked item clears it.
            if (selected == items.size()) {
                ((CheckBox) activity.findViewById(R.id.checkBox2)).setChecked(true);
            } else {
                ((CheckBox) activity.findViewById(R.id.checkBox2)).setChecked(false);
            }
            ((TextView) activity.findViewById(R.id.twFolderName_deleted)).setText("Selected " + selectedItemsCount());
            // The adapter is fetched from the activity's rw list rather than using this, so
            // whichever adapter that list holds is refreshed.
            RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            adapter.notifyDataSetChanged();
            // Restore and delete are enabled only while at least one item is checked. The
            // activity's menu field has to be set by the time a row is clicked.
            if (selected == 0) {
                ((DeletedAudio) DeleteFileManagerEditAdapter.this.context).menu.findItem(R.id.deletedrestore).setEnabled(false);
                ((DeletedAudio) DeleteFileManagerEditAdapter.this.context).menu.findItem(R.id.deleteddelete).setEnabled(false);
            } else {
                ((DeletedAudio) DeleteFileManagerEditAdapter.this.context).menu.findItem(R.id.deletedrestore).setEnabled(true);
                ((DeletedAudio) DeleteFileManagerEditAdapter.this.context).menu.findItem(R.id.deleteddelete).setEnabled(true);
            }

        }
    }
}
