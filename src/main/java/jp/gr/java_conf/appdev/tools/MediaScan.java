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

	// パスをメディアストアから外す
	public static int deleteMedia(Context context, String path) {
		return context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
				MediaStore.MediaColumns.DATA + "=?", new String[] { path });
	}
}
