/*
 * Keeps an ordered list of navigation menu entries, each with an id, an icon bitmap, text and an
 * enabled flag; icon and text come from resources through the stored context. Entries are found by
 * position, or by id through a linear search that returns the first match. release recycles every
 * icon and empties the list.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class NavigationMenuMgr {

    // メニューデータ
    public class MenuData{
        /**
         * MenuData is a non-static inner class, so code outside the manager needs an instance to
         * create one, as in mgr.new MenuData().
         */
        public int mId = 0;
        public Bitmap mIcon = null;
        public String mText = null;
        public boolean mEnable = true;
        public MenuData(){}

        public void release(){
            mId = 0;
            mText = null;
            mEnable = true;
            // The icon is recycled only if it isn't recycled already. Any error is ignored and the
            // reference is dropped either way.
            if(mIcon!=null){
                try{
                    if(mIcon.isRecycled()==false)
                        mIcon.recycle();
                }catch(Exception e){}
                mIcon = null;
            }
        }
    }
    // メニューデータ配列
    private List<MenuData> mMenuDataList = new ArrayList<MenuData>();

    // アプリケーションコンテキスト
    private Context mContext = null;

    // コンストラクタ
    public NavigationMenuMgr(Context c){
        mContext = c;
    }

    // 解放
    public void release(){
        for(MenuData m : mMenuDataList){
            // addMenuData accepts null entries, so they are skipped here.
            if(m==null) continue;
            m.release();
        }
        mMenuDataList.clear();
    }

    // アプリケーションコンテキストの取得
    private Context getContext(){
        return this.mContext;
    }

    // 新規メニューデータの追加
    public boolean addMenuData(int id, int resid_bmp, int resid_str){
        // メニューデータの生成
        MenuData menudata = new MenuData();

        // ID
        menudata.mId = id;

        // Icon
        menudata.mIcon = Funcs.getResBitmap(
                getContext(),
                resid_bmp);

        // Text
        menudata.mText = Funcs.getResString(
                getContext(),
                resid_str);

        // 配列に追加
        boolean ret = addMenuData(menudata);

        // Missing resources leave a null icon or text, but the entry is still added.
        return ret;
    }

    //*********************
    // メニューデータの追加
    //*********************
    public boolean addMenuData(MenuData m){
        // Ids are not checked for duplicates; an entry with a repeated id is never reached by the
        // id lookups, since the first match wins.
        return mMenuDataList.add(m);
    }

    //*********************
    // メニューデータ数の取得
    //*********************
    public int getMenuDataNum(){
        return mMenuDataList.size();
    }
    //*********************
    // メニューデータの取得
    //*********************
    public MenuData getMenuData(int index){
        // Out-of-range positions give null instead of throwing.
        if(index < 0 || index >= getMenuDataNum()){
            return null;
        }
        return mMenuDataList.get(index);
    }

    //**************************************
    // メニューデータをIDを元に取得する
    //**************************************
    public MenuData getMenuDataById(int id){
        int index = searchMenuDataById(id);
        // An unknown id gives -1, which fails getMenuData's range check and returns null.
        return getMenuData(index);
    }

    //**************************************
    // メニューデータをIDを元に検索(インデックスを返す)
    //**************************************
    public int searchMenuDataById(int id){
        for(int i=0; i < getMenuDataNum(); i++){
            MenuData data = getMenuData(i);
            if(data != null && data.mId == id){
                return i;
            }
        }
        return -1;
    }

    //********************************
    // メニューデータを有効・無効にする。
    //********************************
    public void setEnable(int id, boolean enable){
        MenuData data = getMenuDataById(id);
        // An unknown id is ignored, so nothing changes.
        if(data != null){
            data.mEnable = enable;
        }
    }
}
