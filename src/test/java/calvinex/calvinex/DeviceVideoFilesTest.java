/*
 * Tests the video tab's list of videos stored on the device. E2Device serves the temporary folder
 * as the device's card and records each command it receives in received. The shared setup pairs it
 * and connects through the app's own command broadcast. Each test then drives the refresh, delete
 * and download buttons and waits for the progress bar or the rows' share column. Results are
 * checked through the rows the adapter builds, the files in the phone's video folder and the
 * LC_SEND_VIDEO commands the device logged, whose offset and count show where a download resumed.
 */
package calvinex.calvinex;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import calvinex.stubs.E2Device;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Video tab, device page: the device's videos listed, deleted, downloaded, paused and resumed. */
@RunWith(RobolectricTestRunner.class)
public class DeviceVideoFilesTest {
	@Rule public TemporaryFolder card = new TemporaryFolder();
	E2Device e2;
	AppHost host;
	VideoViewPager page;
	ListView list;
	File device, phone; // the card's video folder, CALVINEX/video

	/** Launches the app and connects to the paired E2 with the broadcast SettingsActivity sends. */
	static AppHost connect(E2Device e2) throws Exception {
		// The broadcast carries what_ConnectBTDevice and the stub's address, the same command
		// Settings would send. The test then waits up to ten seconds for BTDeviceStatus to read
		// STATUS:0, which these tests treat as connected.
		AppHost host = new AppHost();
		host.main.get().sendBroadcast(new Intent("android.intent.action.vidocmd")
				.putExtra("what", MainActivity.what_ConnectBTDevice).putExtra("btAddress", e2.address));
		assertTrue(AppHost.idleUntil(() -> MainActivity.BTDeviceStatus.equals("STATUS:0"), 10000));
		return host;
	}

	/**
	 * Calendar months count from zero, so the 4 here is the fifth month. The refresh test expects
	 * this timestamp to show in the row's info text.
	 */
	static final long may1 = new GregorianCalendar(2024, 4, 1, 12, 30, 45).getTimeInMillis();

	static byte[] write(File file, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with the size makes the content fixed for each size; the returned bytes are
		// compared with the downloaded file.
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return data;
	}

	/** Clicks a button and waits until the page's progress bar is gone. */
	static void clickAndWait(View button, View progress) throws Exception {
		button.performClick();
		assertTrue(AppHost.idleUntil(() -> progress.getVisibility() == View.GONE, 5000));
	}

	/** A text of a row as the list's adapter shows it. */
	static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The send commands (name@offset@count) the device received, in order. */
	static List<String> sends(E2Device e2, String command) {
		// Works on a copy so that filtering leaves the device's own log untouched.
		List<String> sends = new ArrayList<>(e2.received);
		sends.removeIf(c -> !c.startsWith(command));
		return sends;
	}

	static List<String> titles(ListView list, int id) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(text(list, i, id));
		return titles;
	}

	@Before
	public void connectAndOpenVideoTab() throws Exception {
		// The card's video folder is made before connecting, and the phone's folder comes from
		// MainActivity.RootPath, which the app sets up on launch.
		e2 = E2Device.pair("00:19:5D:EE:9B:8F", card.getRoot());
		device = card.newFolder("video");
		host = connect(e2);
		page = host.<VideoViewPager>openTab("video").get();
		list = page.findViewById(R.id.video_listView_BlueTooth);
		phone = new File(MainActivity.RootPath, "video");
	}

	@After
	public void close() throws Exception {
		host.close();
	}

	byte[] onDevice(String name, int size) throws Exception {
		return write(new File(device, name), size);
	}

	void refresh() throws Exception {
		clickAndWait(page.findViewById(R.id.video_titlebar_btnRefreshBlueTooth), page.findViewById(R.id.video_titlebar_progressBlueTooth));
	}

	void refreshSays(int message) throws Exception {
		refresh();
		assertEquals(page.getString(message), ShadowToast.getTextOfLatestToast());
	}

	String share(int row) {
		return text(list, row, R.id.videolistbluetooth_txtProgress);
	}

	/** Selects the row and clicks download (which pauses the row being downloaded). */
	void download(int row) {
		// Passing the row as both position and id selects it the same way a tap would.
		list.performItemClick(null, row, row);
		page.findViewById(R.id.video_titlebar_btnDownload).performClick();
	}

	@Test
	public void refreshListsTheDevicesVideosOrSaysWhyNot() throws Exception {
		onDevice("MOV0001.3gp", 15000);
		new File(device, "MOV0001.3gp").setLastModified(may1);
		// A complete copy already on the phone leaves row 0's share column empty.
		write(new File(phone, "MOV0001.3gp"), 15000);
		onDevice("MOV0002.3gp", 5000);
		// A 2000-byte .tmp against the device's 5000 bytes gives 2000 / 5000 = 40%, shown on row
		// 1.
		write(new File(phone, "MOV0002.tmp"), 2000);
		refresh();
		assertEquals(Arrays.asList("MOV0001.3gp", "MOV0002.3gp"), titles(list, R.id.videolistbluetooth_txtTitle));
		// Size 15000 is shown as 15.0K, so the info column counts sizes in thousands of bytes.
		assertEquals("2024-05-01 12:30:45            15.0K", text(list, 0, R.id.videolistbluetooth_txtInfo));
		assertEquals(Arrays.asList("", "40%"), Arrays.asList(share(0), share(1)));

		e2.noCard = true; // NO TCARD
		refreshSays(R.string.public_NoData);
		e2.noCard = false;
		e2.busy = true; // BUSY
		refreshSays(R.string.service_DeviceIsBusy);
		e2.busy = false;
		for (File f : device.listFiles()) f.delete(); // EMPTY
		// An empty folder gives the same NoData message as a missing card.
		refreshSays(R.string.public_NoData);
	}

	@Test
	public void deleteAsksThenRemovesTheVideoFromDeviceAndList() throws Exception {
		onDevice("MOV0001.3gp", 100);
		onDevice("MOV0002.3gp", 100);
		refresh();
		list.performItemClick(null, 1, 1);
		page.findViewById(R.id.video_titlebar_btnDeleteBlueTooth).performClick();
		// The delete runs only after the dialog's positive button; waiting for the progress bar
		// means the list has been read again.
		clickAndWait(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE),
				page.findViewById(R.id.video_titlebar_progressBlueTooth));
		assertFalse(new File(device, "MOV0002.3gp").exists());
		assertEquals(Arrays.asList("MOV0001.3gp"), titles(list, R.id.videolistbluetooth_txtTitle));
		assertEquals(page.getString(R.string.service_deleteSuccessful), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadResumesTheTmpAndRunsTheQueueInTurn() throws Exception {
		byte[] a = onDevice("MOV0001.3gp", 15000), b = onDevice("MOV0002.3gp", 5000);
		// The first 2000 bytes of b stand in for an earlier partial download of MOV0002.
		Files.write(new File(phone, "MOV0002.tmp").toPath(), Arrays.copyOf(b, 2000));
		refresh();
		download(0);
		download(1); // queued
		assertTrue(AppHost.idleUntil(() -> share(0).equals("") && share(1).equals(""), 8000));
		assertArrayEquals(a, Files.readAllBytes(new File(phone, "MOV0001.3gp").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(phone, "MOV0002.3gp").toPath()));
		// MOV0001 has no .tmp, so it is fetched from offset 0 for all 15000 bytes. MOV0002 resumes
		// at the .tmp's 2000 bytes and asks for the remaining 5000 - 2000 = 3000. The order shows
		// the queued row ran only after the first finished.
		assertEquals(Arrays.asList("LC_SEND_VIDEO:MOV0001.3gp@0@15000", "LC_SEND_VIDEO:MOV0002.3gp@2000@3000"), sends(e2, "LC_SEND_VIDEO"));
	}

	@Test
	public void downloadShowsProgressAndPauseKeepsTheTmpForALaterResume() throws Exception {
		byte[] c = onDevice("MOV0003.3gp", 30000);
		File part = new File(phone, "MOV0003.tmp"), whole = new File(phone, "MOV0003.3gp");
		// Slowing each send chunk to 150 ms lets the test see progress and pause mid-file.
		e2.sendPauseMillis = 150;
		refresh();
		download(0);
		assertTrue(AppHost.idleUntil(() -> share(0).equals("33%"), 8000));
		download(0); // pause
		// downloadingIndex returning to -1 marks that no row is being fetched after the pause.
		assertTrue(AppHost.idleUntil(() -> page.downloadingIndex == -1, 5000));
		long kept = part.length();
		// Lets half a second pass; an unchanged .tmp length proves the transfer really stopped.
		AppHost.idleUntil(() -> false, 500);
		assertEquals(kept, part.length());
		// After a pause the device must have been told LC_STOP_SEND_VIDEO and be back at status 0,
		// with the partial file kept and no finished file.
		assertTrue(kept < 30000 && !whole.exists() && e2.received.contains("LC_STOP_SEND_VIDEO") && e2.status == 0);

		e2.sendPauseMillis = 2;
		download(0);
		assertTrue(AppHost.idleUntil(whole::exists, 8000));
		assertArrayEquals(c, Files.readAllBytes(whole.toPath()));
		// The resumed request starts at the kept length and asks for the rest, e.g. with kept
		// 10000 it is @10000@20000.
		assertEquals("LC_SEND_VIDEO:MOV0003.3gp@" + kept + "@" + (30000 - kept), sends(e2, "LC_SEND_VIDEO").get(1));
	}

	@Test
	public void listParserKeepsOnlyFourFieldRecordsNamingFilesInsideTheFolder() throws Exception {
		page.sendBroadcast(new Intent("android.intent.action.VidoServiceReplay_207").putExtra("result", true).putExtra("message",
				"0@A.3gp@10@20240501123045;1@B.3gp@10;2@C@D.3gp@10@20240501123045;3@../x.3gp@10@20240501123045;OK"));
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null, 5000));
		assertEquals(Arrays.asList("A.3gp"), titles(list, R.id.videolistbluetooth_txtTitle));
	}

	@Test
	public void aDownloadRefusedWhileTheDeviceTransfersLeavesTheQueueFree() throws Exception {
		byte[] a = onDevice("MOV0001.3gp", 2000), b = onDevice("MOV0002.3gp", 3000);
		refresh();
		// With this status the first download must be refused with a toast before anything is
		// sent.
		MainActivity.BTDeviceStatus = "STATUS:4"; // as polled while the device sends a file
		download(0);
		assertEquals(page.getString(R.string.service_BTBusyOrDisconnect), ShadowToast.getTextOfLatestToast());
		MainActivity.BTDeviceStatus = "STATUS:0";
		download(1);
		assertTrue(AppHost.idleUntil(() -> share(0).equals("") && share(1).equals(""), 8000)); // row 1, then the queued row 0
		assertArrayEquals(a, Files.readAllBytes(new File(phone, "MOV0001.3gp").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(phone, "MOV0002.3gp").toPath()));
	}
}
