/*
 * Shows a list of MediaFiles as inflated rows, each with the display name, a formatted duration
 * and a thumbnail that Glide loads from the file path. Taps on a row go to a caller-supplied
 * listener along with the row's position and path. The adapter keeps the list it is given, so
 * getItemCount and binding both read that same list.
 */
package com.nornezo.videoplayerlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.ViewHolder> {

    private ArrayList<MediaFiles> videolist;
    private Context context; // Define 'context' variable
    private OnItemClickListener listener;

    // Constructor
    public BottomSheetAdapter(ArrayList<MediaFiles> videolist, Context context, SimpleExoPlayer player, OnItemClickListener listener) {
        this.videolist = videolist;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.videofiles_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MediaFiles mediaFiles = videolist.get(position);
        // A null entry skips all binding, including the click listener.
        if (mediaFiles != null) {
            String display_name = mediaFiles.getDisplay_name();
            String duration = mediaFiles.getDuration();
            String path = mediaFiles.getPath();

            // Set data to views
            if (display_name != null) {
                holder.video_name.setText(display_name);
            }
            if (duration != null) {
                // The duration text is read as milliseconds after trimming; text that is not a
                // whole number shows "Unknown" instead.
                try {
                    long dur = Long.parseLong(duration.trim());
                    holder.video_dur.setText(timeConverter(dur));
                } catch (NumberFormatException e) {
                    holder.video_dur.setText("Unknown");
                }
            }
            if (path != null) {
                Glide.with(context).load(new File(path)).into(holder.thumbnail);
            }

            // The lambda captures the position and path as they were at bind time, and a null path
            // is passed to the listener unchanged.
            holder.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(position, path);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return videolist.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView video_name, video_dur;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail1);
            video_name = itemView.findViewById(R.id.video_name);
            video_dur = itemView.findViewById(R.id.video_duration);
        }
    }

    private String timeConverter(long value) {
        // The cast to int wraps values above Integer.MAX_VALUE milliseconds. Example: 3725000
        // gives 3725 s, so hrs 1, mns 2, scs 5, giving "01:02:05"; 65000 gives hrs 0, so the short
        // form "01:05" is used.
        int videoTotalDuration = (int) value;
        int hrs = (videoTotalDuration / 1000) / 3600;
        int mns = ((videoTotalDuration / 1000) / 60) % 60;
        int scs = (videoTotalDuration % 60000 / 1000);
        return hrs > 0 ? String.format("%02d:%02d:%02d", hrs, mns, scs) : String.format("%02d:%02d", mns, scs);
    }

    /**
     * Called with the adapter position and the raw file path of the tapped item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String videoUri);
    }
}
