/*
 * Tests a storage-access tree picked through the document picker, backed by a local folder that
 * FolderDocumentsProvider serves under the shadowed DocumentsProvider. makeCard builds and
 * registers that folder, and pickTree answers the picker with its tree URI. The tests then browse,
 * copy both ways, rename, delete and create inside the tree, and check that it is kept over a
 * restart. Headers read as the pane's number, the tree's folder name, and any subfolder after a
 * colon.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import device.FolderDocumentsProvider;
import device.ShadowDocumentsProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A folder of an external storage through the document picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class SafTest extends AppTest {

	/**
	 * Folder behind the picked tree; the tests read it directly to check the effect of each edit.
	 */
	private File sdcard;
	private Uri tree;

	private void makeCard() throws Exception {
		// The folder sits next to the storage folder, not inside it, and is deleted first so files
		// from an earlier run don't remain; the "../" paths reach it from storage.
		sdcard = new File(storage.getParentFile(), "test-sdcard");
		delete(sdcard);
		file("../test-sdcard/a.txt", "card text");
		file("../test-sdcard/D/e.txt", "deeper");
		// Registration returns the tree URI that the picker result will carry.
		tree = FolderDocumentsProvider.register(sdcard);
	}

	/** "External storage", Ok on the guidance, and the picker answers with the tree. */
	private void pickTree() throws Exception {
		menu(MainActivity.ID_MENU_OPEN_STORAGE_EX);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		// The guidance's Ok starts the picker for a result, and the result is fed back by hand
		// with the tree URI as its data.
		Intent picker = shadowOf(activity()).getNextStartedActivityForResult().intent;
		shadowOf(activity()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
		device.settle();
	}

	@Test
	public void guidanceShowsThePageThenThePickerAndCanBeSkippedOrCancelled() throws Exception {
		start();
		menu(MainActivity.ID_MENU_OPEN_STORAGE_EX);
		AlertDialog guidance = dialog();
		WebView page = device.find(guidance.getWindow().getDecorView(), WebView.class).get(0);
		// The guidance page is the asset named by guidassetpath, and that asset must exist and
		// start with a non-zero byte.
		assertEquals(str(R.string.guidassetpath), shadowOf(page).getLastLoadedUrl());
		try (InputStream asset = activity().getAssets().open(Uri.parse(str(R.string.guidassetpath)).getLastPathSegment())) {
			assertTrue(asset.read() > 0);
		}
		// Cancel starts no picker and leaves pane 1 on the storage folder.
		press(guidance, AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity()).getNextStartedActivity());
		assertEquals("1. " + storage.getAbsolutePath(), device.headers().get(0));

		menu(MainActivity.ID_MENU_OPEN_STORAGE_EX);
		guidance = dialog();
		// With the box checked before Ok, later requests skip the guidance and start the picker at
		// once.
		device.find(guidance.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
		press(guidance, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity()).getNextStartedActivity().getAction());

		menu(MainActivity.ID_MENU_OPEN_STORAGE_EX);
		assertFalse(dialog().isShowing());
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity()).getNextStartedActivity().getAction());
	}

	@Test
	public void thePickedTreeIsListedAndBrowsedNoHigherThanItsTop() throws Exception {
		makeCard();
		start();
		pickTree();
		// The tree lists its top items with no ".." row.
		assertEquals("1. test-sdcard", device.headers().get(0));
		assertEquals(Arrays.asList("D", "a.txt"), sorted(device.rows(0)));

		tapRow(0, "D");
		assertEquals("1. test-sdcard:D", device.headers().get(0));
		assertEquals(Arrays.asList("..", "e.txt"), device.rows(0));
		// Going back up from D returns to the top, which again has no parent row, so browsing
		// stops at the tree's top.
		tapRow(0, "..");
		assertEquals("1. test-sdcard", device.headers().get(0));
		assertFalse(device.rows(0).contains(".."));

		// At the top, Back neither leaves the tree nor moves up, but asks whether to exit the app.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals("1. test-sdcard", device.headers().get(0));
		assertTrue(texts(dialog()).contains(str(R.string.text_doyouexitapp)));
	}

	/**
	 * Confirms a copy from the current pane and expects the success toast.
	 */
	private void copy() throws Exception {
		menu(MainActivity.ID_MENU_EDIT_COPY);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(str(R.string.text_result_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filesCopyBothWaysAndAreRenamedDeletedAndMadeInTheTree() throws Exception {
		makeCard();
		File plain = file("src/p.txt", "plain text");
		start();
		// Pane 1 opens the local src, and pane 2 becomes current before the pick, so the tree
		// lands in pane 2.
		tapRow(0, "src");
		tap(device.find(ViewFolderHeader.class).get(1));
		pickTree();

		tap(device.find(ViewFolderHeader.class).get(0));
		check(0, "p.txt");
		copy();
		assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(new File(sdcard, "p.txt").toPath()));
		assertTrue(device.rows(1).contains("p.txt"));

		tap(device.find(ViewFolderHeader.class).get(1));
		// With pane 2 current, the copy goes from the tree back into src.
		check(1, "a.txt");
		copy();
		assertEquals("card text", new String(Files.readAllBytes(new File(storage, "src/a.txt").toPath()), "UTF-8"));

		itemMenu(1, "p.txt", 1);
		typeAndOk("q.txt");
		assertTrue(new File(sdcard, "q.txt").exists());
		assertFalse(new File(sdcard, "p.txt").exists());
		assertTrue(device.rows(1).contains("q.txt"));

		// Deleting D also removes the e.txt inside it, since the folder is gone from the disk.
		itemMenu(1, "D", 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(sdcard, "D").exists());
		assertFalse(device.rows(1).contains("D"));

		// The new folder is made in the current pane, which is still the tree.
		menu(MainActivity.ID_MENU_EDIT_NEW_FOLDER);
		typeAndOk("Made");
		assertTrue(new File(sdcard, "Made").isDirectory());
		assertTrue(device.rows(1).contains("Made"));
	}

	@Test
	public void theTreeIsKeptAndReopenedAfterARestart() throws Exception {
		makeCard();
		start();
		pickTree();
		tapRow(0, "D");
		// The activity is destroyed while inside D; the next start must reopen that folder.
		device.controller.pause().stop().destroy();

		start();
		assertEquals("1. test-sdcard:D", device.headers().get(0));
		assertEquals(Arrays.asList("..", "e.txt"), device.rows(0));
		tapRow(0, "..");
		assertEquals("1. test-sdcard", device.headers().get(0));
		// The stored top is the tree's root document URI, with the tree id appearing again after
		// "/document/".
		assertEquals(tree.toString().replace("/tree/stub%3A", "/tree/stub%3A/document/stub%3A"),
				appData().getSettings().getTopFolderList().get(0).getStringId());
	}
}
