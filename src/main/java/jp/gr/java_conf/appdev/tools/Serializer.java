/*
 * Stores named values as strings in a java.util.Properties file in the app's files directory, with
 * each key prefixed by the current section path. A session is open(), then get or put calls
 * grouped by in() and out(), then close(). Reading loads the whole file at open. Writing keeps
 * values in memory until close() stores them all at once, replacing the file. For example,
 * in("view"), in("left"), putInt("size", 3) stores the key view/left/size with the value "3".
 */
package jp.gr.java_conf.appdev.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

//-----------------------------------------------
// シリアライザ
// アプリのfilesフォルダのファイルに、in()/out()で入れ子にした区画ごとのキーと値を保存する
//-----------------------------------------------
public class Serializer {
	private Context				mContext	= null;
	/**
	 * Read mode is the default, so calling close() before any open() writes nothing.
	 */
	private boolean				mIsRead		= true;
	private File				mFile		= null;
	private Properties			mValues		= new Properties();
	private ArrayList<String>	mSections	= new ArrayList<String>();

	public Serializer(Context context) {
		mContext = context;
	}

	// 開く: 読み込み時、読むものがなければfalse
	public boolean open(boolean isRead, String name) {
		if (mContext == null || name == null) return false;
		mIsRead = isRead;
		mFile = new File(mContext.getFilesDir(), name);
		// Each open starts a session with no values and no sections, so a write session replaces
		// the file with only what was put since open.
		mValues.clear();
		mSections.clear();
		if (!isRead) return true;
		// A missing file leaves the value table empty, so every get returns its default even
		// though open reported false.
		if (!mFile.isFile()) return false;
		try (InputStream in = new FileInputStream(mFile)) {
			mValues.load(in);
			return true;
		} catch (Exception e) {
			ToolDbg.logout("Serializer.open " + e);
			return false;
		}
	}

	// 閉じる: 書き込み時はここでファイルに書く
	public boolean close() {
		// Read sessions and a serializer that was never opened have nothing to store and report
		// success.
		if (mIsRead || mFile == null) return true;
		try (OutputStream out = new FileOutputStream(mFile)) {
			mValues.store(out, null);
			return true;
		} catch (Exception e) {
			ToolDbg.logout("Serializer.close " + e);
			return false;
		}
	}

	public boolean isRead() {
		return mIsRead;
	}

	// 区画に入る/出る
	public void in(String section) {
		mSections.add(section);
	}
	public void out() {
		// out() with no section open is ignored.
		if (!mSections.isEmpty()) mSections.remove(mSections.size() - 1);
	}

	private String key(String name) {
		StringBuilder sb = new StringBuilder();
		// The key is each section followed by '/', then the name; with no sections open, the key
		// is the bare name.
		for (String section : mSections) sb.append(section).append('/');
		return sb.append(name).toString();
	}

	//--- 読み込み
	public String getStr(String name, String defValue) {
		return mValues.getProperty(key(name), defValue);
	}
	public int getInt(String name, int defValue) {
		try {
			// A missing key gives null, which parseInt rejects, so missing and non-numeric values
			// both fall back to defValue.
			return Integer.parseInt(getStr(name, null));
		} catch (Exception e) {
			return defValue;
		}
	}
	public float getFloat(String name, float defValue) {
		try {
			return Float.parseFloat(getStr(name, null));
		} catch (Exception e) {
			return defValue;
		}
	}
	public boolean getBool(String name, boolean defValue) {
		String value = getStr(name, null);
		// parseBoolean returns true only for "true" in any case, so other stored text reads as
		// false, not as defValue.
		return (value == null) ? defValue : Boolean.parseBoolean(value);
	}

	//--- 書き込み (nullは書かない)
	public void putStr(String name, String value) {
		// A null value leaves any earlier value under the same key in place.
		if (value != null) mValues.setProperty(key(name), value);
	}
	public void putInt(String name, int value) {
		putStr(name, Integer.toString(value));
	}
	public void putFloat(String name, float value) {
		putStr(name, Float.toString(value));
	}
	public void putBool(String name, boolean value) {
		putStr(name, Boolean.toString(value));
	}
}
