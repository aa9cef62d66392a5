/*
 * Shows at most one progress dialog at a time for an activity. Each show variant first closes the
 * previous dialog and clears the cancel flag, and close() dismisses the dialog and forgets it.
 * show() builds a ProgressDialog whose Cancel button only sets mCancelFlag and leaves the dialog
 * on screen; code that polls getCancelFlag() decides when to stop and call close(). setMessage
 * changes only dialogs from show(), because show_tp leaves mProgress null.
 */
package jp.gr.java_conf.appdev.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

//-----------------------------------------------
// 進捗ダイアログ管理
//-----------------------------------------------
public class ProgressMgr {
	private Activity			mActivity	= null;
	private Dialog				mDialog		= null;
	private ProgressDialog		mProgress	= null;
	/**
	 * volatile so that a thread polling getCancelFlag sees the write made on the UI thread.
	 */
	private volatile boolean	mCancelFlag	= false;

	public ProgressMgr(Activity activity) {
		mActivity = activity;
	}

	// キャンセルボタン付きの進捗ダイアログ
	public void show(String msg, String title, int themeRes) {
		close();
		mCancelFlag = false;
		mProgress = new ProgressDialog(mActivity, themeRes);
		mProgress.setTitle(title);
		mProgress.setMessage(msg);
		// Back presses and outside taps neither close the dialog nor set the flag, so the Cancel
		// button is how the user signals a stop.
		mProgress.setCancelable(false);
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCancelFlag = true;
			}
		});
		// close() dismisses mDialog, while mProgress is kept separately so setMessage can reach
		// the ProgressDialog methods.
		mDialog = mProgress;
		mDialog.show();
	}

	// フォルダ読み込み中の簡易表示 (tp: 背景を透明にする)
	public void show_tp(boolean tp) {
		close();
		mCancelFlag = false;
		mDialog = new Dialog(mActivity);
		mDialog.setContentView(new ProgressBar(mActivity));
		if (tp && mDialog.getWindow() != null) {
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		mDialog.setCancelable(false);
		mDialog.show();
	}

	// メッセージ更新 (ワーカースレッドからも可)
	public void setMessage(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check runs on the UI thread, so a message that arrives after close() is
				// dropped.
				if (mProgress != null) mProgress.setMessage(msg);
			}
		});
	}

	public void close() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		mProgress = null;
	}

	public boolean getCancelFlag() {
		return mCancelFlag;
	}
}
