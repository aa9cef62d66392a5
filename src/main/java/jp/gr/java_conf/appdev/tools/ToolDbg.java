/*
 * Writes debug messages to logcat under the tag "explorer"; String.valueOf turns a null message
 * into the text "null", so Log.d never receives null.
 */
package jp.gr.java_conf.appdev.tools;

import android.util.Log;

//-----------------------------------------------
// デバッグ出力
//-----------------------------------------------
public class ToolDbg {
	public static final String TAG = "explorer";

	public static void logout(String message) {
		Log.d(TAG, String.valueOf(message));
	}
}
