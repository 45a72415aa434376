package calvinex.calvinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import calvinex.service.VidoService;
import calvinex.stubs.E2Device;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Does the host's part for the start and the tests: launches MainActivity as the launcher does,
 * creates and starts the VidoService it asked for, and opens a tab from that tab's recorded intent.
 */
public class AppHost {
	public final ActivityController<MainActivity> main;
	public final ServiceController<VidoService> service;

	public AppHost() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		service = Robolectric.buildService(VidoService.class, shadowOf(main.get()).getNextStartedService());
		service.create().startCommand(0, 1);
	}

	/** Builds the activity of the tab with this tag ("video", "audio", "control", "settings"). */
	@SuppressWarnings("unchecked")
	public <T extends Activity> ActivityController<T> openTab(String tag) throws ClassNotFoundException {
		ShadowTabHost tabHost = Shadow.extract(main.get().getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabHost.getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		Class<T> tabClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(tabClass, intent).setup();
	}

	/** Idles the main looper until the condition holds, for at most the given real time. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** Stops the service as the app's exit does, and switches off every E2 stand-in. */
	public void close() throws InterruptedException {
		Intent stop = new Intent("android.intent.action.vidocmd").putExtra("what", MainActivity.what_StopService);
		main.get().sendBroadcast(stop);
		idleUntil(() -> false, 300);
		E2Device.detachAll();
		MainActivity.BTDeviceStatus = "";
		MainActivity.curBTDeviceInfo = null;
	}
}
