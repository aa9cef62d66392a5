/*
 * Holds one scaled-down bitmap of the currently selected image file for an in-app preview, loaded
 * only when the settings enable the inner image view. setFile always releases the previous bitmap
 * first, then loads jpg, jpeg, png or gif files bounded by half the larger client dimension. A
 * redraw counter gates getBitmap: the bitmap is handed out only after incInvalidateCounter has run
 * at least once since the last release or reset.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.graphics.Bitmap;

import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.saf.SafTool;
import jp.gr.java_conf.appdev.tools.ToolFilePath;

////
//// InnerViewMgrクラス
////
public class InnerViewMgr {

    // AppData
    private AppData mAppData = null;

    // 画像
    private Bitmap mBmp = null;
    // 再描画カウンター
    private int mInvalidateCounter = 0;

    //コンストラクター
    public InnerViewMgr(AppData a){
        this.mAppData = a;
    }


    //*************************
    // bitmap取得
    //*************************
    public Bitmap getBitmap(){
        // With the counter still at 0, as it is right after setFile, this returns null even though
        // a bitmap is loaded.
        if(this.mAppData == null
                ||mAppData.getSettings() == null
                ||mAppData.getSettings().isUseInnerImageView() == false
                || this.mInvalidateCounter <= 0
                ){
            return null;
        }
        return this.mBmp;
    }

    //
    // 読み込み拡張子チェック
    //
    private boolean checkExt(String ext){
        // The comparison ignores case, so "JPG" passes.
        if(ext != null){
            // 拡張子が
            // jpg, jpeg, png, gif
            // のときのみ有効
            if(    ext.equalsIgnoreCase("jpg")
                    || ext.equalsIgnoreCase("jpeg")
                    || ext.equalsIgnoreCase("png")
                    || ext.equalsIgnoreCase("gif")
                    ){
                return true;
            }
        }
        return false;
    }

    //
    // ファイルセット
    //
    public boolean setFile(SAFile saf){
        // 画像を解放
        releaseFile();

        if(saf==null
                || this.mAppData==null
                || mAppData.getSettings() == null
                || mAppData.getSettings().isUseInnerImageView() == false ){
            return false;
        }

        // 対応拡張子チェック
        String ext = ToolFilePath.splitPath_ext(saf.getStringId());
        if(ext == null || checkExt(ext) == false){
            return false;
        }

        // クライアントサイズ取得
        int max_w = this.mAppData.getClientWidth();
        int max_h = this.mAppData.getClientHeight();

        // 大きい方の半分
        int max_size = max_w / 2;
        // For a 1080x1920 client area this picks 1920 / 2 = 960, which is passed as both the width
        // and height bound.
        if(max_w < max_h){
            max_size = max_h / 2;
        }

        // サイズを大きいほうの半分のサイズにする。
        try {
            // Load errors are caught and leave mBmp null, so the method returns false.
            this.mBmp = SafTool.loadBmp(
                    this.mAppData.getMainActivity(),
                    saf,
                    max_size,
                    max_size,
                    false);
        } catch (Exception e) {
            this.mBmp = null;
        }
        if(this.mBmp == null) {
            return false;
        }
        return true;
    }

    //
    // 画像解放
    //
    public void releaseFile(){
        // ファイル選択が解除されたとき
        if(this.mBmp != null){
            // recycle frees the pixel memory, so a bitmap obtained earlier from getBitmap must not
            // be drawn after this.
            this.mBmp.recycle();
            this.mBmp = null;
        }
        // 再描画カウンター
        this.mInvalidateCounter = 0;
    }

    //*****************
    // invalidateカウンターインクリメント
    //*****************
    public void incInvalidateCounter(){
        // Each call raises the counter, and getBitmap only needs it to be above 0.
        this.mInvalidateCounter++;
    }
    // invalidateカウンター取得
    public int getInvalidateCounter(){
        return this.mInvalidateCounter;
    }

    // invalidateカウンターリセット
    public void releaseInvalidateCounter(){
        this.mInvalidateCounter = 0;
    }
}
