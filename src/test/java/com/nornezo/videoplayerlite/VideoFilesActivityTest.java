/*
 * Robolectric tests for VideoFilesActivity's folder list and the bottom sheet player each row
 * opens. setUp adds b, a and c, in that order, to Movies with three different duration texts, plus
 * d.wav under Music. launch, openSheet, sheetPlayer and rowText are static so PlayActivityTest can
 * reach the sheet the same way. launch idles the main looper so the work the activity has posted
 * has run before any check.
 */
package com.nornezo.videoplayerlite;

import static android.os.Looper.getMainLooper;
import static com.nornezo.videoplayerlite.MediaStoreHost.addVideo;
import static com.nornezo.videoplayerlite.MediaStoreHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoFilesActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File movies;
    /**
     * Kept in insertion order: get(0) is b.wav, get(1) is a.wav and get(2) is c.wav. In the sorted
     * list, row 0 is a.wav (get(1)), row 1 is b.wav (get(0)) and row 2 is c.wav (get(2)).
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MediaStoreHost.install();
        movies = new File(tmp.getRoot(), "Movies");
        // Durations are millisecond text. 65000 is 1 min 5 s and is expected as "01:05". 3725000
        // is 1 h 2 min 5 s and is expected as "01:02:05". "n/a" cannot be read as a number and is
        // expected as "Unknown".
        paths.add(addVideo(movies, "b.wav", 2000, "65000"));
        paths.add(addVideo(movies, "a.wav", 2000, "3725000"));
        paths.add(addVideo(movies, "c.wav", 2000, "n/a"));
        // This video sits in another folder, so the Movies list must still count exactly three.
        addVideo(new File(tmp.getRoot(), "Music"), "d.wav", 2000, "1000");
    }

    /** Starts the launcher activity as the launcher does, for the given folder. */
    static VideoFilesActivity launch(String folder) {
        // The launch intent names the launcher activity, and the folder is passed as the
        // "foldername" extra.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.nornezo.videoplayerlite").putExtra("foldername", folder);
        VideoFilesActivity activity = Robolectric.buildActivity(VideoFilesActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static String rowText(RecyclerView list, int row, int id) {
        // The row is a child index, not an adapter position. The two agree here because each list
        // has just been laid out from its top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps row index of the folder list and returns the sheet it opens. */
    static Dialog openSheet(VideoFilesActivity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.videos_list);
        list.getChildAt(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static Player sheetPlayer(Dialog sheet) {
        return ((PlayerView) sheet.findViewById(R.id.video_player)).getPlayer();
    }

    @Test
    public void listsTheFolderSortedByNameWithDurationsAndThumbnails() throws Exception {
        // a.wav's bytes are replaced with a PNG from the app's resources. a.wav is row 0 after
        // sorting, and that row's thumbnail is then awaited.
        Files.copy(new File("src/main/res/drawable/ic_full.png").toPath(), new File(paths.get(1)).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        VideoFilesActivity activity = launch("Movies");
        assertEquals("Movies", ((TextView) activity.findViewById(R.id.title1)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.videos_list);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] names = {"a.wav", "b.wav", "c.wav"};
        String[] durations = {"01:02:05", "01:05", "Unknown"};
        for (int row = 0; row < 3; row++) {
            assertEquals(names[row], rowText(list, row, R.id.video_name));
            assertEquals(durations[row], rowText(list, row, R.id.video_duration));
        }
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.thumbnail1);
        // The image is polled for because it arrives only after more idling.
        idleUntil(() -> thumbnail.getDrawable() != null);

        // A folder with no videos gives an empty adapter.
        RecyclerView none = launch("Nothing").findViewById(R.id.videos_list);
        assertEquals(0, none.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshShowsAVideoAddedSince() throws Exception {
        VideoFilesActivity activity = launch("Movies");
        // The video is added after launch, so only a refresh can make it appear.
        addVideo(movies, "aa.wav", 2000, "1000");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_files);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // field and calls onRefresh as a pull would. If the field were renamed, this would throw
        // NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.videos_list);
        assertEquals(4, list.getAdapter().getItemCount());
        // aa.wav sorts between a.wav and b.wav, so it lands at row 1.
        assertEquals("aa.wav", rowText(list, 1, R.id.video_name));
        // The refresh indicator, set on above, must be turned off once the list reloads.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void backArrowLeavesToTheRight() {
        VideoFilesActivity activity = launch("Movies");
        activity.findViewById(R.id.backto_files).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.enter_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_to_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void bannerShowsWhileAdsAreEnabledAndHidesInAnAdFreePeriod() {
        VideoFilesActivity activity = launch("Movies");
        View banner = activity.findViewById(R.id.adview);
        assertEquals(View.VISIBLE, banner.getVisibility());
        AdManager.startAdFreePeriod(activity, 60_000);
        // Calling onResume directly repeats the visibility check without going through the
        // lifecycle.
        activity.onResume();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void sheetPlaysTheTappedVideoAndItsListAndReleasesOnDismiss() throws Exception {
        VideoFilesActivity activity = launch("Movies");
        // Row 1 is b.wav, which is paths.get(0).
        Dialog sheet = openSheet(activity, 1);
        assertTrue(sheet.isShowing());
        assertEquals("b.wav", ((TextView) sheet.findViewById(R.id.song_title)).getText().toString());
        Player player = sheetPlayer(sheet);
        assertEquals(paths.get(0), player.getCurrentMediaItem().localConfiguration.uri.toString());
        RecyclerView sheetList = sheet.findViewById(R.id.videos_listnew);
        // The sheet's own list fills only after the main looper idles.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, sheetList.getAdapter().getItemCount());
        // Tapping row 2 of the sheet's list switches both the player's item and the title to
        // c.wav.
        sheetList.getChildAt(2).performClick();
        assertEquals(paths.get(2), player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("c.wav", ((TextView) sheet.findViewById(R.id.song_title)).getText().toString());

        // The intent carries the video the sheet is on now, not the row first tapped. Idling lets
        // the sheet close and release its player, after which its playback thread has to end.
        sheet.findViewById(R.id.playfullvideo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(paths.get(2), intent.getStringExtra("video_path"));
        assertEquals("c.wav", intent.getStringExtra("title"));
        shadowOf(getMainLooper()).idle();
        Thread playback = ((ExoPlayer) player).getPlaybackLooper().getThread();
        playback.join(2000);
        assertFalse(playback.isAlive());
    }

    @Test
    public void sheetNextAndPreviousMoveThroughTheFolderAndToastAtItsEnds() {
        Dialog sheet = openSheet(launch("Movies"), 1);
        TextView title = sheet.findViewById(R.id.song_title);
        // Starting from b.wav: next reaches c.wav, and next again only toasts. Two previous steps
        // reach a.wav, and one more only toasts.
        sheet.findViewById(R.id.exo_nextbottom).performClick();
        assertEquals("c.wav", title.getText().toString());
        assertEquals(paths.get(2), sheetPlayer(sheet).getCurrentMediaItem().localConfiguration.uri.toString());
        sheet.findViewById(R.id.exo_nextbottom).performClick();
        assertEquals("No more videos.", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.exo_prevbottom).performClick();
        sheet.findViewById(R.id.exo_prevbottom).performClick();
        assertEquals("a.wav", title.getText().toString());
        sheet.findViewById(R.id.exo_prevbottom).performClick();
        assertEquals("No previous videos.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playFullVideoAndFullScreenStartThePlayerWithTheList() throws Exception {
        VideoFilesActivity activity = launch("Movies");
        // Both buttons are run through the same checks, since each must close the sheet and start
        // PlayActivity with the same extras.
        for (int button : new int[]{R.id.playfullvideo, R.id.id_full}) {
            Dialog sheet = openSheet(activity, 1);
            Player player = sheetPlayer(sheet);
            player.setPlayWhenReady(false);
            player.seekTo(700);
            sheet.findViewById(button).performClick();
            assertFalse(sheet.isShowing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(paths.get(0), intent.getStringExtra("video_path"));
            // Position 1 is b.wav's row in the sorted list.
            assertEquals(1, intent.getIntExtra("position", -1));
            assertEquals("b.wav", intent.getStringExtra("title"));
            // 700 is the position set by the seek on the paused sheet player.
            assertEquals(700, intent.getLongExtra("last_playback_position", -1));
            assertEquals(R.anim.slide_in_bottom, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.slide_out_bottom, shadowOf(activity).getPendingTransitionExitAnimationResourceId());

            ArrayList<MediaFiles> list = intent.getParcelableArrayListExtra("videoarraylist");
            // The list is written, read back with CREATOR and written again. Matching bytes show
            // that reading consumes fields in the order they were written, at least wherever
            // neighbouring values differ.
            Parcel parcel = Parcel.obtain();
            parcel.writeTypedList(list);
            byte[] written = parcel.marshall();
            parcel.setDataPosition(0);
            ArrayList<MediaFiles> read = parcel.createTypedArrayList(MediaFiles.CREATOR);
            Parcel again = Parcel.obtain();
            again.writeTypedList(read);
            assertEquals(Arrays.toString(written), Arrays.toString(again.marshall()));
            assertEquals("c.wav", read.get(2).getDisplay_name());
            assertNotNull(read.get(2).getPath());
        }
    }
}
