/*
 * Tests Settings' link to the device and the service that keeps it. Each test pairs, attaches or
 * only bonds an E2Device on a temporary card, opens the Settings tab through AppHost, and drives
 * the device-name, battery and memory views or sends command broadcasts. It then waits on
 * MainActivity.BTDeviceStatus and checks the stub's state, the DBManager parameters and the views.
 * The reconnect test writes the saved device to the database before the app starts, because
 * Settings reads it on opening. Waits use AppHost.idleUntil with a timeout, since connecting and
 * polling run off the main thread.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import calvinex.stubs.E2Device;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Settings' connection to the E2 (connect, disconnect, levels, reconnect) and the service's status polling. */
@RunWith(RobolectricTestRunner.class)
public class E2ConnectionTest {
	static final String ADDRESS = "00:19:5D:EE:9B:8F";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	AppHost host;
	SettingsActivity settings;

	@After
	public void tearDown() throws InterruptedException {
		host.close();
	}

	void openSettings() throws Exception {
		host = new AppHost();
		settings = host.<SettingsActivity>openTab("settings").get();
	}

	View view(int id) {
		return settings.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	static int backgroundRes(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * Tapping the device name is the connect action; the result tells whether STATUS:0 was reached
	 * within eight seconds.
	 */
	boolean connect() throws InterruptedException {
		view(R.id.settings_txtSelBTDevice).performClick();
		return AppHost.idleUntil(() -> "STATUS:0".equals(MainActivity.BTDeviceStatus), 8000);
	}

	String db(String name) {
		return MainActivity.dbManager.getParameterValue(name, "");
	}

	@Test
	public void tapDeviceNameConnectsToBondedE2AndShowsItsLevels() throws Exception {
		E2Device e2 = E2Device.pair(ADDRESS, tmp.getRoot());
		e2.battery = 35;
		openSettings();

		assertTrue(connect());
		assertTrue(e2.isConnected());
		assertEquals("35", text(R.id.settings_btnBattery));
		// Each level picks a background drawable. Battery 35 shows the 40 picture; memory at 75
		// percent shows the 80 one.
		assertEquals(R.drawable.settings_battery40, backgroundRes(view(R.id.settings_flayoutBattery)));
		// Memory is the free share of the card: 12 of 16 GB free gives 75.
		assertEquals("75", text(R.id.settings_btnMemory)); // 12 of 16 GB free
		assertEquals(R.drawable.settings_battery80, backgroundRes(view(R.id.settings_flayoutMemory)));
		assertEquals("CALVINEX E2", text(R.id.settings_txtSelBTDevice));
		assertEquals(ADDRESS, db("BTDeviceAddress"));
		// Both the address and the connected flag are saved, which the reconnect test below relies
		// on when the app opens again.
		assertEquals("connected", db("BTDeviceConnected"));
	}

	@Test
	public void withNoBondedE2DiscoveryFindsOneAndConnectsWhenItEnds() throws Exception {
		// attach leaves the device unbonded, so the tap must fall back to discovery rather than a
		// bonded-device lookup.
		E2Device e2 = E2Device.attach(ADDRESS, tmp.getRoot());
		openSettings();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable(); // the phone's Bluetooth is on

		view(R.id.settings_txtSelBTDevice).performClick();
		assertTrue(adapter.isDiscovering());
		BluetoothDevice found = adapter.getRemoteDevice(ADDRESS);
		shadowOf(found).setName("CALVINEX E2");
		settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		// Connecting waits for DISCOVERY_FINISHED; the ACTION_FOUND broadcast alone only records
		// the device.
		settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		assertTrue(AppHost.idleUntil(() -> "STATUS:0".equals(MainActivity.BTDeviceStatus), 8000));
		assertTrue(e2.isConnected());
		assertEquals(ADDRESS, db("BTDeviceAddress"));
		assertEquals("connected", db("BTDeviceConnected"));
	}

	@Test
	public void bondedE2ThatDoesNotAnswerOpensConnectFailScreen() throws Exception {
		// bond with no attach gives a bonded device that never answers, so the connection attempt
		// fails.
		E2Device.bond(ADDRESS, "CALVINEX E2");
		openSettings();

		view(R.id.settings_txtSelBTDevice).performClick();
		assertTrue(AppHost.idleUntil(() -> "STATUS:-1".equals(MainActivity.BTDeviceStatus), 8000));

		Intent fail = shadowOf(settings).getNextStartedActivity();
		assertEquals(BTConnectFailActivity.class.getName(), fail.getComponent().getClassName());
		assertEquals("disconnected", db("BTDeviceConnected"));
		// On failure the name view falls back to the prompt text and the stored flag to
		// disconnected.
		assertEquals(settings.getString(R.string.settings_selectBTDevice), text(R.id.settings_txtSelBTDevice));
		BTConnectFailActivity failScreen = Robolectric.buildActivity(BTConnectFailActivity.class, fail).setup().get();
		failScreen.findViewById(R.id.BTConnectFail_btnBack).performClick();
		assertTrue(failScreen.isFinishing());
	}

	@Test
	public void tapDeviceNameWhileConnectedDisconnectsAfterConfirm() throws Exception {
		E2Device e2 = E2Device.pair(ADDRESS, tmp.getRoot());
		openSettings();
		assertTrue(connect());

		view(R.id.settings_txtSelBTDevice).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// While connected, the same tap asks first; only the positive button disconnects.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(AppHost.idleUntil(() -> "STATUS:-1".equals(MainActivity.BTDeviceStatus), 5000));
		assertFalse(e2.isConnected());
		assertEquals("disconnected", db("BTDeviceConnected"));
	}

	@Test
	public void batteryAndMemoryButtonsAskTheDeviceAgain() throws Exception {
		E2Device e2 = E2Device.pair(ADDRESS, tmp.getRoot());
		openSettings();

		// not connected: nothing is asked
		view(R.id.settings_btnBattery).performClick();
		// Before any connection the battery button must refuse with a toast and ask the device
		// nothing.
		assertEquals(settings.getString(R.string.service_BTBusyOrDisconnect), ShadowToast.getTextOfLatestToast());

		assertTrue(connect());
		e2.battery = 9;
		view(R.id.settings_btnBattery).performClick();
		assertTrue(AppHost.idleUntil(() -> text(R.id.settings_btnBattery).equals("9"), 5000));
		assertEquals(R.drawable.settings_battery10, backgroundRes(view(R.id.settings_flayoutBattery)));

		// A quarter of the card free reads as 25 and shows the 30 picture.
		e2.cardFreeKb = e2.cardTotalKb / 4;
		view(R.id.settings_btnMemory).performClick();
		assertTrue(AppHost.idleUntil(() -> text(R.id.settings_btnMemory).equals("25"), 5000));
		assertEquals(R.drawable.settings_battery30, backgroundRes(view(R.id.settings_flayoutMemory)));
	}

	@Test
	public void settingsOpenedWithConnectedInDbReconnects() throws Exception {
		E2Device e2 = E2Device.pair(ADDRESS, tmp.getRoot());
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.setParameterValue("BTDeviceName", "CALVINEX E2");
		db.setParameterValue("BTDeviceAddress", ADDRESS);
		db.setParameterValue("BTDeviceConnected", "connected");
		// Closing this DBManager before the app starts leaves the app to open the database itself
		// and read these values.
		db.closeDB();

		openSettings();
		assertEquals("CALVINEX E2", text(R.id.settings_txtSelBTDevice));
		// Opening Settings only starts the reconnect, so the link is not up yet.
		assertFalse(e2.isConnected());

		assertTrue(AppHost.idleUntil(() -> "STATUS:0".equals(MainActivity.BTDeviceStatus), 8000));
		assertTrue(e2.isConnected());
	}

	@Test
	public void serviceAsksTheDeviceStatusWhileConnected() throws Exception {
		E2Device e2 = E2Device.pair(ADDRESS, tmp.getRoot());
		openSettings();
		assertTrue(connect());
		e2.received.clear();
		e2.status = 1; // recording started on the device itself

		// the service's timer asks every 30 s (real time)
		assertTrue(AppHost.idleUntil(() -> "STATUS:1".equals(MainActivity.BTDeviceStatus), 40000));
		assertEquals("LC_GET_STATUS", e2.received.get(0));

		view(R.id.settings_btnBattery).performClick();
		// Once the device reports a status other than STATUS:0, the battery button is refused.
		assertEquals(settings.getString(R.string.service_BTBusyOrDisconnect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceStartedAgainKeepsOneCommandReceiverForTheAppOnly() throws Exception {
		openSettings();
		// A second onStartCommand must not register the command receiver again.
		host.service.startCommand(0, 2); // the app starts its service again (e.g. restarted in another language)
		List<ShadowApplication.Wrapper> cmd = new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers());
		cmd.removeIf(w -> !w.intentFilter.hasAction("android.intent.action.vidocmd"));
		assertEquals(1, cmd.size());
		// Exactly one receiver for the vidocmd action may exist, and it carries
		// RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach it.
		assertEquals(Context.RECEIVER_NOT_EXPORTED, cmd.get(0).flags & Context.RECEIVER_NOT_EXPORTED);
	}

	@Test
	public void deviceThatDoesNotAnswerLeavesTheServiceFreeForTheNextCommand() throws Exception {
		E2Device e2 = E2Device.pair(ADDRESS, tmp.getRoot());
		openSettings();
		assertTrue(connect());
		// Commands in silent get no reply from the stub; here that leaves the battery request
		// unanswered.
		e2.silent.add("LC_GET_SOFTVER");
		view(R.id.settings_btnBattery).performClick();
		// Lets 1.5 s pass so the unanswered request can time out before the next one is sent.
		AppHost.idleUntil(() -> false, 1500);

		e2.silent.clear();
		e2.battery = 9;
		view(R.id.settings_btnBattery).performClick();
		// The second battery request must still get through after the first went unanswered.
		assertTrue(AppHost.idleUntil(() -> text(R.id.settings_btnBattery).equals("9"), 5000));
	}

	@Test
	public void downloadReportsAtOnceWhenTheLinkDrops() throws Exception {
		E2Device e2 = E2Device.pair(ADDRESS, tmp.getRoot());
		Files.write(new File(tmp.newFolder("video"), "MOV0001.3gp").toPath(), new byte[300000]);
		e2.sendPauseMillis = 50;
		openSettings();
		assertTrue(connect());
		settings.sendBroadcast(new Intent("android.intent.action.vidocmd").putExtra("what", 209)
				.putExtra("cmd", "LC_SEND_VIDEO:MOV0001.3gp@0@300000"));
		assertTrue(AppHost.idleUntil(() -> "STATUS:4".equals(MainActivity.BTDeviceStatus), 5000));

		long phoneTime = SystemClock.uptimeMillis(); // the phone's clock, which the service's sleeps advance
		e2.detach(); // the device goes out of reach
		assertTrue(AppHost.idleUntil(() -> "STATUS:-1".equals(MainActivity.BTDeviceStatus), 5000));
		// The drop must be reported within five seconds of the phone's uptime clock, not only of
		// real time.
		assertTrue(SystemClock.uptimeMillis() - phoneTime < 5000);
	}

	@Test
	public void tapDeviceNameWithBluetoothOffHoldsNoScreenAndConnectsOnceItIsOn() throws Exception {
		E2Device e2 = E2Device.pair(ADDRESS, tmp.getRoot());
		openSettings();
		BluetoothAdapter.getDefaultAdapter().disable();
		long start = System.currentTimeMillis();
		view(R.id.settings_txtSelBTDevice).performClick();
		// The tap must return within one real second, so the wait for the radio must not block the
		// main thread.
		assertTrue(System.currentTimeMillis() - start < 1000);
		// the host's part: the radio reports it is on
		settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertTrue(AppHost.idleUntil(() -> "STATUS:0".equals(MainActivity.BTDeviceStatus), 8000));
		assertTrue(e2.isConnected());
	}
}
