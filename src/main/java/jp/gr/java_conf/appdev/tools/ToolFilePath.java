/*
 * Splits '/'-separated path strings and gives the external storage root path.
 */
package jp.gr.java_conf.appdev.tools;

import android.os.Environment;

//-----------------------------------------------
// ファイルパス操作
//-----------------------------------------------
public class ToolFilePath {
	// 外部ストレージのルートパス
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// 拡張子(ドットなし)、なければnull
	public static String splitPath_ext(String path) {
		String fname = splitPath_fname(path);
		if (fname == null) return null;
		int dot = fname.lastIndexOf('.');
		// A name with no dot, or one ending in a dot, has no extension: "a" and "a." give null,
		// "a.tar.gz" gives "gz", and ".hidden" gives "hidden".
		if (dot < 0 || dot == fname.length() - 1) return null;
		return fname.substring(dot + 1);
	}

	// 最後の区切り以降(ファイル名)
	public static String splitPath_fname(String path) {
		if (path == null) return null;
		// With no '/', lastIndexOf returns -1 and the whole path is returned; a path ending in '/'
		// gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}

	// 末尾にstrがなければ付け足す
	public static String addStrIfNot(String path, String str) {
		// A null path yields str alone.
		if (path == null) return str;
		return path.endsWith(str) ? path : path + str;
	}
}
