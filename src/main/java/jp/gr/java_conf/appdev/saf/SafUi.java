/*
 * Lets an Activity choose a document tree through the system picker, optionally after a guidance
 * dialog, and hands the chosen folder to a listener as a DocumentFile. showGuidance stores the
 * listener, then either launches the picker at once when the saved preference says to skip
 * guidance, or builds a dialog whose Ok button launches it; Cancel or dismissal reports null. The
 * host Activity must forward its onActivityResult calls here; for the matching request code, the
 * persistable permission is taken, the tree is wrapped and the listener is called through the
 * Handler. mDocumentFile and mOnResultListener are shared by these steps.
 */
package jp.gr.java_conf.appdev.saf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.app.explorer.R;
import jp.gr.java_conf.appdev.tools.PrefMgr;

public class SafUi {
	/**
	 * Request code sent by showPicker and matched in onActivityResult.
	 */
	public static final int OPEN_DOCUMENT_REQUEST = 8778124 ;
	private static final String VALUEKEY_NOTSHOWGUID = "notshowguid" ;

	private Activity mActivity = null ;
	private Handler mHandler = null ;
	private OnResultListener mOnResultListener = null ;
	private DocumentFile mDocumentFile = null ;

	// Activityを直接指定する
	public SafUi( Activity activity ) {
		mActivity = activity ;
		// A no-argument Handler binds to the Looper of the constructing thread, so this object
		// must be built on a thread that has one.
		mHandler = new Handler() ;
	}

	// Activityを取得する
	public Activity getActivity() {
		return mActivity ;
	}

	// Contextを取得する
	public Context getContext() {
		return getActivity() ;
	}

	// onActivityResultの処理
	// フォルダの選択
	public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Other request codes return false so the caller can route them elsewhere.
		if( requestCode != OPEN_DOCUMENT_REQUEST ) {
			return false ;
		} else {
			// Cleared first so that a cancelled or failed pick reports null.
			mDocumentFile = null ;
			if( resultCode == Activity.RESULT_OK ) {
				Uri tree_uri = data.getData() ;
				if( Build.VERSION.SDK_INT >= 19 ) {
					int takeFlags = ( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION ) ;
					// Taking the persistable grant keeps read and write access to the tree after
					// the app restarts; the call exists only from API 19, hence the guard.
					getContext().getContentResolver().takePersistableUriPermission( tree_uri, takeFlags );
				}
				mDocumentFile = DocumentFile.fromTreeUri( getActivity(), tree_uri ) ;
			}
			// Posting delays the listener until onActivityResult has returned; the listener and
			// result are read when the Runnable runs.
			mHandler.post( new Runnable() {
				@Override
				public void run() {
					// 結果の戻し
					if( mOnResultListener != null ) {
						mOnResultListener.onResult(mDocumentFile) ;
					}
				}
			} );
			// True tells the caller the result was consumed here.
			return true ;
		}
	}

	// document Sactionを表示する
	private void showPicker() {
		Intent backupPathIntent = new Intent( Intent.ACTION_OPEN_DOCUMENT_TREE ) ;
		getActivity().startActivityForResult( backupPathIntent, OPEN_DOCUMENT_REQUEST );
	}

	// 初回起動時の案内表示を行う
	public boolean showGuidance( int titleStrId, int msgStrId, String webUrl, OnResultListener listener ) {
		mOnResultListener = listener ;
		{
			Context context = getContext() ;
			if( context == null ) {
				return false ;							// Activityなし
			}
			// A stored 1 means the user ticked the checkbox in an earlier dialog.
			if( PrefMgr.getPrefValue_Int( getContext(), VALUEKEY_NOTSHOWGUID, 0 ) == 1 ) {
				showPicker() ;						// Documetn Seactionを直接表示
				return false ;
			}
			else {
				// 初回起動案内の表示
				float density = context.getResources().getDisplayMetrics().density ;
				// 10dp converted to pixels, for example 20px at density 2.0.
				int btnMgn = (int)(10*density) ;

				// custom dialog
				AlertDialog.Builder selFilterDialog = new AlertDialog.Builder( new ContextThemeWrapper(context,R.style.AppDialogTheme) ) ;
				if( titleStrId != 0 ) {
					selFilterDialog.setTitle( titleStrId) ;
				}

				// クローンドレイアウトを生成する
				LinearLayout dialogLayout = new LinearLayout( context ) ;
				dialogLayout.setOrientation( LinearLayout.VERTICAL ) ;
				dialogLayout.setGravity( Gravity.CENTER ) ;	// 水平・垂直全てに対し中央寄せ
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT );
				param.setMargins( 0, 0, 0, 0 );
				dialogLayout.setLayoutParams( param ) ;
				selFilterDialog.setView( dialogLayout ) ;

				// web view
				if( webUrl != null ) {
					// A 300dp square WebView, added only when a URL is given.
					LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams( (int) (300*density), (int) (300*density) ) ;
					webParams.setMargins( 0, 0, 0, 1 ) ;
					webParams.weight = 100 ;	// 最大に
					WebView webView = new WebView(context) ;
					webView.setLayoutParams( webParams ) ;
					webView.requestLayout() ;
					webView.loadUrl( webUrl ) ;
					dialogLayout.addView( webView ) ;
				}

				// 次回から表示しないチェックボックス追加
				if( msgStrId != 0 ) {
					LinearLayout.LayoutParams subLytParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
					LinearLayout subhorLyt = new LinearLayout( context ) ;
					subhorLyt.setOrientation( LinearLayout.HORIZONTAL ) ;
					subhorLyt.setGravity( Gravity.LEFT ) ;	// 水平左寄せ
					dialogLayout.addView( subhorLyt, subLytParam ) ;

					// 初回起動時のみ表示を行うチェック
					LinearLayout.LayoutParams checkParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
					checkParam.weight = 1 ;
					checkParam.setMargins( btnMgn, btnMgn, btnMgn, btnMgn );
					CheckBox notshow = new CheckBox( context ) ;
					notshow.setText( msgStrId ) ;
					notshow.setChecked( false ) ;	// チェックがついた状態は、次回から直接ファイル選択へ遷移する
					notshow.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
						// チェックボックスの値を保存する
						@Override
						public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
							// Saved on each toggle, so the choice persists even if the user then
							// cancels.
							PrefMgr.putPrefValue( getContext(), VALUEKEY_NOTSHOWGUID, (isChecked?1:0) ) ;
						}
					} );
					subhorLyt.addView( notshow, checkParam ) ;
				}

				selFilterDialog.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int whichButton ) {
						// The picker result comes back through onActivityResult, which calls the
						// listener.
						showPicker() ;		// document Seactionを表示する->onActivityResultの処理へ
					}
				} );
				selFilterDialog.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, int whichButton ) {
						// キャンセルされた
						if( mOnResultListener != null ) {
							mOnResultListener.onResult(null) ;
						}
					}
				} );
				// キャンセルされた場合は元のI/Fに戻す
				selFilterDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialog ) {
						// キャンセルされた
						if( mOnResultListener != null ) {
							mOnResultListener.onResult(null) ;
						}
					}
				} ) ;
				selFilterDialog.create().show();
			}
		}
		return true ;	// 現在は処理中
	}

	// 取得結果通知I/F
	public interface OnResultListener {
		public void onResult( DocumentFile documentFile ) ;
	}
}
