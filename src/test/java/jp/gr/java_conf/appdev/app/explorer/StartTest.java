package jp.gr.java_conf.appdev.app.explorer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.Device;

import static org.junit.Assert.assertEquals;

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
}
