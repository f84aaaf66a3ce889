/*
 * Binds a list of MediaFiles to rows that show the display name, a formatted duration and a Glide
 * thumbnail loaded from the file path. A row gets a scale-in animation only the first time a
 * position beyond those already animated is bound. A row tap reports the bound position and path
 * to the listener.
 */
package com.nornezo.videoplayerlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;

public class VideoFilesAdapter extends RecyclerView.Adapter<VideoFilesAdapter.ViewHolder> {

    /**
     * May be null, in which case row taps do nothing.
     */
    private OnItemClickListener listener;
    private ArrayList<MediaFiles> videolist;
    private ArrayList<MediaFiles> videolistFiltered;
    private Context context;

    /**
     * Starts at -1 so that position 0 animates.
     */
    private int lastPosition = -1; // to keep track of the last animated position

    /**
     * Keeps a reference to the caller's list, so rows reflect that list's contents whenever they
     * are bound.
     */
    public VideoFilesAdapter(ArrayList<MediaFiles> videolist, Context context, SimpleExoPlayer simpleExoPlayer,OnItemClickListener listener) {
        this.videolist = videolist;
        this.context = context;
        this.listener = listener; // Initialize the listener

        videolistFiltered = new ArrayList<>(videolist);
    }

    public interface OnItemClickListener {
        void onItemClick(int position,String videoPath);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.videofiles_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        MediaFiles mediaFiles = videolist.get(position);
        // A null entry skips binding altogether.
        if (mediaFiles == null) return;

        String videoTitle = mediaFiles.getDisplay_name();
        String duration;

        duration = mediaFiles.getDuration();

        String path = mediaFiles.getPath();
        if (videoTitle != null) {
            holder.video_name.setText(videoTitle);
        }
        // Duration comes as text in milliseconds. For example, "125000" shows as 02:05, and text
        // that does not parse shows as Unknown.
        if (duration != null) {

            try {
                // Try to parse the duration as a long
                long durationInMillis = Long.parseLong(duration.trim());
                holder.video_dur.setText(timeConverter(durationInMillis));
            } catch (NumberFormatException e) {
                // Handle the exception if duration is not in the expected format
                holder.video_dur.setText("Unknown"); // or handle it as needed
            }
        }
        if (path != null) {
            // Glide loads the picture from the video file itself.
            Glide.with(context).load(new File(path)).into(holder.thumbnail);
        }

        // Apply animation
        setAnimation(holder.itemView, position);

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position captured when the row was bound is passed, along with the path.
                listener.onItemClick(position, path);
            }
        });

    }

    @Override
    public int getItemCount() {
        return videolist.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView video_name, video_dur;
        public ImageView thumbnail;

        public ViewHolder(View itemView) {
            super(itemView);

            // Assign the views
            thumbnail = itemView.findViewById(R.id.thumbnail1);
            video_name = itemView.findViewById(R.id.video_name);
            video_dur = itemView.findViewById(R.id.video_duration);
        }
    }


    /**
     * Cuts the total into hours, minutes and seconds. For example, 3725000 ms gives 5000 / 1000 =
     * 5 seconds, 62 % 60 = 2 minutes and 1 hour, shown as 01:02:05. With zero hours the result is
     * only mm:ss.
     */
    @SuppressLint("DefaultLocale")
    private String timeConverter(long Milliseconds) {
        int millis = (int) Milliseconds;
        int seconds = millis % 60000 / 1000;
        int minutes = millis / 60000 % 60;
        int hours = millis / 3600000;
        if (hours > 0) return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Animates only positions above the highest one animated so far, so scrolling back up or
     * rebinding a row shows no animation. Each new row scales from zero to full size about its
     * centre over 500 ms.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(500);
            viewToAnimate.startAnimation(scaleAnimation);
            lastPosition = position;
        }
    }


}
