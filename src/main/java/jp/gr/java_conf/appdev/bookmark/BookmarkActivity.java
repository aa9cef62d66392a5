/*
 * Hosts the bookmark screen and forwards its lifecycle callbacks to one AppData instance. onCreate
 * only requests the custom title feature. AppData is built on the first onStart, which then sends
 * COMMAND_INITAPP; later onStart calls are forwarded instead. Until that first onStart, every
 * forward is skipped by the null checks.
 */
package jp.gr.java_conf.appdev.bookmark;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

//-----------------------------------------------
// ブックマークアクティビティ
//-----------------------------------------------
public class BookmarkActivity extends Activity {
	private AppData				mAppData = null;	// アプリデータ
	//-------------------------------------------
	// 生成
	//-------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content view is set. The title layout itself is installed later
		// by the COMMAND_INITAPP handler.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	//-------------------------------------------
	// 解放
	//-------------------------------------------
	@Override
	protected void onDestroy() {
		if ( mAppData != null ) {
			mAppData.onDestroy();
		}
		super.onDestroy();
	}
	//-------------------------------------------
	// ユーザ動作停止
	//-------------------------------------------
	@Override
	protected void onPause() {
		if ( mAppData != null ) {
			mAppData.onPause();
		}
		super.onPause();
	}
	//-------------------------------------------
	// ユーザ動作再開
	//-------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		if ( mAppData != null ) {
			mAppData.onResume();
		}
	}
	//-------------------------------------------
	// 起動
	//-------------------------------------------
	@Override
	protected void onStart() {
		super.onStart();
		if ( mAppData != null ) {
			mAppData.onStart();
		}
		else {
			// アプリデータ生成・初期化
			mAppData = new AppData(this);
			mAppData.sendCommand(AppStatic.COMMAND_INITAPP);
		}
	}
	//-------------------------------------------
	// 停止
	//-------------------------------------------
	@Override
	protected void onStop() {
		if ( mAppData != null ) {
			mAppData.onStop();
		}
		super.onStop();
	}
}
