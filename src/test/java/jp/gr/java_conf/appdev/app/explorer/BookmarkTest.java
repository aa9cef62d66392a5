/*
 * Robolectric tests for bookmarks. Each test starts the app on a fresh storage folder and adds
 * bookmarks through the drawer's add item and its confirm dialog. It then checks them in what
 * BookmarkData loads from storage and in the BookmarkActivity screen that the show item starts for
 * a result. A bookmark tapped there returns its path to MainActivity, which opens that folder in
 * pane one or reports that it is gone. The last test tears the activity down and starts it again
 * to show that bookmarks persist.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;
import jp.gr.java_conf.appdev.bookmark.BookmarkActivity;
import jp.gr.java_conf.appdev.bookmark.BookmarkData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks, and bookmarks kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest extends AppTest {

	/**
	 * A new BookmarkData loads from storage, so the check sees what was saved rather than any copy
	 * held by a screen.
	 */
	private List<String> stored() {
		BookmarkData data = new BookmarkData(RuntimeEnvironment.getApplication());
		data.load();
		return data.getPathList();
	}

	private void addBookmark() throws Exception {
		menu(MainActivity.ID_MENU_BOOKMARK_ADD);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	/** "Show bookmark", and the screen that MainActivity starts. */
	private Intent request;

	/**
	 * The menu only requests the screen through startActivityForResult, so the test captures that
	 * intent and builds the screen from it. The intent is kept in request so the screen's result
	 * can later be sent back with receiveResult.
	 */
	private ActivityController<BookmarkActivity> showBookmarks() throws Exception {
		menu(MainActivity.ID_MENU_BOOKMARK_SHOW);
		request = shadowOf(activity()).getNextStartedActivityForResult().intent;
		ActivityController<BookmarkActivity> screen = Robolectric.buildActivity(BookmarkActivity.class, request).setup();
		device.settle();
		return screen;
	}

	private static ListView list(Activity screen) {
		return new Device.Views(screen.getWindow().getDecorView()).find(ListView.class).get(0);
	}

	/**
	 * Flattens the rows into one list; each row shows the folder name followed by its absolute
	 * path.
	 */
	private static List<String> rowTexts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		for (List<String> row : rowTexts(list(screen))) texts.addAll(row);
		return texts;
	}

	@Test
	public void addAsksThenStoresTheFolderOnceOnly() throws Exception {
		folder("A");
		start();
		tapRow(0, "A");
		String path = new File(storage, "A").getAbsolutePath();

		menu(MainActivity.ID_MENU_BOOKMARK_ADD);
		// The dialog text is the add message, a blank line, then the absolute path of the folder
		// open in pane one.
		assertTrue(texts(dialog()).contains(str(R.string.msg_addbookmark) + "\n\n" + path));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(path), stored());

		// Adding the same folder again only shows a toast and leaves the stored list unchanged.
		menu(MainActivity.ID_MENU_BOOKMARK_ADD);
		assertEquals(str(R.string.msg_already_bookmark), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(path), stored());
	}

	@Test
	public void showListsTheBookmarksOrSaysThereAreNone() throws Exception {
		folder("A");
		folder("B");
		start();
		menu(MainActivity.ID_MENU_BOOKMARK_SHOW);
		// With no bookmarks, the show item shows a toast and starts no screen.
		assertEquals(str(R.string.msg_nobookmark), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity()).getNextStartedActivity());

		tapRow(0, "A");
		addBookmark();
		// ".." returns to the storage root so that B is opened from there.
		tapRow(0, "..");
		tapRow(0, "B");
		addBookmark();

		Activity screen = showBookmarks().get();
		assertEquals(BookmarkActivity.class.getName(), request.getComponent().getClassName());
		String a = new File(storage, "A").getAbsolutePath();
		String b = new File(storage, "B").getAbsolutePath();
		assertEquals(Arrays.asList("A", a, "B", b), rowTexts(screen));
		assertEquals(str(R.string.text_bookmark),
				((TextView) screen.getWindow().findViewById(R.id.titletext)).getText().toString());
	}

	@Test
	public void aTappedBookmarkOpensItsFolderOrSaysItIsGone() throws Exception {
		folder("A/B");
		start();
		tapRow(0, "A");
		tapRow(0, "B");
		addBookmark();
		// Sends pane one back to the storage root, so the header change caused by the result can
		// be seen.
		menu(MainActivity.ID_MENU_OPEN_STORAGE_IN);

		BookmarkActivity screen = showBookmarks().get();
		// Tapping the first row ends the screen with RESULT_OK and the folder path in the "path"
		// extra.
		shadowOf(list(screen)).performItemClick(0);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		String path = new File(storage, "A/B").getAbsolutePath();
		assertEquals(path, result.getStringExtra("path"));

		// receiveResult hands the screen's result to MainActivity as the system would on return.
		shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, result);
		device.settle();
		assertEquals("1. " + path, device.headers().get(0));

		menu(MainActivity.ID_MENU_OPEN_STORAGE_IN);
		// The folder is deleted before the same result is delivered again, so MainActivity shows a
		// toast saying the folder is gone and the pane stays at the storage root.
		new File(path).delete();
		shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, result);
		device.settle();
		assertEquals(str(R.string.msg_nofolder), ShadowToast.getTextOfLatestToast());
		assertEquals("1. " + storage.getAbsolutePath(), device.headers().get(0));
	}

	@Test
	public void longPressAsksThenDeletesTheBookmark() throws Exception {
		folder("A");
		start();
		tapRow(0, "A");
		addBookmark();
		BookmarkActivity screen = showBookmarks().get();

		ListView list = list(screen);
		// Calls the long-click listener directly for row 0, as a long press on it would.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = dialog();
		assertTrue(texts(dialog).contains(str(R.string.msg_delete_favorit) + "\n\n" + new File(storage, "A").getAbsolutePath()));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// Confirming removes the row from the open list and from storage.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, stored().size());
	}

	@Test
	public void bookmarksSurviveARestart() throws Exception {
		folder("A");
		start();
		tapRow(0, "A");
		addBookmark();
		// Runs the full teardown, so anything saved on pause or destroy is written before the
		// second start().
		device.controller.pause().stop().destroy();

		start();
		Activity screen = showBookmarks().get();
		assertEquals(Arrays.asList("A", new File(storage, "A").getAbsolutePath()), rowTexts(screen));
	}
}
