/*
 * Lists the videos whose stored path contains the folder name passed in the launching intent, and
 * plays them in a bottom sheet. The media store query fills videofilesarraylist, which backs the
 * main list, the sheet's list and the full-screen hand-off, so a position means the same video in
 * all three. A tap in the main list records the position and opens a sheet, where one lazily built
 * ExoPlayer plays the chosen video and is swapped to others by sheet list taps and by the next and
 * previous buttons. currentPlayingPosition is the state they all read and write, and dismissing
 * the sheet releases the player. A banner ad is shown or hidden on create and on each resume.
 */
package com.nornezo.videoplayerlite;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class VideoFilesActivity extends AppCompatActivity implements VideoFilesAdapter.OnItemClickListener {
    
    /**
     * Banner view; destroyed and set to null in onDestroy.
     */
    private AdView madview;

    RecyclerView recyclerView;
    VideoFilesAdapter videoFilesAdapter;
    /**
     * Replaced with a new list on each refresh, so the sheet and the intent sent to PlayActivity
     * index the same list the adapter shows.
     */
    private ArrayList<MediaFiles> videofilesarraylist = new ArrayList<>();
    String folder_name;
    ImageView backfiles;
    TextView title_folder;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built on first use by setupExoPlayer, then released and set to null both when the sheet is
     * dismissed and in onDestroy.
     */
    private SimpleExoPlayer simpleExoPlayer;
    PlayerView playerView;
    /**
     * Stays -1 until a video is tapped.
     */
    private int currentPlayingPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_files);
        recyclerView = findViewById(R.id.videos_list);
        backfiles = findViewById(R.id.backto_files);
        madview=findViewById(R.id.adview);
        
        // Initialization runs in the background, and loadAds is called straight after without
        // waiting for this callback.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // SDK initialized
                Log.d("AdMobInit", "AdMob initialization complete");
            }
        });

        loadAds();

        // Used both as the screen title and as the substring matched against each video's path.
        folder_name = getIntent().getStringExtra("foldername");
        title_folder = findViewById(R.id.title1);
        title_folder.setText(folder_name);
        showvideofiles();

        
        swipeRefreshLayout = findViewById(R.id.refresh_files);
        // The query runs synchronously, so the spinner can be turned off as soon as the list is
        // rebuilt.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            showvideofiles();
            swipeRefreshLayout.setRefreshing(false);
        });
        backfiles.setOnClickListener(view -> onBackPressed());

    }

    @Override
    public void onItemClick(int position, String videoPath) {
        currentPlayingPosition = position; // Store the position of the clicked video
        showBottomSheet(videoPath); // Pass the path of the video to the BottomSheet
    }

        /**
         * Each call builds a new adapter and layout manager around a new list, and registers this
         * activity as the listener so row taps arrive in onItemClick.
         */
        private void showvideofiles() {

        videofilesarraylist = fetchmedia(folder_name);
        videoFilesAdapter = new VideoFilesAdapter(videofilesarraylist, this,null,this);

        recyclerView.setAdapter(videoFilesAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setInitialPrefetchItemCount(10);
        recyclerView.setLayoutManager(layoutManager);
        videoFilesAdapter.notifyDataSetChanged();

    }

    /**
     * The LIKE pattern matches the folder name anywhere in the full path. For example, "Movies"
     * matches both /storage/emulated/0/Movies/a.mp4 and /x/OldMovies/b.mp4. Rows are sorted by
     * display name, and the list is empty when the cursor is null or has no rows.
     */
    private ArrayList<MediaFiles> fetchmedia(String folderName) {
        ArrayList<MediaFiles> videofilesarraylist = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Video.Media.DATA + " like?";
        String[] selectionArgs = new String[]{"%" + folderName + "%"};
        String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " ASC";
        Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Every field is read as text, including size and duration; the adapter parses
                    // duration later.
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    String size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    String dateAdded = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    MediaFiles mediaFiles = new MediaFiles(id, title, displayName, size, duration, path,dateAdded);
                    videofilesarraylist.add(mediaFiles);
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }
        return videofilesarraylist;
    }

    // M E T H O D   T O   L O A D   A D S
    private void loadAds() {

        // This also runs on each resume, so a change in the ad setting shows on return and a new
        // request is made each time.
        if (AdManager.areAdsEnabled(this)) {
            madview.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            madview.loadAd(adRequest);
        } else {
            madview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the activity has been asked to finish, so the closing animation slides
        // left to right.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers a player still held because the sheet was open when the activity ended.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
        if (madview != null) {
            madview.destroy();
            madview = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    /**
     * Each call inflates a new dialog. Its list shows the same videofilesarraylist, so a tap there
     * updates the same currentPlayingPosition as a tap in the main list.
     */
    private void showBottomSheet(String videoPath) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        bottomSheetDialog.setContentView(bottomSheetView);

        RecyclerView videosList = bottomSheetDialog.findViewById(R.id.videos_listnew);
        if (videosList != null) {
            // Passes the player field as it stands now, which is null the first time a sheet
            // opens, because setupExoPlayer runs only further down.
            videosList.setAdapter(new BottomSheetAdapter(videofilesarraylist,this,simpleExoPlayer,new BottomSheetAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, String videoPath) {
                    currentPlayingPosition = position; // Store the position of the clicked video
                    setupExoPlayer(videoPath,playerView); // Play the selected video in the sheet's player
                    ((TextView) bottomSheetView.findViewById(R.id.song_title)).setText(getTitleFromPath(videoPath));
                }
            }));
            videosList.setLayoutManager(new LinearLayoutManager(this));
        }

        TextView sheet_title = bottomSheetView.findViewById(R.id.song_title);
        Button playfullvideoactivity= bottomSheetView.findViewById(R.id.playfullvideo);
        // The field is set before the sheet is shown, so taps in the sheet's list and the next and
        // previous buttons all find this sheet's player view.
        playerView = bottomSheetView.findViewById(R.id.video_player);
        // The full-screen and skip controls are looked up inside the player view's controller
        // layout under root_layout.
        ImageView full_screen = playerView.findViewById(R.id.root_layout).findViewById(R.id.id_full);
        ImageView forward = playerView.findViewById(R.id.root_layout).findViewById(R.id.exo_nextbottom);
        ImageView rewind = playerView.findViewById(R.id.root_layout).findViewById(R.id.exo_prevbottom);

        sheet_title.setText(getTitleFromPath(videoPath));
        setupExoPlayer(videoPath,playerView);

        // Release the player when the dialog is dismissed
        bottomSheetDialog.setOnDismissListener(dialog -> {
            if (simpleExoPlayer != null) {
                simpleExoPlayer.stop();
                simpleExoPlayer.setPlayWhenReady(false);
                simpleExoPlayer.release();
                simpleExoPlayer = null;
            }
        });

        // The video playing in the sheet is the one at currentPlayingPosition.
        playfullvideoactivity.setOnClickListener(view -> {
        // Reads the path from the list rather than videoPath, so after next, previous or a list
        // tap the video now playing is the one handed on.
        startPlaybackActivity( videofilesarraylist.get(currentPlayingPosition).getPath(),bottomSheetDialog);
        });

        full_screen.setOnClickListener(view -> {
        startPlaybackActivity( videofilesarraylist.get(currentPlayingPosition).getPath(),bottomSheetDialog);
        });

// Set click listeners for forward and rewind buttons
        forward.setOnClickListener(view -> playNextOrPreviousVideo(true,sheet_title));
        rewind.setOnClickListener(view -> playNextOrPreviousVideo(false,sheet_title));


        bottomSheetDialog.show();
    }

    // Method to start the PlaybackActivity
    private void startPlaybackActivity(String videoPath, BottomSheetDialog bottomSheetDialog) {
        Intent intent = new Intent(VideoFilesActivity.this, PlayActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("position", currentPlayingPosition);
        intent.putExtra("videoarraylist", videofilesarraylist);
        intent.putExtra("title", getTitleFromPath(videoPath));
        // Must be read before the dismiss below, because dismissing releases the player and sets
        // the field to null.
        intent.putExtra("last_playback_position", simpleExoPlayer.getCurrentPosition());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        bottomSheetDialog.dismiss();
    }

    // Method to handle next and previous video navigation
    private void playNextOrPreviousVideo(boolean isNext, TextView sheetTitle) {
        // The sheet's player holds one video, so the step is taken in videofilesarraylist from the
        // one playing, and the new one is loaded as a tap in the sheet's list loads it.
        int currentPosition = currentPlayingPosition;
        // With five videos, next from position 4 gives 5, which fails the bounds check below and
        // shows the toast. Next from position 2 moves to 3.
        int newPosition = isNext ? currentPosition + 1 : currentPosition - 1;

        // Check if the new position is valid
        if (newPosition >= 0 && newPosition < videofilesarraylist.size()) {
            currentPlayingPosition = newPosition;
            setupExoPlayer(videofilesarraylist.get(newPosition).getPath(), playerView);
            // Update the title based on the new position
            sheetTitle.setText(videofilesarraylist.get(newPosition).getDisplay_name());
        } else {
            // Handle the case where there are no more videos/previous videos
            Toast.makeText(VideoFilesActivity.this, isNext ? "No more videos." : "No previous videos.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One player instance is reused, and preparing a new source replaces whatever was playing.
     * Playback starts as soon as the source is ready.
     */
    private void setupExoPlayer(String videoPath,PlayerView playerView) {
        if (simpleExoPlayer == null) {
            simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();
        }

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "app");
        Uri uri = Uri.parse(videoPath);
        MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        simpleExoPlayer.prepare(mediaSource);
        simpleExoPlayer.setPlayWhenReady(true);
        // Binds the player to the given view on every call, so the current sheet's view always
        // shows it.
        playerView.setPlayer(simpleExoPlayer);

    }

    private String getTitleFromPath(String videoPath) {
        // For example, /storage/emulated/0/Movies/clip.mp4 gives clip.mp4. A path with no slash
        // gives -1 + 1 = 0, which returns the whole string.
        return videoPath.substring(videoPath.lastIndexOf('/') + 1);
    }
}
