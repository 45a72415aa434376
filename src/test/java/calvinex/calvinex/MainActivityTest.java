/*
 * Checks MainActivity's start-up and its key handling. The first test stores English as the
 * Language parameter through DBManager before launch. It then checks the CALVINEX folders, the
 * static Language field and the resource locale, and that settings is the current tab. It also
 * checks that the video, audio and control tabs load intents and that VidoService is started. The
 * second test adds a text field to the tab content as an embedded screen would, then checks that
 * typed keys reach it and that one back press shows one dialog.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;

import calvinex.service.VidoService;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startMakesFoldersReadsLanguageOpensSettingsAndAsksForService() {
		// Written and closed before the activity is built, so the stored value is there when
		// start-up reads it.
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.setParameterValue("Language", "English");
		db.closeDB();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		for (String fold : new String[] { "Clips", "video", "audio", "tmp" }) {
			assertTrue(fold, new File(Environment.getExternalStorageDirectory(), "CALVINEX/" + fold).isDirectory());
		}
		assertEquals("English", MainActivity.Language);
		// English maps to Locale.ENGLISH on the activity's resources.
		assertEquals(Locale.ENGLISH, main.getResources().getConfiguration().locale);
		TabHost tabHost = main.getTabHost();
		assertEquals("settings", tabHost.getCurrentTabTag());
		ShadowTabHost shadowTabHost = Shadow.extract(tabHost);
		for (String tag : new String[] { "video", "audio", "control" }) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowTabHost.getSpecByTag(tag));
			// Each of these tabs gets an Intent as its content, i.e. an activity hosted inside the
			// tab.
			assertTrue(tag, spec.getContentAsIntent() != null);
		}
		ShadowTabHost.ShadowTabSpec settings = Shadow.extract(shadowTabHost.getCurrentTabSpec());
		assertEquals(SettingsActivity.class.getName(), settings.getContentAsIntent().getComponent().getClassName());
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(VidoService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void keysReachTheTabScreensAndOneBackPressAsksOnce() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText field = new EditText(main); // a text field of an embedded tab screen
		((FrameLayout) main.findViewById(android.R.id.tabcontent)).addView(field);
		shadowOf(Looper.getMainLooper()).idle(); // laid out
		field.requestFocus();
		// Each key goes as a down and an up; A must type one letter, and BACK over both events
		// must show just one dialog.
		for (int key : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_BACK }) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("a", field.getText().toString());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
