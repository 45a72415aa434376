/*
 * Tests trimming a video. The editor's range bar picks a start and an end in milliseconds, the cut
 * button opens VideoCutActivity with them, and that screen writes the chosen range under a typed
 * name with ffmpeg. Clips come from VideoEditActivityTest.makeClip, and durations are measured by
 * running ffprobe, which must be on the path. Further tests cover cancelling, choosing the first
 * free numbered name, a failing ffmpeg run, a failing copy, and where the file extension begins.
 */
package calvinex.calvinex;

import static calvinex.calvinex.VideoEditActivityTest.makeClip;
import static calvinex.calvinex.VideoEditActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {
	private AppHost host;
	private File videoDir;

	@Before
	public void setUp() {
		host = new AppHost();
		videoDir = new File(Environment.getExternalStorageDirectory(), "CALVINEX/video");
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/**
	 * Builds the trim screen directly with the four extras the editor sends, skipping the editor.
	 */
	private VideoCutActivity cutScreen(File video, int begin, int end) {
		Intent cut = new Intent().putExtra("VideoPath", video.getPath()).putExtra("VideoTitle", video.getName())
				.putExtra("beginTime", begin).putExtra("endTime", end);
		return Robolectric.buildActivity(VideoCutActivity.class, cut).setup().get();
	}

	/**
	 * ffprobe prints only the container duration in seconds as a bare number; the output is read
	 * fully before waitFor, and parseDouble throws if nothing usable came back.
	 */
	private static double duration(File video) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
				video.getPath()).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		p.waitFor();
		return Double.parseDouble(out);
	}

	@Test
	public void cutOpensTrimWithRangeAndTrimCopiesTheRangeUnderTheTypedName() throws Exception {
		// A 3-second clip, so the bar spans 0 to 3000 ms.
		File clip = makeClip(new File(videoDir, "clip.mp4"), "3");
		Intent edit = new Intent().putExtra("videoPath", clip.getPath()).putExtra("videoTitle", "clip.mp4");
		VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
		RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) editor.findViewById(R.id.video_edit_layoutSeekBar)).getChildAt(0);
		// Drags the min thumb from 0 to 500 ms, then the max thumb from 3000 down to 2000 ms.
		RangeSeekBarTest.drag(bar, RangeSeekBarTest.x(bar, 0, 3000), RangeSeekBarTest.x(bar, 500, 3000));
		RangeSeekBarTest.drag(bar, RangeSeekBarTest.x(bar, 3000, 3000), RangeSeekBarTest.x(bar, 2000, 3000));
		editor.findViewById(R.id.video_edit_btnCut).performClick();

		Intent cut = shadowOf(editor).getNextStartedActivity();
		assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
		assertEquals(clip.getPath(), cut.getStringExtra("VideoPath"));
		assertEquals("clip.mp4", cut.getStringExtra("VideoTitle"));
		assertEquals(500, cut.getIntExtra("beginTime", -1));
		assertEquals(2000, cut.getIntExtra("endTime", -1));
		VideoCutActivity trim = Robolectric.buildActivity(VideoCutActivity.class, cut).setup().get();
		assertEquals("clip.mp4", text(trim, R.id.videoCut_OldName));
		// The suggested name is the base name with the first free -N suffix.
		assertEquals("clip-1", text(trim, R.id.videoCut_edtNewName));
		assertEquals(".mp4", text(trim, R.id.videoCut_txtFileExtension));

		((EditText) trim.findViewById(R.id.videoCut_edtNewName)).setText("middle");
		// Trims 500 to 2000 ms, so middle.mp4 should last 2000 - 500 = 1500 ms, i.e. 1.5 s.
		trim.findViewById(R.id.videoCut_btnCutSelect).performClick();
		// Trimming runs in the background; the test waits up to 20 s for any toast.
		assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
		assertEquals(trim.getString(R.string.videocut_trimSuccessful), ShadowToast.getTextOfLatestToast());
		assertEquals(100, ((ProgressBar) trim.findViewById(R.id.videoCut_prgbar)).getProgress());
		// One frame (0.1 s) of tolerance: ffmpeg cuts at frame boundaries.
		assertEquals(1.5, duration(new File(videoDir, "middle.mp4")), 0.1);
		// The tmp folder must be empty afterwards: no working files stay behind.
		assertArrayEquals(new String[0], new File(videoDir.getParentFile(), "tmp").list());
	}

	@Test
	public void backCancels() throws Exception {
		VideoCutActivity trim = cutScreen(makeClip(new File(videoDir, "clip.mp4"), "1"), 0, 1000);
		trim.findViewById(R.id.videoCut_btnBack).performClick();
		assertTrue(trim.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(trim).getResultCode());
		// Only the source file remains, so cancelling writes nothing.
		assertArrayEquals(new String[] { "clip.mp4" }, videoDir.list());
	}

	@Test
	public void newNameIsTheFirstFreeNumberOfTheBaseName() throws Exception {
		for (String name : new String[] { "clip-1.mp4", "clip-3.mp4" }) {
			// Empty files are enough to take the names clip-1 and clip-3.
			new File(videoDir, name).createNewFile();
		}
		// The -3 suffix is dropped to get the base name clip; clip-1 exists, so clip-2 is the
		// first free name.
		VideoCutActivity trim = cutScreen(new File(videoDir, "clip-3.mp4"), 0, 1000);
		assertEquals("clip-2", text(trim, R.id.videoCut_edtNewName));
	}

	@Test
	public void failingFfmpegShowsNoSuccessAndWritesNothing() throws Exception {
		File bad = new File(videoDir, "bad.mp4");
		Files.write(bad.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
		VideoCutActivity trim = cutScreen(bad, 0, 1000);
		trim.findViewById(R.id.videoCut_btnCutSelect).performClick();
		assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
		assertEquals(trim.getString(R.string.videocut_trimFail), ShadowToast.getTextOfLatestToast());
		// The progress bar stays at 0 when ffmpeg fails.
		assertEquals(0, ((ProgressBar) trim.findViewById(R.id.videoCut_prgbar)).getProgress());
		assertArrayEquals(new String[] { "bad.mp4" }, videoDir.list());
		assertArrayEquals(new String[0], new File(videoDir.getParentFile(), "tmp").list());
	}

	@Test
	public void failingCopyShowsFailure() throws Exception {
		VideoCutActivity trim = cutScreen(makeClip(new File(videoDir, "clip.mp4"), "1"), 0, 1000);
		((EditText) trim.findViewById(R.id.videoCut_edtNewName)).setText("no/x");
		trim.findViewById(R.id.videoCut_btnCutSelect).performClick();
		assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
		assertEquals(trim.getString(R.string.videocut_trimFail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void extensionIsAfterTheLastDot() {
		// Only the last dot starts the extension: a.b.mp4 splits into a.b and .mp4.
		VideoCutActivity trim = cutScreen(new File(videoDir, "a.b.mp4"), 0, 1000);
		assertEquals(".mp4", text(trim, R.id.videoCut_txtFileExtension));
		assertEquals("a.b-1", text(trim, R.id.videoCut_edtNewName));
		// With no dot the extension is empty and the whole name is the base.
		trim = cutScreen(new File(videoDir, "clip"), 0, 1000);
		assertEquals("", text(trim, R.id.videoCut_txtFileExtension));
		assertEquals("clip-1", text(trim, R.id.videoCut_edtNewName));
	}
}
