/*
 * Drives the video tab's local list through LocalPage, using files written into CALVINEX/video and
 * beyond it. It covers paged loading with a load-more footer, rename rules, delete, play and
 * share. It also checks that results from background work reach the list only through the main
 * thread. The video files hold a single byte, and their durations come only from metadata
 * registered with ShadowMediaMetadataRetriever, so a file with no entry shows as damaged. Each
 * test creates files, opens the tab through a fresh AppHost, moves the pager to its local page and
 * refreshes; tearDown closes the host.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The video tab's local page on files in CALVINEX/video; the host's metadata reader is fed here. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {
	/**
	 * Modification time given to every file, so the expected date text is known in advance.
	 */
	private static final long TIME = 1700000000000L;
	/**
	 * The row prefix: the formatted time, then eight spaces before the duration or the damaged
	 * text.
	 */
	private final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(TIME)) + "        ";
	private final File dir = new File(Environment.getExternalStorageDirectory(), "CALVINEX/video");
	private AppHost host;
	private VideoViewPager pager;
	private LocalPage page;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() throws InterruptedException {
		host.close();
	}

	/** A video file whose duration the host's reader gives (none when seconds is 0: damaged). */
	private File video(String name, int seconds) throws Exception {
		// normalize() collapses ../ parts, so names can point outside CALVINEX/video and the path
		// registered for metadata has no .. in it.
		File f = new File(dir, name).toPath().normalize().toFile();
		// Covers subfolders such as sub/ and folders outside the video folder.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 0 });
		f.setLastModified(TIME);
		// With 0 no metadata is added, which the list shows as damaged.
		if (seconds > 0) {
			// The duration key takes milliseconds as a string: 75 seconds becomes "75000".
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds + "000");
		}
		return f;
	}

	private void openLocalPageAndRefresh() throws Exception {
		pager = host.<VideoViewPager>openTab("video").get();
		((ViewPager) pager.findViewById(R.id.video_ViewPager)).setCurrentItem(1);
		page = new LocalPage(pager, R.id.video_listView_Local, R.id.video_titlebar_progressLocal,
				R.id.video_list_txtVideoTitle, R.id.video_list_txtVideoInfo);
		page.click(R.id.video_titlebar_btnRefreshLocal);
	}

	@Test
	public void refreshListsTenAtATimeWithDamagedOnesAndLoadMoreAddsTheRest() throws Exception {
		// Eight .3gp files, plus s.mp4 and broken.mp4 below, make exactly the first batch of ten.
		for (int i = 0; i < 8; i++) {
			video("v" + i + ".3gp", 75);
		}
		video("sub/s.mp4", 30);
		video("broken.mp4", 0);
		// note.txt gets metadata, but only 21 of the 22 files are counted, so it is not listed.
		video("note.txt", 1);
		// Scanned after CALVINEX/video, so these come with "load more".
		for (int i = 0; i < 11; i++) {
			// ../../Videos from CALVINEX/video resolves to a Videos folder directly under external
			// storage.
			video("../../Videos/c" + i + ".mp4", 5);
		}
		openLocalPageAndRefresh();

		Map<String, String> rows = page.rows();
		assertEquals(10, rows.size());
		// 75 seconds prints as 1'15''.
		assertEquals(date + "1'15''", rows.get("v0.3gp"));
		// Rows show the bare file name, even for the file in sub/.
		assertEquals(date + "30''", rows.get("s.mp4"));
		assertEquals(date + pager.getString(R.string.public_damaged), rows.get("broken.mp4"));
		TextView loadMore = pager.findViewById(R.id.video_list_footer_btnLoadMore);
		// The footer shows the number of the next row over the total: with 10 of 21 listed it
		// reads 11/21.
		assertEquals(pager.getString(R.string.service_loadMore) + " 11/21", loadMore.getText().toString());

		loadMore.performClick();
		String loading = pager.getString(R.string.service_loading);
		// While a batch loads the footer shows the loading text, so any other text means the batch
		// is done.
		assertTrue(AppHost.idleUntil(() -> !loadMore.getText().toString().equals(loading), 5000));
		assertEquals(20, page.rows().size());
		assertEquals(pager.getString(R.string.service_loadMore) + " 21/21", loadMore.getText().toString());
		loadMore.performClick();
		// With all 21 rows listed the footer is hidden.
		assertTrue(AppHost.idleUntil(() -> loadMore.getVisibility() == View.GONE, 5000));
		assertEquals(21, page.rows().size());
		assertEquals(date + "5''", page.rows().get("c0.mp4"));
	}

	@Test
	public void renameKeepsTheExtensionAndRefusesSameOrTakenName() throws Exception {
		video("a.3gp", 5);
		video("b.3gp", 5);
		openLocalPageAndRefresh();
		page.select("a.3gp");
		page.click(R.id.video_titlebar_btnRename);

		// c.mp4 becomes c.3gp: the typed extension is dropped and the old one kept.
		assertEquals("a.3gp", page.rename("c.mp4"));
		assertTrue(new File(dir, "c.3gp").exists());
		assertEquals("[b.3gp, c.3gp]", page.rows().keySet().toString());
		assertEquals(pager.getString(R.string.service_renameSuccessful), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		page.menu("c.3gp", R.string.service_rename);
		// The same base name changes nothing and shows no toast.
		page.rename("c");
		assertNull(ShadowToast.getLatestToast());
		page.menu("c.3gp", R.string.service_rename);
		// b.3gp already exists, so the rename fails with the failure text plus the error message,
		// and both files stay.
		page.rename("b");
		assertEquals(pager.getString(R.string.service_renameFail) + "new File exists already!", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "c.3gp").exists());
		assertEquals("[b.3gp, c.3gp]", page.rows().keySet().toString());
	}

	@Test
	public void deleteAfterConfirmRemovesFileAndRow() throws Exception {
		File a = video("a.mp4", 5);
		video("b.mp4", 5);
		openLocalPageAndRefresh();
		page.select("a.mp4");
		page.click(R.id.video_titlebar_btnDeleteLocal);

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("a.mp4"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		page.idle();
		assertFalse(a.exists());
		assertEquals("[b.mp4]", page.rows().keySet().toString());
	}

	@Test
	public void playOpensThePlayerAndShareUsesTheChooser() throws Exception {
		File a = video("a.mp4", 5);
		openLocalPageAndRefresh();
		page.select("a.mp4");
		page.click(R.id.video_titlebar_btnPlay);

		// Play opens the app's own VideoPlayActivity with path and title extras, not an outside
		// viewer.
		Intent play = shadowOf(pager).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(a.getPath(), play.getStringExtra("videoPath"));
		assertEquals("a.mp4", play.getStringExtra("videoTitle"));

		page.click(R.id.video_titlebar_btnShare);
		page.menu("a.mp4", R.string.service_share);
		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(pager).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("video/*", send.getType());
			assertEquals(a.getPath(), send.getStringExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void loadMoreDeleteAndRenameLeaveTheRowsToTheMainThread() throws Exception {
		// Eleven files fill one batch of ten and leave one row for load more.
		for (int i = 0; i < 11; i++) {
			video("v" + i + ".mp4", 5);
		}
		openLocalPageAndRefresh();
		ListView list = pager.findViewById(R.id.video_listView_Local);
		pager.findViewById(R.id.video_list_footer_btnLoadMore).performClick();
		Thread.sleep(500); // the worker's part, the main looper idle
		assertEquals(list.getCount(), list.getAdapter().getCount()); // else the next layout throws
		// The eleventh row appears only once the main looper runs the worker's result.
		assertTrue(AppHost.idleUntil(() -> page.rows().size() == 11, 5000));

		page.select("v3.mp4");
		page.click(R.id.video_titlebar_btnDeleteLocal);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the button's listener
		// Gives the delete worker time to finish while the main looper stays idle.
		Thread.sleep(500);
		// The list's cached count must still match the adapter's, because the row change waits for
		// the main thread.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		page.idle();
		assertFalse(page.rows().containsKey("v3.mp4"));
		assertEquals(10, page.rows().size());

		page.select("v4.mp4");
		page.click(R.id.video_titlebar_btnRename);
		// answerRename hands the result to the page without idling, so the worker runs while the
		// looper stands still.
		page.answerRename("w4");
		Thread.sleep(500);
		assertTrue(page.rows().containsKey("v4.mp4")); // the worker changed no row
		page.idle();
		assertTrue(page.rows().containsKey("w4.mp4"));
		assertFalse(page.rows().containsKey("v4.mp4"));
	}

	@Test
	public void longPressOnLoadMoreRowActsOnNoFile() throws Exception {
		for (int i = 0; i < 11; i++) {
			video("v" + i + ".mp4", 5);
		}
		openLocalPageAndRefresh();
		((ListView) pager.findViewById(R.id.video_listView_Local)).setSelection(10);
		page.idle();
		View loadMore = pager.findViewById(R.id.video_list_footer_btnLoadMore);
		// The long-press menu opens on the footer row too.
		assertTrue(loadMore.performLongClick());
		page.pick(R.string.service_share);
		page.click(R.id.video_titlebar_btnShare);
		// Neither the menu's share nor the titlebar share starts anything, because the footer row
		// stands for no file.
		assertNull(shadowOf(pager).getNextStartedActivity());
	}
}
