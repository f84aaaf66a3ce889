/*
 * Full-screen video player that takes a list of media files from the launching intent, builds one
 * ExoPlayer playlist from their paths and starts at the requested item and offset. The shared
 * simpleExoPlayer is driven by the custom controls: next and previous, lock and unlock, rotation
 * and a three-state scale cycle. titleView is kept in step through the rule that player item i is
 * mvideofiles entry i. Picking an .srt file rebuilds the playlist with each video merged with that
 * subtitle track, keeping the current item and position. Banner, interstitial and rewarded ads
 * load in onCreate; their views appear on pause, lock or resume and are hidden once playback runs.
 * initViews must run before playVideo, and playVideo before any listener that touches the player.
 */
package com.nornezo.videoplayerlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.developer.filepicker.model.DialogConfigs;
import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.File;
import java.util.ArrayList;

public class PlayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only the lock and unlock clicks assign this: the lock button sets FULLSCREEN and shows the
     * controls, the unlock button sets LOCK and hides them.
     */
    public enum ControlsMode {LOCK, FULLSCREEN}

    /**
     * Built in playVideo, or in playSubs if still null, and released and cleared in onDestroy; it
     * stays null when the intent carries no list, which is why the lifecycle methods check it.
     */
    private SimpleExoPlayer simpleExoPlayer;
    private PlayerView playerView;
    /**
     * All are found in initViews; scale is handed a different listener on each tap to step through
     * resize modes.
     */
    private ImageView subtitle, backicon, unlock, lock, scale,rotate_screen, playButton, pauseButton, Next, Pre, closeadbutton;
    private DefaultTimeBar seekBar;
    private TextView titleView;
    private InterstitialAd mInterstitialAd;
    private RewardedAd rewardedAd;
    /**
     * Read from the "videoarraylist" extra; both playlist builders add one source per entry in
     * list order, so a player item index doubles as an index into this list.
     */
    private ArrayList<MediaFiles> mvideofiles;
    private String title;
    /**
     * Filled from saved state in onCreate and onRestoreInstanceState before being passed to seekTo
     * and setPlayWhenReady.
     */
    private long currentVideoPosition = 0;
    private boolean isPlaying = false;

    private AdView centerBannerAd;
    private RelativeLayout main_layout;
    private ControlsMode controlsMode;
    private View controllerView;
    private Button skipadbtn;
    /**
     * Replaced wholesale by playSubs; the player is re-prepared with the new one.
     */
    private ConcatenatingMediaSource concatenatingMediaSource;
    private DialogProperties properties;
    private FilePickerDialog pickerDialog;
    /**
     * Built from the first path the subtitle picker returns.
     */
    private Uri urisubs;

    /**
     * Order matters: the window feature request in setupFullScreen must come before
     * setContentView, since Android rejects feature requests once content is added, and every
     * findViewById needs the layout in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFullScreen();
        setContentView(R.layout.activity_play);
         skipadbtn = findViewById(R.id.skipbtn);
         closeadbutton = findViewById(R.id.id_closeadbutton);
        // Initially hide the skip button until ads are confirmed enabled and loaded
        skipadbtn.setVisibility(View.INVISIBLE);
        // Initialize AdMob SDK
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                // This callback is required by the SDK, but no action is needed here
            }
        });
        // initViews must come first because initAdMob and the listeners below use the views it
        // finds; initAdMob itself also calls loadRewardedAd, so two rewarded loads start here and
        // whichever callback finishes last sets rewardedAd.
        initViews();
        initAdMob();
        loadRewardedAd();

        if (savedInstanceState != null && simpleExoPlayer != null) {
            currentVideoPosition = savedInstanceState.getLong("currentVideoPosition");
            isPlaying = savedInstanceState.getBoolean("isPlaying");
            // Restore the player state
            simpleExoPlayer.seekTo(currentVideoPosition);
            simpleExoPlayer.setPlayWhenReady(isPlaying);
        }

        // Both extras fall back to 0, so a caller that sends neither starts at the first video
        // from its beginning.
        int position = getIntent().getIntExtra("position", 0);
        long last_pos = getIntent().getLongExtra("last_playback_position",0);

        // Null when the extra is absent, which takes the early-return branch below.
        mvideofiles = getIntent().getParcelableArrayListExtra("videoarraylist");
        title = getIntent().getStringExtra("title");
        titleView = findViewById(R.id.id_title);
        if(title!=null){
            titleView.setText(title);
        }

        // Returning here skips playVideo and every listener below, so simpleExoPlayer stays null.
        // The lifecycle methods guard against that; the next, previous and scale listeners that
        // initViews set are cleared here.
        if (mvideofiles == null) {
            Toast.makeText(this, "No videos found.", Toast.LENGTH_SHORT).show();
            Next.setOnClickListener(null);
            Pre.setOnClickListener(null);
            scale.setOnClickListener(null);
            return; // Handle null case gracefully.
        }

        // Must run before the listeners below are used, because each dereferences simpleExoPlayer
        // when clicked.
        playVideo(position,last_pos);
          // Starting playback also fires onIsPlayingChanged, which hides the ads a second time;
          // the call here hides them at once.
          playButton.setOnClickListener(view -> {
            simpleExoPlayer.setPlayWhenReady(true);
              // Hide ads while playing
              hideAds();

        });

        // showAds only takes effect when AdManager reports ads enabled and a network is available,
        // so pausing offline shows nothing.
        pauseButton.setOnClickListener(view -> {
            simpleExoPlayer.setPlayWhenReady(false);
            showAds();
        });

        // Only visibility changes; the next showAds call from pause, lock or resume brings the
        // banner and buttons back.
        closeadbutton.setOnClickListener(v -> {
            // Hide the ad UI immediately
            centerBannerAd.setVisibility(View.GONE);
            skipadbtn.setVisibility(View.GONE);
            closeadbutton.setVisibility(View.GONE);
        });

        // rewardedAd is filled asynchronously by loadRewardedAd, so a tap before the load finishes
        // takes the else branch. The reward starts an ad-free period of 15 * 60 * 1000 = 900000
        // ms.
        skipadbtn.setOnClickListener(v -> {
               if (rewardedAd != null) {
                    // Show the rewarded ad
                    rewardedAd.show(PlayActivity.this, rewardItem -> {
                        // Handle the reward
                        AdManager.startAdFreePeriod(PlayActivity.this,15 * 60 * 1000); // 15 minutes ad-free
                        Toast.makeText(PlayActivity.this, "Ad-free for 15 minutes!", Toast.LENGTH_SHORT).show();
                        // Load the next ad for future use
                        loadRewardedAd();
                    });
                    // A rewarded ad shows only once; without a reward the next tap loads another.
                    rewardedAd = null;
                } else {
                    // Ad not loaded yet, request a new one
                    Toast.makeText(PlayActivity.this, "Rewarded ad not ready. Try again later.", Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            });

        // Replaces the listener initViews set on this button; the picker is rebuilt on every tap,
        // so its properties start fresh each time.
        subtitle.setOnClickListener(v -> {
            initializeFilePicker();
            pickerDialog.show();
        });

    }
    /**
     * Configures a single-selection picker rooted at shared storage that lists only .srt files;
     * the chosen file flows through playSubs into the player.
     */
    private void initializeFilePicker() {
        properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.extensions = new String[]{".srt"}; // SubRip subtitle format
        properties.root = new File("/storage/emulated/0");

        pickerDialog = new FilePickerDialog(this);
        pickerDialog.setTitle("Select Subtitle File");
        pickerDialog.setProperties(properties);
        pickerDialog.setPositiveBtnName("Select");
        pickerDialog.setNegativeBtnName("Cancel");
        pickerDialog.setDialogSelectionListener(files -> {
            // In single mode the callback receives one path; Uri.parse of a plain path gives a URI
            // with no scheme, which ExoPlayer's default data source reads as a local file.
            urisubs = Uri.parse(files[0]);
            playSubs(urisubs);
        });
    }

    /**
     * Resolves the control views and wires their first listeners; onCreate later overrides some of
     * them (play, pause, subtitle) and clears others when no list is given.
     */
    private void initViews() {
        playerView = findViewById(R.id.video_player);
        scale=findViewById(R.id.scaling);
        main_layout= findViewById(R.id.root_layout);
        Next = findViewById(R.id.exo_next);
        Pre = findViewById(R.id.exo_prev);
        backicon = findViewById(R.id.video_back);
        lock=findViewById(R.id.lock);
        unlock=findViewById(R.id.unlock);
        seekBar=findViewById(R.id.exo_progress);
        subtitle=findViewById(R.id.id_subtitle);

            rotate_screen = findViewById(R.id.rotate);
            playButton = findViewById(R.id.exo_play);
            pauseButton = findViewById(R.id.exo_pause);
            rotate_screen.setOnClickListener(rotateClickListener);

        // The scale cycle starts at firstlistener, so the first tap switches to RESIZE_MODE_FILL.
        scale.setOnClickListener(firstlistener);
            Next.setOnClickListener(this);
            Pre.setOnClickListener(this);
            backicon.setOnClickListener(this);
            lock.setOnClickListener(this);
            unlock.setOnClickListener(this);
            subtitle.setOnClickListener(this);
        // Narrows the time bar horizontally to 80 percent of its width.
        animateSeekBar(80);
    }
    /**
     * Treats progress as a percentage and turns it into a horizontal scale factor, e.g. 80 becomes
     * 0.8; the view scales around its pivot, which defaults to its center.
     */
    private void animateSeekBar(int progress) {
        if (seekBar != null) {
            float scale = progress / 100f; // Scale between 0.0 and 1.0
            seekBar.animate()
                    .scaleX(scale)
                    .setDuration(100) // Animation duration in ms
                    .start();
        }
    }

    /**
     * Asynchronous: rewardedAd is only set when onAdLoaded runs, and the skip button's click
     * handler clears it after each show, so it is called again after every reward.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
            }
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                rewardedAd = null;
                // A failed load hides the skip button, but a later showAds call makes it visible
                // again. After onDestroy the button is gone.
                if (skipadbtn != null) skipadbtn.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Both checks must pass; the banner, skip and close buttons always change together.
     */
    private void showAds() {
        if (AdManager.areAdsEnabled(this)&& isNetworkConnected()) {
            // Show ad UI only when ads are enabled and the device is online
            centerBannerAd.setVisibility(View.VISIBLE);
            skipadbtn.setVisibility(View.VISIBLE);
            closeadbutton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unconditional, unlike showAds; GONE also removes the views from layout.
     */
    private void hideAds() {
            centerBannerAd.setVisibility(View.GONE);
            skipadbtn.setVisibility(View.GONE);
            closeadbutton.setVisibility(View.GONE);
    }

    /**
     * Uses the window's fullscreen flag to hide the status bar; toggleFullScreen clears and
     * re-adds the same flag.
     */
    private void setupFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Wraps one .srt file as a single-sample text source tagged SubRip and "en", with its duration
     * left unknown so the player does not depend on it.
     */
    private MediaSource createSubtitleMediaSource(Uri subtitleUri) {
        if (subtitleUri == null) {
            throw new IllegalArgumentException("Subtitle URI must not be null");
        }

        //get the data source factory
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, "VideoPlayerLite")
        );

        // Create Subtitle Configuration
        MediaItem.SubtitleConfiguration subtitleConfig = new MediaItem.SubtitleConfiguration.Builder(subtitleUri)
                .setMimeType(MimeTypes.APPLICATION_SUBRIP) // SubRip (.srt) subtitles
                .setLanguage("en") // Set the language code as needed
                .build();
        // Create MediaSource for Subtitles
        return new SingleSampleMediaSource.Factory(dataSourceFactory)
                .createMediaSource(subtitleConfig, C.TIME_UNSET);
    }

   /**
    * Rebuilds the whole playlist so every video carries the chosen subtitle track, then
    * re-prepares the player. Failures are caught, logged and shown as a toast instead of ending
    * the activity.
    */
   private void playSubs(Uri subtitleUri) {
       if (subtitleUri == null) {
           Log.e("PlayActivity", "Subtitle URI is null");
           return;
       }

       try {
           // Create subtitle source
           MediaSource subtitleSource = createSubtitleMediaSource(subtitleUri);

           // The subtitled items replace the plain ones that playVideo put in the list, so player
           // item i stays mvideofiles entry i.
           concatenatingMediaSource = new ConcatenatingMediaSource();

           DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                   this,
                   Util.getUserAgent(this, "VideoPlayerLite")
           );

           // Create video media source with predefined subtitles
           for (MediaFiles video : mvideofiles) {
               Uri videoUri = Uri.parse(video.getPath());
               MediaItem mediaItem = new MediaItem.Builder()
                       .setUri(videoUri)
                       .build();

               MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                       .createMediaSource(mediaItem);

               // Merging exposes the video's tracks and the subtitle track as one item, so the
               // player can select the text track alongside the video.
               MergingMediaSource mergingMediaSource = new MergingMediaSource(videoSource, subtitleSource);
               concatenatingMediaSource.addMediaSource(mergingMediaSource);
           }

           if (simpleExoPlayer == null) {
               simpleExoPlayer = new SimpleExoPlayer.Builder(PlayActivity.this).build();
               playerView.setPlayer(simpleExoPlayer);
           }

           // Playback goes on at the item and position that were playing.
           int index = simpleExoPlayer.getCurrentMediaItemIndex();
           long position = simpleExoPlayer.getCurrentPosition();
           simpleExoPlayer.prepare(concatenatingMediaSource);
           simpleExoPlayer.seekTo(index, position);
           simpleExoPlayer.setPlayWhenReady(true);
       } catch (Exception e) {
           Log.e("PlayActivity", "Error creating subtitle media source", e);
           Toast.makeText(this, "Unable to load subtitles.", Toast.LENGTH_LONG).show();
       }
   }


    /**
     * Writes the three keys onRestoreInstanceState reads back; nothing is saved when no player
     * exists.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (simpleExoPlayer != null) {
            // The current playlist item and the position inside it are saved.
            outState.putInt("currentVideoIndex", simpleExoPlayer.getCurrentMediaItemIndex());
            outState.putLong("currentVideoPosition", simpleExoPlayer.getCurrentPosition());
            outState.putBoolean("isPlaying", simpleExoPlayer.getPlayWhenReady());
        }
    }

    /**
     * Runs after onCreate has already started the intent's item, so the saved index and position
     * override it. Example: saved index 3 at 12000 ms gives seekTo(3, 12000) and the title of
     * mvideofiles entry 3. A missing index key reads as 0.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the state after rotation
        if(simpleExoPlayer != null) {
            currentVideoPosition = savedInstanceState.getLong("currentVideoPosition");
            isPlaying = savedInstanceState.getBoolean("isPlaying");
            int index = savedInstanceState.getInt("currentVideoIndex");
            // Restore the player state
            simpleExoPlayer.seekTo(index, currentVideoPosition);
            simpleExoPlayer.setPlayWhenReady(isPlaying);
            titleView.setText(mvideofiles.get(index).getDisplay_name());
        }
    }
    /**
     * Bound to the rotate button in initViews.
     */
    View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggle screen orientation
            toggleFullScreen();
        }
    };

    // Scale button cycles fill -> zoom -> fit
    View.OnClickListener firstlistener = new View.OnClickListener() {
        // Each of the three listeners sets a resize mode and icon, then installs the next one, so
        // three taps return to the start; only the resize mode changes, as all three use the same
        // scaling mode. They dereference simpleExoPlayer, which is why onCreate clears this
        // button's listener when there is no list.
        @Override
        public void onClick(View v) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            scale.setImageResource(R.drawable.ic_full);
            scale.setOnClickListener(secondListener);
        }
    };

    View.OnClickListener secondListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            scale.setImageResource(R.drawable.ic_zoom);
            scale.setOnClickListener(thirdListener);
        }
    };

    View.OnClickListener thirdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            simpleExoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
            scale.setImageResource(R.drawable.ic_fill);
            scale.setOnClickListener(firstlistener);
        }
    };

    /**
     * Any orientation other than landscape, including the initial unspecified one, goes to
     * landscape with fullscreen; landscape goes back to portrait and shows the status bar. Unless
     * the manifest handles orientation changes, the activity is recreated and the saved-state keys
     * carry playback across.
     */
    private void toggleFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Starts three independent loads: rewarded, the center banner and an interstitial whose unit
     * id comes from a string resource; only the banner view exists right away, the other two
     * fields fill in their callbacks.
     */
    private void initAdMob() {
        loadRewardedAd();
        // Initialize Center Banner Ad View
        centerBannerAd = findViewById(R.id.center_banner_ad);

        // Load Center Banner Ad
        AdRequest adRequest1 = new AdRequest.Builder().build();
        centerBannerAd.loadAd(adRequest1);
        centerBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        // Load Interstitial Ad
        AdRequest adRequest2 = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.interad), adRequest2,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failed interstitial load also hides the skip button, as a failed
                        // rewarded load does.
                        mInterstitialAd = null;
                        if (skipadbtn != null) skipadbtn.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * getActiveNetworkInfo is null when there is no default network; a network still connecting
     * counts as connected.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


    // Main entry point for initializing video playback.
    private void playVideo(int position, long last_pos) {

        // Safety check to prevent null crash
        if (mvideofiles == null) {
            Toast.makeText(this, "Video list is missing!", Toast.LENGTH_LONG).show();
            return;
        }

        // Create the ExoPlayer instance
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();

        // Data source factory for creating media from URI
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "app"));

        // ConcatenatingMediaSource allows playing a list of videos in order
        concatenatingMediaSource = new ConcatenatingMediaSource();

        // Loop through each video and prepare a corresponding MediaSource
        for (MediaFiles files : mvideofiles) {
            // One progressive source per entry, added in list order, which is what keeps player
            // item indexes aligned with mvideofiles.
            Uri videoUri = Uri.parse(files.getPath());

            // Create a MediaItem from the video URI
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(videoUri)
                    .build();

            // Create a ProgressiveMediaSource for this video
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem);

            // Add it to the playlist
            concatenatingMediaSource.addMediaSource(videoSource);
        }



        // Set up the player view
        playerView.setPlayer(simpleExoPlayer);
        // Prepare the player with our combined video source
        simpleExoPlayer.prepare(concatenatingMediaSource);

        // Seek to the selected video and start position
        simpleExoPlayer.seekTo(position, last_pos);

        // Start playback immediately
        simpleExoPlayer.setPlayWhenReady(true);
        // Fit the video inside the view while maintaining aspect ratio
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // Add listener to handle playback errors (optional, but useful)
        simpleExoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                Toast.makeText(PlayActivity.this, "Playback error: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Auto-hide ads when video starts playing
        simpleExoPlayer.addListener(new Player.Listener() {
            // Fires whenever playback actually runs, including after buffering or after onResume
            // resumes, so ads shown by onResume or the lock button are hidden again once the video
            // moves.
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    // Video has started playing - hide ads
                    hideAds();
                }
            }
        });
    }

    /**
     * Handles the back, next, previous, lock and unlock ids wired in initViews; the subtitle id
     * falls to default because onCreate gives that button its own listener.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_back:
                onBackPressed();
                break;

            case R.id.exo_next: {
                // The player returns no next index at the end of the playlist under the default
                // repeat mode; e.g. with 3 videos on item 2 the toast is shown. Seeking with an
                // unset time starts the item at its default position.
                int nextIndex = simpleExoPlayer.getNextMediaItemIndex();
                if (nextIndex != C.INDEX_UNSET) {
                    simpleExoPlayer.seekTo(nextIndex, C.TIME_UNSET);
                    String nextTitle = mvideofiles.get(nextIndex).getDisplay_name();
                    titleView.setText(nextTitle);
                } else {
                    Toast.makeText(this, "No more videos.", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case R.id.exo_prev: {
                // Mirrors the next case: on item 0 there is no previous index and the toast is
                // shown.
                int prevIndex = simpleExoPlayer.getPreviousMediaItemIndex();
                if (prevIndex != C.INDEX_UNSET) {
                    simpleExoPlayer.seekTo(prevIndex, C.TIME_UNSET);
                    String prevTitle = mvideofiles.get(prevIndex).getDisplay_name();
                    titleView.setText(prevTitle);
                } else {
                    Toast.makeText(this, "No previous videos.", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // Shows the control layout again and hides the lock icon; ads may appear here, and the
            // player listener hides them when playback next starts.
            case R.id.lock:
                controlsMode = ControlsMode.FULLSCREEN;
                main_layout.setVisibility(View.VISIBLE);
                lock.setVisibility(View.INVISIBLE);
                showAds(); // Show ads only after user interacts with the UI (e.g., unlock controls)
                break;

            // Hides the whole control layout and leaves only the lock icon visible to bring it
            // back.
            case R.id.unlock:
                controlsMode = ControlsMode.LOCK;
                main_layout.setVisibility(View.INVISIBLE);
                lock.setVisibility(View.VISIBLE);
                hideAds(); // Hide ads while the controls are locked
                break;

            default:
                break;
        }
    }
    /**
     * Pauses without releasing, so onResume can continue from the same position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Playback resumes on every return, whatever state the user left it in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.setPlayWhenReady(true);
        }
         // Ads are shown whenever enabled here, but the isPlaying listener hides them as soon as
         // the resumed video starts.
         if(AdManager.areAdsEnabled(this)) showAds();
         else  hideAds();

    }

    /**
     * The activity begins finishing first; the interstitial, if loaded and ads are enabled, is
     * shown afterwards, and the player is stopped and released before the exit animation is set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mInterstitialAd != null && AdManager.areAdsEnabled(this)) {
            mInterstitialAd.show(PlayActivity.this);
        }
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
        }
        // Slide from left to right when the Activity finishes
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Releases the player and banner and drops references so the ad load callbacks that check
     * skipadbtn for null do nothing after teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (simpleExoPlayer != null) {
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }

        // Clean up AdView components
        if (centerBannerAd != null) {
            centerBannerAd.destroy();
            centerBannerAd = null;
        }

        // Clean up UI elements
        if (skipadbtn != null) {
            skipadbtn.setOnClickListener(null);
            skipadbtn = null;
        }

        // Clean up ad objects
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }


}
