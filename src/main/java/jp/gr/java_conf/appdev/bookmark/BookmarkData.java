/*
 * Keeps an ordered in-memory list of bookmark path strings and stores it through Serializer under
 * the name BookmarkData. Paths are added with an optional case-insensitive duplicate check, found
 * by index or by case-insensitive match, and removed by index. Out-of-range indexes give null or
 * false instead of exceptions. load and save go through one serialize routine that reads or writes
 * the same keys, so both directions stay in step.
 */
package jp.gr.java_conf.appdev.bookmark;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.Serializer;

//---------------------------------------------
// ブックマークデータ管理
//---------------------------------------------
public class BookmarkData {
	//-----------------------------------------
	// メンバ変数
	//-----------------------------------------
	private Context		mContext    = null;	// Context
	/**
	 * getPathList returns this list itself, so changes made through it skip the null, empty and
	 * duplicate checks of addPath.
	 */
	private List<String>mPathList   = new ArrayList<String>();
	//-----------------------------------------
	// コンストラクタ
	//-----------------------------------------
	public BookmarkData(Context context) {
		mContext = context;
	}
	//-----------------------------------------
	// パスのリストの取得
	//-----------------------------------------
	public List<String> getPathList() {
		return mPathList;
	}
	//-----------------------------------------
	// パスの数の取得
	//-----------------------------------------
	public int getNum() {
		return mPathList.size();
	}
	//-----------------------------------------
	// パスの取得
	//-----------------------------------------
	public String getPath(int idx) {
		String retval = null;
		if ( idx >= 0 && idx < getNum() ) {
			retval = mPathList.get(idx);
		}
		return retval;
	}
	//-----------------------------------------
	// パスの検索(大文字小文字を区別しない)
	//-----------------------------------------
	public int searchPath(String path) {
		// Returns the index of the first path equal to the argument ignoring case, e.g.
		// "/SDCard/Music" matches "/sdcard/music". Returns -1 when nothing matches or the argument
		// is null or empty.
		int retval = -1;
		if ( path != null && path.length() > 0 ) {
			int   num = getNum();
			for(int idx=0; idx<num; idx++) {
				String pathComp = getPath(idx);
				if ( pathComp != null && pathComp.equalsIgnoreCase(path) ) {
					retval = idx;
					break;
				}
			}
		}
		return retval;
	}
	//-----------------------------------------
	// パスの追加
	//-----------------------------------------
	public boolean addPath(String path, boolean flagChkDouble) {
		boolean retval = false;
		if ( path != null && path.length() > 0 ) {
			// With flagChkDouble false, duplicates are accepted. With true, an existing
			// case-insensitive match makes the call return false without adding. Null or empty
			// paths are never added.
			if ( flagChkDouble == false || searchPath(path) < 0 ) {
				retval = mPathList.add(path);
			}
		}
		return retval;
	}
	//-----------------------------------------
	// パスの除去
	//-----------------------------------------
	public boolean removePath(int idx) {
		boolean retval = false;
		if ( idx >= 0 && idx < getNum() ) {
			try {
				// The index was checked above, so an exception is not expected here; any exception
				// is swallowed and reported as false.
				mPathList.remove(idx);
				retval = true;
			}
			catch (Exception e) {}
		}
		return retval;
	}
	//-----------------------------------------
	// コンテキストの取得
	//-----------------------------------------
	private Context getContext()	{ return mContext; }
	//-----------------------------------------
	// データのデフォルト化
	//-----------------------------------------
	public void setDefault() {
		mPathList.clear();
	}
	//-----------------------------------------
	// 書き込み
	//-----------------------------------------
	public boolean save() {
		return serialize(false);
	}
	//-----------------------------------------
	// 読み出し
	//-----------------------------------------
	public boolean load() {
		return serialize(true);
	}
	//-----------------------------------------
	// シリアライズ
	//-----------------------------------------
	private boolean serialize(boolean flagRead) {
		boolean retval   = false;
		Serializer sl = new Serializer(getContext());
		// If the store cannot be opened, the list is left as it was and false is returned.
		if ( sl.open(flagRead, "BookmarkData") ) {
			retval = serialize(sl, 0);
			sl.close();
		}
		return retval;
	}
	private boolean serialize(Serializer sl, int version) {
		boolean retval = false;
		if ( sl != null ) {
			// Version 0 gives the section name "data0", with keys "num", "path0", "path1" and so
			// on. For example ["/a", "/b"] is written as num=2, path0=/a, path1=/b.
			sl.in("data"+version);
			//-- read --
			if ( sl.isRead() ) {
				//init
				setDefault();
				//--- pathList
				int num = sl.getInt("num", 0);
				// Reading clears the list first, so stored entries replace it. Entries read as
				// null are skipped by addPath, which can leave fewer than num paths. Duplicates
				// are kept because the check is off.
				for(int idx=0; idx<num; idx++) {
					String path = sl.getStr("path"+idx, null);
					addPath(path, false);
				}
			}
			//-- write --
			else {
				//--- pathList
				int num = getNum();
				sl.putInt("num", num);
				for(int idx=0; idx<num; idx++) {
					String path = getPath(idx);
					sl.putStr("path"+idx, path);
				}
			}
			// The section is closed in both directions, and true is returned whenever a Serializer
			// was passed in.
			sl.out();
			retval = true;
		}
		return retval;
	}
}
