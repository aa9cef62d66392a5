/*
 * Holds the file explorer's persistent settings: general display flags, view scale, sort order,
 * the current folder-list index, a bounded list of top folders and one FolderSetting per folder
 * list. read and write open settings.dat through Serializer, and both walk the same nested
 * sections in the same order, so each key and its position must match on both paths. Top folders
 * are serialized before the folder settings because, on read, each FolderSetting rebuilds
 * document-tree directories through the enclosing Settings' TopFolderList. FolderSetting and
 * TopFolderList are inner classes and reach that shared list through getTopFolderList.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.tools.Serializer;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class Settings {

	/**
	 * Count of FolderSetting entries the constructor creates; getNumFolderList and the serialize
	 * loop follow the list size, so each extra entry adds another FS section to the file.
	 */
	public		static		final	int		MAXNUM_FOLDERLIST	= 2;			// フォルダリスト数
	/**
	 * File name passed to Serializer.open by both read and write.
	 */
	public		static		final	String	mFName				= "settings.dat";

	/**
	 * Shared with every FolderSetting, which uses it on read to map stored document ids back to
	 * files.
	 */
	private		TopFolderList			mTopFolderList	= new TopFolderList();
	private		List<FolderSetting>		mList_FolderSetting;
	/**
	 * Index into mList_FolderSetting; setCurrentFolderIndex only accepts 0..getNumFolderList()-1.
	 */
	private		int						mCurrentFolder;

	// 汎用
	private		boolean					mShowProperty;				// プロパティを表示する
	private		boolean					mShowHiddenfile;			// 隠しファイルの表示
	private		boolean					mUseInnerImageView;			// アプリ内で画像を表示する
	private		boolean					mShowImageThumb;			// 画像をサムネイルで表示

	/**
	 * Multiplier for view sizes; initParam sets 0.8, which read then uses as the fallback when the
	 * key is absent.
	 */
	private		float					mViewSzeGain;				// ビューサイズ変倍率
	private		boolean					mShowZoomCtrl;				// ズームUIを表示する

	private		int						mSortType;					// ソートの種類
	private		int						mSortDir;					// ソートの向き

	//=============================================================
	// @brief  コンストラクタ
	//=============================================================
	public Settings (){
		// The values set here are overwritten by initParam at the end, so the effective defaults
		// are initParam's, for example gain 0.8 rather than 1.0 and sort type SORTTYPE_NON. The
		// list must be filled before initParam runs so each entry receives its index.
		mCurrentFolder = -1;
		mShowProperty = false;
		mShowHiddenfile = false;
		mUseInnerImageView = true;
		mShowImageThumb = true;
		mViewSzeGain = 1.0f;
		mShowZoomCtrl = false;
		mSortType = AppStatic.SORTTYPE_FNAME;
		mSortDir = AppStatic.SORTDIR_ASCEND;
		mList_FolderSetting = new ArrayList<FolderSetting>();
		// Creates MAXNUM_FOLDERLIST entries, two, which initParam numbers 0 and 1.
		for( int i = 0 ; i < MAXNUM_FOLDERLIST ; i++ ) mList_FolderSetting.add(new FolderSetting());
		initParam();
	}

	//=============================================================
	// @brief  パラメータを初期化する
	//=============================================================
	public void initParam (){

		// Resets every folder setting and rewrites its mIndex to its list position, replacing the
		// -1 each FolderSetting starts with.
		if( mList_FolderSetting != null ){
			int size = mList_FolderSetting.size();
			for( int i = 0 ; i < size ; i++ ){
				FolderSetting fs = mList_FolderSetting.get(i);
				if( fs != null ){
					fs.initParam();
					fs.mIndex = i;
				}
				
			}
		}
		// Selects the first folder list; with two lists the valid range is 0..1.
		mCurrentFolder = 0;
		mShowProperty = false;
		mShowHiddenfile = false;
		mUseInnerImageView = true;
		mShowImageThumb = true;
		mViewSzeGain = 0.8f;
		mShowZoomCtrl = true;
		mSortType = AppStatic.SORTTYPE_NON;
		mSortDir = AppStatic.SORTDIR_ASCEND;
	}

	//=============================================================
	// @brief  トップフォルダの取得
	//=============================================================
	public TopFolderList getTopFolderList (){
		return mTopFolderList;
	}

	//=============================================================
	// @brief  フォルダリスト数の取得
	//=============================================================
	public int getNumFolderList (){
		if( mList_FolderSetting != null ){
			return mList_FolderSetting.size();
		}
		return 0;
	}

	//=============================================================
	// @brief  カレントフォルダのインデックスを取得する
	//=============================================================
	public int getCurrentFolderIndex (){
		return mCurrentFolder;
	}
	public void setCurrentFolderIndex (int index){
		// Out-of-range values are ignored and the previous index is kept, so with two lists
		// setCurrentFolderIndex(2) changes nothing.
		if( index >= 0 && index < getNumFolderList() ){
			mCurrentFolder = index;
		}
	}

	//=============================================================
	// @brief  フォルダ設定の取得
	//=============================================================
	public FolderSetting getFolderSetting (int index){

		// Returns null instead of throwing for a missing list or an index outside 0..size-1, so
		// callers such as getCurrentFolderSetting must handle null.
		if( mList_FolderSetting != null ){
			if( index >= 0 && index < getNumFolderList() ){
				try {
					return mList_FolderSetting.get(index);
				} catch ( Exception e ){}
			}
		}

		return null;
	}

	//=============================================================
	// @brief  カレントフォルダ設定の取得
	//=============================================================
	public FolderSetting getCurrentFolderSetting (){
		return getFolderSetting(getCurrentFolderIndex());
	}

	//=============================================================
	// @brief  プロパティを表示する
	//=============================================================
	public boolean isShowProperty (){
		return mShowProperty;
	}
	public void setShowProperty (boolean flag){
		mShowProperty = flag;
	}

	//=============================================================
	// @brief  隠しファイルの表示有無を取得する
	//=============================================================
	public boolean isShowHiddenfile (){
		return mShowHiddenfile;
	}
	public void setShowHiddenfile (boolean flag){
		mShowHiddenfile = flag;
	}

	//=============================================================
	// @brief  アプリ内で画像を表示する
	//=============================================================
	public boolean isUseInnerImageView (){
		return mUseInnerImageView;
	}
	public void setUseInnerImageView (boolean flag){
		mUseInnerImageView = flag;
	}

	//=============================================================
	// @brief  画像をサムネイル表示する
	//=============================================================
	public boolean isShowImageThumb (){
		return mShowImageThumb;
	}
	public void setShowImageThumb (boolean flag){
		mShowImageThumb = flag;
	}

	//=============================================================
	// @brief  ビューサイズ倍率を取得する
	//=============================================================
	public float getViewSzeGain (){
		return mViewSzeGain;
	}
	public void setViewSzeGain (float gain){
		mViewSzeGain = gain;
	}

	//=============================================================
	// @brief  ズームUIを表示する
	//=============================================================
	public boolean isShowZoomCtrl (){
		return mShowZoomCtrl;
	}
	public void setShowZoomCtrl (boolean flag){
		mShowZoomCtrl = flag;
	}

	//=============================================================
	// @brief  ソート種類を取得する
	//=============================================================
	public int getSortType (){
		return mSortType;
	}
	public void setSortType (int sortType){
		mSortType = sortType;
	}

	//=============================================================
	// @brief  ソート向きを取得する
	//=============================================================
	public int getSortDir (){
		return mSortDir;
	}
	public void setSortDir (int sortDir){
		mSortDir = sortDir;
	}

	//=============================================================
	// @brief  シリアライズ（読み込み）
	//=============================================================
	public boolean read (Context context){
		// Returns false and leaves every field untouched when the file cannot be opened.
		return serialize(context, true, mFName);
	}

	//=============================================================
	// @brief  シリアライズ（書き込み）
	//=============================================================
	public boolean write (Context context){
		// Returns false when the file cannot be opened for writing.
		return serialize(context, false, mFName);
	}

	//=============================================================
	// @brief  シリアライズする
	//=============================================================
	private boolean serialize (Context context, boolean isRead, String fName){

		boolean done = false;
		Serializer ser = new Serializer(context);
		
		// The serializer is closed only after a successful open; the whole settings tree is read
		// or written as section stgs0.
		if( ser.open(isRead, fName) ){
			done = serialize(context, ser, 0);
			ser.close();
		}

		return done;
	}
	/**
	 * Reads or writes all settings under section "stgs"+i; the caller owns opening and closing
	 * ser. Returns false only when ser is null.
	 */
	public boolean serialize (Context context, Serializer ser, int i){

		boolean done = false;

		if( ser != null ){
		
			ser.in("stgs" + i);

			if( ser.isRead() ){

				// 読み込み
				initParam();
				// initParam has just run, so each default passed below is the reset value: a key
				// missing from the file yields the initParam default rather than the previous
				// in-memory value.
				mShowProperty =		ser.getBool ("mShowProperty",		mShowProperty);
				mShowHiddenfile =	ser.getBool ("mShowHiddenfile",		mShowHiddenfile);
				mUseInnerImageView=	ser.getBool ("mUseInnerImageView",	mUseInnerImageView);
				mShowImageThumb =	ser.getBool ("mShowImageThumb",		mShowImageThumb);
				mViewSzeGain =		ser.getFloat("mViewSzeGain",		mViewSzeGain);
				mShowZoomCtrl =		ser.getBool ("mShowZoomCtrl",		mShowZoomCtrl);
				mCurrentFolder =	ser.getInt  ("mCurrentFolder",		mCurrentFolder);
				mSortType =			ser.getInt  ("mSortType",			mSortType);
				mSortDir =			ser.getInt  ("mSortDir",			mSortDir);

			} else {

				// 書き込み
				ser.putBool ("mShowProperty",		mShowProperty);
				// Keys must match the names read above, and the put order mirrors the read order.
				ser.putBool ("mShowHiddenfile",		mShowHiddenfile);
				ser.putBool ("mUseInnerImageView",	mUseInnerImageView);
				ser.putBool ("mShowImageThumb",		mShowImageThumb);
				ser.putFloat("mViewSzeGain",		mViewSzeGain);
				ser.putBool ("mShowZoomCtrl",		mShowZoomCtrl);
				ser.putInt  ("mCurrentFolder",		mCurrentFolder);
				ser.putInt  ("mSortType",			mSortType);
				ser.putInt  ("mSortDir",			mSortDir);
			}

			// Top folders must be read before the folder settings, because FolderSetting.serialize
			// resolves stored document ids through this list; with an empty list those directories
			// fall back to external storage.
			getTopFolderList().serialize(context, ser, 0);

			int numFolderList = getNumFolderList();
			// Each folder setting j is stored in its own section, FS0 and FS1, inside stgs0.
			for( int j = 0 ; j < numFolderList ; j++ ){
				FolderSetting fs = getFolderSetting(j);
				if( fs != null ) fs.serialize(context, ser, j);
			}

			// Closes the stgs section opened at the top of this method.
			ser.out();
			done = true;
		}
		return done;
	}

	//*********************************************************************************************
	//
	// @brief フォルダ設定クラス
	//
	//*********************************************************************************************
	public class FolderSetting extends Object {

		// パラメータ
		private		int								mIndex;				// フォルダリスト内でのインデックス
		/**
		 * Directory shown by this folder list; initParam and read fall back to the external
		 * storage root.
		 */
		private		SAFile							mCurrentDir;		// カレントディレクトリ
		/**
		 * Directory that was current before the last setCurrentDir call, or null when cleared or
		 * never set.
		 */
		private		SAFile							mOldCurrentDir;		// 前回のカレントディレクトリ
		private		boolean							mVisible;			// フォルダリストの表示有無
		/**
		 * Remembered positions keyed by SAFile.getStringId; serialize does not store them and
		 * initParam does not reset them.
		 */
		private		HashMap<String, Integer>		mDirPosMap;			// ディレクトリ表示位置マップ

		//=========================================================
		// @brief コンストラクタ
		//=========================================================
		public FolderSetting (){
			// mIndex stays -1 until the enclosing Settings.initParam assigns the list position.
			mIndex = -1;
			mCurrentDir = null;
			mOldCurrentDir = null;
			mVisible = true;
			mDirPosMap = new HashMap<String, Integer>();

			// Replaces the null mCurrentDir with the external storage root.
			initParam();
		}

		//=========================================================
		// @brief インデックスを取得する
		//=========================================================
		public int getIndex (){
			return mIndex;
		}
		public void setIndex (int index){
			mIndex = index;
		}
		public boolean isVisible (){
			return mVisible;
		}
		public void setVisible (boolean flag){
			mVisible = flag;
		}

		//=========================================================
		// @brief パラメータを初期化する
		//=========================================================
		public void initParam (){
			// Only the current directory and visibility are reset; mOldCurrentDir, mIndex and the
			// position map keep their values.
			mCurrentDir = new SAFile(Environment.getExternalStorageDirectory());
			mVisible = true;
		}

		//=========================================================
		// @brief カレントディレクトリを取得／設定する
		//=========================================================
		public SAFile getCurrentDir (){
			return mCurrentDir;
		}
		public void setCurrentDir (SAFile file){
			setCurrentDir(file, false);
		}
		/**
		 * Makes file the current directory, wrapped in a new SAFile. The previous current
		 * directory becomes mOldCurrentDir unless clearOldFile is true, in which case it is
		 * dropped. A null file leaves no current directory.
		 */
		public void setCurrentDir (SAFile file, boolean clearOldFile){
			ToolDbg.logout("setCurrentDir " + file);
			// 前回ファイルも更新する
			if( clearOldFile ) mOldCurrentDir = null;
			else mOldCurrentDir = (mCurrentDir == null) ? null : new SAFile(mCurrentDir);
			if( file != null ){
				mCurrentDir = new SAFile(file);
			} else mCurrentDir = null;
		}

		//=========================================================
		// @brief  前回のカレントディレクトリを取得する
		//=========================================================
		public SAFile getOldCurrentDir () {
			return mOldCurrentDir;
		}

		//=========================================================
		// @brief  ひとつ上のディレクトリを取得する
		//=========================================================
		public SAFile getCurrentUpDir () {
			// Returns null when there is no current directory or it has no parent.
			return getUpDir( getCurrentDir() );
		}

		//=========================================================
		// @brief  ひとつ上のディレクトリに移動する
		//=========================================================
		public boolean moveUpDir () {
		
			boolean done = false;

			ToolDbg.logout("moveUpDir");
			SAFile file = getUpDir( getCurrentDir() );
			ToolDbg.logout("moveUpDir - upDir = " + file);
		
			// At a root getParent yields null, so the current and old directories stay unchanged
			// and false is returned; otherwise the directory being left becomes mOldCurrentDir.
			if( file != null ){
				setCurrentDir(file);
				done = true;
			}

			return done;
		}

		//=========================================================
		// @brief  ひとつ上のディレクトリを取得する
		//=========================================================
		public SAFile getUpDir (SAFile file) {

			ToolDbg.logout("getUpDir(" + file + ")");

			// A null input and a file without a parent both give null.
			if( file != null ){
				SAFile upDir = file.getParent();
				if( upDir != null ){
					return upDir;
				}
			}
			return null;
		}

		//=========================================================
		// @brief  ディレクトリ位置を設定＆取得する
		//=========================================================
		public void setDirPos (SAFile file, int pos){
			// file must be non-null; a later call for the same id replaces the stored position.
			mDirPosMap.put(file.getStringId(), pos);
			ToolDbg.logout("" + mDirPosMap);
		}
		public int  getDirPos (SAFile file, int defPos){
			int pos = defPos;
			String key = file.getStringId();
			// Falls back to defPos for a directory that was never stored, so getDirPos(dir, 0)
			// returns 0 for a new directory.
			if( mDirPosMap.containsKey(key) ){
				pos = mDirPosMap.get(key);
			}
			return pos;
		}

		//=========================================================
		// @brief  ディレクトリ位置リストをクリアする
		//=========================================================
		public void clearDirPos (){
			mDirPosMap.clear();
		}

		//=====================================================================
		// @brief  シリアライズする
		//=====================================================================
		public boolean serialize (Context context, Serializer ser, int i){

			// Opens section "FS"+i; slots 1 and 2 inside it hold the current and the previous
			// directory.
			ser.in("FS" + i);

			if( ser.isRead() ){
				// initParam supplies the default used for mVisible.
				initParam();
				mVisible = ser.getBool("mVisible", mVisible);
				// Fresh SAFiles are filled from slots 1 and 2; a slot that restores neither a File
				// nor a DocumentFile is handled just below.
				mCurrentDir = new SAFile();
				mOldCurrentDir = new SAFile();
				mCurrentDir.serialize(context, ser, 1, false);
				mOldCurrentDir.serialize(context, ser, 2, false);
				// An empty current directory falls back to external storage; an empty old
				// directory becomes null.
				if( mCurrentDir.getFile() == null && mCurrentDir.getDocFile() == null ) mCurrentDir = new SAFile(Environment.getExternalStorageDirectory());
				if( mOldCurrentDir.getFile() == null && mOldCurrentDir.getDocFile() == null ) mOldCurrentDir = null;

				// Document-tree directories are rebuilt from their string id through the
				// top-folder list, which needs an existing, readable top folder. If that fails,
				// the current directory falls back to external storage and the old one simply
				// becomes null.
				if( mCurrentDir != null && mCurrentDir.getDocFile() != null ){
					mCurrentDir = getTopFolderList().getEnableSubItemSAFile(mCurrentDir.getStringId());
					if( mCurrentDir == null ){
						mCurrentDir = new SAFile(Environment.getExternalStorageDirectory());
					}
				}
				if( mOldCurrentDir != null && mOldCurrentDir.getDocFile() != null ){
					mOldCurrentDir = getTopFolderList().getEnableSubItemSAFile(mOldCurrentDir.getStringId());
				}
			} else {
				ser.putBool  ("mVisible",		mVisible);
				// Null directories are skipped, so their slot is absent from the file.
				if( mCurrentDir != null ) mCurrentDir.serialize(context, ser, 1, false);
				if( mOldCurrentDir != null ) mOldCurrentDir.serialize(context, ser, 2, false);
			}

			ser.out();

			return true;
		}
	};

	//*********************************************************************************************
	//
	// @brief トップフォルダリスト
	//
	//*********************************************************************************************
	public class TopFolderList extends ArrayList<SAFile> {

		/**
		 * Upper bound on entries, 10 by default; add removes the oldest entries beyond it.
		 */
		public		int		mMaxNum;			// 最大数
	
		//=====================================================
		// @brief  コンストラクタ
		//=====================================================
		public TopFolderList (){
			super();
			mMaxNum = 10;
		}

		//=====================================================
		// @brief  リスト数を取得／追加
		//=====================================================
		public SAFile get (int index){
			// Out-of-range indices, including the -1 from a failed search, yield null rather than
			// an exception; getParent relies on this.
			if( index >= 0 && index < size() ) return super.get(index);
			return null;
		}
		public boolean add (SAFile file){
			// Rejects null and any file whose string id is already listed. After appending,
			// entries are removed from index 0 until size is at most mMaxNum, so adding an 11th
			// entry to 10 evicts the oldest one.
			if( file != null && search(file) < 0 ){
				if( super.add(file) ){
					while( size() > mMaxNum ){
						remove(0);
					}
					return true;
				}
			}
			return false;
		}	 

		//=====================================================
		// @brief  リスト内のファイルを検索する
		//=====================================================
		public int search (SAFile file){
			// Linear match on getStringId; a file whose id fails Funcs.checkStr never matches and
			// gives -1.
			if( file != null ){
				String key = file.getStringId();
				if( Funcs.checkStr(key) ){
					for( int i = 0 ; i < size() ; i++ ){
						SAFile wk = get(i);
						if( wk != null ){
							String keyWk = wk.getStringId();
							if( Funcs.checkStr(keyWk) && key.equals(keyWk) ) return i;
						}
					}
				}
			}
			return -1;
		}
		
		//=====================================================
		// @brief  リスト内の親ディレクトリを検索する
		//=====================================================
		public int searchParent (String url, int start){
			// Returns the first entry at or after start whose id is a prefix of url; for example,
			// an entry with id A/B matches url A/B/C.
			if( Funcs.checkStr(url) ){
				for( int i = start ; i < size() ; i++ ){
					SAFile wk = get(i);
					if( wk != null ){
						String keyWk = wk.getStringId();
						if( Funcs.checkStr(keyWk) && url.indexOf(keyWk) == 0 ) return i;
					}
				}
			}
			return -1;
		}
		/**
		 * Without checkExist the first prefix match is returned whether or not it exists, and a
		 * miss passes -1 to get, which returns null.
		 */
		public SAFile getParent (String url, boolean checkExist){
			if( checkExist ){
				// With checkExist, a match that no longer exists is skipped by resuming the search
				// one past it. The loop ends because start grows on each pass until searchParent
				// returns -1.
				int start = 0;
				for( ; ; ){
					int index = searchParent(url, start);
					if( index < 0 ) return null;
					SAFile file = get(index);
					if( file == null ) return null;
					if( file.exists() ) return file;
					start = index + 1;
				}
			}
			else return get(searchParent(url, 0));
		}

		//=====================================================
		// @brief  urlIdからSAFile対応のファイル/フォルダをとりだす
		//=====================================================
		public SAFile getEnableSubItemSAFile (String strId){

			SAFile file = null;

			// The do-while(false) lets each failed check break straight to the final existence
			// test with file still null.
			do {
				if( Funcs.checkStr(strId) ){

					if( SAFile.isDocFileStrId(strId) ){
					
						// A document id needs an existing, readable top folder whose id prefixes
						// strId to build the DocumentFile from.
						SAFile parentFile = getParent(strId, true);
						if( parentFile != null && parentFile.exists() && parentFile.canRead() ){
						
							DocumentFile docFile = SAFile.uriStrToDocFile(parentFile, strId);
							if( docFile != null ){
								file = new SAFile(docFile);
							} else break;

						} else break;

					} else if( SAFile.isFileStrId(strId) ){
					
						// Plain path ids become a java.io.File without any top-folder lookup.
						file = new SAFile(new File(strId));
					
					} else break;
				} else break;
			
			} while( false );

			// Only an existing result is returned, so null covers both unresolvable ids and
			// missing targets.
			if( file != null && file.exists() ) return file;
			else return null;
		}

		//=====================================================
		// @brief  トップディレクトリか否かチェック
		//=====================================================
		public boolean isTopDir (SAFile file){

			// Starts true and is cleared when the file is not a top. A File-backed entry counts as
			// top when its id is null or at most one character long, such as "/". A
			// DocumentFile-backed entry counts as top when its id fails Funcs.checkStr or it is in
			// this list. A null file, or one with neither backing, is not a top.
			boolean ret = true;

			if( file != null ){
				if( file.getFile() != null ){
					String path = file.getStringId();
					if( path == null || path.length() <= 1 ){
					
					} else ret = false;
				} else if( file.getDocFile() != null ){
					if( !Funcs.checkStr(file.getStringId()) || search(file) >= 0 ){}
					else ret = false;
				} else ret = false;
			} else {ret = false;}

			return ret;
		}

		//=====================================================
		// @brief  ユーザから見えるパスに変換する
		//=====================================================
		public String getVisiblePath (String dispPath){

			// Non-document ids, and ids with no matching top folder, are returned unchanged.
			String urlId = dispPath;

			if( SAFile.isDocFileStrId(dispPath) ){
				// Existence is not checked here, so a top folder that has gone still supplies the
				// display name.
				SAFile parent = getParent(dispPath, false);
				if( parent != null ){

					String name = parent.getName();
					String parentUrl = parent.getStringId();
					// Both strings are URL-decoded before the prefix test so that encoded ids
					// compare equal; an exception stops decoding and keeps whatever was already
					// decoded.
					try {
						parentUrl = URLDecoder.decode(parentUrl, "UTF-8");
						dispPath = URLDecoder.decode(dispPath, "UTF-8");
					} catch( Exception e ){}

					if( Funcs.checkStr(parentUrl) && Funcs.checkStr(dispPath) && dispPath.indexOf(parentUrl) == 0 ){
						// The top folder's id prefix is replaced by its display name: parent id P
						// with name Docs and decoded path P/x gives connectUrlId("Docs", "/x").
						String path = dispPath.substring(parentUrl.length());
						if( Funcs.checkStr(name) ) path = SAFile.connectUrlId(name, path);
						urlId = path;
					} else urlId = dispPath;
				}
			}

			return urlId;
		}

		//=====================================================
		// @brief  serialize
		//=====================================================
		public boolean serialize (Context context, Serializer ser, int i){

			// Opens section "TFL"+i, which holds num and one "uri"+j subsection per entry.
			ser.in("TFL" + i);

			if( ser.isRead() ){
				// A read replaces the list rather than merging into it.
				this.clear();

				int num = ser.getInt("num", 0);
				for( int j = 0 ; j < num ; j++ ){
					ser.in("uri" + j);
					String strId = ser.getStr("uri", null);
					if( Funcs.checkStr(strId) ){
						SAFile file = null;
						if( SAFile.isDocFileStrId(strId) ){
							// Document ids are restored as tree DocumentFiles from the parsed Uri;
							// other ids go through SAFile's context constructor.
							DocumentFile docFile = DocumentFile.fromTreeUri(context, Uri.parse(strId));
							file = new SAFile(docFile);
						} else file = new SAFile(context, strId);
						// Entries go through add, so duplicates are dropped and the mMaxNum cap
						// applies.
						if( file != null && (file.getDocFile() != null || file.getFile() != null) ) add(file);
					}
					ser.out();
				}
				
			}
			else {
				int num = size();

				// num counts every entry, but entries whose id fails Funcs.checkStr get no uri
				// section; on read such an index yields a null string and is skipped.
				ser.putInt("num", num);
				for( int j = 0 ; j < num ; j++ ){
					SAFile file = get(j);
					if( file != null ){
						String strId = file.getStringId();
						if( Funcs.checkStr(strId) ){
							ser.in("uri" + j);
							ser.putStr("uri", strId);
							ser.out();
						}
					}
				}

			}
			ser.out();

			return true;
		}

	}

}
