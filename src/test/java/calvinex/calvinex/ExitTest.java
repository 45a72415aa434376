/*
 * Tests leaving the app with the back key while connected to a paired E2Device. Back must show a
 * confirmation dialog. Cancel keeps the activity and the link. Confirm finishes MainActivity,
 * stops the service and drops the device's connection.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import calvinex.stubs.E2Device;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Rule
	public TemporaryFolder card = new TemporaryFolder();
	private AppHost host;

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private AlertDialog pressBack(MainActivity main) {
		// Only the ACTION_DOWN event is sent, so the dialog must appear on key down.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		return confirm;
	}

	@Test
	public void backAsksCancelKeepsAppExitStopsServiceAndCloses() throws Exception {
		E2Device e2 = E2Device.pair("00:19:5D:EE:9B:8F", card.getRoot());
		host = new AppHost();
		host.openTab("settings").get().findViewById(R.id.settings_txtSelBTDevice).performClick();
		assertTrue(AppHost.idleUntil(e2::isConnected, 10000));
		MainActivity main = host.main.get();

		AlertDialog confirm = pressBack(main);
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs the dismissal the click posted before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertFalse(main.isFinishing());
		assertTrue(e2.isConnected());

		pressBack(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// The service must stop itself, and that closes the link to the device.
		assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
		assertFalse(e2.isConnected());
	}
}
