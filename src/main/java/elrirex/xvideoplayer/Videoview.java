/*
 * Plays one video full screen and lets the user move through the videos held in
 * VideoActivity.mAlbumsList. onCreate reads the path and index from the launching intent, loads
 * the video paused near its start and wires every control: play and pause icons, next and previous
 * buttons that step video_position with wrap-around, a seek bar driven by a 100 ms remaining-time
 * loop, volume and brightness bars whose overlays hide after 2000 ms, three size modes,
 * orientation buttons, a lock mode and a grid of the same videos. Touches on the activity feed a
 * fling detector, where horizontal flings seek by 10000 ms and vertical flings change the music
 * volume, and a pinch detector. The flags flingSeekEnabled and lock_click, set by the lock, unlock
 * and list buttons, decide which gestures act. An AdMob interstitial is loaded in onCreate and
 * shown when the grid opens, and a Facebook interstitial is loaded on each resume, tried 4000 ms
 * later and tried again on back.
 */
package elrirex.xvideoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class Videoview extends Activity implements GestureDetection.SimpleGestureListener,
        SeekBar.OnSeekBarChangeListener {

    public static final String MY_PREFS_NAME = "MyAppPreferences";
    /**
     * Static, so it is shared by every instance in the process: once the play button or rewind
     * sets it to 1, the rewind handler no longer sets the seek bar maximum, even in a later
     * Videoview.
     */
    public static int oneTimeOnly = 0;
    static int fullscreen = 0;
    ImageButton play;
    ImageButton stop;
    public TextView v_list;
    public int MIN_PROGRESS2 = 70;
    ImageButton portrait;
    ImageButton land;
    public int gestureDetector = 20;
    public GridView videolist;
    ImageView size_screen;
    ImageView size_screenback;
    ImageView hundred_screensize;
    ImageView list_songs;
    ImageView list_songs_gone;
    TextView screen_sizes;
    Handler mHandler;
    int duration;
    String durations;
    TextView durationss;
    int count;
    /**
     * left_press is the volume input: its listener writes its progress to the music stream and
     * copies it into volumebar, which is only shown as an overlay. right_press is the brightness
     * input, mirrored the same way by brightbar.
     */
    SeekBar volumebar, left_press, right_press;
    /**
     * locked enters lock mode, and lock, visible only while locked, leaves it.
     */
    ImageView pause_btn, play_btn, rewind_btn, forward_btn, lock, locked;
    public ImageView audiomute;
    public ImageView audiounmute;
    VideoView vv;
    MediaController mediaController;
    LinearLayout music_controls, laylock;
    GestureDetection detector;
    GestureDetector flingDetector;
    ScaleGestureDetector scaleDetector;
    String left;
    String right;
    ImageView ivg;
    String backgroundImageName;
    SharedPreferences mPreferences;
    SharedPreferences.Editor editor;
    SeekBar seekbar_vplay;
    ImageButton playbutton;
    long timu;
    long timd;
    RelativeLayout rel_bar, rel_new1;
    long curVolume;
    int current;
    int currentPosition;
    int eventaction;
    MediaPlayer mp;
    int newposs;
    int pos;
    String pos2;
    int sec;
    int total;
    ImageView video_image;
    String video_path;
    int video_position;
    int Volume = 0;
    boolean galleries = false;
    boolean lefts = false;
    /**
     * True between a tap on locked and a tap on lock; while true, touches on the video neither
     * show the controls nor change the fullscreen flags.
     */
    boolean lock_click = false;
    int progress = 0;
    int total_count = 0;
    String filena;
    private AudioManager audio;
    private SeekBar brightbar;
    private ContentResolver cResolver;
    private Window window;
    /**
     * tempvolumebar and templeft_press hold the progress saved by the mute button, both taken from
     * volumebar, and unmute restores them; before any mute both are 0.
     */
    private int tempvolumebar;
    /**
     * Step, in progress units, added or taken by a vertical fling and taken by mute. left_press's
     * range is the stream's maximum volume, so when that maximum is below 30 a single step reaches
     * an end of the bar, where setProgress clamps it.
     */
    private int MIN_PROGRESS = 30;
    private int MIN_PROGRESS1 = 30;
    private int templeft_press;
    private int brightness;
    int currentVolume, maxVolume = 1;
    private int backwardTime = 2000;
    private int forwardTime = 2000;
    /**
     * Runs UpdateSongTime; durationHandler, below, runs updateSeekBarTime.
     */
    private Handler myHandler = new Handler();
    private Handler durationHandler = new Handler();
    private Cursor videocursor;
    private Cursor vxcursor;
    private int video_column_index;
    private String filename, filename2, filename3;
    /**
     * Shows the elapsed position as minutes and seconds without padding: position 125000 ms gives
     * "2:5". It also moves seekbar_vplay and re-posts itself on myHandler every 100 ms once
     * started.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            startTime = vv.getCurrentPosition();
            time_text.setText(String.format("%d:%d",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
            seekbar_vplay.setProgress((int) startTime);
            myHandler.postDelayed(this, 100);
        }
    };
    /**
     * Carries runnable: posted 4000 ms after each onResume, removed in onPause and when the
     * Facebook ad is dismissed.
     */
    Handler handler = new Handler();
    //FB Fullsc
    boolean fbshow = true;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (fbshow) {
                showFBInterstitial();
            }
        }
    };
    /**
     * Receives the events that onTouchEvent passes to flingDetector. The horizontal and vertical
     * tests are separate, so one diagonal fling can both seek and change the volume.
     */
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onDoubleTap(MotionEvent e) {
            // Consumes double taps without acting on them.
            return true;
        }

        @SuppressLint("WrongConstant")
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Horizontal flings of more than 20 px seek 10000 ms back (right to left) or forward
            // (left to right). They only act while flingSeekEnabled is true; it is false while
            // locked or while the list is open.
            if (e1.getX() - e2.getX() > 20 && flingSeekEnabled) {
                volumebar.setVisibility(View.GONE);
                textvolume.setVisibility(View.GONE);
                // Example: at 65000 ms a right-to-left fling seeks to 55000 and a left-to-right
                // fling seeks to 75000.
                currentPosition = vv.getCurrentPosition() - 10000;
                vv.seekTo(currentPosition);
            } else if (e2.getX() - e1.getX() > 20 && flingSeekEnabled) {
                volumebar.setVisibility(View.GONE);
                textvolume.setVisibility(View.GONE);
                currentPosition = vv.getCurrentPosition() + 10000;
                vv.seekTo(currentPosition);
            }

            // The tags are read from the seek bar views on every fling; vertical flings change
            // volume only when left_press carries the tag "left".
            left = String.valueOf(left_press.getTag());
            right = String.valueOf(right_press.getTag());

            // An upward fling of more than 30 px raises the music stream one system step and moves
            // volumebar up by MIN_PROGRESS. left_press then gets volumebar's new value plus
            // MIN_PROGRESS, clamped to its range, and its listener applies that value to the
            // stream and copies it back into volumebar. Example: volumebar 40 becomes 70, then
            // left_press is asked for 100 and clamped to its maximum.
            if (e1.getY() - e2.getY() > 30 && left.equals("left")) {
                volumebar.setVisibility(View.VISIBLE);
                brightbar.setVisibility(View.GONE);
                textbrightness.setVisibility(View.GONE);
                textvolume.setVisibility(View.VISIBLE);
                // Each fling posts its own hide, and earlier posts are not removed, so in a quick
                // series the overlay can vanish sooner than 2000 ms after the latest fling.
                volumebar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textvolume.setVisibility(View.INVISIBLE);
                        volumebar.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
                // Flag 0 changes the stream without showing the system volume panel or playing a
                // sound.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                volumebar.setProgress(volumebar.getProgress() + MIN_PROGRESS);
                left_press.setProgress(volumebar.getProgress() + MIN_PROGRESS);

            } else if (e2.getY() - e1.getY() > 30 && left.equals("left")) {

                textvolume.setVisibility(View.VISIBLE);
                volumebar.setVisibility(View.VISIBLE);
                brightbar.setVisibility(View.INVISIBLE);
                textbrightness.setVisibility(View.INVISIBLE);
                volumebar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textvolume.setVisibility(View.INVISIBLE);
                        volumebar.setVisibility(View.INVISIBLE);
                    }
                }, 2000);
                // Mirrors the upward case: one step lower on the stream, MIN_PROGRESS off
                // volumebar, and left_press set a further MIN_PROGRESS below volumebar's new
                // value, clamped at 0.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                volumebar.setProgress(volumebar.getProgress() - MIN_PROGRESS);
                left_press.setProgress(volumebar.getProgress() - MIN_PROGRESS);
            }
            // Returns the base class result, false, so the fling is not reported as consumed.
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
    /**
     * Last position read by UpdateSongTime; a touch on right_press also pushes it into
     * seekbar_vplay.
     */
    private double startTime = 0;
    public double timeElapsed = 0;
    /**
     * Length in ms of the current video, used as the seek bar maximum and by the remaining-time
     * text. The play button sets it from vv.getDuration() and get_video from the list entry; it is
     * 0 before either runs.
     */
    private double finalTime = 0;
    /**
     * Shows the time remaining, not elapsed. Example: finalTime 300000 and position 125000 leave
     * 175000 ms, shown as "2:55". It re-posts itself every 100 ms on durationHandler until the
     * activity is destroyed.
     */
    private Runnable updateSeekBarTime = new Runnable() {
        // Play, forward and rewind each post this Runnable again, and every posted copy keeps
        // re-posting itself, so several 100 ms cycles can run at once; onDestroy's removeCallbacks
        // drops every pending copy.
        @SuppressLint("NewApi")
        public void run() {
            //get current position
            timeElapsed = vv.getCurrentPosition();
            //set seekbar progress
            seekbar_vplay.setProgress((int) timeElapsed);
            double remainingTime = finalTime - timeElapsed;
            time_text.setText(String.format("%d:%d",
                    TimeUnit.MILLISECONDS.toMinutes((long) remainingTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) remainingTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) remainingTime))));
            //repeat yourself that again in 100 miliseconds
            durationHandler.postDelayed(this, 100);
        }
    };
    TextView textvolume, textbrightness, time_text, textseek;
    /**
     * The grid's rows, the path played and the duration shown all come from
     * VideoActivity.mAlbumsList at the tapped index, since the cursor also keeps rows whose file is
     * missing.
     */
    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        @SuppressLint("WrongConstant")
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // Stored so that forward and rewind continue from the tapped item.
            video_position = position;
            // The cursor is moved to the tapped row and filena is read from its DATA column, but
            // playback below uses the list entry's path.
            video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            videocursor.moveToPosition(position);
            //start volume
            left_press.setEnabled(true);
            right_press.setEnabled(true);
            //end volume
            volumebar.setEnabled(true);
            brightbar.setEnabled(true);
            flingSeekEnabled = true;
            locked.setVisibility(View.VISIBLE);
            forward_btn.setTag(newposs);

            // duration here holds a column index, not a length; the length shown comes from the
            // list entry.
            duration = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            filena = videocursor.getString(video_column_index);
            int dur = (int) VideoActivity.mAlbumsList.get(video_position).duration;
            // Example: dur 185000 gives mns 3 and scs 5, shown as "03:05".
            int mns = (dur / (60 * 1000)) % 60000;

            int scs = (dur % 60000 / 1000);
            String songTime = String.format("%02d:%02d", mns, scs);

            // Stop, load the new path, then seek to 100 ms so a frame near the start is shown;
            // playback waits for playbutton, which is made visible again, and the grid closes.
            vv.stopPlayback();
            vv.setVideoPath(VideoActivity.mAlbumsList.get(video_position).strImagePath);
            vv.seekTo(100);
            time_text.setText("0:0");
            playbutton.setVisibility(View.VISIBLE);
            videolist.setVisibility(View.GONE);
            list_songs_gone.setVisibility(View.INVISIBLE);
            list_songs.setVisibility(View.VISIBLE);
            durationss.setText(songTime);
        }
    };
    /**
     * flingSeekEnabled gates the fling seeks. It is true while a video can be controlled, and false
     * while locked or while the list is shown.
     */
    boolean flingSeekEnabled = true;

    /**
     * Setup runs in one pass: window flags, ads, intent extras, view lookups, the first video
     * loaded paused near 100 ms, and every listener. Playback waits for a press of playbutton or
     * play_btn.
     */
    @SuppressLint({"NewApi", "WrongConstant"})
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which would otherwise make it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // set full sreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The AdMob object must exist before loadAdmobAd, which loads into mInterstitialAdMob.
        mInterstitialAdMob = createAdmobAd();
        loadAdmobAd();

        Intent i = getIntent();
        // The index arrives as a String extra and is parsed; a missing extra makes parseInt throw
        // NumberFormatException.
        video_position = Integer.parseInt(i.getStringExtra("video_position"));
        video_path = i.getStringExtra("video_path");

        // Both branches inflate the same layout again, replacing the views inflated above; every
        // findViewById below reads from this last layout.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            setContentView(R.layout.activity_view);

        } else {
            setContentView(R.layout.activity_view);
        }
        ivg = (ImageView) findViewById(R.id.ivg);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = mPreferences.edit();

        // extras cannot be null here, because the String extra parsed above came from it; missing
        // keys give null for Strings and 0 for ints.
        final Bundle extras = getIntent().getExtras();
        filename = extras.getString("videofilename");
        current = extras.getInt("position");
        total = extras.getInt("total");
        filename2 = extras.getString("videofilename2");
        filename3 = extras.getString("videofilename3");
        pos2 = extras.getString("pos2");
        durations = extras.getString("durations");
        pos = extras.getInt("pos");

        time_text = (TextView) this.findViewById(R.id.time_text);
        durationss = (TextView) this.findViewById(R.id.durationss);
        // Shows the duration text passed in the intent until a video is picked from the grid or by
        // rewind.
        durationss.setText(durations);
        vv = (VideoView) this.findViewById(R.id.videoView);
        playbutton = (ImageButton) this.findViewById(R.id.play_button);
        left_press = (SeekBar) this.findViewById(R.id.left_press);
        right_press = (SeekBar) this.findViewById(R.id.right_press);
        portrait = (ImageButton) this.findViewById(R.id.portrate);
        land = (ImageButton) this.findViewById(R.id.landscape);
        textvolume = (TextView) this.findViewById(R.id.textvolume);
        textbrightness = (TextView) this.findViewById(R.id.textbrightness);

        pause_btn = (ImageView) this.findViewById(R.id.pause_btn);
        play_btn = (ImageView) this.findViewById(R.id.play_btn);
        play_btn.setVisibility(View.INVISIBLE);
        pause_btn.setVisibility(View.VISIBLE);
        rel_bar = (RelativeLayout) this.findViewById(R.id.rel_bar);
        rel_bar.setVisibility(View.INVISIBLE);

        forward_btn = (ImageView) this.findViewById(R.id.forward_btn);
        rewind_btn = (ImageView) this.findViewById(R.id.rewind_btn);
        seekbar_vplay = (SeekBar) this.findViewById(R.id.seekbar_vplay);
        lock = (ImageView) this.findViewById(R.id.lock);
        locked = (ImageView) this.findViewById(R.id.locked);
        laylock = (LinearLayout) this.findViewById(R.id.laylock);

        music_controls = (LinearLayout) this.findViewById(R.id.music_controls);
        // Loads the intent's path and seeks to 100 ms so a frame near the start shows before
        // playback starts.
        vv.setVideoPath(video_path);
        vv.seekTo(100);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        brightbar = (SeekBar) findViewById(R.id.brightbar);
        volumebar = (SeekBar) findViewById(R.id.volumebar);
        cResolver = getContentResolver();
        brightbar.setVisibility(View.INVISIBLE);
        volumebar.setVisibility(View.INVISIBLE);
        textvolume.setVisibility(View.INVISIBLE);
        textbrightness.setVisibility(View.INVISIBLE);
        land.setVisibility(View.INVISIBLE);
        portrait.setVisibility(View.VISIBLE);
        lock.setVisibility(View.INVISIBLE);
        seekbar_vplay.setVisibility(View.INVISIBLE);
        // Hardware volume keys that reach the system act on the music stream; onKeyDown handles
        // volume up and down first.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        size_screen = (ImageView) this.findViewById(R.id.size_screen);
        size_screenback = (ImageView) this.findViewById(R.id.size_screenback);
        screen_sizes = (TextView) this.findViewById(R.id.screen_sizes);
        // The size buttons cycle crop, fit to screen, 100% and back to crop: each click hides its
        // own button and shows the next one, starting with size_screen.
        size_screen.setVisibility(View.VISIBLE);
        screen_sizes.setVisibility(View.INVISIBLE);
        size_screenback.setVisibility(View.INVISIBLE);
        hundred_screensize = (ImageView) this.findViewById(R.id.hundred_screensize);
        hundred_screensize.setVisibility(View.INVISIBLE);
        list_songs = (ImageView) this.findViewById(R.id.list_songs);
        list_songs_gone = (ImageView) this.findViewById(R.id.list_songs_gone);
        videolist = (GridView) this.findViewById(R.id.PhoneVideoList);
        videolist.setVisibility(View.GONE);
        list_songs_gone.setVisibility(View.INVISIBLE);

        // Controls hide 7000 ms after launch; touches on the video show them again.
        music_controls.postDelayed(new Runnable() {
            @Override
            public void run() {
                music_controls.setVisibility(View.INVISIBLE);
            }
        }, 7000);

        // Lock mode: flingSeekEnabled false stops fling seeks, lock_click true stops touches from
        // showing controls, and all seek, volume and brightness inputs are disabled until lock is
        // tapped.
        locked.setOnClickListener(new View.OnClickListener() {//hidecontrolbar

            @Override
            public void onClick(View view) {
                laylock.setEnabled(false);
                lock.setVisibility(View.VISIBLE);
                flingSeekEnabled = false;
                lock_click = true;
                rewind_btn.setVisibility(View.INVISIBLE);
                play_btn.setVisibility(View.INVISIBLE);
                pause_btn.setVisibility(View.INVISIBLE);
                forward_btn.setVisibility(View.INVISIBLE);
                left_press.setEnabled(false);
                right_press.setEnabled(false);
                volumebar.setEnabled(false);
                brightbar.setEnabled(false);
                seekbar_vplay.setEnabled(false);
                rewind_btn.setEnabled(false);
                play_btn.setEnabled(false);
                forward_btn.setEnabled(false);
                locked.setTag("a");
                music_controls.setEnabled(false);

                music_controls.setVisibility(View.INVISIBLE);
                play_btn.setVisibility(View.INVISIBLE);

            }
        });

        audiomute = (ImageView) this.findViewById(R.id.audiomute);
        audiomute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both saved values come from volumebar. volumebar is then lowered by MIN_PROGRESS
                // and left_press is set a further MIN_PROGRESS below that, clamped at 0, and
                // left_press's listener applies it to the stream. Example: volumebar 90 becomes 60
                // and left_press is asked for 30.
                tempvolumebar = volumebar.getProgress();
                templeft_press = volumebar.getProgress();
                volumebar.setProgress(volumebar.getProgress() - MIN_PROGRESS);
                left_press.setProgress(volumebar.getProgress() - MIN_PROGRESS);
            }
        });

        audiounmute = (ImageView) this.findViewById(R.id.audiounmute);
        audiounmute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the values saved by the last mute; both are 0 if mute was never
                // pressed, which sets the volume to 0 through left_press's listener.
                volumebar.setProgress(tempvolumebar);
                left_press.setProgress(templeft_press);
            }
        });
        // Closing the grid undoes what opening it did: volume, brightness and fling seeking are
        // enabled again and the lock button returns.
        list_songs_gone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list_songs.setVisibility(View.VISIBLE);
                list_songs_gone.setVisibility(View.INVISIBLE);
                videolist.setVisibility(View.GONE);
                left_press.setEnabled(true);
                right_press.setEnabled(true);
                volumebar.setEnabled(true);
                brightbar.setEnabled(true);
                flingSeekEnabled = true;
                locked.setVisibility(View.VISIBLE);
            }
        });

        list_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-runs the MediaStore query and sets a new adapter each time the grid opens;
                // that call also shows the AdMob interstitial if one has loaded.
                init_phone_video_grid();
                videolist.setVisibility(View.VISIBLE);
                list_songs_gone.setVisibility(View.VISIBLE);
                list_songs.setVisibility(View.INVISIBLE);
                left_press.setEnabled(false);
                right_press.setEnabled(false);
                volumebar.setEnabled(false);
                brightbar.setEnabled(false);
                flingSeekEnabled = false;
                // Hiding locked keeps lock mode from being entered while the grid is open.
                locked.setVisibility(View.GONE);
            }
        });

        // 100% mode: the width is 1000 dp in pixels, 2000 px at density 2.0, with 150 px side
        // margins; the height keeps whatever the previous mode set.
        hundred_screensize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen_sizes.setVisibility(View.VISIBLE);
                screen_sizes.setText("100%");
                screen_sizes.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screen_sizes.setVisibility(View.INVISIBLE);//hide textview here
                    }
                }, 2000);//time in milisecond

                size_screenback.setVisibility(View.INVISIBLE);
                hundred_screensize.setVisibility(View.INVISIBLE);
                size_screen.setVisibility(View.VISIBLE);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) vv.getLayoutParams();

                params.width = (int) (1000 * dm.density);
                params.leftMargin = 150;
                params.rightMargin = 150;
                params.topMargin = 0;
                params.bottomMargin = 0;
                vv.setLayoutParams(params);
            }
        });

        size_screenback.setOnClickListener(new View.OnClickListener() { //zoomimageback
            @Override
            public void onClick(View v) {
                screen_sizes.setVisibility(View.VISIBLE);
                screen_sizes.setText("FIT TO SCREEN");
                screen_sizes.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screen_sizes.setVisibility(View.INVISIBLE);//hide textview here
                    }
                }, 2000);//time in milisecond

                size_screenback.setVisibility(View.INVISIBLE);
                size_screen.setVisibility(View.INVISIBLE);
                hundred_screensize.setVisibility(View.VISIBLE);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) vv.getLayoutParams();
                // Fit mode takes the whole display size in pixels with no margins.
                params.width = dm.widthPixels;
                params.height = dm.heightPixels;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                params.bottomMargin = 0;

                vv.setLayoutParams(params);


            }
        });


        size_screen.setOnClickListener(new View.OnClickListener() { //zoomimage
            @Override
            public void onClick(View v) {
                screen_sizes.setVisibility(View.VISIBLE);
                screen_sizes.setText("CROP");
                screen_sizes.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screen_sizes.setVisibility(View.INVISIBLE);//hide textview here
                    }
                }, 2000);//time in milisecond
                size_screenback.setVisibility(View.VISIBLE);
                size_screen.setVisibility(View.INVISIBLE);
                hundred_screensize.setVisibility(View.INVISIBLE);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);

                android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) vv.getLayoutParams();
                // Crop mode is a 400 by 300 dp box, 1200 by 900 px at density 3.0; the 150 margins
                // are raw pixels, not scaled by density.
                params.width = (int) (400 * dm.density);
                params.height = (int) (300 * dm.density);
                params.leftMargin = 150;
                params.rightMargin = 150;
                params.topMargin = 150;
                params.bottomMargin = 150;

                vv.setLayoutParams(params);
            }
        });

        // Undoes lock mode and shows the controls; the play or pause icon is picked from whether
        // vv is playing.
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flingSeekEnabled = true;
                laylock.setEnabled(true);
                lock.setVisibility(View.INVISIBLE);
                left_press.setEnabled(true);
                right_press.setEnabled(true);
                volumebar.setEnabled(true);
                brightbar.setEnabled(true);
                music_controls.setEnabled(true);
                seekbar_vplay.setEnabled(true);
                rewind_btn.setEnabled(true);
                play_btn.setEnabled(true);
                forward_btn.setEnabled(true);
                flingSeekEnabled = true;
                lock_click = false;
                lock.setTag("b");
                seekbar_vplay.setVisibility(View.VISIBLE);
                rewind_btn.setVisibility(View.VISIBLE);
                forward_btn.setVisibility(View.VISIBLE);
                music_controls.setVisibility(View.VISIBLE);
                if (vv.isPlaying()) {
                    pause_btn.setVisibility(View.VISIBLE);
                    play_btn.setVisibility(View.INVISIBLE);
                } else {
                    pause_btn.setVisibility(View.INVISIBLE);
                    play_btn.setVisibility(View.VISIBLE);
                }

            }
        });
        // Pausing keeps the position; both this and play_btn show rel_bar.
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_bar.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.VISIBLE);
                pause_btn.setVisibility(View.INVISIBLE);
                vv.pause();
            }
        });

        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_bar.setVisibility(View.VISIBLE);
                pause_btn.setVisibility(View.VISIBLE);
                play_btn.setVisibility(View.INVISIBLE);
                playbutton.setVisibility(View.GONE);
                vv.start();

            }
        });
        // Steps to the next list entry, wrapping from the last to index 0: with 5 items, from 4 it
        // plays 0. finalTime and the seek bar maximum are not changed here and keep their last
        // values.
        forward_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Video List
                total_count = VideoActivity.mAlbumsList.size();
                video_position = video_position + 1;
                if (video_position >= total_count) {
                    vv.setVideoPath(VideoActivity.mAlbumsList.get(0).strImagePath);
                    video_position = 0;
                } else {
                    vv.setVideoPath(VideoActivity.mAlbumsList.get(video_position).strImagePath);
                }
                //video list end
                vv.start();
                // Starts another cycle of the remaining-time loop; the vv.start() just before
                // takes effect once VideoView has prepared the new path.
                durationHandler.postDelayed(updateSeekBarTime, 100);
            }
        });
        // Stepping back below index 0 wraps to the last item. Example with 5 items: from 1 it plays
        // item 0, the next rewind plays item 4, and a forward from item 0 plays item 1.
        rewind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                total_count = VideoActivity.mAlbumsList.size();
                video_position = video_position - 1;
                // With an empty list, get throws IndexOutOfBoundsException, in this branch and in
                // the forward handler.
                if (video_position < 0) {
                    video_position = VideoActivity.mAlbumsList.size() - 1;
                    vv.setVideoPath(VideoActivity.mAlbumsList.get(video_position).strImagePath);
                } else {
                    vv.setVideoPath(VideoActivity.mAlbumsList.get(video_position).strImagePath);
                }
                //end video list
                flingSeekEnabled = true;
                // A second step uses current, the intent's position, and count, the list size set
                // when the grid opens: current 1 wraps to count. Example with count 5: current 3
                // calls get_video(2) and leaves current at 2; current 1 becomes 5, then
                // get_video(4) runs and current becomes 4.
                if (current - 1 == 0) {
                    current = count;
                }

                // With count 0 this test cannot pass, since current - 1 would have to be both
                // below 0 and above 0; init_phone_video_grid sets count together with videocursor,
                // which get_video reads. When it runs, get_video replaces the path set above.
                if (current - 1 < count && current - 1 > 0) {
                    vv.stopPlayback();
                    get_video(current - 1);

                    current -= 1;
                }

                if (oneTimeOnly == 0) {
                    // finalTime is still 0 here if playbutton has not been pressed, giving the bar
                    // a maximum of 0 on this first pass.
                    seekbar_vplay.setMax((int) finalTime);
                    oneTimeOnly = 1;
                }
                vv.start();
                durationHandler.postDelayed(updateSeekBarTime, 100);
            }
        });

        // This listener's own progress field hides the activity's.
        seekbar_vplay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressval, boolean fromUser) {
                // Seeks only on user drags, so the setProgress calls from the update loops do not
                // seek the video.
                if (vv != null && fromUser) {
                    progress = progressval;
                    vv.seekTo(progress);
                }
            }
        });


        // On completion the play icons return while the remaining-time loop keeps running.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                play_btn.setVisibility(View.VISIBLE);
                pause_btn.setVisibility(View.INVISIBLE);
                playbutton.setVisibility(View.VISIBLE);
            }

        });

        mHandler = new Handler();
        // Both detectors are fed only from onTouchEvent; flingDetector reports to
        // simpleOnGestureListener.
        flingDetector = new GestureDetector(this, simpleOnGestureListener);
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        vv.setKeepScreenOn(true);
        // left_press works in system volume steps: its range is 0 to the music stream's maximum,
        // and it starts at the current volume.
        left_press.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        left_press.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        left_press.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every change, including the programmatic ones from flings, mute, unmute
                // and the volume keys, so each of those sets the stream volume too; flag 0 shows
                // no system panel.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                textvolume.setText(String.valueOf(progress));
                volumebar.setVisibility(View.VISIBLE);
                textvolume.setVisibility(View.VISIBLE);
                volumebar.setProgress(progress);
                volumebar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textvolume.setVisibility(View.INVISIBLE);
                        volumebar.setVisibility(View.INVISIBLE);
                        textbrightness.setVisibility(View.INVISIBLE);
                        textvolume.setVisibility(View.INVISIBLE);
                    }

                }, 2000);

            }
        });

        portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                land.setVisibility(View.VISIBLE);
                portrait.setVisibility(View.INVISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                land.setVisibility(View.INVISIBLE);
                portrait.setVisibility(View.VISIBLE);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        window = this.getWindow();

        // The brightness bars run from 0 to 100. They start from the system SCREEN_BRIGHTNESS
        // value as read, and setProgress clamps anything above 100.
        brightbar.setMax(100);
        right_press.setMax(100);
        volumebar.setKeyProgressIncrement(10);
        brightbar.setKeyProgressIncrement(1);

        try {
            // If the setting cannot be read, brightness stays 0 and both bars start at 0.
            brightness = android.provider.Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        right_press.setProgress(brightness);
        brightbar.setProgress(brightness);

        right_press.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The window brightness is applied only when the drag ends, not on every change.
                // It is the 0..100 bar value divided by 100. Example: 100 gives full brightness.
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                layoutpars.screenBrightness = brightness / (float) 100;
                window.setAttributes(layoutpars);

                volumebar.setVisibility(View.INVISIBLE);
                textvolume.setVisibility(View.INVISIBLE);
                textbrightness.setVisibility(View.VISIBLE);
                brightbar.setVisibility(View.VISIBLE);

                brightbar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        brightbar.setVisibility(View.INVISIBLE);
                        textbrightness.setVisibility(View.INVISIBLE);
                        volumebar.setVisibility(View.INVISIBLE);
                        textvolume.setVisibility(View.INVISIBLE);

                    }
                }, 2000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the brightness bar resets seekbar_vplay to startTime, the last position
                // UpdateSongTime read.
                seekbar_vplay.setProgress((int) startTime);


            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness never goes below 10. Applied below, that is 10/100, 0.1 window
                // brightness, so the screen is never set to 0.
                if (progress <= 10) {
                    brightness = 10;
                } else {
                    brightness = progress;
                }

                // brightbar shows the clamped value, so a drag to 5 on right_press shows 10 on
                // brightbar and in the text.
                brightbar.setProgress(brightness);
                textbrightness.setText(String.valueOf(brightness));

            }
        });
        music_controls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                music_controls.setVisibility(View.VISIBLE);
            }

        });
        // playbutton toggles: while playing it stops playback and raises the video surface above
        // the window; otherwise it starts playback, sets up the seek bar and starts the
        // remaining-time loop.
        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vv.isPlaying()) {
                    vv.stopPlayback();

                    vv.setZOrderOnTop(true);
                } else {

                    // finalTime is read from vv before start and set as the seek bar maximum, then
                    // set again inside the oneTimeOnly check below.
                    finalTime = vv.getDuration();
                    seekbar_vplay.setMax((int) finalTime);
                    playbutton.setVisibility(View.GONE);
                    play_btn.setVisibility(View.INVISIBLE);
                    pause_btn.setVisibility(View.VISIBLE);
                    seekbar_vplay.setVisibility(View.VISIBLE);

                    vv.setZOrderOnTop(false);
                    vv.start();


                    // The bar is synced at once instead of waiting for the first 100 ms tick.
                    timeElapsed = vv.getCurrentPosition();
                    seekbar_vplay.setProgress((int) timeElapsed);
                    durationHandler.postDelayed(updateSeekBarTime, 100);
                    rel_bar.setVisibility(View.VISIBLE);
                    if (oneTimeOnly == 0) {
                        seekbar_vplay.setMax((int) finalTime);
                        oneTimeOnly = 1;
                    }

                }
            }
        });

        // Each touch shows the controls for 7000 ms and flips the window between fullscreen and
        // forced non-fullscreen. fullscreen is static, so the alternation carries across
        // instances.
        // Returning false leaves the touch unconsumed.
        vv.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (fullscreen == 0) {
                    if (!lock_click) {
                        music_controls.setVisibility(View.VISIBLE);
                        music_controls.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                music_controls.setVisibility(View.INVISIBLE);
                            }
                        }, 7000);
                        Videoview.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);      // clears the flag
                        Videoview.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        fullscreen = 1;
                    }
                } else {
                    if (!lock_click) {
                        music_controls.setVisibility(View.VISIBLE);
                        music_controls.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                music_controls.setVisibility(View.INVISIBLE);
                            }
                        }, 7000);
                        Videoview.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);      // clears the flag
                        Videoview.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        fullscreen = 0;
                    }
                }

                return false;
            }
        });

        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                // The view's background is cleared once the video is ready, so nothing drawn on
                // the view covers the frames.
                vv.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Touches that reach the activity go to the fling and pinch detectors, and are never consumed
     * here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; the scale detector's listener changes ivg, not the
        // video.
        flingDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return false;
    }

    /**
     * GestureDetection reports swipes by direction code: 3 hides mediaController and seeks back
     * 10000 ms, 4 hides it and seeks forward 10000 ms, and other codes do nothing.
     */
    @Override
    public void onSwipe(int direction) {
        switch (direction) {

            case 3:
                mediaController.hide();
                currentPosition = vv.getCurrentPosition() - 10000;
                vv.seekTo(currentPosition);
                break;
            case 4:
                mediaController.hide();
                currentPosition = vv.getCurrentPosition() + 10000;
                vv.seekTo(currentPosition);
                break;


        }
    }

    /**
     * Volume up and down move left_press one step, whose listener sets the music volume, and go no
     * further. Back is routed to onBackPressed; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // One progress step is one system volume step, because left_press's range is the
                // stream's steps; at either end setProgress clamps and the volume stays as it is.
                left_press.setProgress(left_press.getProgress() + 1);
                return true; //Only if event handled

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                left_press.setProgress(left_press.getProgress() - 1);
                return true; //Only if event handled

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true; //Only if event handled;
        }

        return false;  //Other keys passed back to Android
    }

    /**
     * Pauses without changing the play and pause icons; the View parameter fits the onClick
     * handler signature.
     */
    public void pause(View v) {
        vv.pause();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBackPressed() {
        // Sets MainActivity's static fbshow before leaving. finish() and super.onBackPressed()
        // both end this activity, and the code after them still runs: playback stops,
        // VideoActivity is started, and the Facebook ad is shown if loaded.
        MainActivity.fbshow=true;
        this.finish();
        super.onBackPressed();

        if (vv != null && vv.isPlaying()) {
            vv.stopPlayback();
        }
        Intent i = new Intent(this, VideoActivity.class);
        // clear activities on top
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        showFBInterstitial();
    }


    /**
     * Empty bodies for the interface the class declares; each seek bar set up in onCreate has its
     * own anonymous listener.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Opens the grid: queries MediaStore for videos, sets count from VideoActivity.mAlbumsList,
     * and binds a new VideoAdapter and the click listener.
     */
    @SuppressWarnings("deprecation")
    private void init_phone_video_grid() {
        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION};
        // managedQuery ties the cursor to the activity's lifecycle; each call replaces
        // videocursor, which the grid listener and get_video read by row position.
        videocursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        // The grid's length comes from the list, not the cursor, so cursor rows and grid rows can
        // differ.
        count = VideoActivity.mAlbumsList.size();
        videolist = (GridView) findViewById(R.id.PhoneVideoList);
        videolist.setAdapter(new VideoAdapter(getApplicationContext()));
        videolist.setOnItemClickListener(videogridlistener);

        // The AdMob ad shows only if loaded; its close listener loads the next one.
        showAdmobInterstitial();
    }

    /**
     * Loads entry newpos of VideoActivity.mAlbumsList: its path and length. video_column_index is
     * reused for other columns and ends pointing at SIZE. videocursor must have been opened by
     * init_phone_video_grid.
     */
    @SuppressLint({"WrongConstant", "DefaultLocale"})
    public void get_video(int newpos) {

        video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        videocursor.moveToPosition(newpos);
        filena = VideoActivity.mAlbumsList.get(newpos).strImagePath;
        video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        videocursor.moveToPosition(newpos);

        duration = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        // durations is read as text from cursor row newpos, which need not be the same video as
        // list entry newpos.
        durations = videocursor.getString(duration);

        // Minutes are not wrapped at 60: 3725000 ms gives mns 62 and scs 5, shown as "62:05".
        int dur = (int) VideoActivity.mAlbumsList.get(newpos).duration;
        finalTime = VideoActivity.mAlbumsList.get(newpos).duration;
        int mns = (dur / (60 * 1000)) % 60000;

        int scs = (dur % 60000 / 1000);
        String songTime = String.format("%02d:%02d", mns, scs);
        videocursor.moveToPosition(newpos);
        video_column_index = videocursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        videocursor.moveToPosition(newpos);
        // Only volumebar and brightbar are disabled here; left_press and right_press stay enabled.
        volumebar.setEnabled(false);
        brightbar.setEnabled(false);
        flingSeekEnabled = true;
        locked.setVisibility(View.VISIBLE);

        // Same stop, load and seek-to-100 sequence as the grid listener; playback resumes only if
        // the caller starts it, as rewind does.
        vv.stopPlayback();
        vv.setVideoPath(filena);
        vv.seekTo(100);
        time_text.setText("0:0");
        videolist.setVisibility(View.GONE);
        list_songs_gone.setVisibility(View.INVISIBLE);
        list_songs.setVisibility(View.VISIBLE);
        durationss.setText(songTime);
        // time_text first shows the full length; once a remaining-time loop runs it switches to
        // the remaining time.
        time_text.setText(songTime);

    }

    /**
     * Pinch zoom on ivg: each event builds a new matrix from that event's own factor, clamped to
     * 0.1..5, so the scale does not accumulate. Example: fingers spreading 10% between two events
     * give a 1.1 scale, not 1.1 times the last one.
     */
    public class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {

        public boolean onScale(ScaleGestureDetector scaledetector) {

            Matrix matrix = new Matrix();

            float scaleFactor = Math.max(0.1f,
                    Math.min(scaledetector.getScaleFactor(), 5.0f));
            matrix.setScale(scaleFactor, scaleFactor);
            ivg.setImageMatrix(matrix);
            return true;
        }

    }

    /**
     * Fields match a row of list_single; VideoAdapter fills VideoActivity.ViewHolder instead.
     */
    static class ViewHolder {
        ImageView thumbImage;
        TextView txtTitle;
        TextView txtSize;
        TextView txtduration;
    }

    /**
     * The adapter's row count is count, the size of VideoActivity.mAlbumsList, which gives each
     * row's thumbnail, name, duration and size.
     */
    public class VideoAdapter extends BaseAdapter {

        private Context vContext;

        public VideoAdapter(Context c) {
            vContext = c;
        }

        /**
         * count is set in init_phone_video_grid before this adapter is attached.
         */
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("DefaultLocale")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; convertView is not reused and the holder is not kept.
            LayoutInflater inflater = LayoutInflater.from(vContext);
            View view = inflater.inflate(R.layout.list_single, parent, false);
            VideoActivity.ViewHolder holder = new VideoActivity.ViewHolder();
            holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            holder.txtSize = (TextView) view.findViewById(R.id.txtSize);
            holder.txtduration = (TextView) view.findViewById(R.id.txtduration);
            holder.thumbImage = (ImageView) view.findViewById(R.id.imgIcon);
            // The thumbnail gets a fixed 800 by 200 px size.
            holder.thumbImage.setLayoutParams(new RelativeLayout.LayoutParams(800, 200));
            // Glide loads a frame from the video file at the entry's path.
            Glide.with(vContext).load(VideoActivity.mAlbumsList.get(position).strImagePath)
                    .into(holder.thumbImage);

            File f = new File(VideoActivity.mAlbumsList.get(position).strImagePath);
            holder.txtTitle.setText(f.getName());

            // Example: 185000 ms reads "3 min, 5 sec".
            String hms = String.format("%d min, %d sec",

                    TimeUnit.MILLISECONDS.toMinutes(VideoActivity.mAlbumsList.get(position).duration),

                    TimeUnit.MILLISECONDS.toSeconds(VideoActivity.mAlbumsList.get(position).duration) -

                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(VideoActivity.mAlbumsList.get(position).duration))

            );
            holder.txtduration.setText(hms);

            // size is a String of bytes; integer division truncates, so 52428800 shows "50 MB" and
            // anything under 1048576 shows "0 MB". A non-numeric string throws
            // NumberFormatException.
            long size = Long.parseLong(VideoActivity.mAlbumsList.get(position).size);
            long value = size / 1024 / 1024;
            holder.txtSize.setText(value + " MB");

            return view;

        }
    }

    /**
     * Created and loaded in onCreate, shown by init_phone_video_grid and reloaded after each
     * close.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

    /* Create ADMOB FULL SC */
    private com.google.android.gms.ads.InterstitialAd createAdmobAd() {
        // The ad unit comes from a string resource; closing the ad loads the next, so one can be
        // ready when the grid opens again.
        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

        });
        return mInterstitialAd;
    }

    /* Load Full SC */
    private void loadAdmobAd() {
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(interstitialRequest);
    }

    /* Show Full SC */
    private void showAdmobInterstitial() {
        // Nothing happens if the ad is missing or still loading.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    InterstitialAd interstitialAdFB;

    /* Facebook Full SC Load */
    private void loadFBInterstitialAd() {
        // A new Facebook ad object is built and loaded on every resume, replacing the previous
        // one.
        interstitialAdFB = new com.facebook.ads.InterstitialAd(Videoview.this, getResources().getString(R.string.fb_interstitial));
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load the interstitial again after dismissed
                fbshow=false;
                // After dismissal, fbshow stops the delayed show, a new ad is requested and the
                // pending runnable is removed.
                interstitialAdFB.loadAd();
                handler.removeCallbacks(runnable);
            }
            @Override
            public void onError(Ad ad, AdError adError) {}

            @Override
            public void onAdLoaded(Ad ad) {}

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}

            @Override
            public void onInterstitialDisplayed(Ad ad) {}
        });
        interstitialAdFB.loadAd();
    }

    /* Show Full SC */
    private void showFBInterstitial() {
        // Shows only a loaded ad, so an early runnable or a back press before loading does
        // nothing.
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }

    }

    /* On RESUME */
    @Override
    protected void onResume() {
        // A new Facebook ad is requested on every resume, and showing is tried 4000 ms later unless
        // the activity pauses first. If the ad has not loaded by then, nothing is shown.
        super.onResume();
        loadFBInterstitialAd();
        handler.postDelayed(runnable, 4000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause within 4000 ms of a resume cancels the pending show.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops every pending cycle of the remaining-time loop.
        durationHandler.removeCallbacks(updateSeekBarTime);
    }
}
