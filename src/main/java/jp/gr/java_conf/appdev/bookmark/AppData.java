/*
 * Builds and holds the objects the bookmark screen shares: the bookmark list, the command
 * dispatcher, the dialog manager and the settings. Bookmarks and settings are loaded as soon as it
 * is constructed. The activity sends COMMAND_INITAPP after construction. The command listener
 * answers by setting a new ViewFrame as content and installing the custom title bar, whose menu
 * button finishes the activity. Other parts reach the shared objects through the getters.
 * getScaledDensity returns 1.0 when no metrics object exists, and the lifecycle hooks called by
 * the activity have empty bodies.
 */
package jp.gr.java_conf.appdev.bookmark;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.gr.java_conf.appdev.app.explorer.R;
import jp.gr.java_conf.appdev.app.explorer.Settings;
import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.Tools;

//-----------------------------------------------
// アプリデータクラス
//-----------------------------------------------
public class AppData {
	private Activity		mActivity		= null;// アクティビティ
	private BookmarkData	mBookmarkData	= null;// ブックマークデータ
	private CommandMgr		mCommandMgr		= null;// コマンド管理
	private	ViewFrame		mViewFrame		= null;
	private DisplayMetrics	mMetrics		= null;// ディスプレイメトリクス情報
	private DlgboxMgr		mDlgboxMgr		= null;// ダイアログ管理
	private Settings		mSettings		= null;// 設定情報
	//-------------------------------------------
	// コンストラクタ
	//-------------------------------------------
	public AppData(Activity activity) {
		mActivity = activity;
		mBookmarkData = new BookmarkData(getContext());
		// mOnCommandListener is a field initializer, so it already holds the listener when the
		// constructor body passes it here. Commands sent through sendCommand arrive at its
		// onExecute.
		mCommandMgr = new CommandMgr(mOnCommandListener);
		mDlgboxMgr = new DlgboxMgr(getContext());
		mSettings = new Settings();
		//---------------------------------
		// ディスプレイメトリクスの取得
		//---------------------------------
		try {
			// Any exception while reading the display metrics is swallowed so construction goes
			// on. getScaledDensity falls back to 1.0 only when mMetrics is still null.
			mMetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		}
		catch (Exception e) {}
		//---------------------------------
		// データロード
		//---------------------------------
		getBookmarkData().load();
		// Bookmarks (loaded on the line above) and settings are read during construction, after
		// every manager exists. They are in place before COMMAND_INITAPP builds the view.
		getSettings().read(getContext());
	}
	//-------------------------------------------
	// コンテキストの取得
	//-------------------------------------------
	public Context getContext()					{ return mActivity; }
	//-------------------------------------------
	// アクティビティの取得
	//-------------------------------------------
	public Activity getActivity()				{ return mActivity; }
	//-------------------------------------------
	// ブックマークデータの取得
	//-------------------------------------------
	public BookmarkData getBookmarkData()		{ return mBookmarkData; }
	//-------------------------------------------
	// ディスティの論理密度の取得
	//-------------------------------------------
	public float getScaledDensity()				{ return mMetrics != null ? mMetrics.scaledDensity : 1.0f; }
	//-------------------------------------------
	// ダイアログボックス管理の取得
	//-------------------------------------------
	public DlgboxMgr getDlgboxMgr()				{ return mDlgboxMgr; }
	//-------------------------------------------
	// 設定情報管理の取得
	//-------------------------------------------
	public Settings getSettings()				{ return mSettings; }
	//-------------------------------------------
	// ビューの表示
	//-------------------------------------------
	public void	showView() {
		// Each call creates a new ViewFrame, which receives this AppData to reach the shared
		// objects, and makes it the activity's whole content.
		mViewFrame = new ViewFrame(getContext(), this);
		mViewFrame.init();
		mActivity.setContentView(mViewFrame);
	}
	//-------------------------------------------
	// 文字列リソースの取得
	//-------------------------------------------
	public String getResStr(int id) {
		return Tools.getResString(id, getContext());
	}
	//-------------------------------------------
	// コマンド送信
	//-------------------------------------------
	public void sendCommand(int command) {
		// The shorter overloads pass zero for the missing parameters, a null object and a delay of
		// 0.
		sendCommand(command, 0, 0, null, 0);
	}
	public void sendCommand(int command, int param1) {
		sendCommand(command, param1, 0, null, 0);
	}
	public void sendCommand(int command, int param1, int param2) {
		sendCommand(command, param1, param2, null, 0);
	}
	public void sendCommand(int command, int param1, int param2, Object object, int delay) {
		// When no command manager exists the command is dropped without any error.
		if ( mCommandMgr != null ) {
			mCommandMgr.sendCommand(command, param1, param2, object, delay);
		}
	}
	//-----------------------------------------------
	// コマンドリスナー
	//-----------------------------------------------
	public CommandMgr.OnCommandListener	mOnCommandListener = new CommandMgr.OnCommandListener() {
		@Override public void onExecute(int command, int param1, int param2, Object object) {
			//---------------------------------
			// アプリの初期化
			//---------------------------------
			if ( command == AppStatic.COMMAND_INITAPP ) {
				showView();
				// The custom title layout is set after the content view. This relies on the
				// activity having requested FEATURE_CUSTOM_TITLE in onCreate, before any content
				// was set.
				getActivity().getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarlayout_setting); 
				//メインメニュー
			    ImageButton imgBtn = (ImageButton) getActivity().getWindow().findViewById(R.id.menubutton);
			    // The null checks let initialization finish even if the title layout lacks the
			    // button or the text view.
			    if ( imgBtn != null ) {
					imgBtn.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							// The title bar's menu button closes the bookmark screen by finishing
							// the activity.
							getActivity().finish();
						}
					});
			    }
			    //タイトル
				TextView titleText = (TextView) getActivity().getWindow().findViewById(R.id.titletext);
				if ( titleText != null ) {
					titleText.setText(R.string.text_bookmark);
				}
			}
		}
	};
	//-----------------------------------------------
	// デストラクタに相当する
	//-----------------------------------------------
	public void onDestroy() {}
	//-----------------------------------------------
	// アクティビティに対応
	// (ActivityからonPause()で呼ばれる)
	//-----------------------------------------------
	public void onPause() {}
	//-----------------------------------------------
	// アクティビティに対応
	// (ActivityからonResume()で呼ばれる)
	//-----------------------------------------------
	public void onResume() {}
	//-----------------------------------------------
	// アクティビティに対応
	// (ActivityからonStart()で呼ばれる)
	//-----------------------------------------------
	public void onStart() {}
	//-----------------------------------------------
	// アクティビティに対応
	// (ActivityからonStop()で呼ばれる)
	//-----------------------------------------------
	public void onStop() {}
}
