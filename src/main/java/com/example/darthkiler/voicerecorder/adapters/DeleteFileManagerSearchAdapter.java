/*
 * Lists deleted recordings as search results, with inline play and stop controls and a totals row
 * at the end. Playback uses a single MediaPlayer kept in the hosting DeletedAudio activity's
 * mediaPlayer field. releasePlayer frees and nulls that player, and each play path calls it first.
 * Each item's isplaing flag decides whether its row shows the stop or the play control; the play,
 * stop and completion handlers change the flags and then refresh the rw list. The row-wide click
 * handler stops playback, clears every flag and passes the file to the activity's restoreSnack.
 */
package com.example.darthkiler.voicerecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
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
import com.example.darthkiler.voicerecorder.activities.DeletedAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Raw adapter type, so onBindViewHolder casts the base ViewHolder; every view type is created as a
 * FolderViewHolder.
 */
public class DeleteFileManagerSearchAdapter extends RecyclerView.Adapter {
    private final int FOLDER = 1, VIEW_ELEMENT = 2, SIZE = 3;
    /**
     * Must be the DeletedAudio activity: the player field, restoreSnack and the rw list are all
     * reached through casts of it.
     */
    private Context context;
    /**
     * A new list holding the constructor's FolderArray objects, so the isplaing flags are shared
     * with whoever else holds those objects.
     */
    private ArrayList<FolderArray> items = new ArrayList<>();
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public DeleteFileManagerSearchAdapter(Context context, List<FolderArray> data) {
        this.context = context;
        this.items = new ArrayList<>(data);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the totals row and is tested before items.get, which would throw at
        // index items.size().
        if (position == getItemCount() - 1)
            return SIZE;
        else if (items.get(position).file.isDirectory())
            return FOLDER;
        else
            return VIEW_ELEMENT;
    }

    /**
     * Frees the activity's player and nulls the field so the next play builds a fresh one; it does
     * nothing when no player exists. Play, stop and the row-wide click all call it first, which
     * keeps at most one player alive.
     */
    private void releasePlayer() {
        if (((DeletedAudio) context).mediaPlayer != null) {
            ((DeletedAudio) context).mediaPlayer.release();
            ((DeletedAudio) context).mediaPlayer = null;
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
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
     * Stops any playback and clears every item's playing flag before handing the tapped file to
     * the activity's restoreSnack.
     */
    private void openSound(String absolutePath, int pos) {

        releasePlayer();
        for (int i = 0; i < items.size(); i++)
            items.get(i).isplaing = false;
        ((DeletedAudio) context).restoreSnack(items.get(pos).file);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case VIEW_ELEMENT: {
                FolderViewHolder folderViewHolder = (FolderViewHolder) viewHolder;
                folderViewHolder.txtTitle.setTag(position);
                // The row-wide listener is attached first; the stop and play controls get their
                // own listeners further down.
                FilesUtils.setListenerAllViews(folderViewHolder.rootView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSound(items.get(position).file.getAbsolutePath(), position);
                    }
                });
                // Exactly one of stop or play is shown, and both branches set visibility because
                // recycled holders keep their last state.
                if (items.get(position).isplaing) {
                    folderViewHolder.rootView.findViewById(R.id.file_row_stop).setVisibility(View.VISIBLE);
                    folderViewHolder.rootView.findViewById(R.id.file_row_play).setVisibility(View.GONE);
                } else {
                    folderViewHolder.rootView.findViewById(R.id.file_row_stop).setVisibility(View.GONE);
                    folderViewHolder.rootView.findViewById(R.id.file_row_play).setVisibility(View.VISIBLE);
                }
                File file = items.get(position).file;
                String name = file.getName();
                // Shows the name up to the first ".mp3", so "memo.mp3" is listed as "memo".
                folderViewHolder.txtTitle.setText(name.split("\\.mp3")[0]);
                long t = duration(position);
                long sizeLong = file.length();
                long current = System.currentTimeMillis();
                // Milliseconds until removal: last-modified time plus the configured deleted days,
                // minus now, computed in long so a day count such as 30 does not overflow int.
                long playSeconds = file.lastModified() + (long) ApplicationClass.settings.deleted * (long) 24 * (long) 60 * (long) 60 * (long) 1000 - current;
                int left = (int) (playSeconds / (long) 24 / (long) 60 / (long) 60 / 1000);
                String days = " days";
                if (left == 1)
                    days = " day";
                // Falls back to hours, then minutes, when the larger unit truncates to 0. With 3
                // days 5 hours left the row shows "3 days"; with 50 minutes left both days and
                // hours are 0, so it shows "50 mins".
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
                // 300,000 bytes becomes 292 Kb; mb is 0, so only "292Kb" is shown, while 1 Mb or
                // more shows as "NMb MKb".
                sizeLong = sizeLong / 1024;
                long mb = sizeLong / 1024;
                if (mb != 0)
                    ((TextView) folderViewHolder.rootView.findViewById(R.id.textView14)).setText(mb + "Mb " + (sizeLong % 1024) + "Kb");
                else
                    ((TextView) folderViewHolder.rootView.findViewById(R.id.textView14)).setText((sizeLong % 1024) + "Kb");
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView11)).setText(left + days);
                ((TextView) folderViewHolder.rootView.findViewById(R.id.textView10)).setText("left");
                // Stop releases the player and clears this row's flag, then refreshes so the row
                // shows play again.
                FilesUtils.setListenerAllViews(folderViewHolder.rootView.findViewById(R.id.file_row_stop), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        releasePlayer();
                        FolderArray folderArray = items.get(position);
                        folderArray.isplaing = false;
                        RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        adapter.notifyDataSetChanged();
                    }
                });
                FilesUtils.setListenerAllViews(folderViewHolder.rootView.findViewById(R.id.file_row_play), new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The old player is released and all flags are cleared before the new
                        // player is created, so only one player and one playing row exist. Any
                        // exception during setup is printed, and the row goes back to play.
                        try {
                            releasePlayer();
                            for (FolderArray f : items)
                                f.isplaing = false;
                            items.get(position).isplaing = true;

                            // The list is refreshed before the player is prepared so the stop
                            // control appears at once. prepare() below is synchronous and blocks
                            // until the file is ready.
                            RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            adapter.notifyDataSetChanged();

                            ((DeletedAudio) context).mediaPlayer = new MediaPlayer();
                            ((DeletedAudio) context).mediaPlayer.setDataSource(items.get(position).file.getAbsolutePath());
                            ((DeletedAudio) context).mediaPlayer.prepare();
                            ((DeletedAudio) context).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                // Runs when playback ends: it clears this row's flag and
                                // refreshes. The finished player stays in the activity's field
                                // until the next releasePlayer.
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    FolderArray folderArray = items.get(position);
                                    folderArray.isplaing = false;
                                    RecyclerView recyclerView = ((Activity) context).findViewById(R.id.rw);
                                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            ((DeletedAudio) context).mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            releasePlayer();
                            items.get(position).isplaing = false;
                            ((RecyclerView) ((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                        }
                    }
                });
            }
            break;

            case FOLDER: {
                FolderViewHolder folderViewHolderFolder = (FolderViewHolder) viewHolder;
                folderViewHolderFolder.txtTitle.setTag(position);
                // Folder rows show only their name and get no click listener here.
                folderViewHolderFolder.txtTitle.setText(items.get(position).file.getName());
            }
            break;
            case SIZE: {
                FolderViewHolder folderViewHolderSize = (FolderViewHolder) viewHolder;
                folderViewHolderSize.txtTitle.setTag(position);
                // Count and size are read from the deleted folder on disk, not from the search
                // results, so they describe the whole folder.
                long sizeLong = FilesUtils.AllFilesSize(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder));
                int count = FilesUtils.FilesCount(new File(ApplicationClass.settings.workingDirectory + ApplicationClass.settings.deletedfoder));
                String arhives = " items, ";
                if (count == 1)
                    arhives = " item, ";
                // Shows the largest unit reached, truncated: 2,147,483,648 bytes passes the Gb
                // check and shows "2Gb", while 500,000 bytes stays at "488Kb".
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
        private View rootView;
        private TextView txtTitle;

        FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // All three layouts are looked up for tw_folder_name; the totals row uses it for its
            // summary text.
            txtTitle = itemView.findViewById(R.id.tw_folder_name);
        }
    }

    /**
     * Track length in milliseconds from metadata. Any exception gives 0. The retriever is released
     * either way.
     */
    private long duration(int position) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The file is opened through a file Uri with the adapter's context. Any failure here,
            // in the metadata lookup or in parsing falls into the catch and gives 0.
            retriever.setDataSource(context, Uri.fromFile(items.get(position).file));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(time);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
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
}
