/*
 * Lists the device's video files from MediaStore in a grid, opens the Videoview activity for a
 * tapped entry, and shows AdMob and Facebook interstitial ads around these actions. onCreate calls
 * init_phone_video_grid, which calls loadImageList. That fills the static mAlbumsList, and
 * VideoAdapter renders the grid from it. The click listener reads the same list to build the
 * Intent extras. The AdMob ad is created and loaded once in onCreate, shown after a video is
 * opened or on back, and reloaded after each close. A Facebook ad is rebuilt on every resume and
 * shown by a delayed runnable only while MainActivity.fbshow is set.
 */
package elrirex.xvideoplayer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoActivity extends AppCompatActivity {
	Animation myAnimation;
	MediaPlayer mMediaPlayer;
	ImageView move;
	String filename;
	String filename2;
	String filename3;
	ImageView arrow;
	int count;
	String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA,
			MediaStore.Video.Thumbnails.VIDEO_ID };
	/**
	 * One of three managed cursors over the same MediaStore video query; the click listener moves
	 * videocursor and vcur_rewind to the tapped position and vcurs one row further.
	 */
	private Cursor videocursor;
	private int video_column_index;
	private int video_column_index2;
	private int video_column_index3;

	Bundle getBundle;
	int duration;
	int totals;
	public ImageView fback;
	String pos2;
	private Cursor vcurs;
	private Cursor vcur_rewind;
	int pos;
	Spinner spinner2;
	int counts;
	ImageButton button_audio;
	public static GridView videolist;
	/**
	 * Static, so it outlives a single activity instance; VideoAdapter reads it directly, and grid
	 * position N shows element N.
	 */
	public static ArrayList<Album> mAlbumsList = new ArrayList<Album>();
	private InterstitialAd interstitialAdFB;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before loadAdmobAd, which calls loadAd on mInterstitialAdMob and would hit a
		// null field if the order were swapped.
		mInterstitialAdMob = createAdmobAd();
		loadAdmobAd();
		SharedPreferences settings = getSharedPreferences("YOUR_PREF_NAME",
				MODE_PRIVATE);
		snowDensity = settings.getInt("SNOW_DENSITY", 0);

		getBundle = this.getIntent().getExtras();
		// The static list may still hold entries from an earlier instance; loadImageList clears it
		// again before refilling.
		mAlbumsList.clear();
		init_phone_video_grid();
		// This must follow init_phone_video_grid, which sets the grid's adapter. totals is the
		// number of grid entries.
		totals = videolist.getAdapter().getCount();
		fback = (ImageView) findViewById(R.id.fback);
		fback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This calls the override below, so tapping fback also tries to show the AdMob
				// interstitial before the activity finishes.
				onBackPressed();
				finish();
			}
		});

	}


	/**
	 * Runs the same query three times, one for each cursor; count ends up holding the third
	 * cursor's row count. The grid itself is filled by loadImageList, not from these cursors.
	 */
	private void init_phone_video_grid() {
		System.gc();
		String[] proj = { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DURATION };
		videocursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				proj, null, null, null);
		count = videocursor.getCount();
		videolist = (GridView) findViewById(R.id.video_list);
		// videolist must already be found on the line above, since loadImageList sets the adapter
		// on it.
		loadImageList();
		videolist.setOnItemClickListener(videogridlistener);
		vcurs = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
				null, null, null);
		count = vcurs.getCount();
		vcur_rewind = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
				null);
		count = vcur_rewind.getCount();

	}
	/**
	 * Row count is the current size of mAlbumsList; getItem and getItemId both return the position
	 * itself, not an Album.
	 */
	public class VideoAdapter extends BaseAdapter {
		private Context vContext;

		public VideoAdapter(Context c) {
			vContext = c;
		}

		public int getCount() {
			return mAlbumsList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("DefaultLocale")
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = LayoutInflater.from(vContext);
			View view = li.inflate(R.layout.list_single, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			holder.txtSize = (TextView) view.findViewById(R.id.txtSize);
			holder.txtduration = (TextView) view.findViewById(R.id.txtduration);
			holder.thumbImage = (ImageView) view.findViewById(R.id.imgIcon);
			holder.thumbImage.setLayoutParams(new RelativeLayout.LayoutParams(
					800, 200));

			Glide.with(vContext)
					.load(mAlbumsList.get(position).strImagePath)
					.into(holder.thumbImage);
			holder.txtTitle.setText(new File(mAlbumsList.get(position).strImagePath).getName());

			// Splits the millisecond duration into whole minutes and leftover seconds, e.g.
			// 125,000 ms gives toMinutes 2 and 125 − 120 = 5, shown as "2 min, 5 sec".
			holder.txtduration
					.setText(String.format(
							"%d min, %d sec",
							TimeUnit.MILLISECONDS
									.toMinutes(mAlbumsList.get(position).duration),
							TimeUnit.MILLISECONDS
									.toSeconds(mAlbumsList.get(position).duration)
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes(mAlbumsList.get(position).duration))));
			// Integer division truncates toward zero, e.g. 5,500,000 bytes gives 5371 KiB and then
			// 5 MB; a file under 1 MiB shows "0 MB".
			long size = Long.parseLong(mAlbumsList.get(position).size) / 1024 / 1024;
			holder.txtSize.setText(size + " MB");

			return view;
		}
	}

	static class ViewHolder {
		ImageView thumbImage;
		TextView txtTitle;
		TextView txtSize;
		TextView txtduration;
	}
	/**
	 * Builds mAlbumsList from a fresh ContentResolver query and closes that cursor before binding
	 * a new VideoAdapter. A null cursor leaves the list empty, but the adapter is still set.
	 */
	private void loadImageList() {
		Uri uri;
		Cursor cursor;
		int column_index_data, column_index_folder_name, column_index_id, size, duration;
		uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		final String[] projection = {MediaStore.Video.Media._ID,
				MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE};
		ContentResolver contentResolver = getContentResolver();
		cursor = contentResolver.query(uri, projection, null, null, null);

		ArrayList<String> listOfImagePaths = new ArrayList<String>();
		mAlbumsList.clear();

		if (cursor != null)
			while (cursor.moveToNext()) {
				Album album = new Album();

				// album.id holds the BUCKET_ID value; column_index_id is reused below for the _ID
				// column.
				column_index_id = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
				album.id = cursor.getString(column_index_id);

				if (!listOfImagePaths.contains(album.id)) {
					column_index_folder_name = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
					album.name = cursor.getString(column_index_folder_name);

					column_index_id = cursor.getColumnIndex(MediaStore.Video.Media._ID);
					album.coverId = cursor.getLong(column_index_id);

					column_index_data = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
					album.strImagePath = cursor.getString(column_index_data);

					duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
					album.duration = cursor.getLong(duration);

					size = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
					album.size = String.valueOf(cursor.getLong(size));

					// A row is kept only if its DATA path exists as a file, and both lists grow
					// together, so an index in listOfImagePaths is also an index in mAlbumsList.
					if (new File(album.strImagePath).exists()) {
						mAlbumsList.add(album);
						listOfImagePaths.add(album.strImagePath);
					}

				} else {
					// Reached only when contains matched, so indexOf is non-negative and, by the
					// parallel-list rule above, selects an Album already in mAlbumsList.
					mAlbumsList.get(listOfImagePaths.indexOf(album.id)).count += 1;
				}
			}

		if (cursor != null)
			cursor.close();

		// The adapter reads the static list at draw time, so later changes to mAlbumsList show
		// after the grid is refreshed.
		VideoAdapter imageListAdapter = new VideoAdapter(this);
		videolist.setAdapter(imageListAdapter);
	}

	int snowDensity;

	private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
		// position is the grid index, i.e. an index into mAlbumsList; the cursor moves below use
		// the same number as a row index.
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			System.gc();
			video_column_index = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			video_column_index2 = vcurs
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			video_column_index3 = vcur_rewind
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			videocursor.moveToPosition(position);
			vcurs.moveToPosition(position + 1);
			vcur_rewind.moveToPosition(position);

			// The grid skips rows whose file is missing, so the tapped entry, the next one and the
			// duration come from mAlbumsList, not from the cursors' rows at the same position.
			filename = mAlbumsList.get(position).strImagePath;
			// For the last entry there is no next file, so videofilename2 is sent as null.
			filename2 = position + 1 < mAlbumsList.size() ? mAlbumsList.get(position + 1).strImagePath : null;
			filename3 = filename;

			duration = videocursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

			int dur = (int) mAlbumsList.get(position).duration;
			// dur holds milliseconds, e.g. 125,000 gives mns = 2 and scs = 125,000 % 60,000 / 1000
			// = 5, so songTime is "02:05".
			int mns = dur / 60000 % 60000;
			int scs = dur % 60000 / 1000;
			@SuppressLint("DefaultLocale")
			String songTime = String.format("%02d:%02d", mns, scs);

			Intent i = new Intent(VideoActivity.this,Videoview.class);
			i.putExtra("videofilename", filename);
			i.putExtra("durations", songTime);
			i.putExtra("pos2", pos2);
			i.putExtra("totals", totals);
			i.putExtra("position", position);
			i.putExtra("videofilename2", filename2);
			i.putExtra("videofilename3", filename3);
			i.putExtra("video_path", mAlbumsList.get(position).strImagePath);
			i.putExtra("video_position", String.valueOf(position));
			startActivity(i);
			// Runs after startActivity, and only shows anything if the AdMob ad has finished
			// loading.
			showAdmobInterstitial();
		}
	};

	@SuppressLint("MissingPermission")
	private boolean checkInternetConnection() {

		// Starts false, and only the first condition sets it, so any other combination of states
		// returns false.
		boolean state = false;
		// get Connectivity Manager object to check connection
		ConnectivityManager connec = null;

		connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// A connection that is still connecting also counts as online.
		if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

			state = true;

		} else if (connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED
				|| connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {

		}

		return state;

	}

	/**
	 * Finishes after the ad call, so leaving by back always ends this activity even when an ad is
	 * shown.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		showAdmobInterstitial();
		finish();
	}

	/**
	 * Replaces interstitialAdFB with a new ad object each time; onResume calls this on every
	 * resume.
	 */
	private void loadFBInterstitialAd() {
		interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
		interstitialAdFB.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				MainActivity.fbshow = false;
				// Reloads the same ad object so that a later run of the runnable can show it, and
				// drops any pending run.
				interstitialAdFB.loadAd();
				handler.removeCallbacks(runnable);
			}

			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		interstitialAdFB.loadAd();
	}

	private void showFBInterstitial() {
		// Does nothing when no ad has been built yet or it has not finished loading.
		if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
			interstitialAdFB.show();
		}
	}

	Handler handler = new Handler();
	/**
	 * Shows the Facebook interstitial only while MainActivity.fbshow is set. Dismissing the ad
	 * clears that flag.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (MainActivity.fbshow) {
				showFBInterstitial();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume builds a new Facebook ad and schedules the runnable 4000 ms later.
		// Dismissing the ad or pausing removes any callback still pending.
		loadFBInterstitialAd();
		handler.postDelayed(runnable, 4000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
	}

	/**
	 * The listener reloads after each close, so the one AdMob object can be shown again on the
	 * next back press or video tap.
	 */
	private com.google.android.gms.ads.InterstitialAd createAdmobAd() {
		com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}

			public void onAdClosed() {
				loadAdmobAd();
			}
		});
		return interstitialAd;
	}

	private void loadAdmobAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdMob.loadAd(adRequest);
	}

	/**
	 * If the ad is still loading or failed to load, nothing is shown and the caller carries on.
	 */
	private void showAdmobInterstitial() {
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		}
	}
}
