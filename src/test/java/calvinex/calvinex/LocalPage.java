package calvinex.calvinex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps on the local page of the video or audio tab, for LocalVideoTest and LocalAudioTest. */
class LocalPage {
	private final Activity pager;
	private final ListView list;
	private final View progress;
	private final int titleId, infoId;

	LocalPage(Activity pager, int listId, int progressId, int titleId, int infoId) {
		this.pager = pager;
		list = pager.findViewById(listId);
		progress = pager.findViewById(progressId);
		this.titleId = titleId;
		this.infoId = infoId;
	}

	/** Clicks a view and idles until the page's work (its progress bar) is done. */
	void click(int id) throws InterruptedException {
		pager.findViewById(id).performClick();
		idle();
	}

	void idle() throws InterruptedException {
		assertTrue(AppHost.idleUntil(() -> progress.getVisibility() == View.GONE, 10000));
	}

	/** Title → second line (date, duration) of each row as drawn. */
	Map<String, String> rows() {
		Map<String, String> rows = new TreeMap<>();
		for (int i = 0; i < count(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.put(text(row, titleId), text(row, infoId));
		}
		return rows;
	}

	private int count() {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int row(String title) {
		for (int i = 0; i < count(); i++) {
			if (text(list.getAdapter().getView(i, null, list), titleId).equals(title)) {
				return i;
			}
		}
		throw new AssertionError(title + " not listed");
	}

	void select(String title) {
		list.performItemClick(null, row(title), 0);
	}

	/** Long-presses the row and picks the menu item with that text. */
	void menu(String title, int item) {
		assertTrue(list.getChildAt(row(title) - list.getFirstVisiblePosition()).performLongClick());
		pick(item);
	}

	/** Picks the menu item with that text from the long-press menu shown. */
	void pick(int item) {
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItemAtPosition(i)).getTitle().equals(pager.getString(item))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item");
	}

	/**
	 * Answers the RenameActivity the page asked for: an empty name first, which leaves it open, then
	 * the new name. Returns the old name it showed.
	 */
	String rename(String newName) throws InterruptedException {
		String oldName = answerRename(newName);
		idle();
		return oldName;
	}

	/** As rename, but leaves the page's work and the main looper to the caller. */
	String answerRename(String newName) {
		Intent intent = shadowOf(pager).getNextStartedActivityForResult().intent;
		RenameActivity screen = Robolectric.buildActivity(RenameActivity.class, intent).setup().get();
		TextView name = screen.findViewById(R.id.rename_edtNewName);
		name.setText("  ");
		screen.findViewById(R.id.rename_btnYes).performClick();
		assertFalse(screen.isFinishing());
		name.setText(newName);
		screen.findViewById(R.id.rename_btnYes).performClick();
		shadowOf(pager).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return text(screen.getWindow().getDecorView(), R.id.rename_OldName);
	}
}
