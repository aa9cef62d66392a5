/*
 * Shows the saved bookmark paths as a scrolling list of folder rows and lets the user pick or
 * delete one. init builds the list once, backing its adapter with the bookmark data's path list;
 * each row is an ItemView holding a folder icon, the name taken from the URI and its visible path.
 * A tap puts the chosen URI into the activity's result under "path" and finishes the activity. A
 * long press opens an OK/Cancel dialog; on confirmation deleteItem removes the entry by position,
 * saves the bookmarks and refreshes the adapter through updateView.
 */
package jp.gr.java_conf.appdev.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.gr.java_conf.appdev.app.explorer.R;
import jp.gr.java_conf.appdev.saf.SafTool;

/**
 * Builds no child views in its constructor, so init must be called once after construction; until
 * then mListView stays null and updateView does nothing.
 */
public class ViewFrame extends LinearLayout {
    /**
     * Shared app state reached through getters: bookmark data, settings, dialog manager, activity,
     * resource strings and scaled density.
     */
    private AppData mAppData = null;
    private ListView mListView = null;

    //----------
    // コンストラクタ
    //----------

    public ViewFrame(Context context, AppData appData) {
        super(context);
        // Only keeps the reference; all views are created later in init.
        mAppData = appData;
    }

    //-------------
    // ビューの初期化
    //-------------

    public void init() {
        Context context = getContext();
        if (context != null) {
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            //----- コンテンツ表示領域のレイアウト -----

            LinearLayout.LayoutParams paramsScreen = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout screenLayout = new LinearLayout(context);
            screenLayout.setOrientation(LinearLayout.VERTICAL);
            screenLayout.setGravity(Gravity.LEFT);
            // This left margin is a raw 3 pixels, not scaled by density like the row margins in
            // ItemView.
            paramsScreen.setMargins(3, 0, 0, 0);      // 左端の空間を持たせる
            screenLayout.setLayoutParams(paramsScreen);
            addView(screenLayout);

            //----- リストビュー -----

            LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ListView listView = new ListView(context);
            listView.setLayoutParams(paramsListView);
            listView.setScrollingCacheEnabled(false);
            screenLayout.addView(listView);
            mListView = listView;

            // ArrayAdapter keeps the list object it is given rather than a copy, so changes made
            // to that list show up after notifyDataSetChanged.
            ListAdapter listAdapter = new ListAdapter(getContext(), mAppData.getBookmarkData().getPathList());
            mListView.setAdapter(listAdapter);


            //----- イベント -----


            //--- アイテムクリック ---

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView listView = (ListView) parent;
                    // The adapter's items are the stored URI strings, so the item at the tapped
                    // position is that row's URI.
                    String uri = (String) listView.getItemAtPosition(position);

                    if (uri != null) {                                  // アイテムをクリックするとアクティビティ終了
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The caller reads the picked URI back from the result extras under the
                        // key "path".
                        bundle.putString("path", uri);
                        intent.putExtras(bundle);
                        // The result is set before finish() so it is delivered to the activity
                        // that started this one.
                        mAppData.getActivity().setResult(Activity.RESULT_OK, intent);
                        mAppData.getActivity().finish();                // 閉じる

                        return;                                         // 終了
                    }
                }
            });


            //--- アイテム長押し ---

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView listView = (ListView) parent;
                    // Same lookup as the tap handler: the row position gives the bookmark's URI
                    // string.
                    String uri = (String) listView.getItemAtPosition(position);

                    if (uri != null) {                                  // アイテムを長押しで、削除の確認
                        DlgboxMgr.OnCloseListener closeListener = new DlgboxMgr.OnCloseListener() {
                            @Override
                            public void onClose(DlgboxMgr.DlgParams dlgParams, boolean isChangedText) {
                                // Only a confirmed dialog deletes; on cancel the list is left
                                // unchanged.
                                if (isChangedText) {                    // 確認完了
                                    // The position comes back through the dialog params because
                                    // the row stored it there before the dialog opened.
                                    deleteItem(dlgParams.mUserParamInt);   // 削除
                                }
                            }
                        };


                        //----- 確認ダイアログの表示 -----

                        String visiblePath = mAppData.getSettings().getTopFolderList().getVisiblePath(uri);

                        // mDlgParamsInit is one shared object on the dialog manager, so it is
                        // reset first to clear values left by an earlier dialog before the fields
                        // below are filled in.
                        mAppData.getDlgboxMgr().mDlgParamsInit.reset();
                        mAppData.getDlgboxMgr().mDlgParamsInit.mDlgType = DlgboxMgr.DLGTYPE_OKCANCEL;
                        //noinspection ConstantConditions
                        mAppData.getDlgboxMgr().mDlgParamsInit.mTitle = mAppData.getResStr(R.string.text_confirm);
                        //noinspection ConstantConditions
                        mAppData.getDlgboxMgr().mDlgParamsInit.mMessage = mAppData.getResStr(R.string.msg_delete_favorit) + "\n\n" + visiblePath;
                        // Saves the long-pressed row's position so the close callback knows which
                        // entry to remove.
                        mAppData.getDlgboxMgr().mDlgParamsInit.mUserParamInt = position;

                        mAppData.getDlgboxMgr().showDlg(mAppData.getDlgboxMgr().mDlgParamsInit, closeListener);
                        // Returning true consumes the long press, so the normal tap handler does
                        // not also fire and close the activity.
                        return true;                                        // 長押し処理終了
                    }

                    // With no URI at this position the event is not consumed and is left to the
                    // default handling.
                    return false;
                }
            });
        }
    }


    //-------------
    // 表示の更新
    //-------------

    public void updateView() {
        if (mListView != null) {
            // The cast holds because init is the only place that sets an adapter, and it always
            // uses ListAdapter.
            ListAdapter listAdapter = (ListAdapter) mListView.getAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }


    //-------------
    // データの削除
    //-------------

    private void deleteItem(int position) {
        // Removal is by list position, so the position must still match the adapter's current
        // order when the dialog closes.
        mAppData.getBookmarkData().removePath(position);
        // Writes the shortened list to storage before the view is refreshed.
        mAppData.getBookmarkData().save();
        updateView();   // 再描画
    }


    //######################################################################################################
    //
    //   リストアダプター
    //
    //######################################################################################################

    public class ListAdapter extends ArrayAdapter<String> {

        public ListAdapter(Context context, List<String> items) {
            // Resource id 0 is passed because getView is overridden and builds each row itself, so
            // no layout is inflated for non-null items.
            super(context, 0, items);
        }


        //-------------------
        // アイテムビューの取得
        //-------------------

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String uri = getItem(position);

            if (uri != null) {
                // A new ItemView is built on every call and convertView is never reused, so each
                // visible row is rebuilt as the list scrolls.
                return new ItemView(getContext(), uri);
            }

            return convertView;
        }
    }


    //######################################################################################################
    //
    //   アイテムビュー
    //
    //######################################################################################################

    public class ItemView extends LinearLayout {

        //----- コンストラクタ -----

        public ItemView(Context context, String treeUri) {
            // All child views are created at construction time from the given tree URI.
            super(context);
            init(treeUri);
        }


        //----- 初期化 -----

        private void init(String treeUri) {
            Context context = getContext();

            if (context != null) {
                // The row title is the name derived from the URI; the second line below shows its
                // path as the top folder list displays it.
                String name = SafTool.getVisibleUri_name(treeUri);
                String visiblePath = mAppData.getSettings().getTopFolderList().getVisiblePath(treeUri);

                // Sizes scale with the screen density: with a scaled density of 2.0 the margin is
                // 6 px and the icon 60 by 60 px.
                int margin = (int) (mAppData.getScaledDensity() * 3.0F);
                int width = (int) (mAppData.getScaledDensity() * 30.0F);
                int height = (int) (mAppData.getScaledDensity() * 30.0F);

                setOrientation(LinearLayout.HORIZONTAL);
                setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);


                //---------------
                // アイコン部の配置
                //---------------

                LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams(width, height);
                paramsIcon.setMargins(margin, margin, margin, margin);
                ImageView imageViewIcon = new ImageView(context);
                imageViewIcon.setLayoutParams(paramsIcon);
                imageViewIcon.setMaxWidth(width);
                imageViewIcon.setMaxHeight(height);
                imageViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Every row uses the same folder icon, whatever the URI points to.
                imageViewIcon.setImageResource(R.drawable.folder);
                addView(imageViewIcon);


                //---------------
                // テキスト部の配置
                //---------------

                //----- テキスト部全体のレイアウト -----

                LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The text block gets the same margin on every side as the icon.
                paramsText.setMargins(margin, margin, margin, margin);
                LinearLayout textViewLayout = new LinearLayout(context);
                textViewLayout.setLayoutParams(paramsText);
                textViewLayout.setOrientation(LinearLayout.VERTICAL);
                textViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                addView(textViewLayout);


                //----- ファイル名 -----

                LinearLayout.LayoutParams paramsTextName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTextName.setMargins(margin, margin, margin, margin);
                TextView textViewName = new TextView(context);
                textViewName.setLayoutParams(paramsTextName);
                textViewName.setText(name);
                // TextView text size is in scaled pixels by default, so 17 here and 13 for the
                // folder line follow the user's font-size setting.
                textViewName.setTextSize(17);
                textViewName.setTypeface(Typeface.DEFAULT_BOLD);
                textViewLayout.addView(textViewName);


                //----- フォルダ名 -----

                LinearLayout.LayoutParams paramsTextFolder = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTextFolder.setMargins(margin, margin, margin, margin);
                TextView textViewFolder = new TextView(context);
                textViewFolder.setLayoutParams(paramsTextFolder);
                // The smaller second line shows the full visible path under the bold name.
                textViewFolder.setText(visiblePath);
                textViewFolder.setTextSize(13);
                textViewLayout.addView(textViewFolder);
            }
        }
    }
}
