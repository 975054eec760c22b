/*
 * Checks the player activity against the same two videos VideoActivityTest uses. Most tests open
 * the player through the list, so its intent carries the extras a real tap gives. The tests drive
 * it with clicks, direct seek-bar listener calls, synthetic touch streams and key events. They
 * advance the main looper's clock to reach timed behaviour such as the controls hiding after 7
 * seconds. They read state back from the shadow VideoView, the AudioManager, window attributes and
 * layout params. open() has to run first in a test, since it sets the fields that view(), text(),
 * swipe() and slide() use.
 */
package elrirex.xvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Paths of a.mp4 and b.mp4, the videos at list positions 0 and 1.
     */
    private String first;
    private String second;
    /**
     * Set by open(). Tests that need the player's lifecycle drive it through this controller.
     */
    private ActivityController<Videoview> controller;
    private Videoview player;
    private VideoView video;
    private AudioManager audio;

    @Before
    public void videos() throws Exception {
        // 125000 ms and 3900000 ms long, so the player's duration text reads 02:05 and 65:00.
        first = Device.video(folder.getRoot(), "a.mp4", 125000, 1572864);
        second = Device.video(folder.getRoot(), "b.mp4", 3900000, 5500000);
        Device.scan(folder.getRoot());
    }

    /** Opens the list, taps the video at position and opens the player that the tap starts. */
    private void open(int position) {
        VideoActivity list = Robolectric.buildActivity(VideoActivity.class).setup().get();
        VideoActivity.videolist.performItemClick(null, position, position);
        // The player is built from the intent the tap started, and the list is left set up beneath
        // it.
        controller = Robolectric.buildActivity(Videoview.class, shadowOf(list).getNextStartedActivity()).setup();
        player = controller.get();
        video = player.findViewById(R.id.videoView);
        audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Moves the looper's clock forward by millis and runs every task due by then, which is how
        // the timed hides and shows below are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches the screen along the points (x, y pairs), as a finger drawn across it 10 ms apart. */
    private void swipe(float... points) {
        long down = SystemClock.uptimeMillis();
        // The pair count comes from the array length: the first pair is the DOWN, the last is the
        // UP, and any pairs between are MOVEs. Three pairs, as every call here passes, give DOWN
        // at t, MOVE at t+10 and UP at t+20.
        int last = points.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The events go to the activity's dispatchTouchEvent rather than to a view, so they
            // pass through the activity's own touch handling first.
            player.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, points[2 * i], points[2 * i + 1], 0));
        }
    }

    private void slide(int id, int progress) {
        SeekBar bar = (SeekBar) view(id);
        // Calls the bar's listener directly with fromUser true, as a drag would, without changing
        // the bar's own progress.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    @Test
    public void opensTheTappedVideoAt100msAndHidesTheControlsAfter7s() {
        open(0);
        // The player starts 100 ms into the tapped video rather than at 0.
        assertEquals(first, shadowOf(video).getVideoPath());
        assertEquals(100, video.getCurrentPosition());
        assertEquals("02:05", text(R.id.durationss));
        assertEquals(View.VISIBLE, view(R.id.music_controls).getVisibility());
        // Seven seconds without input hide the controls.
        idle(7000);
        assertEquals(View.INVISIBLE, view(R.id.music_controls).getVisibility());
    }

    @Test
    public void missingVideoPositionThrows() {
        // video_position is absent, and parsing its null value as an int throws
        // NumberFormatException while the activity is created.
        Intent intent = new Intent().putExtra("video_path", first);
        assertThrows(NumberFormatException.class,
                () -> Robolectric.buildActivity(Videoview.class, intent).setup());
    }

    @Test
    public void playButtonStartsWithTheRangeAndRemainingTimeThenStops() {
        open(0);
        // The shadow VideoView reports no duration until it is given one; 125000 matches a.mp4.
        shadowOf(video).setDuration(125000);
        view(R.id.play_button).performClick();
        assertTrue(video.isPlaying());
        assertEquals(125000, ((SeekBar) view(R.id.seekbar_vplay)).getMax());
        assertEquals(View.GONE, view(R.id.play_button).getVisibility());
        idle(100);
        // The remaining time shows as minutes and whole seconds with no padding. 125000 − 100 =
        // 124900 ms reads 2:4, and after the seek to 65000, 125000 − 65000 = 60000 ms reads 1:0.
        assertEquals("2:4", text(R.id.time_text));
        slide(R.id.seekbar_vplay, 65000);
        idle(100);
        assertEquals("1:0", text(R.id.time_text));

        view(R.id.play_button).performClick();
        // A second click on play_button, though it is GONE, stops the video rather than pausing
        // it.
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void pauseAndPlayButtons() {
        open(0);
        view(R.id.play_button).performClick();
        // pause_btn and play_btn swap visibility with each press; play_btn shows while paused.
        view(R.id.pause_btn).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.play_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.pause_btn).getVisibility());
        view(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.VISIBLE, view(R.id.pause_btn).getVisibility());
    }

    @Test
    public void nextAndPreviousStepThroughTheListWrappingAtTheEnds() {
        // Position 1, b.mp4, is the last of the two. Forward from it wraps to 0 and then returns
        // to 1, and rewind from 1 goes to 0 and from 0 wraps to 1.
        open(1);
        view(R.id.forward_btn).performClick();
        assertEquals(first, shadowOf(video).getVideoPath());
        // Each step loads the neighbouring video and starts playing it.
        assertTrue(video.isPlaying());
        view(R.id.forward_btn).performClick();
        assertEquals(second, shadowOf(video).getVideoPath());
        view(R.id.rewind_btn).performClick();
        assertEquals(first, shadowOf(video).getVideoPath());
        view(R.id.rewind_btn).performClick();
        assertEquals(second, shadowOf(video).getVideoPath());
    }

    @Test
    public void draggingTheSeekBarSeeksButItsUpdaterDoesNot() {
        open(0);
        shadowOf(video).setDuration(125000);
        view(R.id.play_button).performClick();
        // A user-driven change seeks the video to the bar's progress.
        slide(R.id.seekbar_vplay, 5000);
        assertEquals(5000, video.getCurrentPosition());
        ((SeekBar) view(R.id.seekbar_vplay)).setProgress(9000);
        assertEquals(5000, video.getCurrentPosition());
    }

    @Test
    public void lockDisablesAndHidesTheControlsAndUnlockRestoresThem() {
        open(0);
        // The controls are left to hide first, so the later check shows that the swipe does not
        // bring them back.
        idle(7000);
        view(R.id.locked).performClick();
        assertEquals(View.VISIBLE, view(R.id.lock).getVisibility());
        // While locked, the volume bar, the brightness bar, the seek bar and the forward button
        // are all disabled, and forward is also INVISIBLE.
        for (int id : new int[] {R.id.left_press, R.id.right_press, R.id.seekbar_vplay, R.id.forward_btn}) {
            assertFalse(view(id).isEnabled());
        }
        assertEquals(View.INVISIBLE, view(R.id.forward_btn).getVisibility());
        // A leftward swipe, which would seek back 10 s when unlocked, leaves the position at 100
        // while locked.
        swipe(300, 200, 200, 200, 100, 200);
        assertEquals(100, video.getCurrentPosition());
        assertEquals(View.INVISIBLE, view(R.id.music_controls).getVisibility());

        // Unlocking shows the controls again in their paused layout, with play_btn visible and
        // pause_btn hidden.
        view(R.id.lock).performClick();
        assertEquals(View.INVISIBLE, view(R.id.lock).getVisibility());
        assertTrue(view(R.id.forward_btn).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.music_controls).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.play_btn).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.pause_btn).getVisibility());
    }

    @Test
    public void muteLowersTheVolumeAndUnmuteRestoresIt() {
        open(0);
        ((SeekBar) view(R.id.left_press)).setProgress(10);
        view(R.id.audiomute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        view(R.id.audiounmute).performClick();
        // Unmute restores the volume held before mute, 10, rather than a fixed level.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeBarAndVerticalFlingSetTheMusicVolume() {
        open(0);
        // The bar's value becomes both the music stream volume and the bar's text.
        slide(R.id.left_press, 4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("4", text(R.id.textvolume));
        // An upward swipe, with y falling from 300 to 200, raises the volume, and the downward one
        // lowers it. Only the direction is checked, not the size of the step.
        swipe(100, 300, 100, 250, 100, 200);
        int raised = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(raised > 4);
        swipe(100, 100, 100, 150, 100, 200);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < raised);
    }

    @Test
    public void brightnessBarSetsTheWindowBrightnessNeverBelow10() {
        open(0);
        SeekBar bar = (SeekBar) view(R.id.right_press);
        // Progress below 10 shows as 10, so brightness is never set under 10 percent.
        bar.setProgress(3);
        assertEquals("10", text(R.id.textbrightness));
        bar.setProgress(60);
        assertEquals("60", text(R.id.textbrightness));
        // On release the window brightness becomes progress / 100, so 60 gives 0.6.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(0.6f, player.getWindow().getAttributes().screenBrightness, 0.0001f);
    }

    @Test
    public void sizeButtonCyclesCropFitAnd100Percent() {
        open(0);
        // Sizes are checked in pixels, as dp values times density; the margins of 150 are not
        // scaled.
        DisplayMetrics dm = player.getResources().getDisplayMetrics();
        // The first click selects CROP: 400 by 300 dp with a top margin of 150.
        view(R.id.size_screen).performClick();
        // params is read only once, so the later checks hold only while each mode changes this
        // same LayoutParams object rather than setting a new one.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video.getLayoutParams();
        assertEquals("CROP", text(R.id.screen_sizes));
        assertEquals((int) (400 * dm.density), params.width);
        assertEquals((int) (300 * dm.density), params.height);
        assertEquals(150, params.topMargin);
        // Two seconds later the mode label hides again.
        idle(2000);
        assertEquals(View.INVISIBLE, view(R.id.screen_sizes).getVisibility());

        // Each mode shows the button for the next one. size_screenback gives the display's full
        // pixel size with no left margin. hundred_screensize gives a width of 1000 dp with a right
        // margin of 150, and brings size_screen back so the cycle starts over.
        view(R.id.size_screenback).performClick();
        assertEquals("FIT TO SCREEN", text(R.id.screen_sizes));
        assertEquals(dm.widthPixels, params.width);
        assertEquals(dm.heightPixels, params.height);
        assertEquals(0, params.leftMargin);

        view(R.id.hundred_screensize).performClick();
        assertEquals("100%", text(R.id.screen_sizes));
        assertEquals((int) (1000 * dm.density), params.width);
        assertEquals(150, params.rightMargin);
        assertEquals(View.VISIBLE, view(R.id.size_screen).getVisibility());
    }

    @Test
    public void portraitAndLandscapeButtonsSetTheOrientation() {
        open(0);
        // Each orientation button sets its orientation and makes the other button visible.
        view(R.id.portrate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(View.VISIBLE, view(R.id.landscape).getVisibility());
        view(R.id.landscape).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(View.VISIBLE, view(R.id.portrate).getVisibility());
    }

    @Test
    public void inPlayerListOpensWithTheAdLoadsTheTappedVideoAndCloses() {
        open(0);
        // The player has its own AdMob interstitial, which the list button shows.
        com.google.android.gms.ads.InterstitialAd ad = VideoActivityTest.unheardAdmob(player);
        view(R.id.list_songs).performClick();
        assertFalse(ad.isLoaded());
        assertEquals(View.VISIBLE, view(R.id.PhoneVideoList).getVisibility());
        assertEquals(2, player.videolist.getAdapter().getCount());
        View row = player.videolist.getAdapter().getView(1, null, player.videolist);
        assertEquals("65 min, 0 sec", ((TextView) row.findViewById(R.id.txtduration)).getText().toString());
        // While the in-player list is open the volume bar is disabled, and a horizontal fling does
        // not seek: the position stays at 100.
        assertFalse(view(R.id.left_press).isEnabled());
        // onFling is called directly with a leftward velocity of −2000 px/s, from x 300 to x 100.
        player.simpleOnGestureListener.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0),
                MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0), -2000, 0);
        assertEquals(100, video.getCurrentPosition());

        // A tap on row 1 of the player's own list, not the static VideoActivity.videolist, loads
        // b.mp4 at 100 ms, updates the duration text and hides the list.
        player.videolist.performItemClick(null, 1, 1);
        assertEquals(second, shadowOf(video).getVideoPath());
        assertEquals(100, video.getCurrentPosition());
        assertEquals("65:00", text(R.id.durationss));
        assertEquals(View.GONE, view(R.id.PhoneVideoList).getVisibility());
        // get_video loads the video at a list position the same way, here a.mp4, whose duration
        // reads 02:05.
        player.get_video(0);
        assertEquals(first, shadowOf(video).getVideoPath());
        assertEquals("02:05", text(R.id.durationss));

        view(R.id.list_songs).performClick();
        // Closing the list with list_songs_gone enables the volume bar again.
        view(R.id.list_songs_gone).performClick();
        assertEquals(View.GONE, view(R.id.PhoneVideoList).getVisibility());
        assertTrue(view(R.id.left_press).isEnabled());
    }

    @Test
    public void horizontalFlingSeeks10sBackOrForward() {
        open(0);
        // A rightward swipe adds 10 s, 100 + 10000 = 10100, and the leftward one takes it back to
        // 100.
        swipe(100, 200, 200, 200, 300, 200);
        assertEquals(10100, video.getCurrentPosition());
        swipe(300, 200, 200, 200, 100, 200);
        assertEquals(100, video.getCurrentPosition());
    }

    @Test
    public void tapOnTheVideoShowsTheControlsAndTogglesFullscreen() {
        open(0);
        // fullscreen is static and keeps its value across activities and tests, so it is reset
        // before the toggle is checked.
        Videoview.fullscreen = 0;
        idle(7000);
        // A touch on the video shows the hidden controls. Starting from fullscreen 0, it sets
        // FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN, and the next touch swaps both
        // flags back.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, view(R.id.music_controls).getVisibility());
        int flags = player.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        flags = player.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);
        idle(7000);
        // The controls hide again 7 s after the touch that showed them.
        assertEquals(View.INVISIBLE, view(R.id.music_controls).getVisibility());
    }

    @Test
    public void backStopsPlaybackAndReturnsToTheListWithTheFacebookAd() {
        open(0);
        // The shared flag is cleared first, so the check can see back set it.
        MainActivity.fbshow = false;
        view(R.id.play_button).performClick();
        player.onBackPressed();
        assertTrue(MainActivity.fbshow);
        assertTrue(player.isFinishing());
        assertFalse(video.isPlaying());
        // Back finishes the player and starts the list with CLEAR_TOP, so any activities above an
        // existing list are cleared.
        Intent list = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), list.getComponent().getClassName());
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // player.fbshow is the player's own flag, separate from MainActivity.fbshow, and back
        // leaves it false.
        assertFalse(player.fbshow);

        // Once the player is gone, its remaining-time updater no longer runs.
        controller.pause().stop().destroy();
        String shown = text(R.id.time_text);
        video.seekTo(65000);
        idle(100);
        assertEquals(shown, text(R.id.time_text));
    }

    @Test
    public void volumeKeysAreConsumedAndBackKeyGoesBack() {
        open(0);
        ((SeekBar) view(R.id.left_press)).setProgress(4);
        // Volume keys step the music stream by one, 4 → 5 → 4, and return true to mark the key as
        // consumed.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Only the down event is sent; the player already acts on back at key down.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void endOfVideoShowsThePlayButtons() {
        open(0);
        view(R.id.play_button).performClick();
        // The completion listener is called directly, with a null player, since the shadow never
        // plays to the end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, view(R.id.play_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.play_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.pause_btn).getVisibility());
    }

    @Test
    public void pinchScalesTheImageClampedTo5() {
        open(0);
        long down = SystemClock.uptimeMillis();
        // Two pointers, with ids 0 and 1; the second goes down at the second event.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // Finger x positions per event, all at y 200. From the second event on, the spans are 240,
        // 280, 320 and 1920 px.
        float[][] spans = {{40, 280}, {40, 280}, {20, 300}, {0, 320}, {-800, 1120}};
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = spans[i][0];
            at[1].x = spans[i][1];
            at[0].y = at[1].y = 200;
            // Event 0 is one finger going down. Event 1 adds pointer index 1, encoded in the
            // action's pointer-index bits, and the later events move both fingers.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            player.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, i == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            if (i == 3) {
                // After the fourth event the scale is 320 / 280 ≈ 1.143, the ratio of that event's
                // span to the previous one's.
                assertEquals(320f / 280f, scaleOf(player.ivg), 0.001f);
            }
        }
        // The last move would multiply the scale by 1920 / 320 = 6, to about 6.86 in all, so the
        // clamp holds it at 5.
        assertEquals(5f, scaleOf(player.ivg), 0.001f);
    }

    private static float scaleOf(View image) {
        float[] values = new float[9];
        ((Matrix) ReflectionHelpers.getField(image, "mMatrix")).getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void facebookAdShowsFourSecondsAfterResumeUntilItsFirstDismissal() {
        open(0);
        // The player opens with its fbshow flag set, and the ad shown 4 s after resume clears the
        // flag on dismissal.
        assertTrue(player.fbshow);
        idle(4000);
        assertFalse(player.fbshow);

        // Without the app's listener nothing would reload the next resume's ad after a show.
        controller.pause().resume();
        InterstitialAd ad = ReflectionHelpers.getField(player, "interstitialAdFB");
        ad.setAdListener(null);
        idle(5000);
        assertTrue(ad.isAdLoaded());
    }
}
