/*
 * Shows one folder pane as a scrolling list of file rows. updateList starts an UpdateThread that
 * lists the directory in the background. It then posts the finished ItemBean list back to the
 * handler's thread, where a new ListAdapter is installed, the old items are released and the
 * click, long-press and scroll listeners are attached. ItemBean rows fill their name, type, size
 * and time lazily the first time the adapter touches them. A single low-priority ImageLoadThread
 * fills image thumbnails for visible rows while the list is idle. It is stopped during each
 * reload, on pause and on detach, and started again afterwards.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.saf.SafTool;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolFilePath;
import jp.gr.java_conf.appdev.tools.Tools;

public class ViewFolder extends LinearLayout {
	// -- Field section ----
	private AppData				mAppData = null;
	private ListView			mListView = null;
	/**
	 * Index of this pane, used to pick its FolderSetting and sent with commands so MainActivity
	 * knows which pane they refer to.
	 */
	private int					mIndex = -1;
	/**
	 * Item list behind the current adapter, set only on the handler's thread once a reload
	 * finishes. ImageLoadThread reads it to find visible image rows.
	 */
	private List<ItemBean>		mItemList = null;
	private Handler				mHandler = null;
	/**
	 * Number of ThumbLoadThreads currently inside run(). releaseItemList resets it to zero.
	 */
	private int					mThumbLoadThreadCount = 0;
	/**
	 * One reused instance, overwritten by every long-press on a file or folder row and handed out
	 * as is by getSingleSelectedItemPath.
	 */
	private ItemBean			mItemBeanSingleSel = new ItemBean();
	
	/**
	 * Overwritten with the tick count each time the adapter builds a row view.
	 */
	private long		mItemViewCreateTime = 0;
	/**
	 * Volatile because UpdateThread stops the loader from a background thread while the handler's
	 * thread starts it.
	 */
	private volatile ImageLoadThread	mImageLoadThread = null;
	private int					mScrollState = 0;	// プラスの状態＝リストが動いてない
	/**
	 * Scratch target for getFileInfo, read back right away by updateMember.
	 */
	private FileInformation		mFileInformationTmp = new FileInformation();
	
	/**
	 * Called when a row's check mark changes. It asks MainActivity to show the title buttons (1)
	 * when the item is now checked, and to hide them (-1) when it is not.
	 */
	private ViewFolderItem.OnCheckChangeListener	mOnCheckChangeListener = new ViewFolderItem.OnCheckChangeListener(){
		@Override
		public void onChange(ItemBean item){
			ToolDbg.logout("onChange "+ item);
			boolean bCheckOn = item.isCheck_first();
			
			mAppData.getMainActivity().sendCommand(
					MainActivity.COMMANDTYPE_SHOW_TITLEBTN,
					(bCheckOn?1:-1),
					0
			);
		}
	};
	private DummyView			mDummyView = null;	// タッチイベントを検出するためだけのダミービュー
	
	
	/**
	 * Output holder for getFileInfo. mSizeStr stays null for folders; mTimeStr is always filled.
	 */
	public static class FileInformation{
		public String	mSizeStr = null;
		public String	mTimeStr = null;
	}
	
	
	/**
	 * Completion callback for updateList. The constructors only store up to two ints and two
	 * objects, so an anonymous subclass can carry values into onEnd.
	 */
	public abstract static class OnFolderUpdateListener{
		public OnFolderUpdateListener(int param1){
			mParamInt1 = param1;
		}
		
		public OnFolderUpdateListener(Object param1){
			mParamObj1 = param1;
		}
		
		public OnFolderUpdateListener(int param1, int param2){
			mParamInt1 = param1;
			mParamInt2 = param2;
		}
		
		public OnFolderUpdateListener(Object param1, Object param2){
			mParamObj1 = param1;
			mParamObj2 = param2;
		}

		public OnFolderUpdateListener(int param1, int param2, Object param3, Object param4){
			mParamInt1 = param1;
			mParamInt2 = param2;
			
			mParamObj1 = param3;
			mParamObj2 = param4;
		}
		
		public Object	mParamObj1 = null;
		public Object	mParamObj2 = null;
		
		public int	mParamInt1 = 0;
		public int	mParamInt2 = 0;
		
		/**
		 * Runs on the handler's thread after the new adapter is installed, or after the reload
		 * gives up because the list view or settings are missing.
		 */
		public abstract void onEnd();
	}
	

	public class DummyView extends View {
		public DummyView(Context context){
			super(context);
			// Translucent red (alpha 70 of 255), so the view can be seen over the list.
			int bgcol = Color.argb(70, 255, 0, 0);
			setBackgroundColor(bgcol);
		}
	}
	
	
	// -- Method section ----
	public ViewFolder(Context context, AppData appdata, int index){
		super(context);
		
		this.setFocusable(true);
		this.setClickable(true);
		
		mAppData = appdata;
		mIndex = index;
		mHandler = new Handler();
		
		initCtrl();
	}
	
	/**
	 * 破棄操作.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Stops the loader before releasing items, so the thread is told to quit before it can
		// touch bitmaps that are about to be recycled.
		stopImageLoadThread();
		releaseItemList();
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * ポーズ.
	 */
	public void onPause(){
		// Only the thumbnail loader is paused; an UpdateThread in progress still completes.
		stopImageLoadThread();
	}
	
	/**
	 * リジューム.
	 */
	public void onResume(){
		// Does nothing if a loader is already counted as running.
		startImageLoadThread();
	}
	
	public Settings.FolderSetting getFolderSetting(){
		// Returns null when either the app data or its settings are missing. Callers such as
		// getCurrentDir pass that null on.
		return (mAppData == null || mAppData.getSettings() == null) ? null : mAppData.getSettings().getFolderSetting(mIndex);
	}
	
	public SAFile getCurrentDir(){
		Settings.FolderSetting fs = getFolderSetting();
		return (fs == null) ? null : fs.getCurrentDir();
	}

	public SAFile getOldCurrentDir(){
		Settings.FolderSetting fs = getFolderSetting();
		return (fs == null) ? null : fs.getOldCurrentDir();
	}
	
	public int getIndex(){
		return mIndex;
	}
	
	/**
	 * コントロールの初期化.
	 */
	private void initCtrl(){
		// With no activity or context the list view is never created, so mListView stays null and
		// most public methods return early.
		if(mAppData == null || mAppData.getMainActivity() == null){
			return;
		}
		
		Context context = this.getContext();
		if(context == null){
			return;
		}
		
		float dp = mAppData.getScaledDensity();
		
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBackgroundColor(0);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		// -- ListViewの作成 ----
		ListView lv = new ListView(context);
		lv.setBackgroundColor(0);
		lv.setScrollingCacheEnabled(false);		// 重要
		lv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		lv.setSelector(R.drawable.listselector);
		lv.setDivider(new ColorDrawable(AppStatic.COLOR_CLIENT_DIVLINE));
		// Divider height is one scaled-density unit, truncated to int; for example 2.75 becomes 2
		// pixels.
		lv.setDividerHeight( (int)( 1.0f * dp ) );
		this.addView(lv);
		
		mListView = lv;
		// A null listener means nothing runs when this first load completes.
		updateList(null);
	}
	
	/**
	 * onTouchEvent
	 * @param e
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e){
		// ACTION_DOWN makes this pane current, ACTION_UP asks for the zoom control, and
		// ACTION_MOVE sends COMMANDTYPE_ERASEAD.
		switch(e.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(mAppData != null){ mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_UPDATE_CURRENT, mIndex, 0, 0); }
			break;
		case MotionEvent.ACTION_UP:
			if(mAppData != null){ mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_SHOWZOOMCTRL, 1, 0); }
			break;
		case MotionEvent.ACTION_MOVE:
			if(mAppData != null){ mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_ERASEAD, 0, 0); }
			break;
		}
		
		// The view is clickable (set in the constructor), so super normally consumes the gesture
		// and later moves and the up event still arrive here.
		return super.onTouchEvent(e);
	}
	
	/**
	 * リストの更新.
	 */
	public int updateList_savepos(){
		if(mListView == null || mAppData == null){
			return 0;
		}
		
		// The first visible row index plus its pixel offset from the top. For example, row 12
		// scrolled up 30 pixels gives pos 12 and posy -30, and the listener restores exactly that.
		final int pos = mListView.getFirstVisiblePosition();
		final int posy = (mListView.getChildAt(0) == null) ? 0 : mListView.getChildAt(0).getTop();
		
		return updateList(new OnFolderUpdateListener(pos, posy){
			@Override
			public void onEnd() {
				mListView.setSelectionFromTop(pos, posy);	// 強制的に前の位置に戻す
			}
		});
	}
	
	/**
	 * リストの更新.
	 * @param listener 更新終了時のリスナ
	 * @return 0=成功
	 */
	public int updateList(OnFolderUpdateListener listener){
		// Reloads whatever directory the FolderSetting currently holds. That may be null, in which
		// case only the up-folder and padding rows are built.
		return updateList(getCurrentDir(), listener);
	}
	
	/**
	 * リストの更新.
	 * @param path ファイルパス
	 * @return 0=成功
	 */
	public int updateList(SAFile path, OnFolderUpdateListener listener){
		// The progress indicator shown here is hidden again by the runnable that UpdateThread
		// posts when it finishes.
		mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_SHOW_PROGRESS, 1, 1);
		
		UpdateThread th = new UpdateThread();
		th.mPath = path;
		// A Handler created with no arguments binds to the calling thread's looper, so updateList
		// must be called from a looper thread, normally the UI thread. The completion work runs
		// there.
		th.mHandler = new Handler();
		th.mOnFolderUpdateListener = listener;
		
		// Returns right away with 0; the list changes only later, when the posted runnable runs.
		th.start();
		
		return 0;
	}

	/**
	 * 画像ロード用スレッドの開始.
	 */
	private synchronized void startImageLoadThread(){
		if(isStartedImageLoadThread() == false){
			mImageLoadThread = new ImageLoadThread();
			mImageLoadThread.setPriority(Thread.MIN_PRIORITY);
			// Counts as running from here, so a stop before run() begins still reaches it.
			mImageLoadThread.mExecuteFlag = true;
			mImageLoadThread.start();
		}
	}
	
	/**
	 * 画像ロード用スレッドの停止.
	 */
	private synchronized void stopImageLoadThread(){
		if(isStartedImageLoadThread()){
			try{
				// The flag ends the loop at its next check, and interrupt wakes the thread early
				// from Thread.sleep.
				mImageLoadThread.mReqQuit = true;
				mImageLoadThread.interrupt();
			}catch(Exception e){}
			
			// The old thread may still finish its current pass after this. Clearing the reference
			// lets a later start create a fresh thread instead of reusing it.
			mImageLoadThread = null;
		}
	}
	
	/**
	 * 画像ロード用スレッドの動作確認.
	 * @return　true=動いてる
	 */
	private boolean isStartedImageLoadThread(){
		// Counts as running from startImageLoadThread until the loop exits.
		return (mImageLoadThread != null && mImageLoadThread.mExecuteFlag);
	}
	
	
	/**
	 * ファイルアイテム検索.
	 * @param path ファイル情報
	 * @return
	 */
	private ItemBean searchItem(SAFile path){
		// Linear search by SAFile.equals that returns the first match. It returns null for a null
		// path, a list that is not loaded yet, or no match.
		if(path == null || mItemList == null){
			return null;
		}
		
		int size = mItemList.size();
		for(int i=0; i<size; i++){
			ItemBean item = mItemList.get(i);
			if(item != null && item.getPath() != null){
				if(path.equals(item.getPath())){
					return item;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * アイテムリストの解放.
	 */
	private void releaseItemList(){
		// Releases each item, which disables it and recycles its thumbnail, before dropping the
		// list. Delayed thumbnail callbacks that still hold an item then see it disabled.
		if(mItemList != null){
			int size = mItemList.size();
			for(int i=0; i<size; i++){
				ItemBean itemBean = mItemList.get(i);
				if(itemBean != null){
					itemBean.release();
				}
			}
			
			mItemList.clear();
			mItemList = null;
		}
		
		// Any ThumbLoadThread that finishes after this decrements from zero, and
		// decThumbLoadThreadCount clamps that at zero.
		mThumbLoadThreadCount = 0;
	}
	
	/**
	 * サブ項目選択.
	 */
	private boolean showSubSelect(final int type, final String itemstr, final SAFile itempath){
		Context context = this.getContext();
		if(context == null){
			return false;
		}
		
		final int nFileRegNum = 5;
		final int nDirRegNum = 2;
		// Files get five menu entries (open, rename, delete, send, change timestamp); folders get
		// only rename and delete.
		final String[] strlist = new String[(itempath.isFile()) ? nFileRegNum : nDirRegNum];

		if(itempath.isFile()){
			strlist[0] = Tools.getResString(R.string.text_open, mAppData.getMainActivity());
			strlist[1] = Tools.getResString(R.string.text_rename, mAppData.getMainActivity());
			strlist[2] = Tools.getResString(R.string.text_delete, mAppData.getMainActivity());
			strlist[3] = Tools.getResString(R.string.text_send, mAppData.getMainActivity());
			strlist[4] = Tools.getResString(R.string.text_changetimestamp, mAppData.getMainActivity());
		}else{
			strlist[0] = Tools.getResString(R.string.text_rename, mAppData.getMainActivity());
			strlist[1] = Tools.getResString(R.string.text_delete, mAppData.getMainActivity());
		}
		
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppDialogTheme));
		if(itemstr != null){
			builder.setTitle(itemstr);
		}       
		builder.setItems(strlist, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ToolDbg.logout("onClick -> "+ which);
				
				// ファイルの場合は「開く」を追加しているため、インデックスのずれが生じる
				final int nOffset = (mAppData.mFileEditMgr.getCurrentOpFile().isFile()) ? 0 : 1;
				switch(which + nOffset){
				case 0:
					mAppData.mFileTypeMgr.executeFile(mAppData.mFileEditMgr.getCurrentOpFile());
					break;
				case 1:
					mAppData.mFileEditMgr.showConfirmDlg(ItemBean.ITEMTYPE_EDIT_RENAME);
					break;
				case 2:
					mAppData.mFileEditMgr.showConfirmDlg(ItemBean.ITEMTYPE_EDIT_DELETE);
					break;
				case 3:
					mAppData.mFileTypeMgr.sendFile(mAppData.mFileEditMgr.getCurrentOpFile());
					break;
				case 4:
					mAppData.mFileEditMgr.changeTimeStamp();
					break;
				}
			}
		});
		// Cancel only closes the dialog.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		

		builder.show();

		// Returns false whether or not the dialog was shown.
		return false;
	}
	
	/**
	 * リストで選択されているファイルパスを返す.
	 * 先頭から順番に探すので選択されたファイルは１個までしか返さない。
	 * @return
	 */
	public ItemBean getSelectedItemPath(int pos){
		if(mListView == null || mAppData == null){
			return null;
		}
		
		// The adapter is always the inner ListAdapter installed by UpdateThread, so the cast holds
		// once a reload has completed.
		ListAdapter adp = (ListAdapter)mListView.getAdapter();
		if(adp != null){
			int count = adp.getCount();
			// Starts from pos, so a caller can pass the previous result's pos plus one to step
			// through every checked row in turn.
			for(int i=pos; i<count; i++){
				ItemBean item = adp.getItem(i);
				if(item != null && (item.getType() == ItemBean.ITEMTYPE_FOLDER || item.getType() == ItemBean.ITEMTYPE_FILE)){
					if(item.isCheck_first()){
						ItemBean retval = new ItemBean();
						retval.setPath( item.getPath() );
						retval.setName( item.getName() );
						retval.setPathType( item.getPathType() );
						// The copy records the adapter index of the row, not its index in
						// mItemList. The two match because the adapter wraps that same list.
						retval.setPos( i );
						
						return retval;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 単一選択されたリストの情報を取得.
	 * @return
	 */
	public ItemBean getSingleSelectedItemPath(){
		return mItemBeanSingleSel;
	}
	
	
	/**
	 * すべて選択/非選択.
	 * @param bAll 0=自動 0<全部選択  0>全選択解除
	 */
	public void selectAll(int bAll){
		if(mListView == null || mAppData == null){
			return;
		}
		
		// With bAll 0 the call toggles: if no row is checked, all rows become checked; otherwise
		// all become unchecked. Positive always checks and negative always clears.
		boolean bAll2 = (bAll == 0) ? (getSelectedItemPath(0) == null) : (bAll > 0);
		ListAdapter adp = (ListAdapter)mListView.getAdapter();
		int nSelCount = 0;
		
		if(adp != null){
			int count = adp.getCount();
			for(int i=0; i<count; i++){
				ItemBean item = adp.getItem(i);
				if(item != null && (item.getType() == ItemBean.ITEMTYPE_FOLDER || item.getType() == ItemBean.ITEMTYPE_FILE)){
					item.setCheck_first(bAll2);
					if(item.getViewFolderItem() != null){
						item.getViewFolderItem().setPathChecked( bAll2 );
						// Only rows that currently have a view are counted. So with three checked
						// files but only two row views built, nSelCount is 2, and the title
						// buttons depend on that count.
						nSelCount += (bAll2) ? 1 : 0;
					}
				}
			}
			
			// 再描画
			mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_UPDATE_CURRENT, getIndex(), 1, 0);
			if(mDummyView != null){
				mDummyView.invalidate();
			}
			
			final boolean bCheckOn = (nSelCount > 0);
			mAppData.getMainActivity().sendCommand(
					MainActivity.COMMANDTYPE_SHOW_TITLEBTN,
					(bCheckOn?1:-1),
					0
			);
		}
	}
	
	
	
	/**
	 * ListViewの再描画.
	 */
	public void updateListView(){
		if(mListView != null){
			final ListAdapter adapter = (ListAdapter)mListView.getAdapter();
			if(adapter != null){
				// Makes the list view call getView again for visible rows, which is how loaded
				// thumbnails get drawn.
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * サムネイルのロードスレッド数取得.
	 * @return
	 */
	synchronized private int getThumbLoadThreadCount(){
		// Synchronized because ThumbLoadThreads change the count while the handler's thread reads
		// it in setThumbImage.
		return mThumbLoadThreadCount;
	}
	
	/**
	 * サムネイルのロードスレッド数カウントアップ
	 */
	synchronized private void incThumbLoadThreadCount(){
		mThumbLoadThreadCount++;
	}
	
	/**
	 * サムネイルのロードスレッド数カウントダウン
	 */
	synchronized private void decThumbLoadThreadCount(){
		// Clamped at zero, so a decrement after releaseItemList has reset the count does not go
		// negative.
		mThumbLoadThreadCount--;
		if(mThumbLoadThreadCount < 0){
			mThumbLoadThreadCount = 0;
		}
	}
	
	/**
	 * FileItemBeanListを生成する
	 * @return
	 */
	public ArrayList<ItemBean> createItemBeanList(){
		return new ArrayList<ItemBean>();
	}
	
	/**
	 * ItemBeanを生成する
	 * @return
	 */
	public ItemBean createItemBean(SAFile path){
		// Builds an item that holds only its path; the rest is filled later by updateMember.
		return new ItemBean(path);
	}
	
	/**
	 * ファイル情報（サイズ・更新日時の文字列）の取得.
	 * @return true=取得成功
	 */
	public static boolean getFileInfo(SAFile path, FileInformation info){
		// Returns false only for a null argument. Otherwise it always fills info: mSizeStr is null
		// for directories, and mTimeStr comes from lastModified.
		if(path == null || info == null){
			return false;
		}
		
		boolean bFolder = path.isDirectory();
		long size = path.length();
		long time = path.lastModified();
		
		info.mSizeStr = bFolder ? null : getFileSizeString(size);
		info.mTimeStr = getFileTimeString(time);
		
		return true;
	}
	
	/**
	 * ファイルサイズの取得.
	 * @return 取得できない場合は0
	 */
	public static long getFileSize(String path){
		if(path != null){
			try{
				// Returns 0 for a null path or if the call throws. File.length also gives 0 for a
				// file that does not exist.
				return new File(path).length();
			}catch(Exception e){}
		}
		
		return 0L;
	}
	
	/**
	 * ファイルサイズの文字列化.
	 */
	public static String getFileSizeString(long size){
		// Uses decimal units with one decimal place. For example 999 gives "999Byte", 1500 gives
		// "1.5KB", 2500000 gives "2.5MB", and 3200000000 gives "3.2GB".
		if(size < 1000L){
			return size + "Byte";
		}else if(size < 1000000L){
			return String.format("%.1fKB", Float.valueOf((float)(size / 1000.0)));
		}else if(size < 1000000000L){
			return String.format("%.1fMB", Float.valueOf((float)(size / 1E06)));
		}
		
		return String.format("%.1fGB", Float.valueOf((float)(size / 1E09)));
	}
	
	/**
	 * 更新日時の文字列化.
	 */
	@SuppressWarnings("deprecation")
	public static String getFileTimeString(long time){
		// With no configured format, the text is built from the deprecated Date fields in local
		// time. getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. For example
		// 2021-03-05 14:07 gives "2021/03/05 14:07".
		if(AppData.getDateFormatDst() == null){
			Date date = new Date(time);
			return String.format("%04d/%02d/%02d %02d:%02d",
					Integer.valueOf(date.getYear() + 1900),
					Integer.valueOf(date.getMonth() + 1),
					Integer.valueOf(date.getDate()),
					Integer.valueOf(date.getHours()),
					Integer.valueOf(date.getMinutes())
			);
		}
		
		return AppData.getDateFormatDst().format(Long.valueOf(time));
	}
	
	/**
	 * アイテムビーン。
	 */
	public class ItemBean{
		/**
		 * Rows built with this constructor have no path and keep mEnableMember false until a
		 * setter or updateMember changes it.
		 */
		public ItemBean(){
			super();
		}
		public ItemBean(SAFile path){
			mPath = path;
		}
		
		public int getType() {
			return mType;
		}
		public void setType(int type) {
			mType = type;
		}
		public int getFileType() {
			return mFileType;
		}
		public void setFileType(int fileType) {
			mFileType = fileType;
		}
		public SAFile getPath() {
			return mPath;
		}
		public void setPath(SAFile path) {
			mPath = path;
		}
		public String getName() {
			return mName;
		}
		public void setName(String name) {
			mName = name;
		}
		public int getPathType() {
			return mPathType;
		}
		public void setPathType(int pathType) {
			mPathType = pathType;
		}
		public String getTitle() {
			return mTitle;
		}
		public void setTitle(String title) {
			mTitle = title;
		}
		public ViewFolderItem getViewFolderItem() {
			return mViewFolderItem;
		}
		public void setViewFolderItem(ViewFolderItem item) {
			mViewFolderItem = item;
		}
		public boolean isCheck_first() {
			return mCheck_first;
		}
		public void setCheck_first(boolean check) {
			mCheck_first = check;
		}
		public int getPos() {
			return mPos;
		}
		public void setPos(int pos) {
			mPos = pos;
		}
		public String getSizeStr() {
			return mSizeStr;
		}
		public void setSizeStr(String sizeStr) {
			mSizeStr = sizeStr;
		}
		public String getTimeStr() {
			return mTimeStr;
		}
		public void setTimeStr(String timeStr) {
			mTimeStr = timeStr;
		}
		public Bitmap getThumbBmp() {
			return mThumbBmp;
		}
		public void setThumbBmp(Bitmap thumbBmp) {
			mThumbBmp = thumbBmp;
		}
		public boolean isEnableThis() {
			return mEnableThis;
		}
		public void setEnableThis(boolean enableThis) {
			mEnableThis = enableThis;
		}
		public boolean isEnableMember() {
			return mEnableMember;
		}
		public void setEnableMember(boolean enableMember) {
			mEnableMember = enableMember;
		}
		
		/**
		 * メンバーの更新.
		 */
		public void updateMember(){
			// Fills type, name, path type, size and time strings, and, for files, the FileTypeMgr
			// type from the path string. The adapter calls it the first time a row is checked for
			// enable state or drawn.
			if(getPath() != null){
				boolean bFolder = getPath().isDirectory();
				setType( bFolder ? ITEMTYPE_FOLDER : ITEMTYPE_FILE );
				setName( getPath().getName() );
				// The click handler dispatches on the path type.
				setPathType(bFolder ? AppStatic.PATHTYPE_FOLDER : AppStatic.PATHTYPE_FILE);
				
				// mFileInformationTmp is one scratch object shared by all items in this view.
				if( getFileInfo(getPath(), mFileInformationTmp) ){
					if(mFileInformationTmp.mSizeStr != null){
						setSizeStr(mFileInformationTmp.mSizeStr);
					}
					
					if(mFileInformationTmp.mTimeStr != null){
						setTimeStr(mFileInformationTmp.mTimeStr);
					}
				}
				
				if(getType() == ItemBean.ITEMTYPE_FILE){
					setFileType(FileTypeMgr.getFileType( getPath().getStringId() ));
				}
			}

			// Set even when the path is null, so updateMember is not tried again for that row.
			setEnableMember(true);
		}
		
		/**
		 * 開放.
		 */
		public void release(){
			// The enable flag must be cleared before the bitmap is freed. That way a
			// ThumbLoadThread or a delayed setThumbImage(true) that runs afterwards sees the item
			// as disabled and does not refresh it.
			setEnableThis(false);	// 重要
			
			setThumbImage(false);	// かならずこの行が最後（順番大事）
		}
		
		/**
		 * サムネイル表示.
		 * @param flag
		 */
		private void setThumbImage(final boolean flag){
			ToolDbg.logout("++ setThumbImage "+ flag);
			
			if(flag){
				// Refreshes only while the item is still enabled and at most one loader is
				// running. With several loaders active, only the callbacks that arrive once the
				// count has fallen to one trigger a refresh.
				if(isEnableThis() && getThumbLoadThreadCount() <= 1){
					updateListView();
				}
			}else{
				// The ImageView drops the bitmap before it is recycled, because Android throws
				// when a view draws a recycled bitmap.
				if(getViewFolderItem() != null && getViewFolderItem().getImageView() != null && getViewFolderItem().mEnable){
					try{
						getViewFolderItem().getImageView().setImageDrawable(null);
					}catch(Exception e){}
				}
				
				try{
					if(getThumbBmp() != null){
						getThumbBmp().recycle();
					}
					setThumbBmp(null);
				}catch(Exception e){}
			}
		}
		
		/**
		 * サムネイル読み込み開始.
		 * @return true=読み込みスレッドを開始した
		 */
		public boolean startThumbLoad(){
			// Starts a loader only for image items with no bitmap yet, thumbnails enabled
			// and a live ImageView.
			if(getThumbBmp() == null && getPath() != null && getFileType() == FileTypeMgr.OBJECTTYPE_FILE_IMAGE && mAppData.getSettings().isShowImageThumb() && getViewFolderItem() != null && getViewFolderItem().getImageView() != null && getViewFolderItem().mEnable){
				try{
					// Each call starts a new thread. The checks above keep it to image items that
					// have no bitmap yet and still have a live row view.
					ThumbLoadThread th = new ThumbLoadThread();
					th.setPriority(Thread.MIN_PRIORITY);
					th.start();
					
					return true;
				}catch(Exception e){
					ToolDbg.logout("start - Exception! thread");
				}
			}
			
			return false;
		}
		
		/**
		 * サムネイルのロードスレッド.
		 */
		public class ThumbLoadThread extends Thread{
			@Override
			public void run(){
				// The count covers the whole run, including the visibility check and the bitmap
				// load.
				incThumbLoadThreadCount();
				
				// 表示されている場合だけ処理する
				boolean bVisible = false;
				try{
					if(isEnableThis() && getPath() != null && getViewFolderItem() != null && getViewFolderItem().getImageView() != null && getViewFolderItem().mEnable){
						// Only a row whose ImageView is currently VISIBLE gets a bitmap loaded;
						// otherwise the thread just decrements the count and ends.
						bVisible = (getViewFolderItem().getImageView().getVisibility() == View.VISIBLE);
					}
				}catch(Exception e){}
				
				if(bVisible){
					// Bitmapの取得
					if(getThumbBmp() == null){
						// Loads a 50 by 40 thumbnail, the same size ImageLoadThread uses.
						setThumbBmp( SafTool.loadBmp(getContext(), getPath(), 50, 40, false) );
					}

					// Bitmapの設置
					if(isEnableThis() && getThumbBmp() != null && getViewFolderItem().mEnable){
						if(mHandler != null){
							// After the 500 ms delay, setThumbImage(true) checks the enable flag
							// again before refreshing.
							mHandler.postDelayed(new Runnable(){
								@Override
								public void run(){
									// 遅延させて実行すると、すでに解放されている場合があるのでチェックする
									setThumbImage(true);
								}
							}, 500);
						}
					}
				}
				
				decThumbLoadThreadCount();
			}
		}
		
		
		/**
		 * Row kinds stored in mType. TITLE marks the non-clickable blank padding rows, and
		 * UPFOLDER marks the ".." row.
		 */
		public static final int ITEMTYPE_UNKNOWN = 0;
		public static final int ITEMTYPE_TITLE = 1;
		public static final int ITEMTYPE_FOLDER = 2;
		public static final int ITEMTYPE_UPFOLDER = 3;
		public static final int ITEMTYPE_FILE = 4;
		
		/**
		 * Operation codes passed to FileEditMgr.showConfirmDlg from the item menu, not row kinds.
		 */
		public static final int ITEMTYPE_EDIT_RENAME = 10;
		public static final int ITEMTYPE_EDIT_DELETE = 11;

		private int mType = ITEMTYPE_UNKNOWN;
		private int mFileType = 0;
		private SAFile mPath = null;
		private String mName = null;
		private int mPathType = 0;	// 1=ファイル 2=フォルダ 3=上位フォルダ
		
		private String mTitle;
		private ViewFolderItem mViewFolderItem = null;
		private boolean mCheck_first = false;	// 印
		private int mPos = -1;
		private String mSizeStr = null;
		private String mTimeStr = null;
		private Bitmap mThumbBmp = null;
		private boolean mEnableThis = true;		// メンバー管理用
		/**
		 * While false, the adapter calls updateMember the next time it touches the row.
		 */
		private boolean mEnableMember = false;	// メンバー有効フラグ
	}
	

	/**
	 * リスト用アダプタ.
	 */
	class ListAdapter extends ArrayAdapter<ItemBean>{
		/**
		 * Wraps the list passed in without copying it, so getItem(i) reads the same ItemBean
		 * objects that ViewFolder holds in mItemList.
		 */
		public LayoutInflater mInflater;
		
		public ListAdapter(Context context, List<ItemBean> aobjs){
			super(context, 0, aobjs);
			
			String infService = Context.LAYOUT_INFLATER_SERVICE;
			mInflater = (LayoutInflater)context.getSystemService(infService);
		}
		
		//表示を有効にするか無効にするか.
		@Override
		public boolean isEnabled(int position) {
			// Also fills the item lazily, so rows that were never drawn still have a correct type
			// before the title check.
			ItemBean item = getItem(position);
			if(item != null){
				if(item.isEnableMember() == false){
					item.updateMember();
				}
				
				if(item.getType() == ItemBean.ITEMTYPE_TITLE){
					return false;
				}
			}
			
			return true;
		}
		
		@Override
		public boolean areAllItemsEnabled() {
		    // False because title padding rows report themselves as disabled in isEnabled.
		    return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View retView = convertView;
			ItemBean item = getItem(position);
			TextView tv = null;
			ViewFolderItem listitemview = null;
			
			mItemViewCreateTime = Tools.getTickCount();
			
			if(item != null){
				if(item.isEnableMember() == false){
					item.updateMember();	// メンバーが未設定なら表示時に遅延してセットする
				}
				
				final int nListType = item.getType();
				
				switch(nListType){
				case ItemBean.ITEMTYPE_TITLE:
				case ItemBean.ITEMTYPE_FOLDER:
				case ItemBean.ITEMTYPE_UPFOLDER:
				case ItemBean.ITEMTYPE_FILE:
					{
						// A new ViewFolderItem is built for every call and convertView is not
						// reused. The row is half the adapter's width value and carries the check
						// listener.
						listitemview = new ViewFolderItem(mAppData.getMainActivity(), mAppData, item.getPathType(), getWidth()/2, getIndex(), mOnCheckChangeListener);
						retView = listitemview;
						
						// Links the view and the item both ways, so selectAll and the thumbnail
						// code can reach the row view from the item.
						listitemview.mItemBean = item;
						listitemview.setPathChecked( item.isCheck_first() );
						item.setViewFolderItem(listitemview);
						item.setPos(position);
						
						tv = listitemview.getTextView(0);
						final TextView tv2 = listitemview.getTextView(1);
						final ImageView img = listitemview.getImageView();
						
						if(tv2 != null){
							// Files show "time  size"; folders have no size string, so they show
							// only the time.
							if(item.getTimeStr() != null && item.getSizeStr() != null){
								tv2.setText(item.getTimeStr() +"  "+ item.getSizeStr());
							}else if(item.getTimeStr() != null){
								tv2.setText(item.getTimeStr());
							}
						}
						
						// Only file rows get an icon. Image and text file types get their own
						// drawables, and any other type gets the generic file icon.
						if(img != null && item.getType() == ItemBean.ITEMTYPE_FILE){
							int nResId = R.drawable.file;
							
							switch(item.getFileType()){
							case FileTypeMgr.OBJECTTYPE_FILE_IMAGE:
								nResId = R.drawable.file_image;
								break;
							case FileTypeMgr.OBJECTTYPE_FILE_TXT:
								nResId = R.drawable.file_txt;
								break;
							}
							
							try{
								// The loaded thumbnail replaces the icon only while the thumbnail
								// setting is on.
								if(mAppData.getSettings().isShowImageThumb() && item.getThumbBmp() != null){
									img.setImageBitmap(item.getThumbBmp());
								}else{
									img.setImageResource(nResId);
								}
							}catch(Exception e){
							}
						}
					}
					break;
				default:
					// Any other row type inflates the plain text layout.
					retView = mInflater.inflate(R.layout.listitem_simpletext, null);
					tv = (TextView)retView.findViewById(R.id.textView1);
					break;
				}
				
				
				if(tv != null){
					// Title padding rows have an empty name, so they show as blank lines.
					tv.setText( item.getName() );
				}
			}
			
			return retView;
		}
	}
	
	/**
	 * リスト更新用スレッド.
	 */
	private class UpdateThread extends Thread{
		/**
		 * Set by updateList before start and read only in run.
		 */
		public SAFile mPath = null;
		/**
		 * This field shadows ViewFolder.mHandler, so the completion runnable below is posted to
		 * the looper of the thread that called updateList.
		 */
		public Handler mHandler = null;
		private OnFolderUpdateListener mOnFolderUpdateListener = null;
		
		/**
		 * Built on this thread and handed to the adapter and mItemList only inside the posted
		 * runnable.
		 */
		private List<ItemBean> mListTmp = null;
		
		@Override
		public void run(){
			mAppData.setBackKeyFlag(false);
			
			final SAFile path = mPath;
			
			ToolDbg.logout("updateList "+ path);
			
			// The loader is stopped before the new listing starts and restarted only after the new
			// list is installed. This keeps it from running over an item list that is about to be
			// released.
			stopImageLoadThread();
			int currentTopPos = -1;
			
			if(mListView != null && mAppData != null && mAppData.getSettings() != null){
				SAFile oldDir = getOldCurrentDir();
				if(oldDir != null && path != null){
					// 前フォルダより移動先の方が階層的に浅い場合は位置を再現しない＝ListViewの自動対応に任せる
					int nOldPathLen = (oldDir.getStringId() == null) ? 0 : oldDir.getStringId().length();
					int nPathLen = (path.getStringId() == null) ? 0 : path.getStringId().length();
					
					if(nOldPathLen <= nPathLen){
						oldDir = null;	// 位置再現しない
						currentTopPos = -1;
					}else{
						if(getFolderSetting() != null){
							// Looks up the position saved for the destination, with -1 meaning
							// nothing was saved, in which case no selection is made.
							currentTopPos = getFolderSetting().getDirPos(mPath, -1);
							ToolDbg.logout("(1) currentTopPos "+ currentTopPos);
						}
					}
				}
				
				ToolDbg.logout("oldDir = "+ oldDir);
				
				if(path != null){
					try {
						// SORTTYPE_NON passes bSort false to listFiles.
						final boolean bSort = (mAppData.getSettings().getSortType() != AppStatic.SORTTYPE_NON);
						// listFiles receives this view as well, and the returned list becomes the
						// row items.
						mListTmp = path.listFiles(
								mAppData,
								ViewFolder.this,
								mAppData.getSettings().isShowHiddenfile(),
								bSort,
								mAppData.getSettings().getSortType(),
								mAppData.getSettings().getSortDir()
						);
						
						// ---- /storage/sdcardなどで表示するものがない場合は/storage/emulated/0などが表示されるようリストアップ ----
						if(path != null){
							// The fallback runs only for an empty or null listing of a real file
							// path.
							if(mListTmp == null || mListTmp.size() <= 0){
								if(path.getFile() != null){
									String sCurrentPath = path.getFile().getAbsolutePath();
									String sSdcardPath = ToolFilePath.getSdcardPath();
									
									// sSdcardPathはsCurrentPathより大きい、かつ頭一致が必須
									if(sSdcardPath.length() > sCurrentPath.length() && sSdcardPath.indexOf(sCurrentPath) == 0){
										int nIdx = sCurrentPath.length();
										
										// 末尾の時に「/」がなければインクリメントする
										if(sCurrentPath.lastIndexOf("/") != sCurrentPath.length()-1){
											nIdx++;
										}
										
										nIdx = sSdcardPath.indexOf("/", nIdx);
										if(nIdx < 0){
											nIdx = sSdcardPath.length();
										}
										
										if(mListTmp == null){
											mListTmp = new ArrayList<ItemBean>();
										}
										mListTmp.add(new ItemBean(new SAFile(new File(sSdcardPath.substring(0, nIdx)))));
									}
								}
							}
						}
						
					} catch (Exception e) {
						// A listing that fails is reported, not shown as an empty folder.
						mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_SHOW_TOAST, R.string.text_result_error, 0);
					}
				}
				
				// The up-folder and padding rows are always added, so an empty or failed listing
				// still gives a list that can be navigated.
				if(mListTmp == null){
					mListTmp = new ArrayList<ItemBean>();
				}
				
				// ---- TOPFOLDERに登録されている場合は上位フォルダは表示しない ----
				if(mAppData.getSettings().getTopFolderList().isTopDir(path) == false){
					ItemBean topitem = new ItemBean();
					topitem.setType( ItemBean.ITEMTYPE_UPFOLDER );
					topitem.setPathType( AppStatic.PATHTYPE_UPFOLDER );	
					topitem.setPath(null);
					topitem.setName( ".." );
					topitem.setEnableMember(true);
					mListTmp.add(0, topitem);
				}
				
				// リストの最後の空行用ダミー登録
				ItemBean dummyitem1 = new ItemBean();
				dummyitem1.setType( ItemBean.ITEMTYPE_TITLE );
				dummyitem1.setPathType( AppStatic.PATHTYPE_UNKNOWN );	
				dummyitem1.setPath(null);
				dummyitem1.setName( "" );
				dummyitem1.setEnableMember(true);
				mListTmp.add(dummyitem1);
				
				ItemBean dummyitem2 = new ItemBean();
				dummyitem2.setType( ItemBean.ITEMTYPE_TITLE );
				dummyitem2.setPathType( AppStatic.PATHTYPE_UNKNOWN );
				dummyitem2.setPath(null);
				dummyitem2.setName( "" );
				dummyitem2.setEnableMember(true);
				mListTmp.add(dummyitem2);
			}
			
			
			// Copied into a final local so the anonymous runnable can read it.
			final int curtoppos = currentTopPos;
			
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					if(mListView != null && mAppData != null && mAppData.getSettings() != null){
						// The adapter is cleared first so the list view lets go of the old rows
						// before the new ones replace them.
						mListView.setAdapter(null);
						ListAdapter adp = new ListAdapter(getContext(), mListTmp);
						mListView.setAdapter(adp);
						mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
						if(curtoppos >= 0){
							try{
								mListView.setSelection(curtoppos);
							}catch(Exception e){}
						}
						
						// Old items are released only after the new adapter is in place, so the
						// list view never draws from a list that has already been released.
						releaseItemList();
						mItemList = mListTmp;
						
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> parent, View view, int position, long id){
								ToolDbg.logout("onItemClick");
								
								// The click uses the row's path type rather than its item type, so
								// the ".." row, file rows and folder rows each take their own
								// case.
								ItemBean item = (ItemBean)(((ListView)parent).getItemAtPosition(position));
								if(item != null){
									mAppData.delayStartCancelableCommandCancel();
											
									// Dispatches on pathType. Title rows have PATHTYPE_UNKNOWN and
									// fall through with no action.
									switch(item.getPathType()){		// itemTypeでないのがポイント！
									case AppStatic.PATHTYPE_FILE:
										// Files that showByInnerView does not handle are passed to
										// FileTypeMgr to open.
										if(mAppData.showByInnerView(item.getPath(), mIndex) == false){
											mAppData.mFileTypeMgr.executeFile(item.getPath());
										}
										break;
									case AppStatic.PATHTYPE_FOLDER:
										{
											ToolDbg.logout("item.mPath="+item.getPath());
											// After the current directory changes, the clicked
											// position is stored under the directory that
											// getOldCurrentDir now reports. A later move back up
											// to that directory can then restore it through
											// getDirPos.
											mAppData.getSettings().getFolderSetting(getIndex()).setCurrentDir(item.getPath());
											mAppData.getSettings().getFolderSetting(getIndex()).setDirPos(
													mAppData.getSettings().getFolderSetting(getIndex()).getOldCurrentDir(),
													position
											);
											mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_UPDATE_FOLDERLIST, getIndex(), 0, 100);    // リスト更新
										}
										break;
									case AppStatic.PATHTYPE_UPFOLDER:
										{
											// Moves up in the FolderSetting, then asks
											// MainActivity to reload this pane.
											mAppData.getSettings().getFolderSetting(getIndex()).moveUpDir();
											mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_UPDATE_FOLDERLIST, getIndex(), 0, 100);    // リスト更新
										}
										break;
									}
									
									// 画像モードの場合、リスト選択したら画像モードの表示消す
									mAppData.showZoomCtrl(false);
								}
							}
						});

						mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
							@Override
							public boolean onItemLongClick(AdapterView<?> adp, View view, int nIndex, long id){
								ItemBean item = (ItemBean)(((ListView)adp).getItemAtPosition(nIndex));
								if(item != null){
									final int nType = item.getType();
									if(nType == ItemBean.ITEMTYPE_FOLDER || nType == ItemBean.ITEMTYPE_FILE){
										// Copies the row into the shared single-selection object
										// and makes its path the target for the per-item menu
										// before the menu opens.
										mItemBeanSingleSel.setPath( item.getPath() );
										mItemBeanSingleSel.setName( item.getName() );
										mItemBeanSingleSel.setPathType( item.getPathType() );
										mItemBeanSingleSel.setPos( 0 );
										mAppData.mFileEditMgr.setCurrentOpFile(item.getPath());	// 個別メニュー操作時の指定相手変更
										showSubSelect(item.getType(), item.getName(), item.getPath());
									}
								}
								// Returning true consumes the long press, so no item click follows
								// it.
								return true;
							}
						});
						
						mListView.setOnScrollListener( new AbsListView.OnScrollListener(){
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState){
								// Idle maps to 1, touch scrolling to -1 and fling to -2, so
								// ImageLoadThread loads thumbnails only while the list is idle.
								switch(scrollState){
								case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:	// 0
									mScrollState = 1;
									break;
								case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:	// 1
									mScrollState = -1;
									break;
								case AbsListView.OnScrollListener.SCROLL_STATE_FLING:	// 2
									mScrollState = -2;
									break;
								default:
									mScrollState = 0;
									break;
								}
							}
							
							@Override
							public void onScroll(AbsListView view, int nTop, int nVisibleItemNum, int nTotalItemNum){
							}
						});
						
						// Starts as idle, because no scroll callback has fired yet for the new
						// list.
						mScrollState = 1;
						
						// Started only after mItemList points at the new list, because the loader
						// indexes mItemList by list position.
						startImageLoadThread();
						
						// -- ツールボタンの状態を更新 --
						mAppData.getMainActivity().sendCommand(
								MainActivity.COMMANDTYPE_SHOW_TITLEBTN,
								-1,
								0
						);
					}
					
					// -- ツールボタンの状態を更新 ----
					mAppData.getMainActivity().sendCommand(
							MainActivity.COMMANDTYPE_SHOW_PROGRESS,
							0,
							0
					);
					
					// -- フォルダ切り替え時のリスナ呼び出し ----
					if(mOnFolderUpdateListener != null){
						// Runs whether or not the adapter was installed; updateList_savepos
						// restores its scroll position from here.
						mOnFolderUpdateListener.onEnd();
					}
				}
			});
		}
	}
	
	/**
	 * 画像読み込み専用スレッド.
	 */
	public class ImageLoadThread extends Thread{
		/**
		 * Set to true by startImageLoadThread before start and again here, and cleared only when
		 * the loop exits; isStartedImageLoadThread reads it.
		 */
		public volatile boolean mExecuteFlag = false;
		/**
		 * Set only by stopImageLoadThread; the loop checks it before and after each sleep.
		 */
		public volatile boolean mReqQuit = false;
		
		public void run(){
			mExecuteFlag = true;
			
			final int nNg_w = 50;
			final int nNg_h = 40;
			
			while(true){
				int nLoadOK = 0;
				
				// A pass does work only while the list is idle and both the list view and the item
				// list exist.
				if(mScrollState > 0 && mListView != null && mItemList != null){
					int nFirstItemPos = mListView.getFirstVisiblePosition();
					int nItemCountInTable = mListView.getChildCount();
					
					// 表示部に含まれる最初のアイテムの位置を起点にする
					for(int i=nFirstItemPos; i<nFirstItemPos+nItemCountInTable; i++){
						if(i >= 0 && i < mItemList.size()){
							ItemBean item = mItemList.get(i);
							if(item != null){
								if(item.getFileType() == FileTypeMgr.OBJECTTYPE_FILE_IMAGE){
									if(item.getThumbBmp() == null){
										item.setThumbBmp(SafTool.loadBmp(getContext(), item.getPath(), nNg_w, nNg_h, false));
										
										if(item.getThumbBmp() != null){
											nLoadOK = 1;
											
											if(mHandler != null){
												mHandler.postDelayed(new Runnable(){
													@Override
													public void run() {
														updateListView();
													}
												}, 1);
											}
											// Each pass loads at most one bitmap, then schedules a
											// refresh on the handler's thread and rests only
											// briefly before the next pass.
											break;

										}else{
											// Changing the file type from image keeps the item from
											// being retried on every pass.
											item.setFileType(FileTypeMgr.OBJECTTYPE_FILE_OTHER);	// 読めなかった場合はエラー扱い＝これをやらないと読む度にこのスレッドがcpu使う
											// A failed load also ends the pass, so one pass makes
											// at most one load attempt.
											break;
										}
									}
								}
								
							}
						}
					}
					
					// Runs only after a successful load. It recycles one cached thumbnail from the
					// rows above the first visible position, so memory is given back at the same
					// pace it is used.
					if(nLoadOK > 0){
						// 表示していないアイテムは解放する
						for(int i=0; i<nFirstItemPos; i++){
							if(i >= 0 && i < mItemList.size()){
								ItemBean item = mItemList.get(i);
								
								if(item != null){
									if(item.getThumbBmp() != null){
										try{
											item.getThumbBmp().recycle();
										}catch(Exception e){}
										item.setThumbBmp(null);
										break;	// 一度の開放は１つまで
									}
								}
							}
						}
					}
				}
				
				// Checked before sleeping, so a stop requested during a pass ends the thread
				// without waiting for the sleep.
				if(mReqQuit){
					break;
				}
				
				// After a load the next pass comes after 7 ms, so the remaining visible images
				// fill quickly; with nothing loaded it waits 377 ms. An interrupt from
				// stopImageLoadThread ends either sleep early.
				long millis = nLoadOK > 0 ? 7L : 377L;
				try {
					Thread.sleep(millis);
				} catch (Exception e) {}
				
				if(mReqQuit){
					break;
				}
			}
			
			// Clearing the flag on exit lets isStartedImageLoadThread report false once the loop
			// has ended.
			mExecuteFlag = false;
		}
	}
}
