/*
 * Reads and writes int values in the app's default shared preferences. put uses apply(), which
 * writes to disk in the background while later reads in this process already see the new value.
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;
import android.preference.PreferenceManager;

//-----------------------------------------------
// SharedPreferences 管理
//-----------------------------------------------
public class PrefMgr {
	public static int getPrefValue_Int(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static void putPrefValue(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}
}
