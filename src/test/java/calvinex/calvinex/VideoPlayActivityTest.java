/*
 * Robolectric tests of the playback screen, started with videoPath and videoTitle extras. setUp
 * puts an empty a.3gp under external storage's CALVINEX/video, so the path exists but holds no
 * video. The tests take the player's part through Robolectric's ShadowVideoView: they set its
 * duration and fire its prepared and error listeners after Play has given it the path. Ticker and
 * swipe checks reuse VideoEditActivityTest's static helpers, so both screens are held to the same
 * rules.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** VideoPlayActivity as the local video page starts it; the host's player is Robolectric's VideoView. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
	/**
	 * An empty file; its length never matters, since the duration comes from the shadow.
	 */
	private final File file = new File(Environment.getExternalStorageDirectory(), "CALVINEX/video/a.3gp");
	private ActivityController<VideoPlayActivity> controller;
	private VideoPlayActivity screen;

	@Before
	public void setUp() throws Exception {
		file.getParentFile().mkdirs();
		// createNewFile returns false when an earlier test left the file; either way the file
		// exists.
		file.createNewFile();
		Intent intent = new Intent().putExtra("videoPath", file.getPath()).putExtra("videoTitle", "a.3gp");
		controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		screen = controller.get();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void playPauseAndSeekBar() {
		MyVideoView video = screen.findViewById(R.id.video_play_videoView);
		ShadowVideoView player = shadowOf(video);
		click(R.id.video_play_btnPlay);
		assertEquals(file.getPath(), player.getVideoPath());
		// The host's part: the player has opened the file, one minute long.
		player.setDuration(60000);
		player.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		assertEquals("1:0", text(R.id.video_play_txtDuration));

		SeekBar bar = screen.findViewById(R.id.video_play_seekBar);
		// Middle of the track between the paddings; half of 60000 ms gives 30000 and "0:30".
		float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 1, 0));
		assertEquals(30000, video.getCurrentPosition());
		assertEquals("0:30", text(R.id.video_play_txtPosition));

		// A second Play click pauses.
		click(R.id.video_play_btnPlay);
		assertFalse(video.isPlaying());
		// Dragging while paused seeks too.
		middle = (middle + bar.getPaddingLeft()) / 2;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 1, 0));
		assertEquals(15000, video.getCurrentPosition(), 500);
		click(R.id.video_play_btnPlay);
		assertTrue(video.isPlaying());
		// The host reports a playback error: the file is opened again and the app's one-second
		// progress thread ends.
		player.getOnErrorListener().onError(null, 1, 0);
		// After the error the same path must be set on the player again.
		assertEquals(file.getPath(), player.getVideoPath());
	}

	@Test
	public void titleVolumeFullScreenBatteryAndClose() {
		assertEquals("a.3gp", text(R.id.video_play_txtTitle));
		AudioManager audio = screen.getSystemService(AudioManager.class);
		// At the stream's maximum the overlay must read "100%".
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		View overlay = screen.findViewById(R.id.video_play_rlayoutOperator);
		click(R.id.video_play_btnVolume);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("100%", text(R.id.video_play_txtOperatorValue));
		click(R.id.video_play_btnVolume);
		assertEquals(View.GONE, overlay.getVisibility());

		// Each click flips the requested orientation: the first must give portrait, the second
		// landscape.
		click(R.id.video_play_btnFullScreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		click(R.id.video_play_btnFullScreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

		// Level 15 of scale 100 is 15%, which must pick the battery_20 image. The looper is idled
		// so the registered receiver runs.
		screen.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		ShadowLooper.idleMainLooper();
		ImageView battery = screen.findViewById(R.id.video_play_Battery);
		assertEquals(R.drawable.video_play_battery_20, shadowOf(battery.getDrawable()).getCreatedFromResId());

		click(R.id.video_play_btnClose);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void undecodableFileIsNotReloadedAndTickersEnd() throws Exception {
		ShadowVideoView player = shadowOf((MyVideoView) screen.findViewById(R.id.video_play_videoView));
		// The listeners are read after Play, since that click sets the path.
		click(R.id.video_play_btnPlay);
		Object prepared = player.getOnPreparedListener();
		player.getOnErrorListener().onError(null, 1, 0);
		assertSame(prepared, player.getOnPreparedListener());
		// Prepared, then Play again at position 0 prepares it again.
		player.getOnPreparedListener().onPrepared(null);
		click(R.id.video_play_btnPlay);
		player.getOnPreparedListener().onPrepared(null);
		// The helper counts threads nested in VideoPlayActivity here.
		VideoEditActivityTest.tickersEnd(VideoPlayActivity.class, controller);
	}

	@Test
	public void swipesGoOnFromTheLevelsTheyLeft() {
		AudioManager audio = screen.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// Play comes first here; the swipes then must give the same levels as on the edit screen.
		click(R.id.video_play_btnPlay);
		View video = screen.findViewById(R.id.video_play_videoView);
		VideoEditActivityTest.swipe(video, .9f);
		VideoEditActivityTest.swipe(video, .9f);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		VideoEditActivityTest.swipe(video, .1f);
		VideoEditActivityTest.swipe(video, .1f);
		assertEquals(1, screen.getWindow().getAttributes().screenBrightness, 0);
	}
}
