/*
 * Drives the settings screen the way MainActivity starts it. The drawer item's intent is captured
 * and SettingActivity is built from it. A row is tapped and a value picked in its dialog, and
 * leaving hands MainActivity a result so it applies the stored values. The tests check row texts,
 * the effect of each value on the panes and listing, the app-information dialog, and that every
 * value is kept over a restart.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;
import jp.gr.java_conf.appdev.setting.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, and settings kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
	/**
	 * Row positions in the settings list, in display order; pick and rows() use them as list
	 * indexes.
	 */
	private static final int LAYOUT = 0, HIDDEN = 1, INNER_VIEWER = 2, THUMBNAILS = 3, ZOOM = 4, SORT_TYPE = 5,
			SORT_DIR = 6, APP_INFO = 7;

	/**
	 * Set by openSettings and read by leave, so openSettings must run before pick, rows or leave.
	 */
	private Intent request;
	private ActivityController<SettingActivity> screen;

	/** The drawer's "setting" starts the screen as MainActivity asks for it. */
	private SettingActivity openSettings() throws Exception {
		menu(MainActivity.ID_MENU_SETTING);
		request = shadowOf(activity()).getNextStartedActivityForResult().intent;
		// The screen is built from the captured intent and taken through create, start and resume
		// by setup().
		screen = Robolectric.buildActivity(SettingActivity.class, request).setup();
		device.settle();
		return screen.get();
	}

	private ListView settingList() {
		return new Device.Views(screen.get().getWindow().getDecorView()).find(ListView.class).get(0);
	}

	/** Title, explanation and value of each row. */
	private List<List<String>> rows() {
		return rowTexts(settingList());
	}

	/** Taps a row and picks a value in the value dialog. */
	private void pick(int row, int value) {
		// Tapping a row opens its value dialog, and picking an entry must close it.
		shadowOf(settingList()).performItemClick(row);
		device.settle();
		AlertDialog dialog = dialog();
		shadowOf(device.find(dialog.getWindow().getDecorView(), ListView.class).get(0)).performItemClick(value);
		device.settle();
		assertFalse(dialog.isShowing());
	}

	/** Leaves the screen; Android hands MainActivity the result of request 101. */
	private void leave() {
		// The settings screen was built apart from MainActivity, so its result is not delivered on
		// its own. It is handed over here, cancelled and without data, and the checks after leave
		// show the panes take the new values on that result.
		screen.pause().stop().destroy();
		shadowOf(activity()).receiveResult(request, Activity.RESULT_CANCELED, null);
		device.settle();
	}

	@Test
	public void theScreenShowsEightRowsWithTheirValuesAndATitleThatCloses() throws Exception {
		start();
		SettingActivity settings = openSettings();
		List<List<String>> rows = rows();
		// Each row reads title, explanation and value. The defaults are both panes, hidden files
		// hidden, inner viewer, thumbnails and zoom shown, no sort and ascending.
		assertEquals(8, rows.size());
		assertEquals(Arrays.asList(str(R.string.text_viewlayout), str(R.string.text_viewlayout_ex), str(R.string.text_viewlayout_both)), rows.get(LAYOUT));
		assertEquals(str(R.string.text_hide), rows.get(HIDDEN).get(2));
		assertEquals(str(R.string.text_show), rows.get(INNER_VIEWER).get(2));
		assertEquals(str(R.string.text_show), rows.get(THUMBNAILS).get(2));
		assertEquals(str(R.string.text_show), rows.get(ZOOM).get(2));
		assertEquals(str(R.string.text_sorttype_non), rows.get(SORT_TYPE).get(2));
		assertEquals(str(R.string.text_sortdir_ascend), rows.get(SORT_DIR).get(2));
		assertEquals(Arrays.asList(str(R.string.text_appinfomation), str(R.string.text_appinfomation_ex), "Version 1.0"), rows.get(APP_INFO));

		assertEquals(str(R.string.text_setting), ((TextView) settings.getWindow().findViewById(R.id.titletext)).getText().toString());
		// The title bar's menu button closes the screen.
		settings.getWindow().findViewById(R.id.menubutton).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void layoutChoosesThePanesThatShow() throws Exception {
		start();
		List<ViewFolder> lists = device.find(ViewFolder.class);
		openSettings();
		// Value 2 shows only pane 2 and value 1 only pane 1; the views are looked up again after
		// each change.
		pick(LAYOUT, 2);
		leave();
		lists = device.find(ViewFolder.class);
		assertFalse(lists.get(0).isShown());
		assertTrue(lists.get(1).isShown());

		openSettings();
		pick(LAYOUT, 1);
		leave();
		lists = device.find(ViewFolder.class);
		assertTrue(lists.get(0).isShown());
		assertFalse(lists.get(1).isShown());
	}

	@Test
	public void hiddenFilesShowOnlyWhenOn() throws Exception {
		file(".dot", "x");
		file("plain", "x");
		start();
		assertEquals(Arrays.asList("..", "plain"), device.rows(0));
		openSettings();
		// Value 0 shows hidden files and value 1 hides them again.
		pick(HIDDEN, 0);
		leave();
		assertTrue(device.rows(0).contains(".dot"));
		openSettings();
		pick(HIDDEN, 1);
		leave();
		assertEquals(Arrays.asList("..", "plain"), device.rows(0));
	}

	@Test
	public void sortTypeAndDirectionOrderTheListing() throws Exception {
		file("b", "bb");
		file("a", "aaa");
		file("c", "c");
		start();
		openSettings();
		// Sort type 1 with the default ascending direction gives a, b, c after the ".." row.
		pick(SORT_TYPE, 1);
		leave();
		assertEquals(Arrays.asList("..", "a", "b", "c"), device.rows(0));
		openSettings();
		// Value 2 sorts by size. The files hold 3, 2 and 1 bytes for a, b and c, so descending
		// gives a, b, c and the later ascending gives c, b, a; ".." stays first each time.
		pick(SORT_TYPE, 2);
		pick(SORT_DIR, 1);
		// The rows show the new values at once, before the screen is left.
		assertEquals(str(R.string.text_sorttype_filesize), rows().get(SORT_TYPE).get(2));
		assertEquals(str(R.string.text_sortdir_descend), rows().get(SORT_DIR).get(2));
		leave();
		assertEquals(Arrays.asList("..", "a", "b", "c"), device.rows(0));
		openSettings();
		pick(SORT_DIR, 0);
		leave();
		assertEquals(Arrays.asList("..", "c", "b", "a"), device.rows(0));
	}

	/** Both on is the default, which OpenSendTest runs. */
	@Test
	public void innerViewerAndThumbnailsOff() throws Exception {
		file("picture.png", "not decoded");
		start();
		openSettings();
		pick(INNER_VIEWER, 1);
		pick(THUMBNAILS, 1);
		leave();

		// With the inner viewer off, the tap opens the picture through ACTION_VIEW instead of the
		// other pane.
		tapRow(0, "picture.png");
		Intent view = shadowOf(activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		device.draw();
		// Item 0 of the list is "..", so item 1 is the picture. With thumbnails off its icon is
		// the plain image resource, though the file's content is not an image.
		ViewFolder.ItemBean row = (ViewFolder.ItemBean) device.list(0).getAdapter().getItem(1);
		assertEquals(R.drawable.file_image, shadowOf(row.getViewFolderItem().getImageView().getDrawable()).getCreatedFromResId());
	}

	@Test
	public void zoomControlsOffStayHiddenOnTouch() throws Exception {
		start();
		openSettings();
		pick(ZOOM, 1);
		leave();
		// Touching pane 1's header must leave the zoom controls hidden once they are turned off.
		tap(device.find(ViewFolderHeader.class).get(0));
		assertEquals(View.INVISIBLE, device.find(ZoomControls.class).get(0).getVisibility());
	}

	@Test
	public void appInfoShowsNameAndVersionAndOpensTheStore() throws Exception {
		start();
		SettingActivity settings = openSettings();
		shadowOf(settingList()).performItemClick(APP_INFO);
		device.settle();
		AlertDialog dialog = dialog();
		List<String> texts = texts(dialog);
		assertTrue(texts.contains(str(R.string.app_name)));
		assertTrue(texts.contains("Version 1.0"));

		// Ok on the dialog starts the store page from the settings screen itself.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=jp.gr.java_conf.appdev.app.explorer", store.getDataString());
	}

	@Test
	public void everyValueSurvivesARestart() throws Exception {
		start();
		openSettings();
		pick(LAYOUT, 1);
		pick(HIDDEN, 0);
		pick(INNER_VIEWER, 1);
		pick(THUMBNAILS, 1);
		pick(ZOOM, 1);
		// Every row is set away from its default: one pane, hidden files shown, viewer, thumbnails
		// and zoom off, sort by last-modified time, descending.
		pick(SORT_TYPE, 3);
		pick(SORT_DIR, 1);
		leave();
		device.controller.pause().stop().destroy();

		start();
		// After the restart only pane 1 shows, and each row reads back the value picked before.
		assertFalse(device.find(ViewFolder.class).get(1).isShown());
		openSettings();
		List<List<String>> rows = rows();
		assertEquals(str(R.string.text_viewlayout_1), rows.get(LAYOUT).get(2));
		assertEquals(str(R.string.text_show), rows.get(HIDDEN).get(2));
		assertEquals(str(R.string.text_notshow), rows.get(INNER_VIEWER).get(2));
		assertEquals(str(R.string.text_notshow), rows.get(THUMBNAILS).get(2));
		assertEquals(str(R.string.text_notshow), rows.get(ZOOM).get(2));
		assertEquals(str(R.string.text_sorttype_lastmodified), rows.get(SORT_TYPE).get(2));
		assertEquals(str(R.string.text_sortdir_descend), rows.get(SORT_DIR).get(2));
	}
}
