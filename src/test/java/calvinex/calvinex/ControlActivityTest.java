/*
 * Each test pairs an E2Device whose card is a temporary folder and starts the app through AppHost.
 * It clicks the device selector on the settings tab and waits until MainActivity.BTDeviceStatus
 * reads STATUS:0, then opens the control tab. The tests click the control buttons and poll with
 * idleUntil on the device's status, quality and lists, and on the resource each button's
 * background was built from. tearDown closes the host, which also resets MainActivity's static
 * device fields for the next test.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import calvinex.service.VidoService;
import calvinex.stubs.E2Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The control tab: video and audio recording on the E2 and its video quality. */
@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	AppHost host;
	E2Device e2;
	ControlActivity control;
	View video, audio, normalSel, highSel;

	@Before
	public void connectAndOpenControl() throws Exception {
		e2 = E2Device.pair("00:19:5D:EE:9B:8F", tmp.getRoot());
		host = new AppHost();
		host.<SettingsActivity>openTab("settings").get().findViewById(R.id.settings_txtSelBTDevice).performClick();
		// Asserting the wait makes a failed connect stop the setup, so no test runs without a
		// connected device.
		assertTrue(AppHost.idleUntil(() -> "STATUS:0".equals(MainActivity.BTDeviceStatus), 8000));
		control = host.<ControlActivity>openTab("control").get();
		video = control.findViewById(R.id.control_btnVideo);
		audio = control.findViewById(R.id.control_btnAudio);
		normalSel = control.findViewById(R.id.control_btnPixelNormalSel);
		highSel = control.findViewById(R.id.control_btnPixelHighSel);
	}

	@After
	public void tearDown() throws InterruptedException {
		host.close();
	}

	String text(int id) {
		return ((TextView) control.findViewById(id)).getText().toString();
	}

	/**
	 * The on or off look of a button is read from the resource its background drawable was created
	 * from.
	 */
	static int backgroundRes(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void videoAndAudioStartAndStopWithRunningTime() throws Exception {
		video.performClick();
		// The device's status is 1 while it records video and 2 while it records audio, as these
		// tests read it.
		assertTrue(AppHost.idleUntil(() -> e2.status == 1, 3000));
		assertEquals(R.drawable.selector_control_video_on, backgroundRes(video));
		// the running time ticks each second from 3 s on (video minus those 3 s); audio is held off
		assertTrue(AppHost.idleUntil(() -> text(R.id.control_VideoTime).matches("00:00:0[1-9]"), 6000));
		// Audio stays disabled while video records, and the video button is disabled in the same
		// way while audio records.
		assertFalse(audio.isEnabled());
		video.performClick();
		// Both the device and the app's polled status must be back at 0 before the button is
		// checked.
		assertTrue(AppHost.idleUntil(() -> e2.status == 0 && "STATUS:0".equals(MainActivity.BTDeviceStatus), 3000));
		assertEquals(R.drawable.selector_control_video_off, backgroundRes(video));
		assertTrue(audio.isEnabled());

		audio.performClick();
		assertTrue(AppHost.idleUntil(() -> e2.status == 2 && !video.isEnabled(), 6000));
		// Read at once, without a wait, so the audio time must already show 3 to 9 seconds when
		// the video button turns disabled.
		assertTrue(text(R.id.control_AudioTime).matches("00:00:0[3-9]"));
		audio.performClick();
		assertTrue(AppHost.idleUntil(() -> e2.status == 0 && video.isEnabled(), 3000));
		assertEquals(R.drawable.selector_control_audio_off, backgroundRes(audio));
	}

	boolean marked(View sel) {
		// A null background counts as unmarked, and the check also keeps shadowOf from being given
		// null.
		return sel.getBackground() != null && backgroundRes(sel) == R.drawable.control_pixel_sel;
	}

	@Test
	public void qualitySetsTheDeviceAndMovesTheMarker() throws Exception {
		assertTrue(marked(normalSel)); // the quality read on connect
		control.findViewById(R.id.control_btnPixelHigh).performClick();
		assertTrue(AppHost.idleUntil(() -> marked(highSel) && !marked(normalSel), 3000));
		// The high button sets the device quality to GOOD, and the normal button sets NORMAL.
		assertEquals("GOOD", e2.quality);

		control.findViewById(R.id.control_btnPixelNormal).performClick();
		assertTrue(AppHost.idleUntil(() -> marked(normalSel) && !marked(highSel), 3000));
		assertEquals("NORMAL", e2.quality);
	}

	@Test
	public void commandWhileServiceIsBusyIsAnsweredBusyAndRefusedStartPutsButtonBack() throws Exception {
		// The device answers this command with a failure when the test lets it through.
		e2.refused.add("LC_START_VIDEO");
		// the device takes (and answers) the start only when the test lets go of its received list
		synchronized (e2.received) {
			video.performClick();
			assertTrue(AppHost.idleUntil(() -> VidoService.isBusy, 3000));
			control.findViewById(R.id.control_btnPixelHigh).performClick();
			String busy = control.getString(R.string.service_DeviceIsBusy);
			assertTrue(AppHost.idleUntil(() -> busy.equals(ShadowToast.getTextOfLatestToast()), 3000));
			// The quality command met the busy service, so the device quality stays NORMAL. The
			// video button already shows on before any answer.
			assertEquals("NORMAL", e2.quality);
			assertEquals(R.drawable.selector_control_video_on, backgroundRes(video));
		}
		// Once the lock is released, the refused start brings a FAIL toast, turns the button back
		// off and leaves the device idle.
		assertTrue(AppHost.idleUntil(() -> "LC_START_VIDEO FAIL".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(R.drawable.selector_control_video_off, backgroundRes(video));
		assertEquals(0, e2.status);
	}

	@Test
	public void startAnsweredBusyPutsButtonBackOff() throws Exception {
		synchronized (e2.received) {
			// Here the quality change holds the service busy, and the start that follows gets the
			// busy answer.
			control.findViewById(R.id.control_btnPixelHigh).performClick();
			assertTrue(AppHost.idleUntil(() -> VidoService.isBusy, 3000));
			video.performClick();
			String busy = control.getString(R.string.service_DeviceIsBusy);
			assertTrue(AppHost.idleUntil(() -> busy.equals(ShadowToast.getTextOfLatestToast()), 3000));
			assertEquals(R.drawable.selector_control_video_off, backgroundRes(video));
		}
	}

	/** The E2 drops out while recording, so the stop does not reach it: the button stays on. */
	void stopNotSentLeavesButtonOn(View button, String status, int on) throws Exception {
		button.performClick();
		// Waits until the device records and the service is free, so the stop click is not
		// answered busy.
		assertTrue(AppHost.idleUntil(() -> status.equals(MainActivity.BTDeviceStatus) && !VidoService.isBusy, 3000));
		e2.detach();
		button.performClick();
		// STATUS:-1 is the app's polled status once the device is gone.
		assertTrue(AppHost.idleUntil(() -> "STATUS:-1".equals(MainActivity.BTDeviceStatus), 3000));
		assertEquals(on, backgroundRes(button));
	}

	@Test
	public void videoStopNotSentLeavesButtonOn() throws Exception {
		stopNotSentLeavesButtonOn(video, "STATUS:1", R.drawable.selector_control_video_on);
	}

	@Test
	public void audioStopNotSentLeavesButtonOn() throws Exception {
		stopNotSentLeavesButtonOn(audio, "STATUS:2", R.drawable.selector_control_audio_on);
	}
}
