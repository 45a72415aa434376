/*
 * Robolectric tests of the video cutting screen and of FfmpegController's duration reading, on
 * real clips that ffmpeg makes. The tests take the player's part: they fire the prepared and error
 * listeners the screen set on Robolectric's ShadowVideoView, after a Play click has given the
 * player its path. editor() makes a 3-second clip, starts the screen with the videoPath and
 * videoTitle extras, and presses Play. The helpers makeClip, text, swipe and tickersEnd are static
 * so VideoPlayActivityTest can use them too. Only the list test opens an AppHost, and tearDown
 * closes it.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import calvinex.mympeg.Clip;
import calvinex.mympeg.FfmpegController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.LongSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
	/**
	 * Set only by the list test; it stays null in the others, so tearDown has nothing to close.
	 */
	private AppHost host;

	/** Makes a clip with Debian's ffmpeg; every frame a key frame, so stream copy cuts where asked. */
	static File makeClip(File file, String seconds) throws Exception {
		// The result of mkdirs is not checked; if the folder cannot be made, ffmpeg fails and the
		// exit-code check below fails the test.
		file.getParentFile().mkdirs();
		// lavfi testsrc makes a 160x120 pattern at 10 frames a second for the given length. -g 1
		// makes every frame a key frame, and -y overwrites a clip from an earlier test. ffmpeg
		// must be on the PATH, and inheritIO sends its errors to the test output.
		Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
				"testsrc=duration=" + seconds + ":size=160x120:rate=10", "-pix_fmt", "yuv420p", "-g", "1",
				file.getPath()).inheritIO().start();
		// A non-zero exit fails the test before any later step reads a half-written file.
		assertEquals(0, p.waitFor());
		return file;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A swipe up by .3 of the screen's height, at x (a share of its width). */
	static void swipe(View v, float x) {
		Display d = ((Activity) v.getContext()).getWindowManager().getDefaultDisplay();
		// Shares of the display height: the finger goes down at .9, climbs in steps of .06 to .54,
		// jumps to .3 and lifts there.
		float[] ys = { .9f, .84f, .78f, .72f, .66f, .6f, .54f, .3f, .3f };
		for (int i = 0; i < ys.length; i++) {
			// Index 0 is DOWN and the last index is UP, so the nine points give one down, seven
			// moves and one up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * d.getWidth(), ys[i] * d.getHeight(), 0));
		}
		// Runs whatever the screen posted to the main looper while it handled the gesture.
		ShadowLooper.idleMainLooper();
	}

	/** After two prepares one play ticker runs, and none once the screen is destroyed. */
	static void tickersEnd(Class<?> screen, ActivityController<?> c) throws Exception {
		// Counts live threads whose class is nested in the screen class (name prefix "Screen$").
		// The thread's own class is checked, not its Runnable.
		LongSupplier n = () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().startsWith(screen.getName() + "$")).count();
		// Two prepares must leave exactly one such thread, within the limit of 3000 given to
		// AppHost.idleUntil.
		assertTrue(AppHost.idleUntil(() -> n.getAsLong() == 1, 3000));
		// Drives the lifecycle in the platform's order, so the screen's pause, stop and destroy
		// code all runs before the count is checked.
		c.pause().stop().destroy();
		assertTrue(AppHost.idleUntil(() -> n.getAsLong() == 0, 2500));
	}

	private ActivityController<VideoEditActivity> editor() throws Exception {
		// Same path as the list test, on Robolectric's external storage.
		File clip = makeClip(new File(Environment.getExternalStorageDirectory(), "CALVINEX/video/clip.mp4"), "3");
		Intent edit = new Intent().putExtra("videoPath", clip.getPath()).putExtra("videoTitle", "clip.mp4");
		ActivityController<VideoEditActivity> c = Robolectric.buildActivity(VideoEditActivity.class, edit).setup();
		// Play sets the video path; the tests that use editor() then fire onPrepared directly.
		c.get().findViewById(R.id.video_edit_btnPlay).performClick();
		return c;
	}

	@After
	public void tearDown() throws Exception {
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void getInfoReadsHoursMinutesSecondsAndLeavesZeroForUnreadableInput() throws Exception {
		File dir = Files.createTempDirectory("clips").toFile();
		FfmpegController fc = new FfmpegController(RuntimeEnvironment.getApplication(), new File("tmp"));
		Clip clip = new Clip();
		// 61.5 s runs past one minute, so the duration must be read with its minutes and not only
		// its seconds.
		clip.path = makeClip(new File(dir, "long.mp4"), "61.5").getPath();
		fc.getInfo(clip);
		assertEquals(61.5, clip.duration, 0.01);

		Clip bad = new Clip();
		bad.path = new File(dir, "bad.mp4").getPath();
		// Text bytes with a video name; ffmpeg cannot read them, and the duration must still be 0
		// afterwards.
		Files.write(new File(bad.path).toPath(), "not a video".getBytes());
		fc.getInfo(bad);
		assertEquals(0, bad.duration, 0);
	}

	@Test
	public void editFromLocalListSpansClipMovesRangeSeeksAndStopsPlayAtRangeEnd() throws Exception {
		File clip = makeClip(new File(Environment.getExternalStorageDirectory(), "CALVINEX/video/clip.mp4"), "3");
		host = new AppHost();
		VideoViewPager pager = host.<VideoViewPager>openTab("video").get();
		pager.findViewById(R.id.video_titlebar_btnRefreshLocal).performClick();
		ListView list = pager.findViewById(R.id.video_listView_Local);
		// The scan runs off the main thread, so the test waits until the list has more than one
		// row.
		assertTrue(AppHost.idleUntil(() -> list.getChildCount() > 1, 5000));
		list.getChildAt(0).performLongClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Menu entry 4 must be the clip service before it is clicked, so a reordered menu fails
		// here and not later.
		assertEquals(pager.getString(R.string.service_clip), menu.getAdapter().getItem(4).toString());
		menu.performItemClick(null, 4, 0);

		// The editor is built from the Intent the pager really started, so its extras are what the
		// list sends.
		Intent edit = shadowOf(pager).getNextStartedActivity();
		VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
		assertEquals("clip.mp4", text(editor, R.id.video_edit_txtTitle));
		// Minutes:seconds without zero padding; the 3-second clip gives "0:3".
		assertEquals("0:3", text(editor, R.id.video_edit_txtDuration));

		// Play; the host's player reports it prepared.
		MyVideoView video = editor.findViewById(R.id.video_edit_videoView);
		ShadowVideoView player = shadowOf(video);
		editor.findViewById(R.id.video_edit_btnPlay).performClick();
		assertEquals(clip.getPath(), player.getVideoPath());
		player.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());

		// The range bar is the first child of its layout.
		RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) editor.findViewById(R.id.video_edit_layoutSeekBar)).getChildAt(0);
		// x(bar, value, 3000) maps a time out of 3000 ms to a pixel. The left thumb moves 0→1000,
		// so the position is 0:1, the cut is 3000−1000 = 2000 ms ("0:2") and the player seeks to
		// 1000.
		RangeSeekBarTest.drag(bar, RangeSeekBarTest.x(bar, 0, 3000), RangeSeekBarTest.x(bar, 1000, 3000));
		assertEquals("0:1", text(editor, R.id.video_edit_txtPosition));
		assertEquals("0:2", text(editor, R.id.video_edit_txtCutDuration));
		assertEquals(1000, video.getCurrentPosition());
		// The right thumb moves 3000→2000. The duration now shows the range end, 0:2, and the cut
		// is 2000−1000 = 1000 ms ("0:1").
		RangeSeekBarTest.drag(bar, RangeSeekBarTest.x(bar, 3000, 3000), RangeSeekBarTest.x(bar, 2000, 3000));
		assertEquals("0:2", text(editor, R.id.video_edit_txtDuration));
		assertEquals("0:1", text(editor, R.id.video_edit_txtCutDuration));

		// The player reaches the range's end; the app's once-a-second check pauses it at the start.
		video.seekTo(2000);
		assertTrue(AppHost.idleUntil(() -> !video.isPlaying(), 3000));
		assertEquals(1000, video.getCurrentPosition());
		assertEquals("0:0/0:1", text(editor, R.id.video_edit_txtCutDuration));
		// A player error ends the play ticker.
		player.getOnErrorListener().onError(null, 0, 0);
	}

	@Test
	public void undecodableFileIsNotReloadedAndTickersEnd() throws Exception {
		ActivityController<VideoEditActivity> c = editor();
		ShadowVideoView player = shadowOf((MyVideoView) c.get().findViewById(R.id.video_edit_videoView));
		Object prepared = player.getOnPreparedListener();
		// The listener object must not change after the error; the test's name reads this as the
		// file not being reloaded.
		player.getOnErrorListener().onError(null, 1, 0);
		assertSame(prepared, player.getOnPreparedListener());
		// Prepared, then Play again at position 0 prepares it again.
		player.getOnPreparedListener().onPrepared(null);
		c.get().findViewById(R.id.video_edit_btnPlay).performClick();
		player.getOnPreparedListener().onPrepared(null);
		// The two prepares above must leave one ticker, and destroying the screen must end it.
		tickersEnd(VideoEditActivity.class, c);
	}

	@Test
	public void rangeEndHoldsWithTheToolbarHidden() throws Exception {
		VideoEditActivity editor = editor().get();
		MyVideoView video = editor.findViewById(R.id.video_edit_videoView);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) editor.findViewById(R.id.video_edit_layoutSeekBar)).getChildAt(0);
		RangeSeekBarTest.drag(bar, RangeSeekBarTest.x(bar, 3000, 3000), RangeSeekBarTest.x(bar, 2000, 3000));
		// A tap on the video hides the bottom toolbar; the range-end check must still pause with
		// it GONE.
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, editor.findViewById(R.id.video_edit_layoutBottom).getVisibility());
		video.seekTo(2000);
		assertTrue(AppHost.idleUntil(() -> !video.isPlaying(), 3000));
		// The error ends the play ticker so it does not outlive the test.
		shadowOf(video).getOnErrorListener().onError(null, 0, 0);
	}

	@Test
	public void swipesGoOnFromTheLevelsTheyLeft() throws Exception {
		VideoEditActivity editor = editor().get();
		AudioManager audio = editor.getSystemService(AudioManager.class);
		// Starting at volume 0 makes the final level depend only on the two swipes.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		View video = editor.findViewById(R.id.video_edit_videoView);
		// x = .9 is on the right side, where swipes change the volume. The second swipe must
		// continue from the first one's level, reaching 8.
		swipe(video, .9f);
		swipe(video, .9f);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// x = .1 is on the left side, where swipes change brightness; two swipes must reach full
		// brightness, 1.
		swipe(video, .1f);
		swipe(video, .1f);
		assertEquals(1, editor.getWindow().getAttributes().screenBrightness, 0);
	}
}
