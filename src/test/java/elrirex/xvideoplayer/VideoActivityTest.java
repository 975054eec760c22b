/*
 * Checks the video list activity against a media index that holds two MP4 files written to a
 * temporary folder, plus a row for a file that does not exist. Each test sets up a fresh
 * VideoActivity and reads its rows through the static VideoActivity.videolist. It then taps rows,
 * the back image or the back key, and inspects the intents the list starts and the state of its
 * two interstitial ads, which it reaches by reflection. VideoviewTest reuses unheardAdmob to take
 * the AdMob ad's listener away before a show.
 */
package elrirex.xvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private String second;

    @Before
    public void videos() throws Exception {
        // The two videos differ so their rows read apart: a.mp4 runs 125000 ms (2 min 5 sec) in
        // 1572864 bytes, and b.mp4 runs 3900000 ms (65 min) in 5500000 bytes.
        Device.video(folder.getRoot(), "a.mp4", 125000, 1572864);
        second = Device.video(folder.getRoot(), "b.mp4", 3900000, 5500000);
        // The index gets a row for gone.mp4 ahead of these two, so a list of two rows shows that
        // rows whose file is missing are dropped.
        Device.scan(folder.getRoot());
    }

    private static VideoActivity openList() {
        // videolist is static and so points at the newest list after each setup. The tests read it
        // only right after opening.
        return Robolectric.buildActivity(VideoActivity.class).setup().get();
    }

    /**
     * The list's AdMob interstitial without the app's listener: nothing reloads it then, so once
     * shown it is no longer loaded.
     */
    static com.google.android.gms.ads.InterstitialAd unheardAdmob(Activity activity) {
        com.google.android.gms.ads.InterstitialAd ad = ReflectionHelpers.getField(activity, "mInterstitialAdMob");
        // With the app's listener gone nothing reloads the ad after a show, so isLoaded turning
        // false afterwards proves the ad was shown.
        ad.setAdListener(null);
        return ad;
    }

    @Test
    public void launcherOpensTheListOfTheDevicesVideos() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The list is built from the very intent the launcher started, so it is checked as the
        // launcher opens it.
        Robolectric.buildActivity(VideoActivity.class, next).setup();
        assertEquals(2, VideoActivity.videolist.getAdapter().getCount());
    }

    @Test
    public void listShowsNameLengthSizeAndThumbnailOfEachExistingVideo() {
        openList();

        assertEquals(2, VideoActivity.videolist.getAdapter().getCount());
        View row = VideoActivity.videolist.getAdapter().getView(0, null, VideoActivity.videolist);
        assertEquals("a.mp4", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        // The size shows whole megabytes with the fraction dropped: 1572864 bytes give 1 MB, and
        // 5500000 bytes below give 5 MB.
        assertEquals("2 min, 5 sec", ((TextView) row.findViewById(R.id.txtduration)).getText().toString());
        assertEquals("1 MB", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
        // Glide keeps its request in the image view's tag, so a Request there shows that a
        // thumbnail load was started for the row.
        assertTrue(row.findViewById(R.id.imgIcon).getTag() instanceof Request);
        row = VideoActivity.videolist.getAdapter().getView(1, null, VideoActivity.videolist);
        assertEquals("b.mp4", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        // 3900000 ms is 65 whole minutes, and the minutes are not carried over into hours.
        assertEquals("65 min, 0 sec", ((TextView) row.findViewById(R.id.txtduration)).getText().toString());
        assertEquals("5 MB", ((TextView) row.findViewById(R.id.txtSize)).getText().toString());
    }

    @Test
    public void emptyMediaIndexGivesAnEmptyList() {
        // Registering the provider again replaces the one filled in videos(), so the list reads an
        // index with no rows.
        Robolectric.setupContentProvider(device.MediaStoreProvider.class, "media");
        openList();
        assertEquals(0, VideoActivity.videolist.getAdapter().getCount());
    }

    @Test
    public void tappingAVideoOpensThePlayerAndShowsTheAd() {
        VideoActivity list = openList();
        com.google.android.gms.ads.InterstitialAd ad = unheardAdmob(list);
        // Each tap starts an activity. The first tap's intent carries b.mp4's path under
        // videofilename2, and taking it here leaves the next getNextStartedActivity call to return
        // the second tap's intent.
        VideoActivity.videolist.performItemClick(null, 0, 0);
        assertEquals(second, shadowOf(list).getNextStartedActivity().getStringExtra("videofilename2"));
        VideoActivity.videolist.performItemClick(null, 1, 1);

        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(Videoview.class.getName(), player.getComponent().getClassName());
        assertEquals(second, player.getStringExtra("video_path"));
        // The row position is sent twice, as the string "1" under video_position and as the int 1
        // under position. durations carries 3900000 ms as 65:00, minutes and seconds.
        assertEquals("1", player.getStringExtra("video_position"));
        assertEquals(1, player.getIntExtra("position", -1));
        assertEquals("65:00", player.getStringExtra("durations"));
        assertEquals(second, player.getStringExtra("videofilename"));
        assertEquals(2, player.getIntExtra("totals", -1));
        assertNull(player.getStringExtra("videofilename2"));
        // The tap showed the ad, and with its listener removed nothing loaded it again.
        assertFalse(ad.isLoaded());
    }

    @Test
    public void backImageAndBackKeyLeaveTheList() {
        VideoActivity list = openList();
        com.google.android.gms.ads.InterstitialAd ad = unheardAdmob(list);
        // The back image both leaves the list and shows the AdMob ad.
        list.fback.performClick();
        assertTrue(list.isFinishing());
        assertFalse(ad.isLoaded());

        list = openList();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
    }

    @Test
    public void admobAdIsLoadedAtCreateAndReloadedAfterItCloses() {
        VideoActivity list = openList();
        com.google.android.gms.ads.InterstitialAd ad = ReflectionHelpers.getField(list, "mInterstitialAdMob");
        // This time the app's listener stays attached, so after the tap's show the ad counts as
        // loaded again.
        assertTrue(ad.isLoaded());
        VideoActivity.videolist.performItemClick(null, 0, 0);
        assertTrue(ad.isLoaded());
    }

    @Test
    public void facebookAdShowsFourSecondsAfterResumeOnlyWhileFlagIsSet() {
        // The flag is static and outlives activities, so the test sets it by hand, as the player's
        // back would.
        MainActivity.fbshow = true;
        VideoActivity list = openList();
        InterstitialAd ad = ReflectionHelpers.getField(list, "interstitialAdFB");
        assertTrue(MainActivity.fbshow);
        // Four seconds after resume the ad is shown. Its dismissal clears the flag, and the ad is
        // loaded again afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertFalse(MainActivity.fbshow);
        assertTrue(ad.isAdLoaded());

        // The flag is clear now: the next list's ad stays unshown (without the app's listener
        // nothing would reload it after a show).
        list = openList();
        ad = ReflectionHelpers.getField(list, "interstitialAdFB");
        ad.setAdListener(null);
        // Five seconds is past the four-second delay, so the check comes only after the delayed
        // show would have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ad.isAdLoaded());
    }
}
