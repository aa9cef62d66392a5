/*
 * Static helpers for resource strings, toasts, orientation locking, storage space, screen size and
 * uptime. The string and toast helpers pass their arguments to Funcs with the order swapped.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import jp.gr.java_conf.appdev.app.explorer.Funcs;

//-----------------------------------------------
// 汎用ツール
//-----------------------------------------------
public class Tools {
	// リソース文字列の取得 (失敗時はnull)
	public static String getResString(int id, Context context) {
		return Funcs.getResString(context, id);
	}

	// Toast表示
	public static void showToast(int id, Context context) {
		Funcs.showToast(context, id);
	}
	public static void showToast(String message, Context context) {
		Funcs.showToast(context, message);
	}

	// 画面の向きを現在の向きで固定する(fix=false で解除)
	public static void fixOrientation(Activity activity, boolean fix) {
		if (activity == null) return;
		if (fix) {
			// Only a reported landscape orientation locks to landscape; any other value, including
			// undefined, locks to portrait. The lock uses the non-reversed variants.
			int orientation = activity.getResources().getConfiguration().orientation;
			activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			// UNSPECIFIED hands the choice of orientation back to the system.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	// 外部ストレージの空き容量(byte)
	public static double getDiskFreeAreaSDF() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// getAvailableBytes counts only the blocks available to apps, so it can be smaller than
		// the total free space.
		return (double)stat.getAvailableBytes();
	}

	// 外部ストレージの全容量(byte)
	public static double getDiskAllAreaSDF() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return (double)stat.getTotalBytes();
	}

	// 画面サイズ(px)
	public static Point getScreenSize(Activity activity) {
		Point point = new Point();
		// getSize reports the area available to apps, which can leave out system decorations such
		// as the navigation bar.
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}

	// 経過時間(ms)
	public static long getTickCount() {
		// uptimeMillis stops while the device is in deep sleep and ignores wall-clock changes, so
		// differences between two calls measure awake time.
		return SystemClock.uptimeMillis();
	}
}
