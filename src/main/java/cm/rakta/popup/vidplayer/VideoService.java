package cm.rakta.popup.vidplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Popup player: plays Util.videoName in a small window over other apps until the service is
 * stopped.
 */
public class VideoService extends Service {
	WindowManager windowManager;
	VideoView video;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		video = new VideoView(this);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(480, 270,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager.addView(video, params);

		video.setVideoPath(Util.videoName);
		// fullcheck is false when FullScreen's popup button started the service: go on from the
		// full-screen player's last position. After a gallery pick the clip plays from the start.
		if (!Util.fullcheck)
			video.seekTo(Util.duration);
		video.start();
	}

	@Override
	public void onDestroy() {
		windowManager.removeView(video);
		super.onDestroy();
	}
}
