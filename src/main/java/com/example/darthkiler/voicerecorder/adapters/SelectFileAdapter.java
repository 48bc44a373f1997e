/*
 * Builds the list rows for a screen where the user picks a recording to send. Each entry is either
 * a folder row or an audio file row, and one summary row at the end shows the item count and free
 * space. Tapping a folder asks the hosting SelectFileToSend activity to list that folder. Tapping
 * a file returns its path as the activity result. The play and stop buttons share the activity's
 * mediaPlayer field and the isplaing flags, and the list is redrawn after each change.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.ApplicationClass;
import com.example.darthkiler.voicerecorder.FilesUtils;
import com.example.darthkiler.voicerecorder.FolderArray;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.activities.SelectFileToSend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectFileAdapter extends RecyclerView.Adapter {

  /**
   * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
   * onBindViewHolder.
   */
  private final int FOLDER = 1, VIEW_ELEMENT=2,SIZE =3,LOADING =4;

  private ArrayList<FolderArray> items;

  private LayoutInflater mInflater;

  private Context context;

  /**
   * The context is later cast to Activity and to SelectFileToSend, so it must be that activity.
   * The list is copied into a new ArrayList, so later adds or removes in the caller's list do not
   * change the rows.
   */
  public SelectFileAdapter(Context context, List<FolderArray> objects ) {

    this.context=context;

    items= new ArrayList<>(objects);

    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getItemViewType(int position) {
    // The summary row always takes the last position, after every entry, so an empty list still
    // shows one SIZE row at position 0.
    if (position == (getItemCount() - 1)) {
      return SIZE;
    }else{
      if(items.get(position).file.isDirectory())return FOLDER;
      else return VIEW_ELEMENT;
    }
  }

  class openFolderOnClickListener implements View.OnClickListener {

     int position;

    /**
     * Keeps the bound position so the click handler can find which folder entry was tapped.
     */
    openFolderOnClickListener(int position) {
      this.position = position;
    }

    @Override
    public void onClick(View v) {
      Activity a = (Activity)context;
      // Stops any preview before the listing changes.
      releasePlayer();
      ((SelectFileToSend) a).currentfolder=items.get(position).file.getName();
      ((SelectFileToSend) a).folderList(items.get(position).file.getName());
    }
  }

  @Override
  public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v ;
      FolderViewHolder vh;
      switch (viewType) {
        case FOLDER:
          v = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_row, parent, false);
          vh = new FolderViewHolder(v);
          break;
        case SIZE:
          v = LayoutInflater.from(parent.getContext()).inflate(R.layout.size, parent, false);
          vh = new FolderViewHolder(v);
          break;
        case LOADING:
          v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading, parent, false);
          vh = new FolderViewHolder(v);
          break;
        default:
          //inflate your layout and pass it to view holder
          v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row, parent, false);
          vh = new FolderViewHolder(v);
          break;
      }
    return vh;
  }
  /**
   * Sends the file path back to the caller as a Uri in a RESULT_OK intent, then closes the
   * activity.
   */
  private void openSound(String p){
    Intent intent = new Intent("com.example.RESULT_ACTION", Uri.parse(p));
    ((Activity)context).setResult(Activity.RESULT_OK, intent);
    ((Activity)context).finish();
  }
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    FolderViewHolder viewHolder;
    switch (holder.getItemViewType()) {
      case FOLDER:
        viewHolder = (FolderViewHolder)holder;
        // Every layout used here must contain tw_folder_name, because each bind case tags or sets
        // text on txtTitle.
        viewHolder.txtTitle.setTag(position);
        viewHolder.txtTitle.setText(items.get(position).file.getName());
        FilesUtils.setListenerAllViews(viewHolder.rootView, new openFolderOnClickListener(position));
        break;
      case VIEW_ELEMENT:
        viewHolder = (FolderViewHolder)holder;
        viewHolder.txtTitle.setTag(position);
        FilesUtils.setListenerAllViews(viewHolder.rootView, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openSound(items.get(position).file.getAbsolutePath());
          }
        });
        if(items.get(position).isplaing){
          viewHolder.rootView.findViewById(R.id.file_row_stop).setVisibility(View.VISIBLE);
          viewHolder.rootView.findViewById(R.id.file_row_play).setVisibility(View.GONE);
        }else {
          viewHolder.rootView.findViewById(R.id.file_row_stop).setVisibility(View.GONE);
          viewHolder.rootView.findViewById(R.id.file_row_play).setVisibility(View.VISIBLE);
        }
        File file = items.get(position).file;
          // The title is the text before the first ".mp3".
          viewHolder.txtTitle.setText(file.getName().split("\\.mp3")[0]);
          // duration() returns 0 when metadata can't be read, so such files show 00:00. For
          // example, 125000 ms gives 125 s, which is shown as 02:05.
          long d = duration(position);
          long size = file.length();
          Date lastModDate = new Date(file.lastModified());
          ((TextView)viewHolder.rootView.findViewById(R.id.textView12)).setText(String.format("%02d:%02d", d/1000 / 60, (d/1000) % 60));
          ((TextView)viewHolder.rootView.findViewById(R.id.textView13)).setText(".mp3");
          // Shows whole megabytes plus the leftover kilobytes. For example, 5767168 bytes gives
          // 5Mb 512Kb. Files under 1 MB show only Kb.
          if (size / 1024 / 1024 != 0) {
            ((TextView)viewHolder.rootView.findViewById(R.id.textView14)).setText(String.valueOf(size / 1024 / 1024) + "Mb " + String.valueOf(size / 1024 % 1024) + "Kb");
          } else {
            ((TextView)viewHolder.rootView.findViewById(R.id.textView14)).setText(String.valueOf(size / 1024 % 1024) + "Kb");
          }
          ((TextView)viewHolder.rootView.findViewById(R.id.textView11)).setText( new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(lastModDate));
          ((TextView)viewHolder.rootView.findViewById(R.id.textView10)).setText( new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(lastModDate));
        FilesUtils.setListenerAllViews(viewHolder.rootView.findViewById(R.id.file_row_stop), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Stopping releases the shared player and clears every flag, so all rows show the play
            // button again after the refresh.
            releasePlayer();
            for(FolderArray item : items) {
              item.isplaing= false;
            }
            ((RecyclerView)((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
          }
        });
        FilesUtils.setListenerAllViews(viewHolder.rootView.findViewById(R.id.file_row_play), new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            try {
              // Releasing first ensures only one player exists. Clearing all flags and then
              // setting them only on entries with the same file makes that row show stop.
              releasePlayer();
              for(FolderArray item : items) {
                item.isplaing= false;
              }
              for(FolderArray item : items) {
                if(items.get(position).file.equals(item.file)){
                  item.isplaing=true;
                }
              }
              ((RecyclerView)((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
              ((SelectFileToSend) context).mediaPlayer = new MediaPlayer();
              ((SelectFileToSend) context).mediaPlayer.setDataSource(items.get(position).file.getAbsolutePath());
              ((SelectFileToSend) context).mediaPlayer.prepare();
              ((SelectFileToSend) context).mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                  // When playback ends naturally, the flags are cleared so the stop button turns
                  // back into play.
                  for(FolderArray item : items) {
                    item.isplaing= false;
                  }
                  ((RecyclerView)((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
                }
              });
              ((SelectFileToSend) context).mediaPlayer.start();
            } catch (Exception e) {
              e.printStackTrace();
              // If setting the source, preparing or starting fails, the player is released and the
              // rows are reset, so no row is left showing stop.
              releasePlayer();
              for(FolderArray item : items) {
                item.isplaing= false;
              }
              ((RecyclerView)((Activity) context).findViewById(R.id.rw)).getAdapter().notifyDataSetChanged();
            }
          }
        });
        break;
      case SIZE:
        viewHolder = (FolderViewHolder)holder;
        viewHolder.txtTitle.setTag(position);
        // Free space and file count come from the configured working directory, not from the
        // folder being shown.
        File path = new File(ApplicationClass.settings.workingDirectory);
        long freeSpace = path.getFreeSpace();
        int count = FilesUtils.FilesCount(new File(ApplicationClass.settings.workingDirectory));
        String words = " items, ";
        // A count of 1 uses the singular " item, ".
        if (count == 1){ words = " item, ";}
        String appendix;
        // Free space is shown in the largest unit below its size, truncated. For example,
        // 2500000000 bytes is past 1073741824, so it is divided by 1024 three times and shown as
        // 2Gb.
        if (freeSpace < 1048576) {
          freeSpace = freeSpace / 1024;
          appendix = "Kb";
        } else if (freeSpace < 1073741824/*1Gb*/) {
          freeSpace = freeSpace / 1024 / 1024;
          appendix = "Mb";
        }else{
          freeSpace = freeSpace / 1024 / 1024 / 1024;
          appendix = "Gb";
        }
        viewHolder.txtTitle.setText(count + words + freeSpace + appendix + " available");
        break;
    }

  }
  /**
   * The player belongs to the activity, so releasing it and setting it to null here also lets the
   * play handler's next call skip the release.
   */
  private void releasePlayer(){
    if(((SelectFileToSend) context).mediaPlayer != null){
      ((SelectFileToSend) context).mediaPlayer.release();
      ((SelectFileToSend) context).mediaPlayer = null;
    }
  }
  /**
   * Reads the duration in milliseconds from the file's metadata. Any failure, including missing or
   * unparseable metadata, leaves 0. The retriever is released in every case.
   */
  private long duration(int position){
    long duration = 0;
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(context, Uri.fromFile(items.get(position).file));
      duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    } catch (Exception err) {
    } finally {
      try {
        retriever.release();
      } catch (Exception ignored) {
      }
    }
    return duration;
  }
  @Override
  public int getItemCount() {
    // One extra row at the end shows item count and free space
    return items.size()+1;
  }

  /**
   * Shared by all row types. rootView gives the bind code access to the layout's other views.
   */
  private static class FolderViewHolder extends RecyclerView.ViewHolder {

    TextView txtTitle;
    View rootView;

    FolderViewHolder(View itemView) {
      super(itemView);
      rootView = itemView;
      txtTitle = itemView.findViewById(R.id.tw_folder_name);

    }
  }
}
