/*
 * Drives the audio tab's local list through the shared LocalPage helper, using .amr files written
 * into CALVINEX/audio. It checks refresh, rename, delete, play, share and a missing folder. Each
 * test writes its files first, then opens the tab through a fresh AppHost, moves the pager to its
 * local page and presses refresh, so the list is read only after the files exist. setUp registers
 * MediaProvider before the host is built, and tearDown closes the host after every test. Every
 * written file gets the same modification time, so the expected date text can be computed from
 * TIME.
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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import calvinex.stubs.MediaProvider;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio tab's local page on .amr files in CALVINEX/audio, with the media database stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalAudioTest {
	/**
	 * Modification time in epoch milliseconds given to every written file; the tests format it
	 * with the rows' own pattern to build the expected date text.
	 */
	private static final long TIME = 1700000000000L;
	/**
	 * file() writes here without creating the folder, so it must exist before the first write; the
	 * last test deletes it to reach the missing-folder path.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "CALVINEX/audio");
	private AppHost host;
	private AudioViewPager pager;
	private LocalPage page;

	@Before
	public void setUp() {
		// Registered before AppHost is built, so any query the page makes from start-up on already
		// finds it.
		MediaProvider.register();
		host = new AppHost();
	}

	@After
	public void tearDown() throws InterruptedException {
		host.close();
	}

	/** An AMR file of the given length: 32-byte frames of 20 ms each. */
	private File amr(String name, int seconds) throws Exception {
		// Size is the 6-byte header plus 50 frames per second of 32 bytes each; for 65 seconds
		// that is 6 + 65*50*32 = 104006 bytes, i.e. 3250 frames.
		byte[] bytes = new byte[6 + seconds * 50 * 32];
		// The AMR magic header goes at offset 0; the rest of the array starts zeroed.
		System.arraycopy("#!AMR\n".getBytes(), 0, bytes, 0, 6);
		// Steps one frame at a time from just after the header, setting only each frame's first
		// byte and leaving its payload zero.
		for (int i = 6; i < bytes.length; i += 32) {
			bytes[i] = 0x3C;
		}
		return file(name, bytes);
	}

	private File file(String name, byte[] bytes) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), bytes);
		// Pins the modification time so each row's date text equals the formatted TIME whenever
		// the test runs.
		f.setLastModified(TIME);
		return f;
	}

	private void openLocalPageAndRefresh() throws Exception {
		// Index 1 of the pager is the local page; LocalPage then finds the list, progress bar and
		// row text ids of the audio layout, and the refresh click waits until the progress bar is
		// gone.
		pager = host.<AudioViewPager>openTab("audio").get();
		((ViewPager) pager.findViewById(R.id.audio_ViewPager)).setCurrentItem(1);
		page = new LocalPage(pager, R.id.audio_listView_Local, R.id.audio_titlebar_progressLocal,
				R.id.audio_list_txtAudioTitle, R.id.audio_list_txtAudioInfo);
		page.click(R.id.audio_titlebar_btnRefreshLocal);
	}

	@Test
	public void refreshListsAmrFilesWithDateAndDuration() throws Exception {
		// 65 seconds should print as one minute five seconds, 1'5''.
		amr("rec1.amr", 65);
		// Unreadable for the media database (duration 0): the code asks the host's player.
		File noDuration = file("rec2.amr", "no frames".getBytes());
		// The shadow player reports 7000 ms for this path, so the row shows 7''.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(noDuration.getPath()), new ShadowMediaPlayer.MediaInfo(7000, 0));
		// Not an .amr file, so it must not appear among the rows.
		file("note.txt", new byte[] { 1 });
		openLocalPageAndRefresh();

		// Eight spaces separate the date from the duration in a row's second line.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(TIME)) + "        ";
		// TreeMap orders by title like the map rows() returns, so the comparison ignores list
		// order.
		Map<String, String> expected = new TreeMap<>();
		expected.put("rec1.amr", date + "1'5''");
		expected.put("rec2.amr", date + "7''");
		assertEquals(expected, page.rows());
	}

	@Test
	public void renameThroughButtonOrMenuKeepsTheExtension() throws Exception {
		amr("rec1.amr", 1);
		openLocalPageAndRefresh();
		// The titlebar rename button acts on the selected row, so the row is selected first.
		page.select("rec1.amr");
		page.click(R.id.audio_titlebar_btnRename);

		// Returns the old name the rename screen showed; the typed .mp3 suffix is dropped and the
		// file keeps .amr.
		assertEquals("rec1.amr", page.rename("talk.mp3"));
		assertTrue(new File(dir, "talk.amr").exists());
		assertFalse(new File(dir, "rec1.amr").exists());
		assertEquals("[talk.amr]", page.rows().keySet().toString());
		assertEquals(pager.getString(R.string.service_renameSuccessful), ShadowToast.getTextOfLatestToast());

		// Cleared so the next check sees only what the second rename shows.
		ShadowToast.reset();
		// Second route to rename: the long-press menu entry.
		page.menu("talk.amr", R.string.service_rename);
		// Renaming to the current base name leaves the file as it is and shows no toast.
		assertEquals("talk.amr", page.rename("talk"));
		assertNull(ShadowToast.getLatestToast());
		assertTrue(new File(dir, "talk.amr").exists());
	}

	@Test
	public void deleteAfterConfirmRemovesFileAndRow() throws Exception {
		File a = amr("a.amr", 1);
		amr("b.amr", 1);
		openLocalPageAndRefresh();
		page.select("a.amr");
		page.click(R.id.audio_titlebar_btnDeleteLocal);

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("a.amr"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the confirm starts the worker
		ListView list = pager.findViewById(R.id.audio_listView_Local);
		// Polls at most 50 times at 20 ms, about a second, while the adapter still reports two
		// entries, giving the worker time to delete the file.
		for (int i = 0; i < 50 && list.getAdapter().getCount() == 2; i++) Thread.sleep(20);
		assertFalse(a.exists());
		list.layout(0, 0, 100, 400); // a layout pass while the worker's reply is still queued
		// Lets the queued reply run, waiting until the progress bar is gone before the rows are
		// read.
		page.idle();
		assertEquals("[b.amr]", page.rows().keySet().toString());
	}

	@Test
	public void playHandsTheFileToAnAudioPlayerAndShareUsesTheChooser() throws Exception {
		File a = amr("a.amr", 1);
		openLocalPageAndRefresh();
		page.select("a.amr");
		// The button and the menu's play entry each start one activity, so two intents are read
		// back in order.
		page.click(R.id.audio_titlebar_btnPlay);

		page.menu("a.amr", R.string.service_play);
		for (int i = 0; i < 2; i++) {
			Intent play = shadowOf(pager).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			// Both routes hand the file to an outside viewer as a file Uri typed audio/mp4.
			assertEquals("audio/mp4", play.getType());
			assertEquals(Uri.fromFile(a), play.getData());
		}

		// Share is also tried by button and by menu; each wraps an ACTION_SEND in a chooser, and
		// EXTRA_STREAM is read back as a String path.
		page.click(R.id.audio_titlebar_btnShare);
		page.menu("a.amr", R.string.service_share);
		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(pager).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(a.getPath(), new File(send.getStringExtra(Intent.EXTRA_STREAM)).getPath());
		}
	}

	@Test
	public void refreshWithoutTheAudioFolderEndsWithAnEmptyList() throws Exception {
		// delete() succeeds only because the folder is empty at this point; refresh then has no
		// folder to scan.
		assertTrue(dir.delete());
		openLocalPageAndRefresh();
		assertEquals(0, page.rows().size());
	}
}
