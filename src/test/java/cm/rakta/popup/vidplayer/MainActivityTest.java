/*
 * Checks MainActivity's two buttons with MediaProvider answering the media queries. Each button
 * opens an ACTION_PICK video picker with its own request code, which pick checks and then answers.
 * An OK gallery reply resolves the URI to a path in Util.videoName, stops VideoService and starts
 * it again; the test then creates that service to look at the window it adds.
 */
package cm.rakta.popup.vidplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MainActivity main;

	@Before
	public void setUp() {
		// Registers the provider for the "media" authority used by MediaProvider.video.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the button, checks the picker it opens and answers it. */
	IntentForResult pick(int button, int requestCode, int result, Uri uri) {
		main.findViewById(button).performClick();
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals("video/*", picker.intent.getType());
		assertEquals(requestCode, picker.requestCode);
		// The picker also sits in the started-activity queue; reading it here empties that queue,
		// so later null checks see only what a reply starts.
		assertSame(picker.intent, shadowOf(main).getNextStartedActivity());
		// Routes the reply to onActivityResult with the picker's request code.
		shadowOf(main).receiveResult(picker.intent, result, new Intent().setData(uri));
		return picker;
	}

	@Test
	public void mainScreenShowsTitleInAssetFontAndBothButtons() {
		Typeface font = ((TextView) main.findViewById(R.id.top)).getTypeface();
		// The shadow reports the asset file name as the font family.
		assertEquals("NEXA BOLD_0.OTF", shadowOf(font).getFontDescription().getFamilyName());
		assertNotNull(main.findViewById(R.id.adView));
		pick(R.id.full_screen, 1234, Activity.RESULT_CANCELED, null);
		pick(R.id.gallary, 5555, Activity.RESULT_CANCELED, null);
		// Cancelled replies from both pickers must start neither an activity nor a service.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(shadowOf(main.getApplication()).getNextStartedService());
	}

	@Test
	public void galleryPickPlaysInPopupWindowFromStartUntilStopped() {
		// A nonzero duration that must be ignored: the gallery path sets fullcheck, so
		// VideoService skips its seek and starts at 0.
		Util.duration = 3000;
		pick(R.id.gallary, 5555, Activity.RESULT_OK, MediaProvider.video(7));
		assertTrue(Util.fullcheck);
		assertEquals(VideoService.class.getName(), shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(VideoService.class.getName(), started.getComponent().getClassName());

		ServiceController<VideoService> service = Robolectric.buildService(VideoService.class, started).create();
		// The window manager's shadow lists the views added to it; the popup's VideoView is the
		// last one.
		ShadowWindowManagerImpl windows = Shadow.extract(service.get().windowManager);
		VideoView video = (VideoView) windows.getViews().get(windows.getViews().size() - 1);
		assertEquals("/sdcard/7.mp4", shadowOf(video).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(0, video.getCurrentPosition());

		// Destroying the service must remove its view from the window manager.
		service.destroy();
		assertFalse(windows.getViews().contains(video));
	}

	@Test
	public void pickWithNoCursorStartsNoService() {
		// No provider serves this authority, so no path is found and nothing is started.
		pick(R.id.gallary, 5555, Activity.RESULT_OK, Uri.parse("content://nothing/1"));
		assertNull(Util.videoName);
		assertNull(shadowOf(main.getApplication()).getNextStartedService());
	}
}
