/*
 * Checks what tapping or sending a file does. With the inner viewer on, a picture shows in the
 * other pane; with it off, an app is started through ACTION_VIEW. The item menu sends through
 * ACTION_SEND, and image rows get thumbnails. Files go straight into the storage top, and settings
 * are written before start() so the activity reads them. Content URIs are read back through the
 * content resolver and compared byte for byte with the files.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inner viewer, ACTION_VIEW, ACTION_SEND and thumbnails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenSendTest extends AppTest {

	/**
	 * Prefix every shared URI must carry, so files leave the app only through its file provider.
	 */
	private static final String AUTHORITY = "content://jp.gr.java_conf.appdev.app.explorer.fileprovider/";

	/**
	 * Writes a 200 by 100 single-colour picture: PNG when the name ends in ".png", JPEG at quality
	 * 100 otherwise.
	 */
	private File picture(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(storage, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	/**
	 * Reads the stored settings, changes only the two flags and writes them back, so the other
	 * values keep their stored state.
	 */
	private void setting(boolean innerViewer, boolean thumbnails) {
		Settings settings = new Settings();
		settings.read(org.robolectric.RuntimeEnvironment.getApplication());
		settings.setUseInnerImageView(innerViewer);
		settings.setShowImageThumb(thumbnails);
		settings.write(org.robolectric.RuntimeEnvironment.getApplication());
	}

	private byte[] read(Uri uri) throws Exception {
		assertTrue(uri.toString().startsWith(AUTHORITY));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = activity().getContentResolver().openInputStream(uri)) {
			byte[] buffer = new byte[4096];
			// Reads in 4 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	@Test
	public void aTappedPictureShowsInTheOtherPaneUntilTapped() throws Exception {
		picture("red.png", Color.RED);
		start();
		tapRow(0, "red.png");
		// With the default settings the tap opens no other app; the picture is drawn into pane 2's
		// viewer instead.
		assertNull(shadowOf(activity()).getNextStartedActivity());

		ViewInnerViewerFrame viewer = device.find(ViewInnerViewerFrame.class).get(1);
		Bitmap screen = Bitmap.createBitmap(viewer.getWidth(), viewer.getHeight(), Bitmap.Config.ARGB_8888);
		viewer.draw(new Canvas(screen));
		// Native graphics mode makes the drawn pixels real, so the centre of the viewer must be
		// the picture's red.
		assertEquals(Color.RED, screen.getPixel(viewer.getWidth() / 2, viewer.getHeight() / 2));

		// A touch on the viewer drops its bitmap, and a fresh draw leaves the centre transparent.
		touch(viewer, MotionEvent.ACTION_DOWN, 10, 10);
		assertNull(viewer.getInnerViewMgr().getBitmap());
		screen.eraseColor(Color.TRANSPARENT);
		viewer.draw(new Canvas(screen));
		assertEquals(Color.TRANSPARENT, screen.getPixel(viewer.getWidth() / 2, viewer.getHeight() / 2));
	}

	@Test
	public void aTappedFileStartsViewWithAContentUriAndItsType() throws Exception {
		File picture = picture("photo.jpg", Color.BLUE);
		file("z.unknownext", "?");
		setting(false, true);
		start();

		tapRow(0, "photo.jpg");
		Intent intent = shadowOf(activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("image/jpeg", intent.getType());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), read(intent.getData()));

		// A file whose extension maps to no type starts nothing.
		tapRow(0, "z.unknownext");
		assertNull(shadowOf(activity()).getNextStartedActivity());
	}

	@Test
	public void sendStartsActionSendWithTheFileAsStream() throws Exception {
		File text = file("notes.txt", "some notes");
		start();
		// Entry 3 of a file's item menu sends it.
		itemMenu(0, "notes.txt", 3);

		Intent intent = shadowOf(activity()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertArrayEquals(Files.readAllBytes(text.toPath()), read((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	private Drawable icon(String name) {
		return row(0, name).getViewFolderItem().getImageView().getDrawable();
	}

	@Test
	public void imageRowsShowAThumbnailOnlyWhenTheSettingIsOn() throws Exception {
		picture("green.png", Color.GREEN);
		start();
		Drawable thumbnail = icon("green.png");
		assertTrue(thumbnail instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) thumbnail).getBitmap();
		// The 200-pixel-wide picture gives a 50-pixel-wide thumbnail; (25, 12) lies near its
		// centre if the 2:1 ratio is kept.
		assertEquals(50, bitmap.getWidth());
		assertEquals(Color.GREEN, bitmap.getPixel(25, 12));

		// The activity is torn down so the changed setting is read on the next start.
		device.controller.pause().stop().destroy();
		setting(true, false);
		start();
		Drawable drawable = icon("green.png");
		assertNotNull(drawable);
		assertEquals(R.drawable.file_image, shadowOf(drawable).getCreatedFromResId());
	}
}
