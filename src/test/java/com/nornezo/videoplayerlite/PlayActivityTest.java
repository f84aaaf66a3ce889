/*
 * Robolectric tests that drive PlayActivity the way a user reaches it. setUp installs the
 * in-memory media store and adds three 3-second WAV files, a.wav, b.wav and c.wav, under Movies.
 * startPlayer goes through VideoFilesActivity's sheet, then starts PlayActivity with the intent
 * that sheet sends. Each test then clicks views by id and checks the player, the title, toasts,
 * the ad views, window flags and AdManager state. Every call to start replaces controller and
 * activity, so the helpers always read the most recently started activity.
 */
package com.nornezo.videoplayerlite;

import static android.os.Looper.getMainLooper;
import static com.nornezo.videoplayerlite.MediaStoreHost.addVideo;
import static com.nornezo.videoplayerlite.MediaStoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.view.FilePickerDialog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Index i holds the file named 'a' + i. Because the folder list sorts by name, that index is
     * also the file's row in the list and its item index in the player.
     */
    private final String[] paths = new String[3];
    private ActivityController<PlayActivity> controller;
    private PlayActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaStoreHost.install();
        File movies = new File(tmp.getRoot(), "Movies");
        for (int i = 0; i < 3; i++) {
            // The char arithmetic gives a, b and c. Each file plays for 3000 ms, and its store row
            // gives the same length as the text "3000".
            paths[i] = addVideo(movies, (char) ('a' + i) + ".wav", 3000, "3000");
        }
    }

    /** Taps row "row" of the list and "Play full video" in its sheet, paused at 700 ms, and starts
     * PlayActivity with the intent that this sends, as it arrives through a Parcel. */
    private void startPlayer(int row) {
        VideoFilesActivity list = VideoFilesActivityTest.launch("Movies");
        Dialog sheet = VideoFilesActivityTest.openSheet(list, row);
        // Pausing before the seek keeps the sheet player at 700 when the button reads its
        // position, so later idling does not move it on.
        VideoFilesActivityTest.sheetPlayer(sheet).setPlayWhenReady(false);
        VideoFilesActivityTest.sheetPlayer(sheet).seekTo(700);
        sheet.findViewById(R.id.playfullvideo).performClick();
        // Writing the intent out and reading it back sends the MediaFiles list through
        // writeToParcel and CREATOR. PlayActivity therefore gets objects rebuilt from bytes rather
        // than the list activity's own.
        Parcel parcel = Parcel.obtain();
        shadowOf(list).getNextStartedActivity().writeToParcel(parcel, 0);
        // Reading has to start from the beginning of the data just written.
        parcel.setDataPosition(0);
        start(Intent.CREATOR.createFromParcel(parcel));
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views and player exist when this returns.
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        activity = controller.get();
    }

    private ExoPlayer player() {
        // The cast needs an ExoPlayer. The result is null when the activity set no player on the
        // view, as happens when there is no list.
        return (ExoPlayer) ((PlayerView) activity.findViewById(R.id.video_player)).getPlayer();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.id_title)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Visibility of the banner, the skip button and the close button, which always go together. */
    private int adViews() {
        int banner = activity.findViewById(R.id.center_banner_ad).getVisibility();
        // Fails the test if the skip or close button ever differs from the banner, so each caller
        // checks all three views with one value.
        assertEquals(banner, activity.findViewById(R.id.skipbtn).getVisibility());
        assertEquals(banner, activity.findViewById(R.id.id_closeadbutton).getVisibility());
        return banner;
    }

    @Test
    public void playsTheWholeListFromTheTappedItemAndPosition() throws Exception {
        startPlayer(1);
        // Pausing through the activity's own button stops playback, so the item index and title
        // below stay where the intent put them.
        click(R.id.exo_pause);
        assertEquals(3, player().getMediaItemCount());
        assertEquals(1, player().getCurrentMediaItemIndex());
        // The check is at least 700, not equal, because the player may have moved past the
        // handed-over position before the pause.
        assertTrue(player().getCurrentPosition() >= 700);
        assertEquals("b.wav", title());
        assertEquals(paths[2], player().getMediaItemAt(2).localConfiguration.uri.toString());
    }

    @Test
    public void withoutAListItToastsNoVideosFound() {
        start(new Intent().putExtra("title", "x"));
        assertEquals("No videos found.", ShadowToast.getTextOfLatestToast());
        // With no list the activity creates no player. The three clicks pass only if next,
        // previous and scaling do nothing in that state instead of throwing.
        assertNull(player());
        click(R.id.exo_next);
        click(R.id.exo_prev);
        click(R.id.scaling);
    }

    @Test
    public void aMissingFileToastsThePlaybackError() throws Exception {
        // Deleting the first file before start makes loading item 0 fail. The error reaches the UI
        // from the player's threads, so the test waits for the toast.
        new File(paths[0]).delete();
        startPlayer(0);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Playback error: "));
    }

    @Test
    public void playHidesTheAdsAndPauseShowsThemOnlyWhileEnabledAndOnline() throws Exception {
        startPlayer(0);
        // The player is waited on until it is really playing, because preparing happens off the
        // main thread.
        idleUntil(() -> player().isPlaying());
        assertEquals(View.GONE, adViews());
        click(R.id.exo_pause);
        assertFalse(player().getPlayWhenReady());
        assertEquals(View.VISIBLE, adViews());
        click(R.id.exo_play);
        assertTrue(player().getPlayWhenReady());
        assertEquals(View.GONE, adViews());

        ConnectivityManager connectivity = connectivity();
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network counts as offline, so pausing keeps the ads hidden. The saved
        // network is restored afterwards so the next case is online again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.exo_pause);
        assertEquals(View.GONE, adViews());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Online again, but inside an ad-free period, pausing must still leave the ads hidden.
        AdManager.startAdFreePeriod(activity, 60_000);
        click(R.id.exo_pause);
        assertEquals(View.GONE, adViews());
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndToastAtItsEnds() {
        startPlayer(1);
        click(R.id.exo_pause);
        // Starting from item 1 (b.wav): next reaches 2, and a second next at the last item only
        // toasts. Two previous steps reach 0, and one more only toasts.
        click(R.id.exo_next);
        assertEquals(2, player().getCurrentMediaItemIndex());
        assertEquals("c.wav", title());
        click(R.id.exo_next);
        assertEquals("No more videos.", ShadowToast.getTextOfLatestToast());
        click(R.id.exo_prev);
        click(R.id.exo_prev);
        assertEquals(0, player().getCurrentMediaItemIndex());
        assertEquals("a.wav", title());
        click(R.id.exo_prev);
        assertEquals("No previous videos.", ShadowToast.getTextOfLatestToast());

        // The same intent without its title extra still starts at item 1. After one next the title
        // shows c.wav, so the name does not depend on that extra.
        Intent untitled = activity.getIntent();
        untitled.removeExtra("title");
        start(untitled);
        click(R.id.exo_next);
        assertEquals("c.wav", title());
    }

    @Test
    public void unlockHidesTheControlsAndLockBringsThemBack() {
        startPlayer(0);
        View controls = activity.findViewById(R.id.root_layout);
        // Unlock hides the controls as INVISIBLE and the ad views as GONE, and shows the lock
        // button. Lock reverses all three.
        click(R.id.unlock);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, adViews());
        click(R.id.lock);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, adViews());
    }

    @Test
    public void scalingStepsFillZoomFitAndSwapsTheIcon() {
        startPlayer(0);
        PlayerView playerView = activity.findViewById(R.id.video_player);
        ImageView scaling = activity.findViewById(R.id.scaling);
        // Each click steps the mode: FILL, then ZOOM, then FIT, then back to FILL. The fourth
        // entry checks that the cycle wraps around.
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
                AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FILL};
        int[] icons = {R.drawable.ic_full, R.drawable.ic_zoom, R.drawable.ic_fill, R.drawable.ic_full};
        for (int i = 0; i < 4; i++) {
            scaling.performClick();
            assertEquals(modes[i], playerView.getResizeMode());
            // The shadow records which drawable resource the icon was made from, which identifies
            // the icon set for each mode.
            assertEquals(icons[i], shadowOf(scaling.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void rotateTogglesLandscapeFullScreenAndPortrait() {
        startPlayer(0);
        click(R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(fullScreen());
        click(R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(fullScreen());
    }

    private boolean fullScreen() {
        // Full screen here means only that FLAG_FULLSCREEN is set in the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void aPickedSubtitleFileIsMergedWithEveryVideoOnTheSameItem() throws Exception {
        // One .srt and one .txt file sit under the temporary root. The root also holds Movies with
        // its .wav files, so only the extension filter keeps the list down to one entry.
        File srt = tmp.newFile("talk.srt");
        Files.writeString(srt.toPath(), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
        tmp.newFile("notes.txt");
        startPlayer(1);
        click(R.id.exo_pause);
        click(R.id.id_subtitle);
        // The test gives the picker its own properties so the listing comes from the temporary
        // root rather than whatever the activity chose.
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        DialogProperties properties = new DialogProperties();
        properties.extensions = new String[]{".srt"};
        properties.root = tmp.getRoot();
        picker.setProperties(properties);
        ListView files = picker.findViewById(android.R.id.list);
        assertEquals(1, files.getCount());
        assertEquals(srt.getAbsolutePath(), files.getItemAtPosition(0));
        // Checking row 0 and pressing the positive button hands the .srt path to the activity's
        // selection listener.
        files.setItemChecked(0, true);
        picker.findViewById(android.R.id.button1).performClick();
        click(R.id.exo_pause);

        // After the subtitle is merged, the list still has three items and the player is still on
        // item 1 at 700 or later. The text track shows up asynchronously, so it is waited for
        // before next is checked.
        assertEquals(3, player().getMediaItemCount());
        assertEquals(1, player().getCurrentMediaItemIndex());
        assertTrue(player().getCurrentPosition() >= 700);
        idleUntil(() -> hasSubRipTrack(player().getCurrentTracks()));
        assertEquals(1, player().getCurrentMediaItemIndex());
        click(R.id.exo_next);
        assertEquals("c.wav", title());
    }

    /**
     * True as soon as any text group's first format is SubRip. A list with no text groups gives
     * false.
     */
    private static boolean hasSubRipTrack(Tracks tracks) {
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_TEXT
                    && MimeTypes.APPLICATION_SUBRIP.equals(group.getTrackFormat(0).sampleMimeType)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void closeHidesTheAdsAndTheRewardGivesFifteenAdFreeMinutes() {
        startPlayer(0);
        click(R.id.exo_pause);
        // The close button hides all three ad views. The skip button then grants the reward, which
        // shows the 15-minute toast and disables ads.
        click(R.id.id_closeadbutton);
        assertEquals(View.GONE, adViews());
        click(R.id.skipbtn);
        assertEquals("Ad-free for 15 minutes!", ShadowToast.getTextOfLatestToast());
        assertFalse(AdManager.areAdsEnabled(activity));
    }

    @Test
    public void skipWithNoRewardedAdLoadedOfflineToastsNotReady() {
        // Offline from the start means no rewarded ad is loaded, so the skip button stays hidden
        // and a click only toasts. Idling after destroy runs any main-looper work still posted by
        // the activity.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        startPlayer(0);
        assertEquals(View.GONE, activity.findViewById(R.id.skipbtn).getVisibility());
        click(R.id.skipbtn);
        assertEquals("Rewarded ad not ready. Try again later.", ShadowToast.getTextOfLatestToast());
        click(R.id.skipbtn);
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void backShowsTheInterstitialWhileAdsAreEnabledAndReleasesThePlayer() throws Exception {
        startPlayer(0);
        ExoPlayer player = player();
        // Back finishes with the left and right animations and shows the interstitial dialog while
        // ads are enabled. It also releases the player, whose playback thread has to end within
        // 2000 ms.
        click(R.id.video_back);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.enter_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_to_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Thread playback = player.getPlaybackLooper().getThread();
        playback.join(2000);
        assertFalse(playback.isAlive());

        // After startPlayer, the latest dialog is the sheet it opened. In an ad-free period, back
        // must show no new dialog, so the latest dialog is still that same sheet.
        startPlayer(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        AdManager.startAdFreePeriod(activity, 60_000);
        activity.onBackPressed();
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recreationKeepsTheItemAndThePositionWithinIt() throws Exception {
        startPlayer(1);
        click(R.id.exo_pause);
        // The player is moved to item 2 at 1500 and the activity is recreated. The new instance
        // must come back on that item and position, and it resumes with playWhenReady true even
        // though it was paused.
        player().seekTo(2, 1500);
        controller.recreate();
        activity = controller.get();
        assertEquals(2, player().getCurrentMediaItemIndex());
        assertEquals("c.wav", title());
        assertTrue(player().getCurrentPosition() >= 1500);
        assertTrue(player().getPlayWhenReady());
    }
}
