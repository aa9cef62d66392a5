/*
 * Holds the application-wide state for the main activity. Its constructor builds the settings,
 * dialog, file-type, file-edit, bookmark, storage-UI, progress, ad and consent helpers, and
 * getters hand them out. showView switches the activity's content between a first-run view and a
 * folder frame. Most other methods forward to that frame only when it exists, so calls made before
 * the folder frame is shown do nothing. Folder panes 0 and 1 keep their visibility and current
 * index in Settings, which is read in the constructor and written on pause. One background thread
 * at a time can delay a command and send it back through the activity unless it is cancelled
 * first.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.graphics.Point;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.gr.java_conf.appdev.bookmark.BookmarkData;
import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.saf.SafUi;
import jp.gr.java_conf.appdev.tools.AdMgr;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;
import jp.gr.java_conf.appdev.tools.ProgressMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class AppData{

    /**
     * Last view type that showView displayed, starting at VIEWTYPE_NONE; updateList checks it
     * before touching the folder frame.
     */
    private int       mCurrentView = 0;
    public MainActivity mMainActivity = null;

    private boolean   mEnableAd = AppStatic.ENABLE_AD;
    private Settings  mSettings = null;

    private ViewFirstShow mViewFirstShow = null;
    public ViewAppFrame   mViewAppFrame = null;
    /**
     * Stored only through setClientSize and 0 until a caller reports a size.
     */
    private int    mClientWidth = 0;
    private int    mClientHeight = 0;

    /**
     * Shared list-item measurements, public so other classes can write and read them; all stay 0
     * until set.
     */
    public int mCalcedListItemTextWidth     = 0;
    public int mCalcedListItemCheckboxWidth = 0;
    public int mCalcedListItemCheckboxHeight = 0;
    public int mCalcedListItemImageviewWidth = 0;


    /**
     * Reset to 0 in the constructor and otherwise changed only through setInitState; this class
     * never interprets the value.
     */
    private int    mInitState = 0;
    public static final int VIEWTYPE_NONE = 0;
    public static final int VIEWTYPE_FIRST = 1;
    public static final int VIEWTYPE_FOLDER = 2;


    /**
     * Static, so one format object is shared across instances and survives the creation of a new
     * AppData.
     */
    private static SimpleDateFormat  mDateFormatDst = null;

    private DisplayMetrics mMetrics = null;
    public FileTypeMgr mFileTypeMgr = null;
    public DlgboxMgr   mDlgboxMgr = null;
    public FileEditMgr mFileEditMgr = null;
    public boolean     mConfigChangedFlag = false;

    private DelayStartCommandThread mDelayStartCommandThread = null;

    public int mAdType = 10;

    private BookmarkData mBookmarkData = null;

    private SafUi mSafUi = null;
    private ProgressMgr  mProgressMgr = null;
    private GDPRReqMgr mGDPRReqMgr = null;
    private AdMgr      mAdMgr = null;

    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean mBackKeyFlag = false;

    /**
     * Order matters: the activity is stored first because every helper below is built from it or
     * from this object, and settings are read only after the display metrics and date format are
     * set up.
     */
    public AppData(MainActivity mainActivity){

        mInitState = 0;
        mMainActivity = mainActivity;
        mSettings = new Settings();
        mFileTypeMgr = new FileTypeMgr(this);
        mDlgboxMgr = new DlgboxMgr(this);
        mFileEditMgr = new FileEditMgr(this);
        mBookmarkData = new BookmarkData(getMainActivity());
        mSafUi = new SafUi(getMainActivity());

        mProgressMgr = new ProgressMgr(getMainActivity());
        mAdMgr =  new AdMgr(getMainActivity(), 10 ,AppStatic.ADMOB_PUB_CODE_THISAPP, AppStatic.ADMOB_TESTMODE);
        mGDPRReqMgr = new GDPRReqMgr(getMainActivity(), "pub-0000000000000000", "https://support.example/privacy-policy.html");

        // Bookmarks are loaded immediately, so getBookmarkData returns filled data from the start.
        getBookmarkData().load();

        //ディスプレイ情報取得と出力
        try {
            // Any failure is swallowed. mMetrics is assigned before the query, so it can be
            // non-null even if the query throws. The 0, 0 and 1 fallbacks of getDevWidth,
            // getDevHeight and getScaledDensity apply only when it is still null.
            mMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
            ToolDbg.logout("A-" + mMetrics.toString());
        }
        catch (Exception e) {
        }

        // The format is static, so it is built once and shared by every AppData instance. If
        // creation fails it stays null and getDateFormatDst returns null; a failed cast also falls
        // into the generic catch.
        if (mDateFormatDst == null) {
            try {
                mDateFormatDst = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM,
                        DateFormat.MEDIUM,
                        Locale.getDefault());
            }
            catch (IllegalArgumentException e) {
                ToolDbg.logout("new DataTime exception 1 : " + e);
            }
            catch (Exception e) {
                ToolDbg.logout("new DataTime exception 2 : " + e);
            }
        }

        mAdType = 10;

        // The stored settings are read after all helpers exist, then consent state is loaded
        // before its test mode is applied.
        loadSetting();

        getGDPRReqMgr().load();
        getGDPRReqMgr().testMode(AppStatic.GDPRTEST);
    }



    /**
     * Closes any inner view first, then saves settings so pane state survives, then pauses the
     * frame; the save result is ignored.
     */
    public void onPause(){
        ToolDbg.logout("onPause");
        resetInnerView();

        saveSetting();

        if (mViewAppFrame != null){
            mViewAppFrame.onPause();
        }
    }

    public void onResume(){
        if (mViewAppFrame != null){
            mViewAppFrame.onResume();
        }
    }

    public MainActivity getMainActivity(){
        return mMainActivity;
    }

    public boolean isEnableAd(){
        return mEnableAd;
    }

    public int getCurrentView(){
        return mCurrentView;
    }

    public int getInitState(){
        return mInitState;
    }

    public void setInitState(int aInitState){
        mInitState = aInitState;
    }

    /**
     * Returns 1 when metrics were never obtained, so sizes multiplied by it stay unscaled.
     */
    public float getScaledDensity(){
        float ret = 1.f;
        if (mMetrics != null) {
            ret = mMetrics.scaledDensity;
        }
        return ret;
    }

    public int getClientWidth(){
        return mClientWidth;
    }
    public int getClientHeight(){
        return mClientHeight;
    }
    public void setClientSize(int width, int height){

        mClientWidth = width;
        mClientHeight = height;
    }

    public static SimpleDateFormat  getDateFormatDst(){
        return mDateFormatDst;
    }

    //------
    public String getResStr(int resId){
        String ret = Tools.getResString(resId, getMainActivity());
        return ret;
    }
    public BookmarkData getBookmarkData(){
        return mBookmarkData;
    }
    public DlgboxMgr getDlgboxMgr(){
        return mDlgboxMgr;
    }
    /**
     * Null until showView has built the folder frame.
     */
    public NavigationView getNavigationView(){
        NavigationView ret = null;
        if (mViewAppFrame != null) {
            ret = mViewAppFrame.getNavigationView();
        }
        return ret;
    }
    public SafUi getSafUi(){
        return mSafUi;
    }
    public ProgressMgr  getProgressMgr(){
        return mProgressMgr;
    }
    public GDPRReqMgr  getGDPRReqMgr(){
        return mGDPRReqMgr;
    }
    public AdMgr  getAdMgr(){
        return mAdMgr;
    }
    public void setBackKeyFlag(boolean flag){
        mBackKeyFlag = flag;
    }
    public boolean getBackKeyFlag(){
        return mBackKeyFlag;
    }

    //------
    public boolean showView(int nextView){

        boolean ret = false;
        if (mMainActivity != null) {
            switch (nextView) {
                case VIEWTYPE_FIRST:
                    mViewFirstShow = new ViewFirstShow(mMainActivity, this);
                    mMainActivity.setContentView(mViewFirstShow);
                    ret = true;
                    mCurrentView = nextView;
                    break;
                case VIEWTYPE_FOLDER:
                    if (mSettings != null){
                        mViewAppFrame = new ViewAppFrame(mMainActivity, this);
                        mMainActivity.setContentView(mViewAppFrame);
                        ret = true;
                        mCurrentView = nextView;
                    }
                    break;
                default:
                    //未知の画面
                    break;
            }
        }
        return ret;
    }

    //------
    public Settings  getSettings(){
        return mSettings;
    }

    /**
     * Returns false without touching storage when settings or activity are missing; otherwise
     * returns the result of Settings.write.
     */
    public boolean saveSetting(){
        boolean ret = false;
        if (mSettings != null){
            if (mMainActivity != null) {
                ret = mSettings.write(mMainActivity);
            }
        }
        return ret;
    }

    /**
     * Same guards as saveSetting, returning the result of Settings.read.
     */
    public boolean loadSetting(){
        boolean ret = false;
        if (mSettings != null){
            if (mMainActivity != null) {
                ret = mSettings.read(mMainActivity);
            }
        }
        return ret;
    }

    /**
     * Null when settings are missing, otherwise whatever Settings returns for that index.
     */
    public Settings.FolderSetting getFolderSetting(int index){

        Settings.FolderSetting ret = null;
        if (mSettings != null){
            ret = mSettings.getFolderSetting(index);
        }
        return ret;
    }
    public Settings.FolderSetting getCurrentFolderSetting(){

        Settings.FolderSetting ret = null;
        if (mSettings != null) {
            ret = mSettings.getCurrentFolderSetting();
        }
        return ret;
    }

    /**
     * Compares the index Settings reports before and after the set, not the argument. The frame is
     * refreshed only when that reported index changed or forcechange is true. getSettings is not
     * null-checked here, so settings must exist.
     */
    public void setCurrentFolderIndex(int currentFolderIndex, boolean forcechange) {
        ToolDbg.logout("setCurrentFolderIndex " + currentFolderIndex);

        int nowFolderIndex = getSettings().getCurrentFolderIndex();
        getSettings().setCurrentFolderIndex(currentFolderIndex);
        int newFolderIndex = getSettings().getCurrentFolderIndex();


        if (forcechange || nowFolderIndex != newFolderIndex){
            if (mViewAppFrame != null){
                mViewAppFrame.updateState();
            }
        }
    }

    public void showZoomCtrl(boolean forcechange) {

        if (mViewAppFrame != null){
            mViewAppFrame.showZoomCtrl(forcechange);
        }

    }

    /**
     * False when no folder frame exists, otherwise the frame's result.
     */
    public boolean eraseAd(){
        boolean ret = false;
        if (mViewAppFrame != null) {
            ret = mViewAppFrame.eraseAd();
        }
        return ret;
    }

    /**
     * When both panes have the same visibility, state 0 shows only pane A and state 1 shows only
     * pane B, while any other state shows both. When their visibility differs, both become
     * visible. For example, A and B both visible with state 1 gives (false, true), and A visible
     * with B hidden gives (true, true) for any state.
     */
    public void showcloseFolderList(int state) {
        ToolDbg.logout("showcloseFolderList " + state);

        if (mViewAppFrame != null && getSettings() != null){
            Settings.FolderSetting settingA = getSettings().getFolderSetting(0);
            Settings.FolderSetting settingB = getSettings().getFolderSetting(1);
            if (settingA != null && settingB != null)  {
                boolean aVisible = true;
                boolean bVisible = true;
                if (settingA.isVisible() == settingB.isVisible()) {
                       switch (state){
                           case 0:
                               aVisible = true;
                               bVisible = false;
                               break;
                           case 1:
                               aVisible = false;
                               bVisible = true;
                               break;
                           default:
                               break;
                       }
                }
                showFolderList(aVisible, bVisible);
            }
        }
    }

    /**
     * Acts only while the folder frame is the current view and returns 0 otherwise;
     * updateList_savepos differs only in passing true instead of false to the frame.
     */
    public int updateList(int srcIndex){
        int ret = 0;
        if (this.getCurrentView() == AppData.VIEWTYPE_FOLDER && mViewAppFrame != null) {
            ret = mViewAppFrame.updateList(srcIndex, false);
        }
        return ret;
    }
    public int updateList_savepos(int srcIndex){
        int ret = 0;
        if (this.getCurrentView() == AppData.VIEWTYPE_FOLDER && mViewAppFrame != null) {
            ret = mViewAppFrame.updateList(srcIndex, true);
        }
        return ret;
    }

    /**
     * A request to hide both panes is ignored, leaving settings and frame as they were. Otherwise
     * each pane's visibility is stored in its FolderSetting before the frame's showFolderList is
     * called.
     */
    public void showFolderList(boolean aVisible, boolean bVisible) {
        ToolDbg.logout("showFolderList( " + aVisible + "," + bVisible + " )");
        if (mViewAppFrame != null && getSettings() != null){
            if (aVisible || bVisible){
                Settings.FolderSetting settingA = getSettings().getFolderSetting(0);
                Settings.FolderSetting settingB = getSettings().getFolderSetting(1);
                if (settingA != null){
                    settingA.setVisible(aVisible);
                }
                if (settingB != null){
                    settingB.setVisible(bVisible);
                }
                mViewAppFrame.showFolderList(aVisible,bVisible);
            }
        }
    }

    /**
     * Returns -1 when the screen is wider than tall, 1 otherwise (a square counts as 1), and 0
     * when the size is unavailable; for example, 1080x1920 gives 1 and 1920x1080 gives -1.
     */
    public int getOrientation(){
        //デバイスサイズの横縦設定
        Point point = Tools.getScreenSize(getMainActivity());
        int ret = 0;
        if (point != null) {
            ToolDbg.logout("サイズ = " + point.x + "/" + point.y);
            if (point.x > point.y) {
                ret = -1;
            }
            else {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * False both for landscape and for an unavailable size.
     */
    public boolean isVertical(){
        boolean ret = false;
        int or = getOrientation();
        if (or > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Reflects the display as measured in the constructor; nothing in this class refreshes
     * mMetrics later.
     */
    public int getDevWidth(){
        int ret = 0;
        if (mMetrics != null) {
            ret = mMetrics.widthPixels;
        }
        return ret;
    }

    public int getDevHeight(){
        int ret = 0;
        if (mMetrics != null) {
            ret = mMetrics.heightPixels;
        }
        return ret;
    }

    /**
     * Builds a label from the current pane: index 0 gives "1 <arrow> 2" and any other index gives
     * "2 <arrow> 1". Returns null when the arrow resource string is missing.
     */
    public String getCopyMoveDirText(){
        String ret = null;
        String stInText = Tools.getResString(R.string.text_right_arrow, getMainActivity());
        if (stInText != null) {
            if (getSettings().getCurrentFolderIndex() == 0) {
                ret = "1 " + stInText + " 2";
            } else {
                ret = "2 " + stInText + " 1";
            }
        }
        return ret;
    }

    /**
     * Opens the inner view only when the opposite pane is visible: position 0 checks pane 1, and
     * any other position checks pane 0. Returns the frame's result, or false otherwise.
     */
    public boolean showByInnerView(SAFile file, int position) {
        ToolDbg.logout("showByInnerView " + file);

        boolean ret = false;

        if (mViewAppFrame != null && getSettings() != null) {
            int otherPos = 0;
            if (position == 0) {
                otherPos = 1;
            }
            Settings.FolderSetting otherSetting = getSettings().getFolderSetting(otherPos);

            if (otherSetting != null && otherSetting.isVisible()){
                ret = mViewAppFrame.showByInnerView(file, position);
            }
        }
        ToolDbg.logout("showByInnerView end " + ret);
        return ret;
    }

    public void resetInnerView() {
        if (mViewAppFrame != null) {
            mViewAppFrame.resetInnerView();
        }
    }

    /**
     * Runs at most one delayed command at a time. While the previous thread still has mExecute
     * set, the request is refused and false is returned. A finished or cancelled thread has the
     * flag cleared, so a new one replaces it. The fields are assigned before start, so the thread
     * sees them.
     */
    public boolean delayStartCancelableCommand(int cmd, int param1, int param2, int waitmsec) {
        boolean ret = false;
        if (mDelayStartCommandThread == null || !mDelayStartCommandThread.mExecute) {
            try {
                mDelayStartCommandThread = new DelayStartCommandThread();
                mDelayStartCommandThread.commandType = cmd;
                mDelayStartCommandThread.param1 = param1;
                mDelayStartCommandThread.param2 = param2;
                mDelayStartCommandThread.wait = waitmsec;
                mDelayStartCommandThread.start();
                ret = true;
            }
            catch (Exception e){
                // Drops the reference if start fails, so the next call can try again.
                mDelayStartCommandThread = null;
            }
        }
        return ret;
    }

    /**
     * Only clears the flag. A waiting thread notices it within one 100 ms sleep and skips sending.
     * Once the command has been sent, this has no effect.
     */
    public void delayStartCancelableCommandCancel() {
        if (mDelayStartCommandThread != null) {
            mDelayStartCommandThread.mExecute = false;
        }
    }

    /**
     * mExecute is volatile because the caller's thread writes it while this thread reads it in the
     * sleep loop.
     */
    public class DelayStartCommandThread extends Thread{
        public volatile boolean mExecute = false;
        public int     commandType = 0;
        public int     param1 = 0;
        public int     param2 = 0;
        public int     wait   = 0;

        /**
         * The flag is set at construction, so a thread counts as busy from creation, before start.
         */
        public DelayStartCommandThread(){ mExecute = true; }
        /**
         * The flag is cleared before sendCommand, so a new delayed command can already be accepted
         * while this one is handled. sendCommand runs on this background thread, not the UI
         * thread.
         */
        public void run(){
            waittime(wait);
            if (AppData.this.getMainActivity() != null && mExecute) {
                mExecute = false;
                AppData.this.getMainActivity().sendCommand(commandType, param1, param2);
            }
            // Also clears the flag on the path where the command was cancelled or the activity is
            // gone.
            mExecute = false;
        }

        /**
         * Polls in 100 ms sleeps rather than one long sleep so cancellation is seen quickly. With
         * a wait of 350 and ticks advancing 100 per sleep, the check passes at 0, 100, 200 and 300
         * and stops at 400. A wait of 0 or less returns at once, and interrupts are swallowed.
         */
        void waittime(long sleeptime) {
            long tc1 = Tools.getTickCount();
            while(true){
                long tc2 = Tools.getTickCount();
                if ((tc1 + sleeptime) > tc2 && mExecute){
                    try {
                        Thread.sleep(100);
                    }
                    catch (Exception e){}
                }
                else{
                    break;
                }
            }
        }

    }
}
