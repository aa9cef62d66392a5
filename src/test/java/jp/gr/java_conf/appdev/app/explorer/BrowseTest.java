/*
 * Robolectric tests for the main screen. Each test starts MainActivity on a fresh storage folder
 * and drives it through row taps, key events, touches on panes and the drawer, and zoom buttons.
 * It then checks pane headers, row order, background colours, dialogs and saved settings. Headers
 * read as the pane number, a dot and the folder path, such as "1. " followed by the storage path.
 * Sort and hidden-file changes reach the app as a file written by the test plus the result the
 * settings screen would send. The last test checks that pausing right after resuming leaves no
 * thumbnail or drawer threads running.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ZoomControls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.gr.java_conf.appdev.setting.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing, storage property, panes, drawer, zoom and exit. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTest {

	/**
	 * device.headers() lists each pane's header text, with pane one at index 0.
	 */
	private String header(int pane) {
		return device.headers().get(pane);
	}

	@Test
	public void folderRowOpensAndUpRowAndBackKeyGoUp() throws Exception {
		folder("A/inner");
		start();
		String top = "1. " + storage.getAbsolutePath();

		tapRow(0, "A");
		assertEquals(top + "/A", header(0));
		// A subfolder listing starts with the ".." row that leads up.
		assertEquals(Arrays.asList("..", "inner"), device.rows(0));

		tapRow(0, "..");
		assertEquals(top, header(0));

		tapRow(0, "A");
		// Back from A goes up to the storage root; pane two was never touched and still shows the
		// root.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(top, header(0));
		assertEquals("2. " + storage.getAbsolutePath(), header(1));
	}

	@Test
	public void backKeyAtTheTopAsksToExitAndOkFinishes() throws Exception {
		start();
		// Presses back until pane one reaches "/", at most 30 times, so a pane that cannot climb
		// ends the loop instead of hanging the test.
		for (int i = 0; i < 30 && !header(0).equals("1. /"); i++) {
			key(KeyEvent.KEYCODE_BACK);
		}
		assertEquals("1. /", header(0));

		// At "/", back no longer goes up. It asks for confirmation instead, and the activity keeps
		// running until Ok is pressed.
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		assertEquals(str(R.string.text_confirm), shadowOf(dialog).getTitle().toString());
		assertFalse(activity().isFinishing());

		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity().isFinishing());
	}

	@Test
	public void touchingAPaneMakesItCurrent() throws Exception {
		start();
		List<ViewFolderHeader> headers = device.find(ViewFolderHeader.class);
		List<ViewFolder> lists = device.find(ViewFolder.class);
		// Pane one is current at start.
		assertEquals(AppStatic.COLOR_HEADER_CURRENT, color(headers.get(0)));

		// A tap on the second header repaints both panes, and pane one's header and list take the
		// not-current colours.
		tap(headers.get(1));
		assertEquals(AppStatic.COLOR_HEADER_NOTCURRENT, color(headers.get(0)));
		assertEquals(AppStatic.COLOR_HEADER_CURRENT, color(headers.get(1)));
		assertEquals(AppStatic.COLOR_CLIENT_NOTCURRENT, color(lists.get(0)));
		assertEquals(AppStatic.COLOR_CLIENT_CURRENT, color(lists.get(1)));

		// A touch asks for a repaint even when the pane is current already, in either pane.
		appData().getSettings().setCurrentFolderIndex(0);
		tap(headers.get(0));
		assertEquals(AppStatic.COLOR_HEADER_CURRENT, color(headers.get(0)));
		assertEquals(AppStatic.COLOR_CLIENT_CURRENT, color(lists.get(0)));
	}

	/** Settings writes settings.dat and returns, as SettingActivity does. */
	private void changeSettings(int sortType, int sortDir, boolean hidden) throws Exception {
		// Only the request for the settings screen is checked; that screen itself is never
		// started.
		menu(MainActivity.ID_MENU_SETTING);
		Intent intent = shadowOf(activity()).getNextStartedActivityForResult().intent;
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// The saved file is read first so that the three changed fields are the only difference
		// from what was stored.
		Settings settings = new Settings();
		settings.read(RuntimeEnvironment.getApplication());
		settings.setSortType(sortType);
		settings.setSortDir(sortDir);
		settings.setShowHiddenfile(hidden);
		settings.write(RuntimeEnvironment.getApplication());
		// The result carries no data, so the new listing can only come from the file just written.
		shadowOf(activity()).receiveResult(intent, android.app.Activity.RESULT_OK, null);
		device.settle();
	}

	@Test
	public void sortAndHiddenFilesFromSettingsChangeTheListing() throws Exception {
		// Sizes are 10, 3, 1 and 1 bytes and each file has a different timestamp, so each sort key
		// gives its own order.
		file("b.txt", "bbb").setLastModified(3000000);
		file("a.txt", "aaaaaaaaaa").setLastModified(1000000);
		file("c.txt", "c").setLastModified(2000000);
		file(".hidden", "h").setLastModified(500000);
		folder("Z");
		start();

		changeSettings(AppStatic.SORTTYPE_FNAME, AppStatic.SORTDIR_ASCEND, false);
		// ".." comes first and folders come before files in every order; .hidden stays out until
		// the hidden flag is set.
		assertEquals(Arrays.asList("..", "Z", "a.txt", "b.txt", "c.txt"), device.rows(0));
		changeSettings(AppStatic.SORTTYPE_FILESIZE, AppStatic.SORTDIR_DESCEND, false);
		// Size descending gives a.txt (10 bytes), b.txt (3), c.txt (1), which is the same as name
		// order; here it is checked in pane two.
		assertEquals(Arrays.asList("..", "Z", "a.txt", "b.txt", "c.txt"), device.rows(1));
		changeSettings(AppStatic.SORTTYPE_FILESIZE, AppStatic.SORTDIR_ASCEND, false);
		assertEquals(Arrays.asList("..", "Z", "c.txt", "b.txt", "a.txt"), device.rows(0));
		changeSettings(AppStatic.SORTTYPE_LASTMODIFIED, AppStatic.SORTDIR_DESCEND, true);
		// Newest first: b.txt (3000000), c.txt, a.txt, then .hidden (500000), which now shows
		// because the flag is on.
		assertEquals(Arrays.asList("..", "Z", "b.txt", "c.txt", "a.txt", ".hidden"), device.rows(0));
		changeSettings(AppStatic.SORTTYPE_LASTMODIFIED, AppStatic.SORTDIR_ASCEND, false);
		// With the flag off again .hidden drops out, and oldest first gives a.txt, c.txt, b.txt.
		assertEquals(Arrays.asList("..", "Z", "a.txt", "c.txt", "b.txt"), device.rows(0));
	}

	@Test
	public void sideControlTogglesOneAndBothPanes() throws Exception {
		start();
		List<ViewFolder> lists = device.find(ViewFolder.class);
		View side = device.find(ViewFolderFrame.SideCtrlView.class).get(0);

		// The first tap hides pane two, and the second tap shows both panes again.
		tap(side);
		assertTrue(lists.get(0).isShown());
		assertFalse(lists.get(1).isShown());

		tap(side);
		assertTrue(lists.get(0).isShown());
		assertTrue(lists.get(1).isShown());
	}

	@Test
	public void drawerOpensFromButtonSwipeAndMenuKeyAndRunsTheTappedItem() throws Exception {
		start();
		NavigationView navigation = appData().getNavigationView();
		NavigationMenuMgr items = navigation.getNavigationMenuMgr();

		// The first ImageButton found opens the drawer.
		device.find(ImageButton.class).get(0).performClick();
		device.settle();
		assertTrue(navigation.isOpenNaviMenu());
		// With no rows checked, copy, move and delete are greyed out while settings stays enabled.
		assertFalse(items.getMenuDataById(MainActivity.ID_MENU_EDIT_COPY).mEnable);
		assertFalse(items.getMenuDataById(MainActivity.ID_MENU_EDIT_MOVE).mEnable);
		assertFalse(items.getMenuDataById(MainActivity.ID_MENU_EDIT_DELETE).mEnable);
		assertTrue(items.getMenuDataById(MainActivity.ID_MENU_SETTING).mEnable);

		// The menu key toggles the drawer, and back closes it.
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(navigation.isOpenNaviMenu());
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(navigation.isOpenNaviMenu());
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(navigation.isOpenNaviMenu());

		float dp = activity().getResources().getDisplayMetrics().density;
		// A swipe from 5dp to 60dp near the left edge opens the drawer; coordinates are scaled by
		// density so the gesture is the same in dp on any screen.
		touch(navigation, MotionEvent.ACTION_DOWN, 5 * dp, 100 * dp);
		touch(navigation, MotionEvent.ACTION_MOVE, 60 * dp, 100 * dp);
		touch(navigation, MotionEvent.ACTION_UP, 60 * dp, 100 * dp);
		device.settle();
		assertTrue(navigation.isOpenNaviMenu());

		// A tap on "storage property" runs it; a tap on the greyed "copy" does nothing.
		float y = (items.searchMenuDataById(MainActivity.ID_MENU_EDIT_COPY) * 45 + 22) * dp;
		touch(navigation, MotionEvent.ACTION_DOWN, 60 * dp, y);
		touch(navigation, MotionEvent.ACTION_UP, 60 * dp, y);
		device.settle();
		// The drawer stays open because the disabled item ran nothing.
		assertTrue(navigation.isOpenNaviMenu());
		y = (items.searchMenuDataById(MainActivity.ID_MENU_PROPERTY_STORAGE) * 45 + 22) * dp;
		touch(navigation, MotionEvent.ACTION_DOWN, 60 * dp, y);
		touch(navigation, MotionEvent.ACTION_UP, 60 * dp, y);
		device.settle();
		// Running an enabled item closes the drawer, and the property dialog is titled with the
		// storage path.
		assertFalse(navigation.isOpenNaviMenu());
		assertEquals(storage.getAbsolutePath(), shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void internalStorageSendsTheCurrentPaneToTheStorageRoot() throws Exception {
		folder("A/B");
		start();
		// Makes pane two current so the menu item acts on it rather than on pane one.
		tap(device.find(ViewFolderHeader.class).get(1));
		tapRow(1, "A");
		tapRow(1, "B");

		menu(MainActivity.ID_MENU_OPEN_STORAGE_IN);
		// Only the current pane moves; pane one stays at the storage root.
		assertEquals("2. " + storage.getAbsolutePath(), header(1));
		assertEquals("1. " + storage.getAbsolutePath(), header(0));
	}

	@Test
	public void storagePropertyShowsFreeAndTotal() throws Exception {
		// Registers 1000 total, 300 free and 250 available blocks for the storage path. The
		// expected text multiplies them by 4096-byte blocks and labels the available count as
		// free.
		ShadowStatFs.registerStats(storage, 1000, 300, 250);
		start();
		menu(MainActivity.ID_MENU_PROPERTY_STORAGE);

		AlertDialog dialog = dialog();
		assertEquals(storage.getAbsolutePath(), shadowOf(dialog).getTitle().toString());
		assertTrue(texts(dialog).contains(str(R.string.text_free) + " : " + ViewFolder.getFileSizeString(250L * 4096)
				+ "\n" + str(R.string.text_total) + " : " + ViewFolder.getFileSizeString(1000L * 4096)));
	}

	private float nameTextSize() {
		// Size of the first text view in a.txt's row, in pixels.
		return row(0, "a.txt").getViewFolderItem().getTextView(0).getTextSize();
	}

	@Test
	public void zoomControlsChangeTheTextSizeInStepsAndKeepIt() throws Exception {
		file("a.txt", "a");
		start();
		ZoomControls zoom = device.find(ZoomControls.class).get(0);
		// The zoom controls stay hidden until a pane is touched.
		assertEquals(View.INVISIBLE, zoom.getVisibility());
		tap(device.find(ViewFolderHeader.class).get(0));
		assertEquals(View.VISIBLE, zoom.getVisibility());
		assertEquals(16f, nameTextSize(), 0.01f);

		// Child 1 is zoom-in and child 0 is zoom-out, as the assertions below rely on.
		View zoomIn = zoom.getChildAt(1);
		View zoomOut = zoom.getChildAt(0);
		zoomIn.performClick();
		// Steps are 4 apart. 16 reaches the 28 ceiling after three zoom-ins and further clicks do
		// nothing, then five zoom-outs reach the 8 floor and the sixth is ignored.
		assertEquals(20f, nameTextSize(), 0.01f);
		for (int i = 0; i < 4; i++) zoomIn.performClick();
		assertEquals(28f, nameTextSize(), 0.01f);
		assertFalse(zoomIn.isEnabled());
		for (int i = 0; i < 6; i++) zoomOut.performClick();
		assertEquals(8f, nameTextSize(), 0.01f);
		assertFalse(zoomOut.isEnabled());
		assertTrue(zoomIn.isEnabled());

		// Pausing writes the final zoom to the settings file, where it is read back as a gain.
		device.controller.pause();
		Settings kept = new Settings();
		kept.read(RuntimeEnvironment.getApplication());
		assertEquals(0.4f, kept.getViewSzeGain(), 0.001f);
	}

	@Test
	public void exitFromTheDrawerAndFromTheCloseButton() throws Exception {
		start();
		menu(MainActivity.ID_MENU_EXITAPP);
		assertTrue(activity().isFinishing());

		// Clears the finishing flag so the close button path is checked on its own.
		shadowOf(activity()).resetIsFinishing();
		tap(device.find(ViewFolderHeader.class).get(0));
		// After a pane tap, the second ImageButton is the visible close button.
		View close = device.find(ImageButton.class).get(1);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		device.settle();
		assertTrue(activity().isFinishing());
	}

	/** The live thumbnail loaders and drawer animators. */
	private static Set<Thread> workers() {
		// Collects live threads of either kind from every thread in the JVM; the drawer thread is
		// matched by class name.
		Set<Thread> workers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.isAlive() && (thread instanceof ViewFolder.ImageLoadThread
					|| thread.getClass().getName().endsWith("NavigationView$NaviThread"))) workers.add(thread);
		}
		return workers;
	}

	@Test
	public void aPauseRightAfterAResumeStopsTheListAndDrawerThreads() throws Exception {
		start();
		device.controller.pause();
		// Threads already alive before the quick resume and pause are set aside, so only threads
		// started by that cycle count.
		Set<Thread> before = workers();
		for (ViewFolder folder : device.find(ViewFolder.class)) {
			folder.onResume();
			folder.onPause();
		}
		appData().getNavigationView().onResume();
		appData().getNavigationView().onPause();
		// Allows half a second for the stopped threads to exit; any new thread still alive after
		// that fails the test.
		Thread.sleep(500);
		Set<Thread> left = workers();
		left.removeAll(before);
		assertEquals(Collections.emptySet(), left);
	}
}
