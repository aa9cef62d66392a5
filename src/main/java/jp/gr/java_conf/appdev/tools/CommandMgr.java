/*
 * Carries integer commands with two int parameters and an object through a main-looper Handler to
 * a single listener, optionally after a delay. The command travels as Message.what and the
 * parameters as arg1, arg2 and obj, and handleMessage unpacks them in that order.
 */
package jp.gr.java_conf.appdev.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//-----------------------------------------------
// コマンド管理 (どのスレッドから送ってもUIスレッドで実行)
//-----------------------------------------------
public class CommandMgr {
	public interface OnCommandListener {
		void onExecute(int command, int param1, int param2, Object object);
	}

	private final OnCommandListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// With a null listener, commands are dropped without error.
			if (mListener != null) {
				mListener.onExecute(msg.what, msg.arg1, msg.arg2, msg.obj);
			}
		}
	};

	public CommandMgr(OnCommandListener listener) {
		mListener = listener;
	}

	// delayはミリ秒
	public void sendCommand(int command, int param1, int param2, Object object, int delay) {
		// Commands sent with delay 0 run in the order they were sent.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(command, param1, param2, object), delay);
	}
}
