/*
 * A RecyclerView adapter lists the clips on the InsertAudioActivity screen, with rows read from
 * the activity's audioList. Each Item decodes its waveform on a background thread as soon as it is
 * built, then sets loaded and refreshes the list at R.id.paste_rw on the UI thread. Binding a row
 * fills in its name, number, start time, clip length and diagram. Row taps go to the activity
 * through changePosition, removeFile, editStartTime and playMultipleAudios. Listeners and
 * setSelected change Item flags in place and then call notifyDataSetChanged, so every row is
 * rebound from the new state.
 */
package com.example.darthkiler.voicerecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.darthkiler.voicerecorder.MediaDecoder;
import com.example.darthkiler.voicerecorder.R;
import com.example.darthkiler.voicerecorder.activities.InsertAudioActivity;
import com.example.darthkiler.voicerecorder.visuzlizers.PasteAudioAdapterDiagram;
import com.example.darthkiler.voicerecorder.visuzlizers.PasteVisualizerView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PasteListAdapter extends RecyclerView.Adapter {
    private InsertAudioActivity context;
    /**
     * Holds this adapter so that the anonymous listeners can call notifyDataSetChanged, because
     * inside them "this" is the listener.
     */
    private PasteListAdapter adapter;

    public PasteListAdapter(List<File> files, InsertAudioActivity context) {
        this.context = context;
        adapter = this;
    }

    /**
     * Reads the clip length in milliseconds from the file's metadata. Any failure, such as an
     * unreadable file or a missing duration that makes parseLong throw, returns 0. The retriever
     * is released in every case.
     */
    private static long duration(File file, Context ct) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(ct, Uri.fromFile(file));
            return Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the views of one diagram_row layout so that binding does not look them up again; time
     * and diagram are public.
     */
    public static class PasteItem extends RecyclerView.ViewHolder {
        TextView name;
        public TextView time;
        TextView position;
        TextView start;
        public PasteAudioAdapterDiagram diagram;
        ImageButton delete;
        ImageButton play;
        ImageButton stop;
        ProgressBar progressBar;
        private View rootView;

        PasteItem(View itemView) {
            super(itemView);
            rootView = itemView;
            name = itemView.findViewById(R.id.textView71);
            time = itemView.findViewById(R.id.textView75);
            start = itemView.findViewById(R.id.textView73);
            position = itemView.findViewById(R.id.textView78);
            diagram = itemView.findViewById(R.id.cutVisualizerView2);
            delete = itemView.findViewById(R.id.imageButton18);
            play = itemView.findViewById(R.id.diagram_row_play);
            stop = itemView.findViewById(R.id.diagram_row_stop);
            progressBar = itemView.findViewById(R.id.progressBar2);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PasteItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.diagram_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Listeners below capture this bind-time position, so they stay correct only while rows
        // are rebound after the list changes, which each handler does through
        // notifyDataSetChanged.
        final Item item = context.audioList.get(position);
        PasteItem pasteItem = (PasteItem) holder;

        pasteItem.rootView.setTag(position);
        // The shown name is the text before the first ".mp3"; a name with no match is shown whole.
        pasteItem.name.setText(item.file.getName().split("\\.mp3")[0]);
        pasteItem.position.setText(String.format(Locale.ENGLISH, "%d.", (position + 1)));

        // Rows are recycled, so the color is set in both branches; only the row whose index equals
        // the activity's edit value gets the highlight color.
        if (position == context.edit) pasteItem.name.setTextColor(Color.parseColor("#FF2A64FF"));
        else pasteItem.name.setTextColor(Color.parseColor("#FF000000"));


        // An exception while filling the display fields is printed and skipped, and the click
        // listeners below are still attached.
        try {
            if (item.playing) {
                pasteItem.play.setVisibility(View.GONE);
                pasteItem.stop.setVisibility(View.VISIBLE);
            } else {
                pasteItem.stop.setVisibility(View.GONE);
                pasteItem.play.setVisibility(View.VISIBLE);
            }

            // Tapping a selected row calls changePosition(-1). Tapping an unselected row selects
            // it and then copies its current start time into old.
            if (item.selected) {
                pasteItem.diagram.setBackgroundColor(Color.parseColor("#11000000"));
                pasteItem.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.changePosition(-1);
                    }
                });
            } else {
                pasteItem.diagram.setBackgroundColor(Color.parseColor("#00000000"));
                pasteItem.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.changePosition(position);
                        item.old = item.time;
                    }
                });
            }

            // The progress bar is shown until the background decode marks the item loaded, and the
            // diagram is shown after that.
            if (item.loaded) {
                pasteItem.progressBar.setVisibility(View.GONE);
                pasteItem.diagram.setVisibility(View.VISIBLE);
            } else {
                pasteItem.progressBar.setVisibility(View.VISIBLE);
                pasteItem.diagram.setVisibility(View.GONE);
            }

            // samples stays null until decoding finishes. The length is read from the file again
            // on every bind.
            pasteItem.diagram.updateVisualizer(item.samples, duration(item.file, context));
            // The diagram's percent is set to -1 here, and the item's own percent, also -1 by
            // default, is applied at the end of the block.
            pasteItem.diagram.updatePlayerPercent(-1);

            // time is the clip's start offset in milliseconds.
            long startTime = item.time;

            // The hour field is shown only when the start time is at least an hour
            long hours = ((startTime / (3600 * 1000)) % 24);

            // Example: time 3,723,400 ms shows as 01:02:03:4, and 123,400 ms as 02:03:4. The last
            // digit is tenths of a second.
            if (hours == 0) {
                pasteItem.start.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                        ((startTime / 60000) % 60),
                        ((startTime / 1000) % 60),
                        ((startTime / 100) % 10)));
            } else {
                // Hours wrap at 24, so a start of 90,000,000 ms (25 h) shows as 01:00:00:0.
                pasteItem.start.setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d:%01d",
                        ((startTime / (3600 * 1000)) % 24),
                        ((startTime / 60000) % 60),
                        ((startTime / 1000) % 60),
                        ((startTime / 100) % 10)));
            }

            // An unreadable file gives 0 and shows 00:00:0. Minutes wrap at 60: 65,432 ms shows
            // 01:05:4, while 3,660,000 ms shows 01:00:0.
            long clipDuration = PasteListAdapter.duration(item.file, context);

            pasteItem.time.setText(String.format(Locale.ENGLISH, "%02d:%02d:%01d",
                    ((clipDuration / 60000) % 60),
                    ((clipDuration / 1000) % 60),
                    ((clipDuration / 100) % 10)));

            pasteItem.diagram.updatePlayerPercent(item.percent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a selected row acts on delete and on the start-time field. On other rows both of
        // these just select the row.
        if (item.selected) {
            pasteItem.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.removeFile(position);
                }
            });

            pasteItem.start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.editStartTime(position);
                    // The main visualizer is redrawn after the start time is edited, so that it
                    // matches the list.
                    context.findViewById(R.id.playerVisualizerView3).invalidate();
                    adapter.notifyDataSetChanged();
                }
            });

        } else {

            pasteItem.start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.changePosition(position);
                }
            });

            pasteItem.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.changePosition(position);
                }
            });
        }

        // Play selects the row, plays only this clip, marks it as playing and redraws, which swaps
        // in the stop button.
        pasteItem.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.changePosition(position);
                context.playMultipleAudios.playThreadOnly(position);
                item.playing = true;
                adapter.notifyDataSetChanged();
            }
        });

        pasteItem.stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop halts the player and clears this item's flag; other items' playing flags
                // are left unchanged.
                context.playMultipleAudios.stop();
                item.playing = false;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return context.audioList.size();
    }

    /**
     * Marks only index pos as selected. For example, pos 2 in a list of four selects only the
     * third item, and an out-of-range pos such as -1 clears every selection.
     */
    public void setSelected(int pos) {
        for (int i = 0; i < context.audioList.size(); i++) {
            context.audioList.get(i).selected = i == pos;
        }
        notifyDataSetChanged();
    }

    /**
     * One clip in the paste list. It holds the start offset time in milliseconds, decoded diagram
     * samples that are null until ready, and the flags that binding reads.
     */
    public static class Item {
        public File file;
        short[] samples;
        public long time = 0;
        public long old = 0;
        public long percent = -1;
        boolean loaded = false;
        public boolean selected = false;
        public boolean playing = false;
        public boolean played = false;

        public void setTime(long time) {
            this.time = time;
        }

        public Item(final File file, final Context context) {
            this.file = file;
            this.samples = null;
            // Handler() binds to the looper of the thread that builds the Item, so an Item must be
            // built on the UI thread for the post below to run there.
            final Handler handler = new Handler();
            // Decode the waveform off the UI thread, then refresh the list
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaDecoder decoder;
                    try {
                        // The context must be an Activity. A third of the display width, passed
                        // through the visualizer's dp, goes to dataForDiagram with the clip
                        // length; a 1080 px screen gives dp(360).
                        Activity activity = (Activity) context;
                        Display display = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        int width = size.x;
                        decoder = new MediaDecoder(file.getAbsolutePath());
                        samples = decoder.dataForDiagram(((PasteVisualizerView) activity.findViewById(R.id.playerVisualizerView3)).dp(width / 3), duration(file, context));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The post runs after an IOException too, so loaded becomes true with samples
                    // still null.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Refreshes the adapter of R.id.paste_rw, which rebinds every row, not
                            // just this one.
                            loaded = true;
                            ((RecyclerView) ((Activity) context).findViewById(R.id.paste_rw)).getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            });
            thread.start();
        }
    }
}
