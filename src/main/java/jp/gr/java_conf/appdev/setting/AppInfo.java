/*
 * Shows an about dialog with the app icon, name and version, whose positive button opens the app's
 * store page. show builds a listener that calls openGooglePlay on a positive result, resolves the
 * name and version text and passes them to showAppInfo. showAppInfo builds the layout and sends
 * Ok, Close and cancel through the stored mOnCloseListener. Button labels are read from
 * mStrOpenGooglePlay and mStrClose when the dialog is built, so the setters must be called before
 * show to take effect.
 */
package jp.gr.java_conf.appdev.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.appdev.app.explorer.R;
import jp.gr.java_conf.appdev.tools.Tools;

public class AppInfo {
	private Context mContext = null ;
	private OnCloseListener mOnCloseListener = null ;
	/**
	 * Default button labels; replaced by the setters.
	 */
	private String mStrOpenGooglePlay = "Open google play" ;
	private String mStrClose = "Close" ;
	
	public AppInfo( Context context ) {
		mContext = context ;
	}
	
	public void setStrOpenGooglePlay( String str ) {
		mStrOpenGooglePlay = str ;
	}
	
	public void setStrOpenGooglePlay( int strId ) {
		// Resolved right away through the context given to the constructor.
		mStrOpenGooglePlay = Tools.getResString( strId, getContext() ) ;
	}
	
	public void setStrClose( String str ) {
		mStrClose = str ;
	}
	
	public void setStrClose( int strId ) {
		mStrClose = Tools.getResString( strId, getContext() ) ;
	}
	
	// アプリケーション情報（バージョン情報）を表示する
	public void show( String title, int resNameIdOfApplicationName, int imageNameIdOfICON ) {
		// Only a positive result acts; Close and cancel do nothing.
		AppInfo.OnCloseListener listener = new AppInfo.OnCloseListener() {
			@Override
			public void onClose( boolean ok ) {
				if( ok ) {						// OK(googlePlayを開く)
					openGooglePlay() ;
				}
			}
		} ;
		
		showAppInfo( title, Tools.getResString(resNameIdOfApplicationName, getContext()), getVerText(), imageNameIdOfICON, listener ) ;
	}
	
	private Context getContext() { return mContext ; }
	
	// バージョンをテキスト形式で取得する
	private String getVerText() {
		try {
			// On any failure the version line is an empty string rather than an error.
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo( getContext().getPackageName(), PackageManager.GET_META_DATA ) ;
			return "Version " + packageInfo.versionName ;
		} catch( Exception ex ) {
			return "" ;
		}
	}
	
	// goolgle playを開く
	private void openGooglePlay() {
		try {
			// Uses the market scheme with this app's package name; if startActivity throws, for
			// example when no app handles the URI, the exception is swallowed and nothing happens.
			Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName() ) ;
			Intent intent = new Intent( Intent.ACTION_VIEW, uri ) ;
			getContext().startActivity(intent);
		} catch( Exception ex ) {
			return ;
		}
	}
	
	// アプリケーションの情報を表示する
	public void showAppInfo( String title, String titleText, String verText, int iconIdx, OnCloseListener listener ) {
		do {
			Context context = getContext() ;
			if( context == null ) {
				break ;
			}
			// Kept in a field that the button handlers read at click time, so a later call
			// replaces the listener for any dialog still open.
			mOnCloseListener = listener ;
			
			float density = context.getResources().getDisplayMetrics().density ;
			// 5dp in pixels, used for all margins.
			int btnMgn = (int)(5*density) ;
			
			// custom dialog
			AlertDialog.Builder dialogInfo = new AlertDialog.Builder( new ContextThemeWrapper(context,R.style.AppDialogTheme) ) ;	// コンテキストのテーマをダイアログ用に書き換え
			if( title != null ) {
				dialogInfo.setTitle( title) ;
			}
			
			// クローンドレイアウトを生成する
			LinearLayout.LayoutParams mainLayoutParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			LinearLayout mainLayout = new LinearLayout( context ) ;
			mainLayout.setLayoutParams( mainLayoutParam ) ;
			dialogInfo.setView( mainLayout ) ;
			
			LinearLayout.LayoutParams horzLayoutParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			horzLayoutParam.setMargins( btnMgn, btnMgn, btnMgn, btnMgn );
			LinearLayout horzLayout = new LinearLayout( context ) ;
			horzLayout.setLayoutParams( horzLayoutParam ) ;
			horzLayout.setOrientation( LinearLayout.HORIZONTAL ) ;
			horzLayout.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL ) ;	// 水平左寄せ・垂直中央寄せ
			mainLayout.addView( horzLayout ) ;
			// icon
			int imageSize = (int) (30*density) ;
			LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			// The right margin is three times the others to separate the icon from the text.
			iconParam.setMargins( btnMgn, btnMgn, 3*btnMgn, btnMgn );
			ImageView icon = new ImageView(context) ;
			icon.setLayoutParams( iconParam );
			icon.setMaxWidth( imageSize ) ;
			icon.setMaxHeight( imageSize ) ;
			icon.setMinimumWidth( imageSize ) ;
			icon.setMinimumHeight( imageSize ) ;
			icon.setImageResource( iconIdx ) ;
			horzLayout.addView( icon );
			// text
			LinearLayout.LayoutParams vertLayoutParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			LinearLayout vertLayout = new LinearLayout( context ) ;
			vertLayout.setLayoutParams( vertLayoutParam ) ;
			vertLayout.setOrientation( LinearLayout.VERTICAL ) ;
			vertLayout.setGravity( Gravity.LEFT ) ;	// 水平左寄せ
			horzLayout.addView( vertLayout ) ;
			
			// Builds two rows: index 0 is the bold 20sp app name and index 1 is the version text.
			for( int zz=0 ; zz<2 ; zz++ ) {
				LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				TextView textView = new TextView( context ) ;
				textView.setLayoutParams( textViewParam ) ;
				switch( zz ) {
					case 0 :
						textView.setText( titleText ) ;
						textView.setTextSize(20);
						textView.setTypeface(Typeface.DEFAULT_BOLD);
						break ;
					case 1 :
						textView.setText( verText ) ;
						break ;
					default :
						break ;
				}
				vertLayout.addView( textView ) ;
			}
			
			// positive, negative button
			dialogInfo.setPositiveButton( mStrOpenGooglePlay, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int whichButton ) {
					if( mOnCloseListener != null ) {
						mOnCloseListener.onClose(true) ;
					}
				}
			} );
			dialogInfo.setNegativeButton( mStrClose, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int whichButton ) {
					if( mOnCloseListener != null ) {
						mOnCloseListener.onClose(false) ;
					}
				}
			} );
			// キャンセルされた場合、Closeと同じ処理とする
			dialogInfo.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel( DialogInterface dialog ) {
					if( mOnCloseListener != null ) {
						mOnCloseListener.onClose(false) ;
					}
				}
			} ) ;
			// show() creates the dialog from the builder and displays it.
			dialogInfo.show() ;
		} while( false ) ;
	}
	
	// closeに対するリスナ
	public interface OnCloseListener {
		void onClose( boolean ok ) ;
	}
}
