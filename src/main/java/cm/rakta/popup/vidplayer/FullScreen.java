/*
 * Plays the picked video full screen with its own controls, after stopping VideoService so the two
 * players do not run at once. The VideoView plays Util.videoName, and a 100 ms poll (seekUpdation,
 * rescheduled through run) keeps the play/pause icon, the volume icon, Util.system_volume and the
 * seek bar in step with the player. A separate 2 s loop hides the control panels while
 * buttonvisible is true, and any touch shows them again. The fields playing, prepared,
 * buttonvisible, vVolume and vRepeat are shared by the click handlers, the poll and the hide loop.
 * The popup button requests portrait, and 500 ms later it restores volume, restarts the service
 * and finishes.
 */
package cm.rakta.popup.vidplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FullScreen extends Activity {
	Intent intent;
	VideoView fullvideo;
	TextView top;
	SeekBar seek_bar;
	ImageButton pauseplay, popup, volume, back, repeat;
	LinearLayout layout;
	RelativeLayout top1, touchlay;
	LinearLayout bottom1;
	RelativeLayout bottom2;
	/**
	 * What the screen believes the state is, set by the pause/play button and the poll; together
	 * with isPlaying() it tells a user pause apart from the end of the clip.
	 */
	boolean playing = true;
	Handler seekHandler = new Handler(), handler = new Handler();
	int videoDuration;
	/**
	 * buttonvisible true lets the 2 s loop hide the controls, and false makes each tick show them;
	 * vVolume mirrors mute and vRepeat the repeat toggle.
	 */
	boolean buttonvisible = true, vVolume = true, vRepeat = false, prepared = false;
	AudioManager am;
	InterstitialAd entryInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fullscreen);

		// Create the interstitial.
		entryInterstitialAd = new InterstitialAd(this);
		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		entryInterstitialAd.loadAd(adRequest);

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Saves the music volume before any mute, so that back, popup and unmute can restore this
		// level rather than 0.
		Util.system_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		fullvideo = (VideoView) findViewById(R.id.fullvideo);
		seek_bar = (SeekBar) findViewById(R.id.seek_bar);
		pauseplay = (ImageButton) findViewById(R.id.pauseplay);
		popup = (ImageButton) findViewById(R.id.popup);
		volume = (ImageButton) findViewById(R.id.volume);
		back = (ImageButton) findViewById(R.id.back);
		repeat = (ImageButton) findViewById(R.id.repeat);
		layout = (LinearLayout) findViewById(R.id.layout);
		bottom1 = (LinearLayout) findViewById(R.id.bottom1);
		top1 = (RelativeLayout) findViewById(R.id.top1);
		touchlay = (RelativeLayout) findViewById(R.id.touchlay);
		bottom2 = (RelativeLayout) findViewById(R.id.bottom2);
		top = (TextView) findViewById(R.id.top);
		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				"NEXA BOLD_0.OTF");
		top.setTypeface(custom_font);

		intent = new Intent(getApplication(), VideoService.class);
		stopService(intent);

		fullvideo.setVideoPath(Util.videoName);
		// Until the player is prepared it reports not playing, which the poll must not take for the end.
		fullvideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
			}
		});

		// Duration in ms from MediaStore, matching the units of getCurrentPosition() used for seek
		// bar progress; it is 0 if MediaStore has no row.
		videoDuration = (int) getVideoDuration(this,
				MainActivity.fullScreenVideoUri);

		seek_bar.setMax(videoDuration);
		fullvideo.start();
		// Both the poll and the hide loop reschedule themselves on every run and keep going until
		// onDestroy removes their callbacks.
		seekUpdation();
		playing = true;
		INVISIBLEButton();

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		volume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mute sets the stream to 0 and unmute writes back Util.system_volume; the poll
				// then reads the real stream volume, so volume-key changes also update the icon
				// within 100 ms.
				if (vVolume) {
					volume.setBackgroundResource(R.drawable.volume_off);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					vVolume = false;
				} else {
					volume.setBackgroundResource(R.drawable.volume_on);
					am.setStreamVolume(AudioManager.STREAM_MUSIC,
							Util.system_volume, 0);
					vVolume = true;
				}
			}
		});

		repeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!vRepeat) {
					repeat.setBackgroundResource(R.drawable.repeat_on);
					vRepeat = true;
				} else {
					repeat.setBackgroundResource(R.drawable.repeat_off);
					vRepeat = false;
				}
			}
		});

		popup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Set the screen orientation to PORTRAIT

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				// The orientation request goes first. After 500 ms, Util.fullcheck is set false,
				// the saved volume is restored, the service starts and this activity finishes.
				seekHandler.postDelayed(new Runnable() {

					public void run() {
						Util.fullcheck = false;
						am.setStreamVolume(AudioManager.STREAM_MUSIC, Util.system_volume, 0);
						startService(intent);
						finish();
					}
				}, 500);

				// The ad is shown at once, while the delayed runnable above still fires 500 ms
				// later and finishes this activity.
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
			}
		});

		pauseplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Resuming sets buttonvisible true so the next 2 s tick hides the controls, and
				// pausing sets it false so they stay on screen.
				if (!playing) {
					fullvideo.start();
					pauseplay.setBackgroundResource(R.drawable.pause);
					playing = true;
					buttonvisible = true;
					visible();
				} else {
					fullvideo.pause();
					pauseplay.setBackgroundResource(R.drawable.play);
					playing = false;
					buttonvisible = false;
				}
			}
		});

		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				visible();
				// Returning true consumes the touch, so each touch only shows the controls.
				return true;
			}
		});

		touchlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				visible();
				return true;
			}
		});

		seek_bar.getProgressDrawable().setColorFilter(0xFFEC435F,
				PorterDuff.Mode.SRC_IN);
		seek_bar.getThumb().setColorFilter(0xFFEC435F,
				PorterDuff.Mode.SRC_IN);

		seek_bar.setOnSeekBarChangeListener(seekBarChangeListener);

	}

	/**
	 * Returns the DATA column of the first row for the URI, or null when the query gives no
	 * cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	Runnable run = new Runnable() {

		@Override
		public void run() {
			seekUpdation();
		}
	};

	/**
	 * Runs every 100 ms. If the prepared player has stopped while playing is still true, the clip
	 * has ended. With repeat on it restarts from 0; otherwise it shows play and keeps the controls
	 * visible.
	 */
	public void seekUpdation() {

		// Cases traced: user paused (playing false) keeps the play icon; player stopped while
		// playing is true and prepared is true means the clip ended, so it restarts from 0 with
		// repeat on or shows play otherwise; before preparation nothing changes.
		if (!fullvideo.isPlaying()) {
			if (!playing) {
				fullvideo.pause();
				pauseplay.setBackgroundResource(R.drawable.play);
			} else if (prepared) {
				if (vRepeat) {
					fullvideo.seekTo(0);
					fullvideo.start();
					pauseplay.setBackgroundResource(R.drawable.pause);
					buttonvisible = true;
					playing = true;
				} else {
					pauseplay.setBackgroundResource(R.drawable.play);
					playing = false;
					buttonvisible = false;
					visible();

				}
			}
		} else {
			pauseplay.setBackgroundResource(R.drawable.pause);
			buttonvisible = true;
			playing = true;
		}
		// A stream volume of 0, from this screen or from volume keys, counts as muted.
		int vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (vol == 0) {
			volume.setBackgroundResource(R.drawable.volume_off);
			vVolume = false;
		} else {
			// A nonzero level is saved each tick, so later restores use the latest volume the user
			// chose.
			Util.system_volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			volume.setBackgroundResource(R.drawable.volume_on);
			vVolume = true;
		}
		// This call fires onProgressChanged with fromUser false, which only updates Util.duration.
		seek_bar.setProgress(fullvideo.getCurrentPosition());
		seekHandler.postDelayed(run, 100);

	}

	SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// fromUser is true only for user drags. The poll's own setProgress calls only record
		// Util.duration and never seek.
		@Override
		public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
			// Util.duration takes every progress value, both from the poll and from drags.
			Util.duration = progress;
			if (fromUser) {
				visible();
				fullvideo.seekTo(progress);
				seek_bar.setProgress(progress);

			}

		}
	};

	/**
	 * Queries the DURATION column of the video through MediaStore.Video.query and closes the
	 * cursor; it returns 0 when the cursor is null or has no first row.
	 */
	public static long getVideoDuration(Context context,
			Uri videoFileUri) {

		Log.d("CommonHandler", "Uri: " + videoFileUri);

		String columns[] = { MediaStore.Video.Media.DURATION };
		Cursor cursor = MediaStore.Video.query(context.getContentResolver(),
				videoFileUri, columns);

		long duration = 0;
		// Read the duration if the cursor has a row, else 0
		if (cursor != null && cursor.moveToFirst()) {
			duration = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
		}
		if (cursor != null)
			cursor.close();

		return duration;
	}

	/**
	 * Every 2 s it hides the top and both bottom panels if buttonvisible is true, or shows them
	 * otherwise, then schedules itself again. For example, a touch just after a tick leaves the
	 * controls up for nearly 2 s.
	 */
	public void INVISIBLEButton() {

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (buttonvisible) {
					bottom1.setVisibility(View.INVISIBLE);
					bottom2.setVisibility(View.INVISIBLE);
					top1.setVisibility(View.INVISIBLE);
				} else {
					visible();
				}
				INVISIBLEButton();
			}
		}, 2000);

	}

	void visible() {
		bottom1.setVisibility(View.VISIBLE);
		bottom2.setVisibility(View.VISIBLE);
		top1.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Restores the saved level so a mute made here does not outlast the screen.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, Util.system_volume, 0);
		super.onBackPressed();
	}

	/** Stops the poll and the 2 s timer, which would otherwise go on after this screen is gone. */
	@Override
	protected void onDestroy() {
		seekHandler.removeCallbacks(run);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
