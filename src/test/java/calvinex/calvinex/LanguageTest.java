/*
 * Tests the language setting with Robolectric. Settings opens LanguageActivity for a result, and
 * Settings' result handling confirms the change and then starts MainActivity again through a
 * launcher intent. choose drives the picker and returns its result code, and switchAndRestart
 * confirms the dialog and rebuilds MainActivity to read the video tab's label. The JVM's default
 * locale is set to Chinese before the app starts and restored afterwards, because
 * Locale.setDefault changes it for every later test.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	private final Locale deviceLocale = Locale.getDefault();
	private AppHost host;
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		// Setting the locale before AppHost starts means the app first opens with Chinese as the
		// phone's language.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		host = new AppHost();
		settings = host.<SettingsActivity>openTab("settings").get();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
		Locale.setDefault(deviceLocale);
	}

	/** Taps Language, checks the current language is checked, picks one, hands the result to Settings and returns its code. */
	private int choose(String current, int radio, int button) {
		settings.findViewById(R.id.settings_btnLanguage).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, asked.intent).setup().get();
		// The radio for the current language must be checked when the picker opens.
		int checked = current.equals("English") ? R.id.language_rdoEnglish : R.id.language_rdoSimpleChinese;
		assertTrue(((RadioButton) language.findViewById(checked)).isChecked());
		((RadioButton) language.findViewById(radio)).setChecked(true);
		language.findViewById(button).performClick();
		assertTrue(language.isFinishing());
		ShadowActivity result = shadowOf(language);
		// Feeding the result back runs Settings' handling, which may show the confirmation dialog.
		shadowOf(settings).receiveResult(asked.intent, result.getResultCode(), result.getResultIntent());
		return result.getResultCode();
	}

	/** Confirms the switch and starts MainActivity from the recorded launch intent; returns its video tab label. */
	private String switchAndRestart(String language) {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The choice must be stored under Language before the restart.
		assertEquals(language, MainActivity.dbManager.getParameterValue("Language", ""));
		Intent launch = shadowOf(settings).getNextStartedActivity();
		// The restart must use a launcher intent aimed at MainActivity; building from it stands in
		// for the system starting the app again.
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ShadowTabHost tabs = Shadow.extract(main.getTabHost());
		ShadowTabHost.ShadowTabSpec video = Shadow.extract(tabs.getSpecByTag("video"));
		return ((TextView) video.getIndicatorAsView().findViewById(R.id.tab_label)).getText().toString();
	}

	@Test
	public void switchingLanguageAsksSavesAndRestartsInThatLanguage() {
		// Back cancels; choosing the current language (Chinese, the default) asks nothing.
		assertEquals(Activity.RESULT_CANCELED, choose("Chinese", R.id.language_rdoEnglish, R.id.language_btnBack));
		assertEquals(Activity.RESULT_OK, choose("Chinese", R.id.language_rdoSimpleChinese, R.id.language_btnYes));
		// Choosing the language already in use must show no confirmation and leave Language as
		// Chinese.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Chinese", MainActivity.Language);

		choose("Chinese", R.id.language_rdoEnglish, R.id.language_btnYes);
		assertEquals("Video", switchAndRestart("English"));

		choose("English", R.id.language_rdoSimpleChinese, R.id.language_btnYes);
		assertEquals("视频", switchAndRestart("Chinese"));
	}

	@Test
	public void chineseIsShownOnAPhoneSetToEnglish() {
		// Changed after setUp so the new MainActivity starts on an English phone; its tab label
		// must still be the Chinese one.
		Locale.setDefault(Locale.ENGLISH);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowTabHost tabs = Shadow.extract(main.getTabHost());
		ShadowTabHost.ShadowTabSpec video = Shadow.extract(tabs.getSpecByTag("video"));
		assertEquals("视频", ((TextView) video.getIndicatorAsView().findViewById(R.id.tab_label)).getText().toString());
	}
}
