/*
 * Stand-in for the device: Robolectric plays Android, and this class plays the user and the parts
 * of the system that Robolectric does not, at the app's start: it launches the package's launcher
 * activity, answers the consent form, allows the storage permission in the system's dialog, and
 * draws the window as the screen would. The start (README) runs main(); the tests use the same
 * steps.
 */
package device;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.explorer.ViewFolder;
import jp.gr.java_conf.appdev.app.explorer.ViewFolderHeader;

import static org.robolectric.Shadows.shadowOf;

public class Device {
	public final ActivityController<? extends Activity> controller;

	private Device(ActivityController<? extends Activity> controller) {
		this.controller = controller;
	}

	/** Makes the folder the device's external storage. */
	public static void setStorage(File storage) {
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
	}

	/**
	 * Launches the app by its launcher intent. When the consent form shows, the user picks
	 * personalised ads or not; the storage permission is allowed when asked for; then the window
	 * is drawn until the folder lists are up.
	 */
	public static Device start(boolean personalised) throws Exception {
		Device device = launch();
		device.answerConsent(personalised);
		device.allowPermission();
		device.draw();
		return device;
	}

	/** Taps the app's icon: its launcher activity starts. */
	@SuppressWarnings("unchecked")
	public static Device launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Device device = new Device(Robolectric.buildActivity(cls, intent).setup());
		device.settle();
		return device;
	}

	/** The user picks personalised ads or not in the consent form, if it shows. */
	public void answerConsent(boolean personalised) {
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		if (form != null && form.isShowing()) {
			form.getButton(personalised ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			settle();
		}
	}

	public Activity activity() {
		return controller.get();
	}

	/** The system's permission dialog: the user allows what the app asked for. */
	public void allowPermission() {
		ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
		if (request == null) return;
		shadowOf(activity()).getNextStartedActivity(); // the system's dialog, answered here
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) results[i] = PackageManager.PERMISSION_GRANTED;
		activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		settle();
	}

	/** Lets the main thread and the app's worker threads run until nothing is left to do. */
	public void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Draws the window, as the screen does after each layout. */
	public Bitmap draw() {
		View decor = activity().getWindow().getDecorView();
		Bitmap bitmap = null;
		for (int i = 0; i < 3; i++) {
			settle();
			bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
		}
		settle();
		return bitmap;
	}

	public void screenshot(File png) throws Exception {
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Every view of the type in the window, in drawing order. */
	public <T extends View> List<T> find(Class<T> type) {
		return find(activity().getWindow().getDecorView(), type);
	}

	public <T extends View> List<T> find(View root, Class<T> type) {
		return new Views(root).find(type);
	}

	/** What the screen shows below one view. */
	public static class Views {
		private final View mRoot;

		public Views(View root) {
			mRoot = root;
		}

		public <T extends View> List<T> find(Class<T> type) {
			List<T> found = new ArrayList<T>();
			collect(mRoot, type, found);
			return found;
		}

		private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
			if (type.isInstance(view)) found.add(type.cast(view));
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
			}
		}
	}

	/** The header text of each pane. */
	public List<String> headers() {
		List<String> headers = new ArrayList<String>();
		for (ViewFolderHeader header : find(ViewFolderHeader.class)) {
			headers.add(find(header, TextView.class).get(0).getText().toString());
		}
		return headers;
	}

	/** The names that a pane lists, without the blank rows at the end. */
	public List<String> rows(int pane) {
		List<String> rows = new ArrayList<String>();
		ListView list = list(pane);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ViewFolder.ItemBean item = (ViewFolder.ItemBean) list.getAdapter().getItem(i);
			String name = (item.getPath() != null) ? item.getPath().getName() : item.getName();
			if (name.length() > 0) rows.add(name);
		}
		return rows;
	}

	public ListView list(int pane) {
		return find(find(ViewFolder.class).get(pane), ListView.class).get(0);
	}

	/**
	 * The start: run with -Dstorage=DIR to show DIR as the device's storage, and -Dsdcard=DIR to
	 * serve DIR as the document tree that the folder picker offers.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = ShadowDocumentsProvider.class)
	public static class Start {
		@Test
		public void run() throws Exception {
			setStorage(new File(System.getProperty("storage", "target/storage")).getAbsoluteFile());
			if (System.getProperty("sdcard") != null) {
				FolderDocumentsProvider.register(new File(System.getProperty("sdcard")).getAbsoluteFile());
			}
			Device device = Device.start(true);
			device.screenshot(new File("target/screen.png"));
			List<String> headers = device.headers();
			for (int pane = 0; pane < headers.size(); pane++) {
				System.out.println(headers.get(pane));
				for (String row : device.rows(pane)) System.out.println("  " + row);
			}
		}
	}

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
