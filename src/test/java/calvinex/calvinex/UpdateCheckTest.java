/*
 * Checks the settings tab's update check against a local UpdateServer that serves files from a
 * temporary folder. The served apkversion.htm holds a version, a message and a download link
 * joined by a separator. A newer version turns the version button red and makes it open
 * UpdateActivity. An older version, or no file at all, leaves the button unchanged and a click on
 * it starts nothing. openSettings writes or deletes the file before opening the tab, so each new
 * SettingsActivity checks against the current content; the about screen is checked as well.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import calvinex.stubs.UpdateServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Opaque red in ARGB, the text colour the version button takes when a newer version is found.
	 */
	private static final int RED = 0xffff0000;

	@Rule
	public TemporaryFolder www = new TemporaryFolder();
	private UpdateServer server;
	private File versionFile;
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		versionFile = new File(www.newFolder("apkversion"), "apkversion.htm");
		// The server serves www's root, where the version file is rewritten before each tab opens.
		server = new UpdateServer(www.getRoot()).useAsProxy();
		host = new AppHost();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
		server.stop();
	}

	private SettingsActivity openSettings(String served) throws Exception {
		// null removes the file, so the check gets no usable answer.
		if (served == null) {
			versionFile.delete();
		} else {
			Files.write(versionFile.toPath(), served.getBytes(StandardCharsets.UTF_8));
		}
		return host.<SettingsActivity>openTab("settings").get();
	}

	@Test
	public void newerVersionTurnsButtonRedAndOpensUpdateOthersDoNothing() throws Exception {
		SettingsActivity settings = openSettings("V4.5[myfgf]A newer version is out.[myfgf]http://www.vendor.example/e2.apk");
		Button version = settings.findViewById(R.id.settings_btnVersion);
		// The check runs in the background, so the test waits up to 5 s for the button to turn
		// red.
		assertTrue(AppHost.idleUntil(() -> version.getCurrentTextColor() == RED, 5000));
		version.performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started).setup().get();
		// The leading V is stripped and only the number is shown.
		assertEquals("4.5", ((TextView) update.findViewById(R.id.update_txtNewVersion)).getText().toString());
		CharSequence text = ((TextView) update.findViewById(R.id.update_txtHyperlink)).getText();
		assertTrue(text.toString(), text.toString().contains("A newer version is out."));
		// The link must be one clickable span carrying the served URL.
		URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://www.vendor.example/e2.apk", links[0].getURL());

		// Not newer: the answer is read (remoteVersion 4.3) and nothing changes.
		settings = openSettings("V4.3[myfgf]Current.[myfgf]http://www.vendor.example/e2.apk");
		SettingsActivity notNewer = settings;
		// An older version leaves the button unchanged, so the test waits on the parsed
		// remoteVersion field to know the answer was read.
		assertTrue(AppHost.idleUntil(() -> ReflectionHelpers.<Double>getField(notNewer, "remoteVersion") == 4.3, 5000));
		assertUnchanged(settings);

		// No answer (no file on the server).
		settings = openSettings(null);
		// There is nothing to wait for, so it just idles about a second, ignoring the result, to
		// let the failed request finish.
		AppHost.idleUntil(() -> false, 1000);
		assertUnchanged(settings);
	}

	private static void assertUnchanged(SettingsActivity settings) {
		Button version = settings.findViewById(R.id.settings_btnVersion);
		assertNotEquals(RED, version.getCurrentTextColor());
		// The button still shows the installed version, which ends in 4.3.
		assertTrue(version.getText().toString().endsWith("4.3"));
		version.performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void aboutOpensAboutActivityAndBackClosesIt() throws Exception {
		SettingsActivity settings = openSettings(null);
		settings.findViewById(R.id.settings_btnAbout).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		// About also shows the installed version.
		assertTrue(((TextView) about.findViewById(R.id.about_txtVersion)).getText().toString().endsWith("4.3"));
		about.findViewById(R.id.about_btnBack).performClick();
		assertTrue(about.isFinishing());
	}
}
