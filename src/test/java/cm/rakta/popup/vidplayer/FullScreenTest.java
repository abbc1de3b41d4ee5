/*
 * Drives FullScreen the way a user reaches it, through MainActivity's full_screen pick, with
 * MediaProvider answering the media queries. start answers the picker with a video URI and builds
 * the FullScreen that MainActivity starts; open also reports the player as prepared. Tests then
 * advance the main looper with idle, so FullScreen's delayed tasks run, and read the results from
 * ShadowVideoView states, button icons, the volume in am and Util's static fields.
 */
package cm.rakta.popup.vidplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
	/**
	 * Set by start, so tests can read the music stream level after pressing volume.
	 */
	AudioManager am;
	/**
	 * Kept so a test can drive FullScreen through pause, stop and destroy.
	 */
	ActivityController<FullScreen> screen;

	/** A player that is still preparing, so it reports not playing. */
	@Implements(VideoView.class)
	public static class Preparing extends ShadowVideoView {
		@Implementation
		protected boolean isPlaying() {
			return false;
		}
	}

	/** Opens video ID as start does, and lets its player report that it is prepared. */
	FullScreen open(int id) {
		FullScreen f = start(id);
		// Calls the listener FullScreen registered on its player, with no MediaPlayer; start alone
		// leaves this undone.
		shadowOf(f.fullvideo).getOnPreparedListener().onPrepared(null);
		return f;
	}

	/** Picks video ID with MainActivity's full_screen button and opens the FullScreen it starts. */
	FullScreen start(int id) {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Level 7 is the value the mute test expects back after unmuting.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		main.findViewById(R.id.full_screen).performClick();
		// Replies OK to the picker intent, which makes MainActivity start FullScreen for that URI.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(MediaProvider.video(id)));
		// Pops the stop record left by handling the pick, so a later getNextStoppedService sees
		// what FullScreen itself stops.
		shadowOf(main.getApplication()).getNextStoppedService();
		// setup runs create, start and resume on FullScreen built from the intent MainActivity
		// started.
		screen = Robolectric.buildActivity(FullScreen.class, shadowOf(main).getNextStartedActivity()).setup();
		return screen.get();
	}

	/**
	 * Returns the drawable resource a button's background came from, so it compares with
	 * R.drawable ids.
	 */
	static int icon(View button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	static int state(FullScreen f) {
		return shadowOf(f.fullvideo).getCurrentVideoState();
	}

	/**
	 * Moves the looper's clock forward by ms and runs every task that falls due.
	 */
	static void idle(int ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	@Test
	public void pickPlaysFullScreenWithMediaStoreDurationAndStopsPopup() {
		FullScreen f = open(5000);
		assertEquals("/sdcard/5000.mp4", shadowOf(f.fullvideo).getVideoPath());
		assertEquals(ShadowVideoView.START, state(f));
		// MediaProvider reports DURATION 5000 for id 5000; for id 0 it returns no row, which
		// leaves the maximum at 0.
		assertEquals(5000, f.seek_bar.getMax());
		assertEquals(VideoService.class.getName(),
				shadowOf(f.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, open(0).seek_bar.getMax());
	}

	@Test
	@Config(shadows = Preparing.class)
	public void pollsBeforeThePlayerIsPreparedLeaveItToStart() {
		FullScreen f = start(5000);
		// With isPlaying false, 300 ms of polls must still leave the player started and the pause
		// icon shown.
		idle(300);
		assertEquals(ShadowVideoView.START, state(f));
		assertEquals(R.drawable.pause, icon(f.pauseplay));
	}

	@Test
	public void pausePlayAndControlsThatHideWhilePlayingAndShowOnTouch() {
		FullScreen f = open(5000);
		idle(2000);
		assertEquals(View.INVISIBLE, f.bottom1.getVisibility());
		assertEquals(View.INVISIBLE, f.top1.getVisibility());
		// A tap in the middle of touchlay brings the hidden controls back.
		f.touchlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				f.touchlay.getWidth() / 2, f.touchlay.getHeight() / 2, 0));
		assertEquals(View.VISIBLE, f.bottom1.getVisibility());

		f.pauseplay.performClick();
		idle(100);
		assertEquals(ShadowVideoView.PAUSE, state(f));
		assertEquals(R.drawable.play, icon(f.pauseplay));
		f.pauseplay.performClick();
		idle(100);
		assertEquals(ShadowVideoView.START, state(f));
		assertEquals(R.drawable.pause, icon(f.pauseplay));
	}

	@Test
	public void muteThenUnmuteOrBackRestoreTheSavedLevelAndLeavingStopsThePolls() {
		FullScreen f = open(5000);
		f.volume.performClick();
		idle(100);
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.volume_off, icon(f.volume));
		f.volume.performClick();
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Muting again and leaving with back must still put the saved level 7 back.
		f.volume.performClick();
		f.back.performClick();
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(f.isFinishing());
		screen.pause().stop().destroy();
		// After destroy, runs what is due and expects no task still scheduled, so no poll outlives
		// FullScreen.
		idle(0);
		assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void atTheEndRepeatRestartsElsePlayShowsAndControlsStay() {
		FullScreen f = open(5000);
		f.repeat.performClick();
		assertEquals(R.drawable.repeat_on, icon(f.repeat));
		// Stopping at 4900 of 5000 ms makes the player report not playing; with repeat on, a poll
		// within 100 ms restarts it at 0.
		f.fullvideo.seekTo(4900);
		f.fullvideo.stopPlayback();
		idle(100);
		assertEquals(ShadowVideoView.START, state(f));
		assertEquals(0, f.fullvideo.getCurrentPosition());

		// With repeat off, the controls stay visible and the play icon returns instead of hiding
		// after 2000 ms.
		f.repeat.performClick();
		f.fullvideo.stopPlayback();
		idle(2000);
		assertEquals(R.drawable.play, icon(f.pauseplay));
		assertEquals(View.VISIBLE, f.bottom1.getVisibility());
	}

	@Test
	public void dragSeeksAndPopupGoesOnFromThereInTheService() {
		FullScreen f = open(5000);
		// Calls the listener directly as a user drag to 3000 ms.
		shadowOf(f.seek_bar).getOnSeekBarChangeListener().onProgressChanged(f.seek_bar, 3000, true);
		assertEquals(3000, f.fullvideo.getCurrentPosition());

		// Set true first, so the assertFalse below shows that the popup click cleared it.
		Util.fullcheck = true;
		f.popup.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, f.getRequestedOrientation());
		idle(500);
		assertFalse(Util.fullcheck);
		assertTrue(f.isFinishing());
		Intent started = shadowOf(f.getApplication()).getNextStartedService();
		// With fullcheck false, VideoService seeks to Util.duration, so position 3000 shows the
		// dragged position was carried over.
		VideoService service = Robolectric.buildService(VideoService.class, started).create().get();
		assertEquals("/sdcard/5000.mp4", shadowOf(service.video).getVideoPath());
		assertEquals(3000, service.video.getCurrentPosition());
	}
}
