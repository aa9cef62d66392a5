/*
 * Drives the explorer's two panes through Robolectric to check selection, copy, move, delete,
 * rename, new folder and the timestamp dialog against real files under the test storage. Each test
 * builds a small tree with makeFiles and points pane 1 (index 0) at a source and pane 2 at a
 * destination with openPanes. It then checks rows, runs an edit, and asserts on the files on disk,
 * the latest toast and the listed rows. openPanes leaves pane 1 current, and copy, move and delete
 * act from the current pane toward the other one.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Select, copy, move, delete, rename, new folder and the file's date. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest extends AppTest {

	/**
	 * Set by makeFiles; the tests build expected paths from these two folders.
	 */
	private File src;
	private File dst;

	/** Pane 1 in src, pane 2 in dst, pane 1 current. */
	private void openPanes(String dir1, String dir2) throws Exception {
		// Each path is split on "/" and walked with one row tap per segment, so "src/F" opens src
		// and then F. Pane 2's header is tapped so that pane is current before it is walked. The
		// last header tap makes pane 1 current again, and the edits take it as the source.
		start();
		for (String name : dir1.split("/")) tapRow(0, name);
		tap(device.find(ViewFolderHeader.class).get(1));
		for (String name : dir2.split("/")) tapRow(1, name);
		tap(device.find(ViewFolderHeader.class).get(0));
	}

	/**
	 * The source holds a file and the folder F with one file inside, so copy and move also cover a
	 * nested folder; dst starts empty.
	 */
	private void makeFiles() throws Exception {
		src = folder("src");
		dst = folder("dst");
		file("src/a.txt", "alpha");
		file("src/F/inner.bin", "inner bytes");
	}

	/** Runs copy, move or delete from the drawer with the preselected direction, up to the toast. */
	private void runEdit(int menuId) throws Exception {
		menu(menuId);
		// Dialogs shown before the confirmation are counted, so only those opened by this edit are
		// searched.
		int shown = ShadowDialog.getShownDialogs().size();
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		List<Dialog> progress = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
			if (dialog instanceof ProgressDialog) progress.add(dialog);
		}
		// Exactly one progress dialog must appear, and it must already be closed, which shows the
		// operation ran to its end before the toast is read.
		assertEquals(1, progress.size());
		assertFalse(progress.get(0).isShowing());
	}

	private static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void checkedRowsSelectAndShowTheEditButtonsAndItems() throws Exception {
		makeFiles();
		openPanes("src", "dst");
		// The title bar's edit buttons stay hidden while nothing is checked.
		List<CustomButton> titleButtons = device.find(CustomButton.class);
		NavigationMenuMgr items = appData().getNavigationView().getNavigationMenuMgr();
		assertEquals(View.INVISIBLE, titleButtons.get(0).getVisibility());

		check(0, "a.txt");
		assertEquals(View.VISIBLE, titleButtons.get(0).getVisibility());
		assertEquals(View.VISIBLE, titleButtons.get(1).getVisibility());
		int shown = ShadowDialog.getShownDialogs().size();
		CustomButton copy = titleButtons.get(0);
		// A press released 20 pixels past the button's right edge counts as a drag off the button
		// and must open no dialog; the plain tap after it opens exactly one.
		touch(copy, MotionEvent.ACTION_DOWN, 1, 1);
		touch(copy, MotionEvent.ACTION_UP, copy.getWidth() + 20, 1);
		device.settle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		tap(copy);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		// The menu key opens the drawer so its item states can be read, and the second press
		// closes it.
		key(android.view.KeyEvent.KEYCODE_MENU);
		assertTrue(items.getMenuDataById(MainActivity.ID_MENU_EDIT_COPY).mEnable);
		assertTrue(items.getMenuDataById(MainActivity.ID_MENU_EDIT_MOVE).mEnable);
		assertTrue(items.getMenuDataById(MainActivity.ID_MENU_EDIT_DELETE).mEnable);
		key(android.view.KeyEvent.KEYCODE_MENU);

		// Checking the same row again unchecks it, leaving nothing selected, so the buttons hide
		// again.
		check(0, "a.txt");
		assertEquals(View.INVISIBLE, titleButtons.get(0).getVisibility());

		// The item toggles: the first call checks every row, including the folder F, and the
		// second clears them all, after which copy is disabled in the drawer.
		menu(MainActivity.ID_MENU_SEL_OR_RESET_ALL);
		assertTrue(row(0, "a.txt").isCheck_first());
		assertTrue(row(0, "F").isCheck_first());
		assertEquals(View.VISIBLE, titleButtons.get(0).getVisibility());
		menu(MainActivity.ID_MENU_SEL_OR_RESET_ALL);
		assertFalse(row(0, "a.txt").isCheck_first());
		assertFalse(row(0, "F").isCheck_first());
		key(android.view.KeyEvent.KEYCODE_MENU);
		assertFalse(items.getMenuDataById(MainActivity.ID_MENU_EDIT_COPY).mEnable);
	}

	@Test
	public void copyPutsEqualCopiesInTheOtherPane() throws Exception {
		makeFiles();
		openPanes("src", "dst");
		check(0, "a.txt");
		check(0, "F");

		runEdit(MainActivity.ID_MENU_EDIT_COPY);
		assertEquals(str(R.string.text_result_success), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(bytes(new File(src, "a.txt")), bytes(new File(dst, "a.txt")));
		assertArrayEquals(bytes(new File(src, "F/inner.bin")), bytes(new File(dst, "F/inner.bin")));
		// The destination listing gains both items beside its ".." row.
		assertEquals(Arrays.asList("..", "F", "a.txt"), sorted(device.rows(1)));
	}

	@Test
	public void moveTakesTheItemsOutOfTheSource() throws Exception {
		makeFiles();
		openPanes("src", "dst");
		check(0, "a.txt");
		check(0, "F");

		runEdit(MainActivity.ID_MENU_EDIT_MOVE);
		assertEquals(str(R.string.text_result_success), ShadowToast.getTextOfLatestToast());
		assertEquals("alpha", new String(bytes(new File(dst, "a.txt")), "UTF-8"));
		assertEquals("inner bytes", new String(bytes(new File(dst, "F/inner.bin")), "UTF-8"));
		assertFalse(new File(src, "a.txt").exists());
		assertFalse(new File(src, "F").exists());
		// Only the parent row is left in the source pane.
		assertEquals(Arrays.asList(".."), device.rows(0));
	}

	@Test
	public void deleteRemovesTheSelectedItemsAndCancelKeepsThem() throws Exception {
		makeFiles();
		openPanes("src", "dst");
		check(0, "a.txt");
		check(0, "F");

		// Cancelling the confirmation must leave every selected item in place.
		menu(MainActivity.ID_MENU_EDIT_DELETE);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(src, "a.txt").exists());
		assertTrue(new File(src, "F/inner.bin").exists());

		runEdit(MainActivity.ID_MENU_EDIT_DELETE);
		assertEquals(str(R.string.text_result_success), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(src, "a.txt").exists());
		assertFalse(new File(src, "F").exists());
		assertEquals(Arrays.asList(".."), device.rows(0));
	}

	@Test
	public void copyRefusesTheSameFolderItsOwnSubfolderAndAnExistingName() throws Exception {
		makeFiles();
		// dst gets an a.txt with other content for the name clash at the end.
		file("dst/a.txt", "old");
		// Both panes show src, so the copy is refused up front with a message dialog instead of
		// running.
		openPanes("src", "src");
		check(0, "a.txt");
		menu(MainActivity.ID_MENU_EDIT_COPY);
		assertTrue(texts(dialog()).contains(str(R.string.text_cannot_copy_same_dir)));
		press(dialog(), AlertDialog.BUTTON_POSITIVE);

		// Pane 2 moves into src/F, a folder that is itself selected, and then pane 1 is made
		// current again.
		tap(device.find(ViewFolderHeader.class).get(1));
		tapRow(1, "F");
		tap(device.find(ViewFolderHeader.class).get(0));
		check(0, "a.txt");
		check(0, "F");
		// The copy is refused as a whole: a.txt is not copied into F either, though it alone would
		// fit.
		runEdit(MainActivity.ID_MENU_EDIT_COPY);
		// The subfolder error has no file name between the two texts, unlike the existing-file
		// error below, which puts "  a.txt" after the first text.
		assertEquals(str(R.string.text_result_error) + "\n\n" + str(R.string.text_result_error_cannotcopysubfolder),
				ShadowToast.getTextOfLatestToast());
		assertFalse(new File(src, "F/F").exists());
		assertFalse(new File(src, "F/a.txt").exists());

		tap(device.find(ViewFolderHeader.class).get(1));
		// Two steps up from src/F reach the storage top, and dst is opened from there.
		tapRow(1, "..");
		tapRow(1, "..");
		tapRow(1, "dst");
		tap(device.find(ViewFolderHeader.class).get(0));
		check(0, "a.txt");
		runEdit(MainActivity.ID_MENU_EDIT_COPY);
		assertEquals(str(R.string.text_result_error) + "  a.txt\n\n" + str(R.string.text_result_error_existfile),
				ShadowToast.getTextOfLatestToast());
		// The existing file keeps its content, so the clash does not overwrite it.
		assertEquals("old", new String(bytes(new File(dst, "a.txt")), "UTF-8"));
	}

	@Test
	public void copyRefusesALaterSelectedFolderThatHoldsTheDestination() throws Exception {
		makeFiles();
		// E is checked before F, so a copy that went item by item would place E before finding
		// that F holds the destination.
		folder("src/E");
		openPanes("src", "src/F");
		check(0, "E");
		check(0, "F");

		runEdit(MainActivity.ID_MENU_EDIT_COPY);
		assertEquals(str(R.string.text_result_error) + "\n\n" + str(R.string.text_result_error_cannotcopysubfolder),
				ShadowToast.getTextOfLatestToast());
		// Neither folder appears in src/F, so every item is checked before anything is copied.
		assertFalse(new File(src, "F/E").exists());
		assertFalse(new File(src, "F/F").exists());
	}

	@Test
	public void itemMenuRenamesDeletesAndChangesTheDate() throws Exception {
		makeFiles();
		openPanes("src", "dst");

		// Entry 1 of a file's item menu renames it; keeping the same name is reported as an error.
		itemMenu(0, "a.txt", 1);
		typeAndOk("a.txt");
		assertEquals(str(R.string.text_result_error), ShadowToast.getTextOfLatestToast());
		itemMenu(0, "a.txt", 1);
		typeAndOk("b.txt");
		assertEquals(str(R.string.text_result_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(src, "b.txt").exists());
		assertFalse(new File(src, "a.txt").exists());
		assertEquals(Arrays.asList("..", "F", "b.txt"), sorted(device.rows(0)));

		// Entry 4 opens the date dialog. Its six fields are year, month counted from 1, day, hour,
		// minute and second, so "2" is February, and the 29th is valid because 2020 is a leap
		// year.
		itemMenu(0, "b.txt", 4);
		AlertDialog date = dialog();
		assertEquals(str(R.string.text_changetimestamp), shadowOf(date).getTitle().toString());
		List<EditText> fields = device.find(date.getWindow().getDecorView(), EditText.class);
		String[] values = { "2020", "2", "29", "13", "45", "30" };
		for (int i = 0; i < 6; i++) fields.get(i).setText(values[i]);
		press(date, AlertDialog.BUTTON_POSITIVE);
		Calendar expected = Calendar.getInstance();
		expected.set(2020, Calendar.FEBRUARY, 29, 13, 45, 30);
		// Both times are cut to whole seconds because Calendar.set leaves the milliseconds of the
		// current time in place.
		assertEquals(expected.getTimeInMillis() / 1000, new File(src, "b.txt").lastModified() / 1000);

		// For the folder F, entry 1 asks for a delete confirmation instead, and Ok removes the
		// folder with its content.
		itemMenu(0, "F", 1);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(str(R.string.text_result_success), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(src, "F").exists());
	}

	@Test
	public void createFolderMakesTheNamedFolderAndNotAnEmptyOne() throws Exception {
		makeFiles();
		openPanes("src", "dst");
		String[] before = src.list();

		menu(MainActivity.ID_MENU_EDIT_NEW_FOLDER);
		// An empty name is refused with the error toast and adds nothing to src.
		typeAndOk("");
		assertEquals(str(R.string.text_result_error), ShadowToast.getTextOfLatestToast());
		assertEquals(before.length, src.list().length);

		menu(MainActivity.ID_MENU_EDIT_NEW_FOLDER);
		typeAndOk("New");
		assertTrue(new File(src, "New").isDirectory());
		assertTrue(device.rows(0).contains("New"));
	}
}
