package jp.gr.java_conf.appdev.app.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bothPanesListTheStorage() throws Exception {
		File storage = tmp.newFolder("storage");
		new File(storage, "Music").mkdir();
		new File(storage, "Pictures").mkdir();
		new File(storage, "notes.txt").createNewFile();
		Device.setStorage(storage);

		Device device = Device.start(true);

		String path = storage.getAbsolutePath();
		assertEquals(Arrays.asList("1. " + path, "2. " + path), device.headers());
		for (int pane = 0; pane < 2; pane++) {
			List<String> rows = device.rows(pane);
			Collections.sort(rows);
			assertEquals(Arrays.asList("..", "Music", "Pictures", "notes.txt"), rows);
		}
	}

	@Test
	public void aPermissionDeniedForGoodIsExplainedInsteadOfAskedForAgain() throws Exception {
		Device.setStorage(tmp.newFolder("storage"));
		Device device = Device.launch();
		device.answerConsent(true);
		Activity activity = device.activity();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		shadowOf(activity).getNextStartedActivity();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 50 && !looper.isIdle(); i++) looper.runOneTask();
		assertTrue(looper.isIdle());
		device.settle();

		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.settle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
