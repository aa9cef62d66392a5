/*
 * Builds and shows themed AlertDialogs for messages, OK/Cancel questions, one-line text or number
 * input, and item lists, and reports results through callbacks. The message and question overloads
 * fill the shared mDlgParamsInit with the default title and hand it to the general showDlg. That
 * method copies it into mDlgParamsResult, chooses widgets from the dialog type, and passes
 * mDlgParamsResult to OnCloseListener. List dialogs report the chosen index, or -1 on cancel, to
 * OnSelectListener. One listener, one result object and one input box are held at a time, so each
 * new dialog replaces what an earlier dialog's button handlers will use.
 */
package jp.gr.java_conf.appdev.bookmark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gr.java_conf.appdev.app.explorer.R;
import jp.gr.java_conf.appdev.tools.Tools;

//-----------------------------------------------
// ダイアログボックス管理
//-----------------------------------------------
public class DlgboxMgr {
	//-------------------------------------------
	// 定数
	//-------------------------------------------
	// Dialog mode
	public static final int			DLGTYPE_UNKNOWN				= 0;	// ダイアログタイプ未定義
	/**
	 * Dialog types read by the switch in showDlg. Any other value, DLGTYPE_UNKNOWN included, gives
	 * a dialog with no message, input box or buttons.
	 */
	public static final int			DLGTYPE_INPUTTEXT			= 10;	// テキスト入力
	public static final int			DLGTYPE_INPUTTEXT_INT		= 11;	// テキスト入力(数値のみ)
	public static final int			DLGTYPE_OKCANCEL			= 30;	// OK+CANCEL
	public static final int			DLGTYPE_MSGBOX				= 50;	// メッセージ(OKボタン)
	//-------------------------------------------
	// 変数
	//-------------------------------------------
	public DlgParams				mDlgParamsInit				= new DlgParams();	// ダイアログパラメータ(初期化用)
	/**
	 * Handed to OnCloseListener. Every general showDlg call overwrites it, so a listener should
	 * read it before another dialog is shown.
	 */
	public DlgParams				mDlgParamsResult			= new DlgParams();	// ダイアログパラメータ(取得結果返却用)
	protected OnCloseListener		mOnCloseListener			= null;				// ダイアログボックスのクローズイベントリスナー
	protected OnSelectListener		mOnSelectListener			= null;				// 選択結果イベントリスナー
	protected Context				mContext					= null;				// ダイアログ管理コンテキスト
	/**
	 * Holds the input box only while the current dialog has one; the OK handler reads the entered
	 * text from it.
	 */
	protected EditText				mEditText					= null;				// 入力エディットボックス
	/**
	 * Scales margins and icon size; it stays 1.0 unless setScaledDensity is called.
	 */
	protected float					mScaledDensity				= 1.0f;				// 論理密度
	protected String				mDefaultTitle				= null;				// ダイアログのデフォルトタイトル
	protected String				mDefaultOk					= "OK";				// ダイアログのデフォルトOK文字
	/**
	 * Used as the negative button text of showSingleChoiceDlg.
	 */
	protected String				mDefaultCancel				= "Cancel";			// ダイアログのデフォルトCancel文字
	/**
	 * Holds the latest single-choice dialog so its item handler can dismiss it.
	 */
	protected AlertDialog			mAlertDialog				= null;				// リスト選択ダイアログ用ダイアログクラス
	//-------------------------------------------
	// コンストラクタ
	//-------------------------------------------
	public DlgboxMgr(Context context) {
		mContext = context;
	}
	//-------------------------------------------
	// 論理密度の取得と設定
	//-------------------------------------------
	protected float	getScaledDensity()					{ return mScaledDensity; }
	public void		setScaledDensity(float density)		{ mScaledDensity = density; }
	//-------------------------------------------
	// コンテキストの取得
	//-------------------------------------------
	protected Context	getContext()					{ return mContext; }
	//-------------------------------------------
	// ダイアログタイトルの設定と取得
	//-------------------------------------------
	public void    setDefaultTitle(String title)		{ mDefaultTitle = title; }
	public String  getDefaultTitle()					{ return mDefaultTitle; }
	//-------------------------------------------
	// ダイアログの表示
	// 引数：
	//		message		-	1	: 表示するメッセージのリソースID
	//					-	2	: 表示するメッセージ
	//		dlgType		-	ダイアログタイプ(DLGTYPE_???)
	//		closeListener - ダイアログ終了時のコールバック関数
	//-------------------------------------------
	public boolean showDlg(int messageId, int dlgType, OnCloseListener closeListener) {
		// Resource ids become text through getString, which gives an empty string when the
		// resource text is null.
		return showDlg(getString(messageId), dlgType, closeListener);
	}
	public boolean showDlg(String message, int dlgType, OnCloseListener closeListener) {
		// reset clears values left from an earlier call before the new type, title and message are
		// set. The same mDlgParamsInit object is reused by every overload.
		mDlgParamsInit.reset();
		mDlgParamsInit.mDlgType   = dlgType;
		mDlgParamsInit.mTitle     = mDefaultTitle;
		mDlgParamsInit.mMessage   = message;
		return showDlg(mDlgParamsInit, closeListener);
	}
	//-------------------------------------------
	// ダイアログの表示(OK+CANCEL)
	//-------------------------------------------
	public boolean showDlg(int messageId, OnCloseListener closeListener) {
		return showDlg(getString(messageId), closeListener);
	}
	public boolean showDlg(String message, OnCloseListener closeListener) {
		mDlgParamsInit.reset();
		mDlgParamsInit.mDlgType   = DLGTYPE_OKCANCEL;
		mDlgParamsInit.mTitle     = mDefaultTitle;
		mDlgParamsInit.mMessage   = message;
		return showDlg(mDlgParamsInit, closeListener);
	}
	//-------------------------------------------
	// ダイアログの表示(OK)
	//-------------------------------------------
	public boolean showDlg(int messageId) {
		return showDlg(getString(messageId));
	}
	public boolean showDlg(String message) {
		mDlgParamsInit.reset();
		// A message box has only an OK button and no close listener, so OK just closes it.
		mDlgParamsInit.mDlgType   = DLGTYPE_MSGBOX;
		mDlgParamsInit.mTitle     = mDefaultTitle;
		mDlgParamsInit.mMessage   = message;
		return showDlg(mDlgParamsInit, null);
	}
	//-------------------------------------------
	// ダイアログの表示(汎用版)
	// 引数：
	//		dlgParams	-   パラメータ
	//		closeListener -	ダイアログ終了時のコールバック関数
	// 出力：
	//		ダイアログの表示に成功(true)
	//-------------------------------------------
	public boolean showDlg(DlgParams dlgParams, OnCloseListener closeListener) {
		boolean retval   = false;
		//-----------------------------
		// ダイアログの取得
		//-----------------------------
		final Context context = getContext();
		// Nothing is shown and false is returned when the params or the context are null. The
		// params are copied, so later edits to the caller's object do not reach the result given
		// to the listener.
		if ( dlgParams != null && context != null ) {
			//--- copy
			mDlgParamsResult.copy(dlgParams);
			//--- set closeListener
			mOnCloseListener = closeListener;
			//--- others
			float density = getScaledDensity();
			// Margins are 10 scaled pixels, e.g. 20 px at density 2.0.
			int   margin  = (int) (10*density);
			boolean flagMsgBox   = false;
			boolean flagInputBox = false;
			boolean flagInputBoxNum = false;
			boolean flagOk = false;
			boolean flagCancel = false;
			// The type decides which parts appear. OK/Cancel gets a message and both buttons, a
			// message box gets a message and OK, and the input types get an edit box and both
			// buttons.
			switch( dlgParams.mDlgType ) {
			  //-- OK + CANCEL
			  case DLGTYPE_OKCANCEL:
				flagMsgBox = true;
				flagOk     = true;
				flagCancel = true;
				break;
			  //-- 入力
			  case DLGTYPE_INPUTTEXT_INT:
				// Falls through to DLGTYPE_INPUTTEXT, so the number variant gets the same box and
				// buttons and differs only in numeric input type.
				flagInputBoxNum = true;
			  case DLGTYPE_INPUTTEXT:
				flagInputBox = flagOk = flagCancel = true;
				break;
			  //-- メッセージボックス
			  case DLGTYPE_MSGBOX:
				flagMsgBox = flagOk = true;
				break;
			}
			//---------------------------------------
			// ダイアログビルダの取得
			//---------------------------------------
			// (1) create builder & dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppDialogTheme));
			// When mFlagCancelable is false, the back key cannot close the dialog, so only its
			// buttons end it.
			builder.setCancelable(dlgParams.mFlagCancelable);
			if ( dlgParams.mTitle != null ) {
				builder.setTitle(dlgParams.mTitle);
			}
			// (2) create scroll view
			ScrollView scrollView = new ScrollView(context);
			final LinearLayout.LayoutParams scrollViewParam = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT);
			scrollViewParam.setMargins(0,0,0,0);
			scrollView.setLayoutParams(scrollViewParam);
			// The scroll view is the dialog's content, so a long message scrolls within the
			// dialog.
			builder.setView(scrollView);
			// (3) create linear layout
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.LEFT);
			final LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.FILL_PARENT);
			linearLayoutParam.setMargins(0,0,0,0);
			linearLayout.setLayoutParams(linearLayoutParam);
			if ( scrollView == null ) {
				builder.setView(linearLayout);
			}
			else {
				// All message, icon and input views go into this vertical layout inside the scroll
				// view.
				scrollView.addView(linearLayout);
			}
			// (4) メッセージボックス(オプション)
			if ( flagMsgBox ) {
				// An mIconId of 0 means no icon. Any other value is used as a drawable resource
				// shown to the left of the message.
				int drawableRes = dlgParams.mIconId;
				//-- メッセージのみ
				if ( drawableRes == 0 ) {
					TextView textView = new TextView(context);
					LinearLayout.LayoutParams	textViewParam = new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.FILL_PARENT,
														LinearLayout.LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(textViewParam);
					textViewParam.setMargins(margin,margin,margin,margin);
					textView.setLayoutParams(textViewParam);
					// A null message is shown as empty text.
					textView.setText(dlgParams.mMessage != null ? dlgParams.mMessage : "");
					linearLayout.addView(textView);
					defaultSettingForTextView(textView);
				}
				//-- アイコンあり
				else {
					// The icon side is 57 scaled pixels, e.g. 114 px at density 2.0, held fixed by
					// both the max and min sizes.
					int iconSize = (int)(57 * density);
					LinearLayout.LayoutParams linearLayout2Param = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayout2Param.setMargins(margin,margin,margin,margin);
					LinearLayout llayout2 = new LinearLayout(context);
					llayout2.setLayoutParams(linearLayout2Param);
					llayout2.setOrientation(LinearLayout.HORIZONTAL);
					llayout2.setGravity(Gravity.LEFT);
					linearLayout.addView(llayout2);
					
					
					LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(iconSize,iconSize);
					ImageView iconView = new ImageView(context);
					iconView.setLayoutParams(iconParam);
					iconView.setImageResource(drawableRes);
					iconView.setMaxWidth(iconSize);
					iconView.setMaxHeight(iconSize);
					iconView.setMinimumWidth(iconSize);
					iconView.setMinimumHeight(iconSize);
					llayout2.addView(iconView);
					
					LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.FILL_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView textView = new TextView(context);
					textView.setLayoutParams(textViewParam);
					textViewParam.setMargins(margin,margin,margin,margin);
					textView.setLayoutParams(textViewParam);
					textView.setText(dlgParams.mMessage != null ? dlgParams.mMessage : "");
					llayout2.addView(textView);
					defaultSettingForTextView(textView);
				}
			}
			// (5) テキスト入力エディットボックス(オプション)
			mEditText = null;
			// mEditText was cleared just above, so a dialog without an input box never reads text
			// left by an earlier one.
			if ( flagInputBox ) {
				EditText editText = new EditText(context);
				LinearLayout.LayoutParams	editTextParam = new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.FILL_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
				editText.setLayoutParams(editTextParam);
				editTextParam.setMargins(margin,margin,margin,margin);
				editText.setLayoutParams(editTextParam);
				if ( flagInputBoxNum ) {
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				else {
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				// The box shows a single line, and its starting text is mValueStr or empty when
				// that is null.
				editText.setMaxLines(1);
				editText.setText(dlgParams.mValueStr != null ? dlgParams.mValueStr : "");
	            linearLayout.addView(editText);
	            //--- set member variable
	            mEditText = editText;
			}
			//-- OK
			if ( flagOk ) {
		        // The handler reads the fields when clicked, not when built, so mOnCloseListener
		        // and mEditText are those of the latest showDlg call.
		        builder.setPositiveButton(dlgParams.mOkButtonText, new DialogInterface.OnClickListener() {
		        	@Override public void onClick(DialogInterface dialog, int which) {
		        		if ( mOnCloseListener != null ) {
		        			// Only a dialog with an input box replaces the value with the entered
		        			// text; any failure reading it gives an empty result string.
		        			if ( mEditText != null ) {
		        				try {
		        					mDlgParamsResult.mValueStr = mEditText.getText().toString();
		        				}
		        				catch (Exception e) {
		        					mDlgParamsResult.mValueStr = "";
		        				}
		        			}
		        			// Reports OK with the result object. For types without an input box,
		        			// mValueStr keeps the value copied from the params.
		        			mOnCloseListener.onClose(mDlgParamsResult, true);
		        		}
		        	}
		        });
			}
			//-- Cancel
			if ( flagCancel ) {
		        // The Cancel button and the cancel listener below both report false, so the
		        // listener cannot tell them apart.
		        builder.setNegativeButton(dlgParams.mCancelButtonText, new DialogInterface.OnClickListener() {
		        	@Override public void onClick(DialogInterface dialog, int which) {
		        		if ( mOnCloseListener != null ) {
		        			mOnCloseListener.onClose(mDlgParamsResult, false);
		        		}
		        	}
		        });
			}
	        // Runs when the dialog is cancelled rather than closed by a button, e.g. by the back
	        // key while cancelable.
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
	        		if ( mOnCloseListener != null ) {
	        			mOnCloseListener.onClose(mDlgParamsResult, false);
	        		}
	        	}
	        });
			AlertDialog dialog   = builder.create();
			dialog.show();
			// true only means the dialog was shown; the user's answer arrives later through the
			// listener.
			retval = true;
		}
		return retval;
	}
	//-------------------------------------------
	// リスト選択ダイアログの表示
	// 引数：
	//		items		- 選択肢の配列
	//		title		- ダイアログのタイトル
	//		selectListener	- コールバック関数
	// 出力：
	//		ダイアログの表示に成功(true)
	//-------------------------------------------
	public boolean showSelectList(String[] items, String title, OnSelectListener selectListener) {
		boolean retval   = false;
		//-----------------------------
		// ダイアログの取得
		//-----------------------------
		final Context context = getContext();
		// Returns false without showing anything when there is no context.
		if ( context != null ) {
			//--- set selectListener
			mOnSelectListener = selectListener;
			//---------------------------------------
			// ダイアログビルダの取得
			//---------------------------------------
			// (1) create builder & dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppDialogTheme));
			if ( title != null ) {
				builder.setTitle(title);
			}
			// Tapping an item reports its index with true. A plain item list dialog closes itself
			// after the tap.
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int idx) {
					//選択リスナーの発行
					if ( mOnSelectListener != null ) {
						mOnSelectListener.onSelect(idx, true);
					}
				}
			});
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
	        		if ( mOnSelectListener != null ) {
	        			// Cancelling reports index -1 with false.
	        			mOnSelectListener.onSelect(-1, false);
	        		}
	        	}
	        });
	        builder.show();
			retval = true;
		}
		return retval;
	}
	//-----------------------------------------------
	// 選択肢リストダイアログのコールバック関数タイプ
	//-----------------------------------------------
	public interface OnSelectListener {
		/**
		 * idx is the chosen position with isOk true, or -1 with isOk false when the list is
		 * cancelled.
		 */
		public void onSelect(int idx, boolean isOk);
	}
	//-------------------------------------------------------------
	// シングル選択ダイアログの表示
	// ・選択されたらコールバック関数を呼び出す
	// ・キャンセルの場合はキャンセルになった経緯（BackKey or Cancelボタン等）に
	//   関わらずコールバック関数を呼び出す
	// 引数：
	//		items		- 選択肢の配列
	//		title		- ダイアログのタイトル
	//		selection	- 初期表示の選択位置
	//		selectListener	- コールバック関数
	// 出力：
	//		ダイアログの表示に成功(true)
	//-------------------------------------------------------------
	public boolean showSingleChoiceDlg(String[] items, String title, int selection, OnSelectListener selectListener) {
		boolean retval   = false;
		//-----------------------------
		// ダイアログの取得
		//-----------------------------
		final Context context = getContext();
		if ( context != null ) {
			//--- set selectListener
			mOnSelectListener = selectListener;
			//---------------------------------------
			// ダイアログビルダの取得
			//---------------------------------------
			// (1) create builder & dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppDialogTheme));
			if ( title != null ) {
				builder.setTitle(title);
			}
			// selection is the index checked at first. A single-choice list does not close on a
			// tap, so the handler dismisses mAlertDialog itself after reporting the index.
			builder.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int idx) {
					//選択リスナーの発行
					if ( mOnSelectListener != null ) {
						mOnSelectListener.onSelect(idx, true);
					}
					//AlertDialogのクローズ
					if ( mAlertDialog != null ) {
						try  {
							// Any exception from dismiss is swallowed, so the click handler always
							// returns normally.
							mAlertDialog.dismiss();
						}
						catch (Exception e) {}
					}
				}
			});
	        // The negative button reports -1 with false, the same as cancelling by back key below.
	        builder.setNegativeButton(mDefaultCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//選択リスナーの発行
					if ( mOnSelectListener != null ) {
						mOnSelectListener.onSelect(-1, false);
					}
				}
			});
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialog) {
	        		if ( mOnSelectListener != null ) {
	        			mOnSelectListener.onSelect(-1, false);
	        		}
	        	}
	        });
	        // Stored before show so the item handler can dismiss it; a later single-choice call
	        // replaces it.
	        mAlertDialog   = builder.create();
	        mAlertDialog.show();
			retval = true;
		}
		return retval;
	}
	//-----------------------------------------------
	// リソースの文字列の取得
	//-----------------------------------------------
	protected String getString(int id) {
		// Null resource text becomes an empty string, so dialogs built from ids never get a null
		// message.
		String text = Tools.getResString(id, getContext());
		return text == null ? "" : text;
	}
	//-----------------------------------------------
	// ダイアログパラメータクラス
	//-----------------------------------------------
	public static class DlgParams {
		/**
		 * Carries the settings for one dialog and, in mValueStr, carries the typed text back to
		 * the listener.
		 */
		public int		mDlgType;			// ダイアログのタイプ	
		/**
		 * Not read in this class; copy carries it into the result handed to the listener.
		 */
		public int		mUserParamInt;		// ユーザ定義パラメータ

		public String	mTitle;				// ダイアログのタイトル
		public String	mMessage;			// メイン表示メッセージ
		public String	mMessageSub;		// メイン表示メッセージ（未使用）
		public String	mValueStr;			// 入力
		public String	mValueStrSub;		// 入力（未使用）

		public int		mIconId;			// 画像ID
		public String	mOkButtonText;		// OKボタンテキスト
		public String	mCancelButtonText;	// キャンセルボタンテキスト
		public boolean	mFlagCancelable;	// キャンセル可能フラグ
		// コンストラクタ
		public DlgParams() {
			mTitle			= null;
			mMessage		= null;
			mMessageSub		= null;
			mValueStr		= null;
			mValueStrSub	= null;
			mOkButtonText	= null;
			mCancelButtonText = null;
			mFlagCancelable	= true;
			// reset overwrites every field just assigned. The defaults therefore come from reset:
			// unknown type, no icon, "Ok" and "Cancel" button texts, and cancelable.
			reset();
		}
		// リセット
		public void reset() {
			mDlgType      = DLGTYPE_UNKNOWN;
			mUserParamInt = 0;
			mTitle        = null;
			mMessage      = null;
			mMessageSub   = null;
			mValueStr     = null;
			mValueStrSub  = null;
			mIconId       = 0;
			mOkButtonText     = "Ok";
			mCancelButtonText = "Cancel";
			mFlagCancelable = true;
		}
		// コピー
		public void copy(DlgParams source) {
			// Resets first, so a null source yields the defaults; non-null strings are duplicated
			// with new String.
			reset();
			if ( source != null ) {
				mDlgType      = source.mDlgType;
				mUserParamInt = source.mUserParamInt;
				mTitle        = source.mTitle        == null ? null : new String(source.mTitle);
				mMessage      = source.mMessage      == null ? null : new String(source.mMessage);
				mMessageSub   = source.mMessageSub   == null ? null : new String(source.mMessageSub);
				mValueStr     = source.mValueStr     == null ? null : new String(source.mValueStr);
				mValueStrSub  = source.mValueStrSub  == null ? null : new String(source.mValueStrSub);
				mIconId       = source.mIconId;
				mOkButtonText = source.mOkButtonText == null ? null : new String(source.mOkButtonText);
				mCancelButtonText = source.mCancelButtonText != null ? new String(source.mCancelButtonText) : null;
				mFlagCancelable = source.mFlagCancelable;
			}
		}
	}
	//-----------------------------------------------
	// ダイアログボックスのクローズイベントリスナー
	//-----------------------------------------------
	public interface OnCloseListener {
		// flagOk : true - [OK ]ボタンによってクローズした
		//          false- [CANCEL]ボタンによってクローズした
		public void onClose(DlgParams dlgParams, boolean flagOk);
	}
	protected void defaultSettingForTextView(TextView textView) { 
		if( textView != null ) {
			// The text color is forced to white only below API 11; newer versions keep the theme's
			// color.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
				textView.setTextColor(Color.WHITE); //文字色
			}
		}
	}
}
