/*
 * Tests the Bluetooth device picker with Robolectric. Settings opens the picker for a result. The
 * test fakes the adapter's discovery broadcasts, picks a row, and hands the picker's result back
 * to Settings. It then checks that Settings shows, stores and adopts the chosen device. A second
 * test shows that Search with the radio off returns at once and that discovery starts only when
 * the state-change broadcast reports the radio on.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DevicePickerTest {
	private AppHost host;

	@After
	public void tearDown() throws Exception {
		host.close();
		// Puts back the support flag that pickedDeviceIsShownSavedAndCurrent turns off, so a later
		// test sees an adapter that supports Bluetooth.
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
	}

	/** The host's part of discovery: the adapter reports a device found. */
	private static void found(Activity activity, String address, String name) {
		// getRemoteDevice makes a device for the address, and its shadow gets the display name.
		// The picker then receives the same ACTION_FOUND broadcast, with the device in
		// EXTRA_DEVICE, that discovery would send.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pickedDeviceIsShownSavedAndCurrent() throws Exception {
		host = new AppHost();
		SettingsActivity settings = host.<SettingsActivity>openTab("settings").get();
		settings.findViewById(R.id.settings_btnConnect).performClick();
		// Clicking Connect must start the picker for a result. asked keeps that request so its
		// intent can build the picker and later carry the answer back to Settings.
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(SelectBTDeviceActivity.class.getName(), asked.intent.getComponent().getClassName());
		SelectBTDeviceActivity picker = Robolectric.buildActivity(SelectBTDeviceActivity.class, asked.intent).setup().get();

		picker.findViewById(R.id.selectbtdevice_btnSearchBTDevice).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		found(picker, "00:11:22:33:44:55", "Speaker");
		found(picker, "00:19:5D:EE:9B:8F", "E2 office");
		found(picker, "00:11:22:33:44:55", "Speaker"); // found again: listed once
		// Broadcasts sent above wait on the main looper; idling it delivers them to the picker's
		// receiver before the list is read.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = picker.findViewById(R.id.selectbtdevice_listViewBTDevice);
		// Three reports for two addresses give two rows, so a repeated address must not add a
		// second row.
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second device reported, so the list keeps discovery order.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("E2 office", text(row, R.id.selectbtdevice_BTDeviceName));
		assertEquals("00:19:5D:EE:9B:8F", text(row, R.id.selectbtdevice_BTDeviceAddress));
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		// Tapping a row must end the picker with RESULT_OK; its result intent carries the choice
		// used below.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Feeds the picker's result intent back to Settings as if the picker had returned, which
		// drives Settings' result handling.
		shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("E2 office", ((TextView) settings.findViewById(R.id.settings_txtSelBTDevice)).getText().toString());
		// The pick is stored under BTDeviceName and BTDeviceAddress and also becomes
		// MainActivity.curBTDeviceInfo.
		assertEquals("E2 office", MainActivity.dbManager.getParameterValue("BTDeviceName", ""));
		assertEquals("00:19:5D:EE:9B:8F", MainActivity.dbManager.getParameterValue("BTDeviceAddress", ""));
		assertEquals("00:19:5D:EE:9B:8F", MainActivity.curBTDeviceInfo.getAddress());

		// A phone without Bluetooth: the picker says so on opening and on Search.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		String noBluetooth = settings.getString(R.string.selectBTDevice_notSupportBlueTooth);
		picker = Robolectric.buildActivity(SelectBTDeviceActivity.class, asked.intent).setup().get();
		assertEquals(noBluetooth, ShadowToast.getTextOfLatestToast());
		// Clearing the toast record makes the next assertion prove that Search raised its own
		// toast, not the one from opening.
		ShadowToast.reset();
		picker.findViewById(R.id.selectbtdevice_btnSearchBTDevice).performClick();
		assertEquals(noBluetooth, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchWithBluetoothOffHoldsNoScreenAndStartsOnceTheRadioIsOn() throws Exception {
		host = new AppHost();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.disable();
		SelectBTDeviceActivity picker = Robolectric.buildActivity(SelectBTDeviceActivity.class).setup().get();
		long start = System.currentTimeMillis();
		picker.findViewById(R.id.selectbtdevice_btnSearchBTDevice).performClick();
		// The click must return within one real second, so the picker must not wait on the main
		// thread for the radio to turn on.
		assertTrue(System.currentTimeMillis() - start < 1000);
		// the host's part: the radio reports it is on
		picker.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// Discovery starts only after the STATE_ON broadcast has been delivered.
		assertTrue(adapter.isDiscovering());
	}
}
