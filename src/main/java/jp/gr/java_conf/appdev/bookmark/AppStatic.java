/*
 * Command codes passed through AppData.sendCommand; COMMAND_INITAPP builds the view and title bar.
 */
package jp.gr.java_conf.appdev.bookmark;

//-----------------------------------------------
// アプリ共通定数
//-----------------------------------------------
public class AppStatic {
	public static final int COMMAND_UNKNOWN			= 0;	// 不明なコマンド
	public static final int COMMAND_INITAPP			= 100;	// アプリの初期化
}
