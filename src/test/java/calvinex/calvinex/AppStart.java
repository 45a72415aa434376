package calvinex.calvinex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import calvinex.stubs.E2Device;
import calvinex.stubs.MediaProvider;
import calvinex.stubs.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The app's start on its host, Robolectric (not part of the test run; README gives the command).
 * It does the host's part: pairs an E2 stand-in whose card is the folder -Dcard names, serves a
 * version file from the update server stand-in, registers the media database stand-in, launches
 * MainActivity, starts the service it asked for, opens the selected tab, then prints the tab
 * labels and the texts of the open screen and saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		File card = new File(System.getProperty("card", "target/e2card"));
		new File(card, "video").mkdirs();
		new File(card, "audio").mkdirs();
		E2Device.pair("00:19:5D:EE:9B:8F", card);
		MediaProvider.register();
		File www = new File("target/www");
		new File(www, "apkversion").mkdirs();
		Files.write(new File(www, "apkversion/apkversion.htm").toPath(),
				"V4.5[myfgf]A newer version is out.[myfgf]http://www.vendor.example/e2.apk".getBytes(StandardCharsets.UTF_8));
		UpdateServer server = new UpdateServer(www).useAsProxy();
		try {
			AppHost host = new AppHost();
			TabHost tabHost = host.main.get().getTabHost();
			Activity screen = host.openTab(tabHost.getCurrentTabTag()).get();
			AppHost.idleUntil(() -> false, 3000);

			StringBuilder out = new StringBuilder("Tabs:");
			for (String tag : new String[] { "video", "audio", "control", "settings" }) {
				ShadowTabHost.ShadowTabSpec tab = Shadow.extract(((ShadowTabHost) Shadow.extract(tabHost)).getSpecByTag(tag));
				String label = ((TextView) tab.getIndicatorAsView().findViewById(R.id.tab_label)).getText().toString();
				out.append(tag.equals(tabHost.getCurrentTabTag()) ? " [" + label + "]" : " " + label);
			}
			out.append("\nScreen ").append(screen.getClass().getSimpleName()).append(':');
			View root = screen.getWindow().getDecorView();
			texts(root, out);
			System.out.println(out);

			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			FileOutputStream png = new FileOutputStream("target/start.png");
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			png.close();
			System.out.println("Picture: target/start.png");
		} finally {
			E2Device.detachAll();
			server.stop();
		}
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
