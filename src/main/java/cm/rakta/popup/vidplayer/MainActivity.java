/*
 * Home screen whose two buttons each stop VideoService and open the system video picker, telling
 * the results apart by request code. For code 5555 it sets Util.fullcheck true, resolves the file
 * path into Util.videoName and starts VideoService if a path was found. For code 1234 it sets
 * Util.fullcheck false and stores the URI in the static fullScreenVideoUri and the path in
 * Util.videoName, then opens FullScreen, which reads both in its onCreate. A banner and an
 * interstitial ad are loaded, and the interstitial is shown on either button if ready.
 */
package cm.rakta.popup.vidplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity {
	/**
	 * One VideoService intent, reused to stop and to start the service.
	 */
	private Intent intent;
	ImageButton full_screen, gallary;
	TextView top;
	boolean videoselect = false;
	InterstitialAd entryInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));

		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		entryInterstitialAd.loadAd(adRequest);

		AdView banAdView = (AdView) findViewById(R.id.adView);
		AdRequest bannerAdRequest = new AdRequest.Builder().build();
		banAdView.loadAd(bannerAdRequest);

		top = (TextView) findViewById(R.id.top);
		gallary = (ImageButton) findViewById(R.id.gallary);
		full_screen = (ImageButton) findViewById(R.id.full_screen);
		intent = new Intent(getApplication(), VideoService.class);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"NEXA BOLD_0.OTF");
		top.setTypeface(custom_font);

		gallary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The two pick buttons set Util.fullcheck to opposite values before the picker
				// opens; FullScreen's popup path also sets it false before restarting the service.
				Util.fullcheck = true;
				stopService(intent);
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				startActivityForResult(intent, 5555);

				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
			}
		});

		full_screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Util.fullcheck = false;
				stopService(intent);
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				i.setType("video/*");
				startActivityForResult(i, 1234);

				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks return a result other than RESULT_OK and are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 5555) {
				Uri selectedVideoUri = data.getData();
				Util.videoName = selectedVideoUri.getPath();
				Util.videoName = getPath(selectedVideoUri);
				// getPath returns null when the query gives no cursor, and the service is started
				// only when a path was found.
				if (Util.videoName != null)
					startService(intent);
			}

			if (requestCode == 1234) {

				// Stored statically so FullScreen can look up the duration for this URI.
				fullScreenVideoUri = data.getData();
				Util.videoName = fullScreenVideoUri.getPath();
				Util.videoName = getPath(fullScreenVideoUri);

				Intent i = new Intent(this, FullScreen.class);
				startActivity(i);

			}

		}

	}

	/**
	 * Reads the DATA column of the first row, closes the cursor and returns the path, or null when
	 * the query gives no cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Video.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		}
		return null;
	}

	/**
	 * Set in onActivityResult just before FullScreen starts; it is static so the other activity
	 * can read it without extras.
	 */
	public static Uri fullScreenVideoUri;
	public static String path;
}
