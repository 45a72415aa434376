/*
 * One test checks DBManager's key/value store. A code with no row returns the given default, and
 * set returns true. A second set of the same code replaces the value instead of adding a row,
 * which a direct count through DBHelper confirms.
 */
package calvinex.calvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	@Test
	public void getGivesDefaultUntilSetAndSetUpdatesTheOneRowOfACode() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// No row exists yet, so the default passed in comes back.
		assertEquals("English", db.getParameterValue("Language", "English"));

		assertTrue(db.setParameterValue("Language", "SimpleChinese"));
		assertTrue(db.setParameterValue("BTDeviceStatus", "connected"));
		assertTrue(db.setParameterValue("Language", "English"));
		db.closeDB();

		// A new manager, as each screen opens its own, reads what the last set stored.
		db = new DBManager(RuntimeEnvironment.getApplication());
		assertEquals("English", db.getParameterValue("Language", ""));
		assertEquals("connected", db.getParameterValue("BTDeviceStatus", ""));
		db.closeDB();
		// This query reads the table through DBHelper, not DBManager: Language was set twice but
		// must have one row.
		Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("SELECT ParameterID FROM tbl_Parameter WHERE ParameterCode='Language'", null);
		assertEquals(1, c.getCount());
		c.close();
	}
}
