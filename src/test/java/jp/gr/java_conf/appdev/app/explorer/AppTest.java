package jp.gr.java_conf.appdev.app.explorer;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import device.Device;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app on a storage folder of the test's own and drives it as a user would. */
public abstract class AppTest {
	protected File storage;
	protected Device device;

	/** One storage folder for all tests, as a device has one for the app's life (FileProvider keeps its root). */
	@Before
	public void makeStorage() throws Exception {
		storage = new File("target/test-storage").getAbsoluteFile();
		delete(storage);
		Device.setStorage(storage);
	}

	protected static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) delete(child);
		}
		file.delete();
	}

	protected MainActivity start() throws Exception {
		device = Device.start(true);
		return activity();
	}

	protected MainActivity activity() {
		return (MainActivity) device.activity();
	}

	protected AppData appData() throws Exception {
		Field field = MainActivity.class.getDeclaredField("mAppData");
		field.setAccessible(true);
		return (AppData) field.get(activity());
	}

	protected File file(String path, String text) throws Exception {
		File file = new File(storage, path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	protected File folder(String path) {
		File folder = new File(storage, path);
		folder.mkdirs();
		return folder;
	}

	/** Runs a drawer item through the drawer's own handler, as a tap on it does. */
	protected void menu(int id) throws Exception {
		NavigationView navigation = appData().getNavigationView();
		int index = navigation.getNavigationMenuMgr().searchMenuDataById(id);
		navigation.onExecute(NavigationView.COMMAND_NAVIMENUCOMMAND, index, 0, null);
		device.settle();
	}

	protected void tapRow(int pane, String name) {
		shadowOf(device.list(pane)).performItemClick(device.rows(pane).indexOf(name));
		device.settle();
	}

	protected ViewFolder.ItemBean row(int pane, String name) {
		device.draw();
		return (ViewFolder.ItemBean) device.list(pane).getAdapter().getItem(device.rows(pane).indexOf(name));
	}

	/** Checks or unchecks a row's box. */
	protected void check(int pane, String name) {
		device.find(row(pane, name).getViewFolderItem(), CheckBox.class).get(0).performClick();
		device.settle();
	}

	/** Long-press on a row and pick an entry of the item menu. */
	protected void itemMenu(int pane, String name, int entry) {
		device.draw();
		ListView list = device.list(pane);
		int position = device.rows(pane).indexOf(name);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		device.settle();
		shadowOf(dialog()).clickOnItem(entry);
		device.settle();
	}

	/** Types into the dialog's text box and presses Ok. */
	protected void typeAndOk(String text) {
		AlertDialog dialog = dialog();
		device.find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(text);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	protected static List<String> sorted(List<String> rows) {
		Collections.sort(rows);
		return rows;
	}

	protected void key(int keyCode) {
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		device.settle();
	}

	protected void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	protected void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
		device.settle();
	}

	protected static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The texts that a dialog shows. */
	protected List<String> texts(AlertDialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	/** The texts shown below a view. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : new Device.Views(root).find(TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/** The texts of each row that a list's adapter makes. */
	protected static List<List<String>> rowTexts(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	protected void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		device.settle();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
