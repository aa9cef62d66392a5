/*
 * Keeps the system media store in step with file changes. mediaScan asks the scanner to index one
 * path, with no MIME type and no completion callback. deleteMedia removes the store rows whose
 * DATA column equals the path and returns how many rows were removed.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

//-----------------------------------------------
// メディアストアへの登録/削除
//-----------------------------------------------
public class MediaScan {
	// パスをメディアストアに登録(更新)する
	public static void mediaScan(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	// パスをメディアストアから外す (登録のないパスは0件)
	public static int deleteMedia(Context context, String path) {
		try {
			// The match is on the exact path string, so passing a folder path does not remove the
			// files beneath it.
			return context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
					MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		} catch (SecurityException e) {
			// The store refuses paths that it does not hold.
			return 0;
		}
	}
}
