/*
 * Each test pairs an E2Device with a temporary card, creates the card's audio folder, connects
 * through DeviceVideoFilesTest.connect and opens the audio tab. The tests then write files on the
 * card or in the phone's audio folder under MainActivity.RootPath, and drive the tab's buttons and
 * list. They check the list rows, the device folder, the downloaded bytes and the send commands
 * the device received. Waiting goes through clickAndWait with the tab's progress bar or through
 * AppHost.idleUntil.
 */
package calvinex.calvinex;

import static calvinex.calvinex.DeviceVideoFilesTest.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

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

/** Audio tab, device page: the device's recordings listed, deleted and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAudioFilesTest {
	@Rule public TemporaryFolder card = new TemporaryFolder();
	E2Device e2;
	AppHost host;
	AudioViewPager page;
	ListView list;
	File device, phone; // the card's audio folder, CALVINEX/audio

	@Before
	public void connectAndOpenAudioTab() throws Exception {
		e2 = E2Device.pair("00:19:5D:EE:9B:8F", card.getRoot());
		device = card.newFolder("audio");
		host = DeviceVideoFilesTest.connect(e2);
		page = host.<AudioViewPager>openTab("audio").get();
		list = page.findViewById(R.id.audio_listView_BlueTooth);
		phone = new File(MainActivity.RootPath, "audio");
	}

	@After
	public void close() throws Exception {
		host.close();
	}

	/**
	 * Returns the bytes written, so a download can be compared with them.
	 */
	byte[] onDevice(String name, int size) throws Exception {
		return write(new File(device, name), size);
	}

	void refresh() throws Exception {
		// Clicks the tab's refresh button and hands clickAndWait the progress bar of the device
		// list.
		clickAndWait(page.findViewById(R.id.audio_titlebar_btnRefreshBlueTooth), page.findViewById(R.id.audio_titlebar_progressBlueTooth));
	}

	void refreshSays(int message) throws Exception {
		refresh();
		assertEquals(page.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The progress column of a row, which shows how much of the file is already on the phone.
	 */
	String share(int row) {
		return text(list, row, R.id.audiolistbluetooth_txtProgress);
	}

	@Test
	public void refreshListsTheRecordingsOrSaysWhyNot() throws Exception {
		onDevice("REC0001.amr", 2500);
		new File(device, "REC0001.amr").setLastModified(may1);
		onDevice("REC0002.amr", 5000);
		// A 1000-byte partial copy of the 5000-byte REC0002 shows as 1000/5000 = 20%, and REC0001,
		// with no partial copy, shows " ".
		write(new File(phone, "REC0002.tmp"), 1000);
		refresh();
		assertEquals(Arrays.asList("REC0001.amr", "REC0002.amr"), titles(list, R.id.audiolistbluetooth_txtTitle));
		// The date comes from may1, and 2500 bytes show as 2.5K.
		assertEquals("2024-05-01 12:30:45            2.5K", text(list, 0, R.id.audiolistbluetooth_txtInfo));
		assertEquals(Arrays.asList(" ", "20%"), Arrays.asList(share(0), share(1)));

		e2.noCard = true; // NO TCARD
		refreshSays(R.string.public_NoData);
		e2.noCard = false;
		e2.busy = true; // BUSY
		refreshSays(R.string.service_DeviceIsBusy);
	}

	@Test
	public void deleteAsksThenRemovesTheRecordingFromDeviceAndList() throws Exception {
		onDevice("REC0001.amr", 100);
		onDevice("REC0002.amr", 100);
		refresh();
		// Row 0 is selected, the delete is asked for, and the dialog's positive button confirms
		// it.
		list.performItemClick(null, 0, 0);
		page.findViewById(R.id.audio_titlebar_btnDeleteBlueTooth).performClick();
		clickAndWait(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE),
				page.findViewById(R.id.audio_titlebar_progressBlueTooth));
		assertFalse(new File(device, "REC0001.amr").exists());
		assertEquals(Arrays.asList("REC0002.amr"), titles(list, R.id.audiolistbluetooth_txtTitle));
	}

	@Test
	public void downloadShowsProgressResumesTheTmpInAudioAndRunsTheQueueInTurn() throws Exception {
		byte[] a = onDevice("REC0001.amr", 25000), b = onDevice("REC0002.amr", 3000);
		// The first 5000 bytes are already on the phone, so the download asks for offset 5000 and
		// the remaining 20000 bytes, as the expected send command shows.
		Files.write(new File(phone, "REC0001.tmp").toPath(), Arrays.copyOf(a, 5000));
		write(new File(MainActivity.RootPath, "video/REC0001.tmp"), 700); // a video's, not this one's
		// Slows the device's sending so the 60% step, 15000 of 25000 bytes, can be seen.
		e2.sendPauseMillis = 150;
		refresh();
		for (int row = 0; row < 2; row++) { // the second is queued
			list.performItemClick(null, row, row);
			page.findViewById(R.id.audio_titlebar_btnDownload).performClick();
		}
		assertTrue(AppHost.idleUntil(() -> share(0).equals("60%"), 8000));
		// Both rows show an empty progress once their downloads are done.
		assertTrue(AppHost.idleUntil(() -> share(0).equals("") && share(1).equals(""), 10000));
		assertArrayEquals(a, Files.readAllBytes(new File(phone, "REC0001.amr").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(phone, "REC0002.amr").toPath()));
		// REC0002 had no partial copy, so it starts at offset 0 for its full 3000 bytes.
		assertEquals(Arrays.asList("LC_SEND_AUDIO:REC0001.amr@5000@20000", "LC_SEND_AUDIO:REC0002.amr@0@3000"),
				sends(e2, "LC_SEND_AUDIO"));
	}

	@Test
	public void listParserKeepsOnlyFourFieldRecordsNamingFilesInsideTheFolder() throws Exception {
		page.sendBroadcast(new Intent("android.intent.action.VidoServiceReplay_210").putExtra("result", true).putExtra("message",
				"0@A.amr@10@20240501123045;1@B.amr@10;2@C@D.amr@10@20240501123045;3@../x.amr@10@20240501123045;OK"));
		// The list has no adapter until the broadcast is handled.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null, 5000));
		assertEquals(Arrays.asList("A.amr"), titles(list, R.id.audiolistbluetooth_txtTitle));
	}

	@Test
	public void aDownloadRefusedWhileTheDeviceTransfersLeavesTheQueueFree() throws Exception {
		byte[] a = onDevice("REC0001.amr", 2000), b = onDevice("REC0002.amr", 3000);
		refresh();
		MainActivity.BTDeviceStatus = "STATUS:4"; // as polled while the device sends a file
		list.performItemClick(null, 0, 0);
		page.findViewById(R.id.audio_titlebar_btnDownload).performClick();
		// The download is refused with a toast while the status shows a transfer.
		assertEquals(page.getString(R.string.service_BTBusyOrDisconnect), ShadowToast.getTextOfLatestToast());
		MainActivity.BTDeviceStatus = "STATUS:0";
		list.performItemClick(null, 1, 1);
		page.findViewById(R.id.audio_titlebar_btnDownload).performClick();
		// After the status is back at 0 the second download runs, and both files end up on the
		// phone with the device's bytes.
		assertTrue(AppHost.idleUntil(() -> new File(phone, "REC0002.amr").exists(), 8000));
		assertArrayEquals(a, Files.readAllBytes(new File(phone, "REC0001.amr").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(phone, "REC0002.amr").toPath()));
	}
}
