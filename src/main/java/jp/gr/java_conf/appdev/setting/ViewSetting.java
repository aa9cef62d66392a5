/*
 * Builds a settings screen as a vertical layout holding one ListView with eight rows: view layout,
 * hidden files, inner image viewer, image thumbnails, zoom controls, sort type, sort direction and
 * app info. Each row shows its current value, read from the shared Settings object. Tapping a row
 * opens an AlertDialog with a single-choice list of values, or hands the app-info row to AppInfo.
 * Choosing a value writes it back to Settings, refreshes that row's value text through the
 * TextView kept in its ItemBean, closes the dialog and notifies the list. The open dialog's row
 * type is held in a field between opening the dialog and the click, so only one value dialog is
 * expected at a time.
 */
package jp.gr.java_conf.appdev.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.app.explorer.AppStatic;
import jp.gr.java_conf.appdev.app.explorer.R;
import jp.gr.java_conf.appdev.app.explorer.Settings;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * A LinearLayout that owns the settings list. When it is built with a non-null Settings, it
 * creates and fills the list at once.
 */
public class ViewSetting extends LinearLayout {

    /**
     * Shared settings store. Every displayed value is read from it and every dialog choice is
     * written to it. When it is null, initCtrl returns early and no list is created.
     */
    public Settings mSettings = null;

    /**
     * Main settings list, created by initCtrl. updateList installs a ListAdapter on it, and
     * notifyList and the outer updateValue cast its adapter back to that type.
     */
    private ListView mListView = null;
    /**
     * List inside the most recently built value dialog; each call to
     * showSettingValueDlg_SetValueByList replaces it.
     */
    private ListView mListViewValueDlg = null;
    /**
     * Value dialog that is showing now, kept so the item click handler can dismiss it. It is
     * cleared after a choice or on Cancel.
     */
    private AlertDialog mDlgParam_Dlg = null;
    /**
     * Row type (an ItemBean.ITEMTYPE_ constant) of the open dialog. showSettingValueDlg sets it
     * before the dialog is built, and the dialog's click handler reads it to decide which setting
     * to write.
     */
    private int mDlgParam_ParamType = 0;
    /**
     * Helper for the app-info row. The constructor creates it after initCtrl, so it is used only
     * by later clicks and not while the list is first built.
     */
    private AppInfo mAppInfo = null;


    /**
     *　 設定項目
     */
    public class ItemBean {

        // 未設定
        public static final int ITEMTYPE_UNKNOWN = 0;

        // タイトル項目
        public static final int ITEMTYPE_TITLE = 1;

        // 表示レイアウト
        public static final int ITEMTYPE_VIEWLAYOUT = 10;

        // 隠しファイル
        public static final int ITEMTYPE_SHOWHIDDENFILE = 15;

        // イメージサムネイル
        public static final int ITEMTYPE_SHOWIMAGETHUMB = 17;

        // 内部イメージビューア表示
        public static final int ITEMTYPE_USEINNERIMAGEVIEW = 20;

        // ズームコントロール表示
        public static final int ITEMTYPE_SHOWZOOMCTRL = 30;

        // ソートタイプ
        public static final int ITEMTYPE_SORTTYPE = 35;

        // ソート方向
        public static final int ITEMTYPE_SORTDIR = 37;

        // アプリ情報
        public static final int ITEMTYPE_APPINFO = 100;


        // ----

        // タイプ
        public int mType = ITEMTYPE_UNKNOWN;

        // 項目名
        public String mTitle = null;

        // 説明
        public String mText = null;

        // 値
        public TextView mTextView_Value = null;

        // 有効・無効
        public boolean mEnable = true;
    }



    /**
     *　リスト要素
     *
     */
    class ListAdapter extends ArrayAdapter<ItemBean> {

        /**
         * Inflater used by getView to create each row from one of two layouts.
         */
        public android.view.LayoutInflater mInflater = null;

        /**
         * Resource id 0 is passed to ArrayAdapter because getView inflates every row itself and
         * never uses the default view.
         */
        public ListAdapter(Context context, List<ItemBean> object) {

            super(context, 0, object);
            mInflater
                    = (android.view.LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 項目ごとに有効・無効を判定
         */
        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row, so title rows can be
            // kept from being clicked.
            return false;
        }

        /**
         * Title rows are never clickable; other rows follow mEnable, and a position with no item
         * counts as enabled. updateList adds no title rows and leaves mEnable at true, so every
         * row it builds is clickable.
         */
        @Override
        public boolean isEnabled(int position) {

            ItemBean bean = this.getItem(position);
            if (bean != null) {
                if (bean.mType == ItemBean.ITEMTYPE_TITLE) {
                    return false;
                }

                return bean.mEnable;
            }

            return true;
        }

        /**
         * 一覧作成
         */
        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {

            // Each call inflates a new row view; convertView is returned only when the position
            // has no item.
            View vtmp = convertView;


            TextView textView1 = null;
            TextView textView2 = null;
            TextView textView3 = null;

            ItemBean bean = this.getItem(position);
            if (bean == null) {
                return vtmp;
            }


            // タイトル項目
            if (bean.mType == ItemBean.ITEMTYPE_TITLE) {

                // Title rows use listitem_title and put the title into its textView3, which is
                // stored as textView1 here. textView3 stays null, so updateValue shows no value
                // for title rows.
                vtmp = mInflater.inflate(R.layout.listitem_title, null);
                textView1 = (TextView)vtmp.findViewById(R.id.textView3);
            } else {

                // Normal rows have three text views: white title, gray description and white
                // value.
                vtmp = mInflater.inflate(R.layout.listitem_type1, null);
                textView1 = (TextView)vtmp.findViewById(R.id.textView1);
                textView2 = (TextView)vtmp.findViewById(R.id.textView2);
                textView3 = (TextView)vtmp.findViewById(R.id.textView3);
            }

            // Each view is null-checked because the title layout supplies only one of the three.
            if (textView1 != null) {
                textView1.setTextColor(Color.WHITE);
                textView1.setText(bean.mTitle);
            }

            if (textView2 != null) {
                textView2.setTextColor(Color.GRAY);
                textView2.setText(bean.mText);
            }

            if (textView3 != null) {
                textView3.setTextColor(Color.WHITE);
            }

            // The value view is stored in the bean so the outer updateValue can later refresh just
            // this row's text without rebuilding the list. The reference points at the view most
            // recently inflated for this item.
            bean.mTextView_Value = textView3;

            // 設定値を取得して表示
            this.updateValue(bean.mType, textView3);

            return vtmp;
        }


        /**
         * 設定値を取得して表示、設定値項目を更新
         *
         * @param type
         * @param textView
         */
        public boolean updateValue(int type, TextView textView) {
            // Maps a row type to its display string from mSettings and writes it into textView. It
            // returns false only when textView is null. Otherwise it returns true, even when no
            // string matched and the text is set to empty.
            ToolDbg.logout("updateValue " + type + "   textView=" + textView);

            boolean bres = false;

            // Title rows pass a null value view from getView, so they stop here.
            if (textView == null) {
                return false;
            }


            // 設定値
            String str_value = null;

            switch (type) {

            case ItemBean.ITEMTYPE_VIEWLAYOUT:

                // The layout text comes from the visibility of folder settings 0 and 1. Both
                // visible gives text_viewlayout_both, only the first gives text_viewlayout_1, only
                // the second gives text_viewlayout_2. A missing FolderSetting counts as hidden
                // here. If neither is visible, no branch matches and the text ends up empty.
                if (mSettings != null) {
                    Settings.FolderSetting f1
                        = mSettings.getFolderSetting(0);
                    Settings.FolderSetting f2
                        = mSettings.getFolderSetting(1);

                    boolean show_f1 = false;
                    if (f1 != null) {
                        show_f1 = f1.isVisible();
                    }

                    boolean show_f2 = false;
                    if (f2 != null) {
                        show_f2 = f2.isVisible();
                    }

                    ToolDbg.logout("f1 = " + show_f1);
                    ToolDbg.logout("f2 = " + show_f2);

                    if (show_f1 && show_f2) {
                        str_value = Tools.getResString(R.string.text_viewlayout_both, getContext());
                    } else if (show_f1 && !show_f2) {
                        str_value = Tools.getResString(R.string.text_viewlayout_1, getContext());
                    } else if (!show_f1 && show_f2) {
                        str_value = Tools.getResString(R.string.text_viewlayout_2, getContext());
                    }
                }

                break;

            case ItemBean.ITEMTYPE_SHOWHIDDENFILE:

                if (mSettings != null) {

                    // Hidden files use text_hide for the off state, while the other on/off rows
                    // below use text_notshow.
                    if (mSettings.isShowHiddenfile()) {
                        str_value = Tools.getResString(R.string.text_show, getContext());
                    } else {
                        str_value = Tools.getResString(R.string.text_hide, getContext());
                    }
                }
                break;

            case ItemBean.ITEMTYPE_SHOWIMAGETHUMB:

                if (mSettings != null) {

                    if (mSettings.isShowImageThumb()) {
                        str_value = Tools.getResString(R.string.text_show, getContext());
                    } else {
                        str_value = Tools.getResString(R.string.text_notshow, getContext());
                    }
                }
                break;

            case ItemBean.ITEMTYPE_USEINNERIMAGEVIEW:

                if (mSettings != null) {

                    if (mSettings.isUseInnerImageView()) {
                        str_value = Tools.getResString(R.string.text_show, getContext());
                    } else {
                        str_value = Tools.getResString(R.string.text_notshow, getContext());
                    }
                }
                break;

            case ItemBean.ITEMTYPE_SHOWZOOMCTRL:

                if (mSettings != null) {

                    if (mSettings.isShowZoomCtrl()) {
                        str_value = Tools.getResString(R.string.text_show, getContext());
                    } else {
                        str_value = Tools.getResString(R.string.text_notshow, getContext());
                    }
                }
                break;

            case ItemBean.ITEMTYPE_SORTTYPE:

                if (mSettings != null) {

                    // A stored sort type that matches none of the four cases leaves str_value
                    // null, which becomes an empty string below.
                    int value = mSettings.getSortType();
                    switch (value) {
                    case AppStatic.SORTTYPE_FNAME:
                        str_value = Tools.getResString(R.string.text_sorttype_fname, getContext());
                        break;
                    case AppStatic.SORTTYPE_FILESIZE:
                        str_value = Tools.getResString(R.string.text_sorttype_filesize, getContext());
                        break;
                    case AppStatic.SORTTYPE_LASTMODIFIED:
                        str_value = Tools.getResString(R.string.text_sorttype_lastmodified, getContext());
                        break;
                    // SORTTYPE_NON is shown as text_sorttype_non. The dialog offers it as its
                    // first row.
                    case AppStatic.SORTTYPE_NON:
                        str_value = Tools.getResString(R.string.text_sorttype_non, getContext());
                        break;
                    }
                }
                break;

            case ItemBean.ITEMTYPE_SORTDIR:

                if (mSettings != null) {

                    // Any stored direction other than ascend or descend leaves the value empty.
                    int value = mSettings.getSortDir();
                    switch (value) {
                    case AppStatic.SORTDIR_ASCEND:
                        str_value = Tools.getResString(R.string.text_sortdir_ascend, getContext());
                        break;
                    case AppStatic.SORTDIR_DESCEND:
                        str_value = Tools.getResString(R.string.text_sortdir_descend, getContext());
                        break;
                    }
                }
                break;

            case ItemBean.ITEMTYPE_APPINFO:

                // The version comes from versionName of the AppStatic.mPackageName package. Any
                // exception from the package manager is swallowed and leaves info null, so the
                // value shows as empty.
                PackageInfo info = null; 
                try { 
                    info
                        = this.getContext().getPackageManager().getPackageInfo(
                            AppStatic.mPackageName,PackageManager.GET_META_DATA);
                } catch (Exception e) { 
                }

                if (info != null) {
                    if (info.versionName != null) {

                        str_value = "Version " + info.versionName;
                    }
                }
                break;
            }


            // Every unmatched, missing or failed case ends here with an empty string, so the
            // previous value text is cleared rather than kept.
            if (str_value == null) {
                str_value = "";
            }

            ToolDbg.logout("text " + str_value);

            textView.setText(str_value);
            bres = true;


            // Redraws both the value view and the whole settings layout so the new text appears at
            // once.
            textView.invalidate();
            ViewSetting.this.invalidate();

            return bres;
        }
    }




    /**
     *　リスト要素(設定値)
     *
     */
    public class ValueItemBean {

        // 実際の値
        public int mValue = 0;

        // 表示文字列
        public String mShowStr = null;
    }


    /**
     *　リスト要素(設定値)
     *
     */
    class ValueListAdapter extends ArrayAdapter<ValueItemBean> {

        /**
         * Inflater used by getView for every value row.
         */
        public android.view.LayoutInflater mInflater = null;

        /**
         * Row adapter for the value dialog. Like ListAdapter, it passes resource 0 and inflates
         * its rows in getView.
         */
        public ValueListAdapter(Context context, List<ValueItemBean> object) {

            super(context, 0, object);

            mInflater
                    = (android.view.LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 項目クリックを許可
         */
        @Override
        public boolean areAllItemsEnabled() {
            // Every value row can be chosen, so the ListView needs no per-row checks.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * 一覧作成
         */
        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {

            View vtmp = convertView;


            ValueItemBean bean = this.getItem(position);

            // Each row is inflated from listitem_type2, ignoring convertView. Only the
            // CheckedTextView's label is set here; its checked state is not touched in this
            // method.
            vtmp = mInflater.inflate(R.layout.listitem_type2, null);

            if (bean != null && vtmp != null) {

                CheckedTextView checkedTextView
                    = (CheckedTextView)vtmp.findViewById(R.id.checkedTextView1);

                if (checkedTextView != null) {
                    // 項目名
                    checkedTextView.setText(bean.mShowStr);
                }
            }

            return vtmp;
        }
    }


    /**
     * Settings must be assigned before initCtrl runs, because initCtrl returns at once when it is
     * null and the view is then left with no list.
     */
    public ViewSetting(Context context, Settings settings) {
        super(context);

        mSettings = settings;

        initCtrl();

        mAppInfo = new AppInfo(context);
    }



    /**
     * Makes this layout fill its parent on a black background, stacks children vertically at the
     * top centre, adds one full-width ListView and fills it through updateList. Only the
     * constructor calls it.
     */
    private void initCtrl() {

        // 設定保存オブジェクトが未設定なら処理終了
        if (mSettings == null) {
            return;
        }


        Context context = getContext();
        if (context == null) {
            return;
        }


        // メインの大きさ
        LayoutParams mainParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        setLayoutParams(mainParam);
        setBackgroundColor(Color.BLACK);


        // リスト
		setOrientation(VERTICAL);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);


        // リスト作成
        ListView listview = new ListView(context);
        // A transparent list background lets the black layout colour show through.
        listview.setBackgroundColor(Color.TRANSPARENT);
        listview.setScrollingCacheEnabled(false);

        LayoutParams param
            = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        listview.setLayoutParams(param);

        this.addView(listview);


        // Stored before updateList is called, because updateList returns 0 and does nothing while
        // mListView is null.
        mListView = listview;


        updateList();
    }



    /**
     * Asks the main list to rebind its rows, which makes getView re-read every value from
     * mSettings. Nothing happens if the list or its adapter is missing.
     */
    private void notifyList() {

        if (mListView == null) {
            return;
        }

        ListAdapter adapter = (ListAdapter)mListView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Rebuilds the eight setting rows from string resources and installs a new ListAdapter and
     * click listener. It returns 0 on every path, whether it built the list or stopped early.
     */
    public int updateList() {

        // リスト未作成なら処理終了
        if (mListView == null) {
            return 0;
        }

        if (mSettings == null) {
            return 0;
        }


        Context context = this.getContext();
        if (context == null) {
            return 0;
        }


        // Detaches any previous adapter before the new row list is assembled.
        mListView.setAdapter(null);


        List<ItemBean> list = new ArrayList<ItemBean>();


        ItemBean litem = null;

        // 表示レイアウト
        litem = new ItemBean();
        // The order of the additions fixes the row order on screen. Clicks are dispatched by each
        // item's mType, not by position, so reordering the rows does not change which dialog a row
        // opens.
        litem.mType = ItemBean.ITEMTYPE_VIEWLAYOUT;
        litem.mTitle = Tools.getResString(R.string.text_viewlayout, context);
        litem.mText = Tools.getResString(R.string.text_viewlayout_ex, context);
        list.add(litem);


        // 隠しファイル
        litem = new ItemBean();
        litem.mType = ItemBean.ITEMTYPE_SHOWHIDDENFILE;
        litem.mTitle = Tools.getResString(R.string.text_showhiddenfile, context);
        litem.mText = Tools.getResString(R.string.text_showhiddenfile_ex, context);
        list.add(litem);


        // 内部イメージビューア使用
        litem = new ItemBean();
        litem.mType = ItemBean.ITEMTYPE_USEINNERIMAGEVIEW;
        litem.mTitle = Tools.getResString(R.string.text_useinnerimageview, context);
        litem.mText = Tools.getResString(R.string.text_useinnerimageview_ex, context);
        list.add(litem);


        // イメージサムネイル
        litem = new ItemBean();
        litem.mType = ItemBean.ITEMTYPE_SHOWIMAGETHUMB;
        litem.mTitle = Tools.getResString(R.string.text_showimagethumb, context);
        litem.mText = Tools.getResString(R.string.text_showimagethumb_ex, context);
        list.add(litem);


        // ズームコントロール表示
        litem = new ItemBean();
        litem.mType = ItemBean.ITEMTYPE_SHOWZOOMCTRL;
        litem.mTitle = Tools.getResString(R.string.text_showzoomctrls, context);
        litem.mText = Tools.getResString(R.string.text_showzoomctrls_ex, context);
        list.add(litem);


        // ファイルソート
        litem = new ItemBean();
        litem.mType = ItemBean.ITEMTYPE_SORTTYPE;
        litem.mTitle = Tools.getResString(R.string.text_sorttype, context);
        litem.mText = Tools.getResString(R.string.text_sorttype_ex, context);
        list.add(litem);


        // ファイルソート昇順降順
        litem = new ItemBean();
        litem.mType = ItemBean.ITEMTYPE_SORTDIR;
        litem.mTitle = Tools.getResString(R.string.text_sortdir, context);
        litem.mText = Tools.getResString(R.string.text_sortdir_ex, context);
        list.add(litem);


        // アプリ情報
        litem = new ItemBean();
        // The app-info row's value is the package version, and its dialog is handled by AppInfo
        // rather than a value list.
        litem.mType = ItemBean.ITEMTYPE_APPINFO;
        litem.mTitle = Tools.getResString(R.string.text_appinfomation, context);
        litem.mText = Tools.getResString(R.string.text_appinfomation_ex, context);
        list.add(litem);


        // リスト構築
        ListAdapter adapter = new ListAdapter(getContext(), list);
        mListView.setAdapter(adapter);

        // A click opens the dialog for that row's mType, using the row title as the dialog title.
        // Disabled rows, such as titles, are not delivered to this listener by ListView.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView list = (ListView)parent;

                ItemBean item = (ItemBean)list.getItemAtPosition(position);

                if (item != null) {
                    showSettingValueDlg(item.mType, item.mTitle);
                }
            }
        });


        return 0;
    }


    /**
     *        設定値変更ダイアログ表示
     *
     * @param paramType
     * @param paramName
     */
    private boolean showSettingValueDlg(int paramType, String paramName) {

        // Turns the row's current setting into a default choice and opens the list dialog. For the
        // app-info row it shows AppInfo instead and returns false. Any other type opens nothing
        // and returns false.
        boolean bres = false;

        // Saved before any dialog is built, because the dialog's click handler reads this field
        // instead of capturing paramType.
        mDlgParam_ParamType = paramType;


        switch (paramType) {

        default:
            break;

        case ItemBean.ITEMTYPE_APPINFO:
            // Shows app info using R.string.app_name and R.drawable.icon; bres stays false for
            // this row.
            mAppInfo.show(paramName, R.string.app_name, R.drawable.icon);
            break;

        case ItemBean.ITEMTYPE_VIEWLAYOUT:
            {
                // Default choice for the layout dialog: 0 for both, 1 for first only, 2 for second
                // only. Here a missing FolderSetting counts as visible, and both hidden also maps
                // to 0. For example, first visible and second hidden gives 1.
                long lvalue = 1;

                Settings.FolderSetting f1
                    = mSettings.getFolderSetting(0);

                Settings.FolderSetting f2
                    = mSettings.getFolderSetting(1);

                boolean show_f1 = true;
                if (f1 != null) {
                    show_f1 = f1.isVisible();
                }

                boolean show_f2 = true;
                if (f2 != null) {
                    show_f2 = f2.isVisible();
                }


                if (show_f1 && show_f2) {
                    lvalue = 0;
                } else if (show_f1 && !show_f2) {
                    lvalue = 1;
                } else if (!show_f1 && show_f2) {
                    lvalue = 2;
                } else {
                    lvalue = 0;
                }

                bres = showSettingValueDlg_SetValueByList(paramType, paramName, lvalue);
            }
            break;

        case ItemBean.ITEMTYPE_SHOWHIDDENFILE:
            // On/off settings map true to choice 0 and false to choice 1. This matches the row
            // order built in showSettingValueDlg_SetValueByList and the mapping its click handler
            // uses when writing back.
            bres = showSettingValueDlg_SetValueByList(
                paramType, paramName, mSettings.isShowHiddenfile() ? 0 : 1);
            break;

        case ItemBean.ITEMTYPE_SHOWIMAGETHUMB:
            bres = showSettingValueDlg_SetValueByList(
                paramType, paramName, mSettings.isShowImageThumb() ? 0 : 1);
            break;

        case ItemBean.ITEMTYPE_USEINNERIMAGEVIEW:
            bres = showSettingValueDlg_SetValueByList(
                paramType, paramName, mSettings.isUseInnerImageView() ? 0 : 1);
            break;

        case ItemBean.ITEMTYPE_SHOWZOOMCTRL:
            bres = showSettingValueDlg_SetValueByList(
                paramType, paramName, mSettings.isShowZoomCtrl() ? 0 : 1);
            break;

        case ItemBean.ITEMTYPE_SORTTYPE:
            // Sort type and direction pass the stored value itself, not a row index. The list
            // method matches it against each row's mValue.
            bres = showSettingValueDlg_SetValueByList(
                paramType, paramName, mSettings.getSortType());
            break;

        case ItemBean.ITEMTYPE_SORTDIR:
            bres = showSettingValueDlg_SetValueByList(
                paramType, paramName, mSettings.getSortDir());
            break;
        }

        return bres;
    }


    /**
     *　リストによる値設定
     *
     * @param paramType
     * @param paramName
     * @param defValue
     */
    private boolean showSettingValueDlg_SetValueByList(int paramType, String paramName, long defValue) {

        // Builds and shows an AlertDialog holding a single-choice ListView of values for paramType
        // and preselects the row matching defValue. It also wires a click handler that writes the
        // chosen value to mSettings. It returns true once the dialog is shown, and false only when
        // there is no context.
        boolean bres = false;

        Context context = getContext();
        if (context == null) {
            return false;
        }


        // The dialog is themed with AppDialogTheme through a ContextThemeWrapper, while the views
        // inside it use the plain context.
        AlertDialog.Builder builder
            = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppDialogTheme));

        // タイトル設定
        if (paramName != null) {
            builder.setTitle(paramName);
        }


        // メインコンテナ
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);

        LayoutParams param
            = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        param.leftMargin = 0;
        param.rightMargin = 0;
        param.topMargin = 0;
        param.bottomMargin = 0;
        ll.setLayoutParams(param);

        // ダイアログ内コンテナ設定
        builder.setView(ll);



        // リストview
        ToolDbg.logout("-------------1");
        ListView listview = new ListView(context);
        listview.setScrollingCacheEnabled(false);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Height 0 with weight 1 lets the list take the space the vertical container gives it,
        // instead of sizing to its content.
        LayoutParams param2
            = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        param2.weight = 1.0f;
        listview.setLayoutParams(param2);


        // 選択時Drawableを設定
        listview.setSelector(R.drawable.listselector);


        ll.addView(listview);


        // Kept in a field so the code below and the click handler refer to this dialog's list.
        mListViewValueDlg = listview;


        mListViewValueDlg.setAdapter(null);


        // リスト構築
        List<ValueItemBean> list = new ArrayList<ValueItemBean>();

        ToolDbg.logout("-------------111");

        // デフォルト選択項目
        int selected_index = 0;

        // Each case fills list with rows whose mValue is the value written back on click. For any
        // other type the list stays empty and the dialog shows no rows.
        switch (paramType) {
        default:
            break;

        case ItemBean.ITEMTYPE_VIEWLAYOUT:
            {
                // Three layout rows where the row index equals mValue and the defValue from
                // showSettingValueDlg. For example, defValue 2 preselects the second-folder-only
                // row.
                final int max = 3;
                for (int i = 0; i < max; i++) {

                    ValueItemBean bean = new ValueItemBean();

                    bean.mValue = i;
                    switch (i) {
                    case 0:
                        {
                            bean.mShowStr = Tools.getResString(R.string.text_viewlayout_both, getContext());
                        }
                        break;

                    case 1:
                        {
                            bean.mShowStr = Tools.getResString(R.string.text_viewlayout_1, getContext());
                        }
                        break;

                    case 2:
                        {
                            bean.mShowStr = Tools.getResString(R.string.text_viewlayout_2, getContext());
                        }
                        break;
                    }

                    // リスト項目に追加
                    list.add(bean);

                    if (defValue == i) {
                        selected_index = i;
                    }
                }
            }
            break;

        case ItemBean.ITEMTYPE_SHOWHIDDENFILE:
        case ItemBean.ITEMTYPE_SHOWIMAGETHUMB:
        case ItemBean.ITEMTYPE_USEINNERIMAGEVIEW:
        case ItemBean.ITEMTYPE_SHOWZOOMCTRL:
            {
                // Two rows: 0 is on, labelled text_show, and 1 is off, labelled text_hide for
                // hidden files and text_notshow for the other types.
                final int max = 2;
                for (int i = 0; i < max; i++) {

                    ValueItemBean bean = new ValueItemBean();

                    bean.mValue = i;

                    switch (i) {
                    case 0:
                        {
                            if (paramType == ItemBean.ITEMTYPE_SHOWHIDDENFILE) {
                                bean.mShowStr = Tools.getResString(R.string.text_show, getContext());
                            } else {
                                bean.mShowStr = Tools.getResString(R.string.text_show, getContext());
                            }
                        }
                        break;

                    case 1:
                        {
                            if (paramType == ItemBean.ITEMTYPE_SHOWHIDDENFILE) {
                                bean.mShowStr = Tools.getResString(R.string.text_hide, getContext());
                            } else {
                                bean.mShowStr = Tools.getResString(R.string.text_notshow, getContext());
                            }
                        }
                        break;
                    }

                    // リスト項目に追加
                    list.add(bean);

                    // defValue is 0 for true and 1 for false, so it picks the row directly. A
                    // value outside 0 to 1 leaves row 0 preselected.
                    if (defValue == i) {
                        selected_index = i;
                    }
                }
            }
            break;


        // The stored sort type and the row index differ here: row 0 is SORTTYPE_NON and rows 1 to 3
        // hold values 0 to 2. The preselected row is found by matching mValue, not the index. For
        // example, getSortType() returning 2 selects row 3, and returning SORTTYPE_NON selects row
        // 0.
        case ItemBean.ITEMTYPE_SORTTYPE:
            {
                final int max = 4;
                for (int i = 0; i < max; i++) {

                    ValueItemBean bean = new ValueItemBean();

                    switch (i) {
                    case 0:
                        bean.mValue = AppStatic.SORTTYPE_NON;
                        bean.mShowStr = Tools.getResString(R.string.text_sorttype_non, getContext());
                        break;
                    case 1:
                        bean.mValue = AppStatic.SORTTYPE_FNAME;
                        bean.mShowStr = Tools.getResString(R.string.text_sorttype_fname, getContext());
                        break;
                    case 2:
                        bean.mValue = AppStatic.SORTTYPE_FILESIZE;
                        bean.mShowStr = Tools.getResString(R.string.text_sorttype_filesize, getContext());
                        break;
                    case 3:
                        bean.mValue = AppStatic.SORTTYPE_LASTMODIFIED;
                        bean.mShowStr = Tools.getResString(R.string.text_sorttype_lastmodified, getContext());
                        break;
                    }

                    // リスト項目に追加
                    list.add(bean);

                    // A stored value matching no row leaves selected_index at 0, so the dialog
                    // then preselects the SORTTYPE_NON entry.
                    if (defValue == bean.mValue) {
                        selected_index = i;
                    }
                }
            }
            break;


        case ItemBean.ITEMTYPE_SORTDIR:
            {
                // Ascending is row 0 and descending is row 1. As with sort type, defValue is
                // matched against mValue, so a stored direction matching neither leaves ascending
                // preselected.
                final int max = 2;
                for (int i = 0; i < max; i++) {

                    ValueItemBean bean = new ValueItemBean();

                    switch (i) {
                    case 0:
                        bean.mValue = AppStatic.SORTDIR_ASCEND;
                        bean.mShowStr = Tools.getResString(R.string.text_sortdir_ascend, getContext());
                        break;
                    case 1:
                        bean.mValue = AppStatic.SORTDIR_DESCEND;
                        bean.mShowStr = Tools.getResString(R.string.text_sortdir_descend, getContext());
                        break;

                    default:
                        break;
                    }

                    // リスト項目に追加
                    list.add(bean);

                    if (defValue == bean.mValue) {
                        selected_index = i;
                    }
                }
            }
            break;
        }

        ValueListAdapter adapter
            = new ValueListAdapter(context, list);
        mListViewValueDlg.setAdapter(adapter);


        // 選択する項目がある場合選択状態にする。
        mListViewValueDlg.setSelection(selected_index);
        // setSelection scrolls the default row into view, and setItemChecked marks it as the
        // single choice.
        mListViewValueDlg.setItemChecked(selected_index, true);


        // 縦のゴーストイメージ無効
        mListViewValueDlg.setVerticalFadingEdgeEnabled(false);


        // 項目選択処理
        mListViewValueDlg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView list = (ListView)parent;

                // Writes the chosen mValue to the setting named by mDlgParam_ParamType, refreshes
                // that row's value text, closes the dialog and notifies the main list.
                ValueItemBean item = (ValueItemBean)list.getItemAtPosition(position);

                if (item != null) {
                    ToolDbg.logout("mDlgParam_ParamType = " + mDlgParam_ParamType);

                    switch (mDlgParam_ParamType) {
                    default:
                        break;

                    case ItemBean.ITEMTYPE_VIEWLAYOUT:
                        {
                            ToolDbg.logout("item.mValue = " + item.mValue);

                            Settings.FolderSetting f1
                                = mSettings.getFolderSetting(0);

                            Settings.FolderSetting f2
                                = mSettings.getFolderSetting(1);

                            // Maps the layout choice back to folder visibility: 0 for both, 1 for
                            // first only, 2 for second only. Any other value falls into default,
                            // which is grouped with 0. A missing FolderSetting is skipped.
                            boolean show_f1 = true;
                            boolean show_f2 = false;
                            switch (item.mValue) {
                            default:
                            case 0:
                                show_f1 = true;
                                show_f2 = true;
                                break;
                            case 1:
                                show_f1 = true;
                                show_f2 = false;
                                break;
                            case 2:
                                show_f1 = false;
                                show_f2 = true;
                                break;
                            }

                            if (f1 != null) {
                                f1.setVisible(show_f1);
                            }
                            if (f2 != null) {
                                f2.setVisible(show_f2);
                            }
                        }
                        break;

                    case ItemBean.ITEMTYPE_SHOWHIDDENFILE:
                        {
                            // Row 0 means true and any other row means false, matching the
                            // true-to-0 mapping used when preselecting.
                            boolean value = false;
                            switch (item.mValue) {
                            default:
                                break;
                            case 0:
                                value = true;
                                break;
                            }

                            mSettings.setShowHiddenfile(value);
                        }
                        break;

                    case ItemBean.ITEMTYPE_SHOWIMAGETHUMB:
                        {
                            // Same 0-means-true mapping, here for image thumbnails.
                            boolean value = false;
                            switch (item.mValue) {
                            default:
                                break;
                            case 0:
                                value = true;
                                break;
                            }

                            mSettings.setShowImageThumb(value);
                        }
                        break;

                    case ItemBean.ITEMTYPE_USEINNERIMAGEVIEW:
                        {
                            // Same 0-means-true mapping, here for the inner image viewer.
                            boolean value = false;
                            switch (item.mValue) {
                            default:
                                break;
                            case 0:
                                value = true;
                                break;
                            }

                            mSettings.setUseInnerImageView(value);
                        }
                        
                        break;

                    case ItemBean.ITEMTYPE_SHOWZOOMCTRL:
                        {
                            // Same 0-means-true mapping, here for zoom controls.
                            boolean value = false;
                            switch (item.mValue) {
                            default:
                                break;
                            case 0:
                                value = true;
                                break;
                            }

                            mSettings.setShowZoomCtrl(value);
                        }
                        
                        break;


                    // The sort type and direction store mValue directly. For sort type this is
                    // SORTTYPE_NON, 0, 1 or 2, not the row index.
                    case ItemBean.ITEMTYPE_SORTTYPE:
                        {
                            mSettings.setSortType(item.mValue);
                        }
                        break;

                    case ItemBean.ITEMTYPE_SORTDIR:
                        {
                            mSettings.setSortDir(item.mValue);
                        }
                        break;
                    }

                    // リスト項目更新
                    updateValue(mDlgParam_ParamType);

                    // Closes the dialog through the reference stored after show(); clearing the
                    // field then marks that no dialog is open.
                    mDlgParam_Dlg.dismiss();
                    mDlgParam_Dlg = null;

                    // Rebinding the main list makes getView inflate fresh rows and re-read every
                    // value. This also replaces the mTextView_Value references stored in the
                    // beans.
                    notifyList();
                }
            }
        });


        // Cancel only clears the stored dialog reference. AlertDialog closes the dialog itself on
        // a button press, and no setting changes.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToolDbg.logout("cancel");

                mDlgParam_Dlg = null;
            }
        });


        AlertDialog dlg = builder.create();

        // ダイアログ表示
        dlg.show();


        // Stored so the item click handler can dismiss this dialog once a value is chosen.
        mDlgParam_Dlg = dlg;


        ToolDbg.logout("------------- -->");

        bres = true;

        return bres;
    }


    /**
     *        設定値表示
     *
     * @param paramType
     */
    public boolean updateValue(int paramType) {

        // Finds the first row whose mType equals paramType and refreshes its value view through
        // ListAdapter.updateValue. It returns false when there is no list, no adapter, no matching
        // row, or no stored value view, for example before that row has been drawn.
        boolean bres = false;

        if (mListView != null) {

            ListAdapter adapter = (ListAdapter)mListView.getAdapter();
            if (adapter != null) {
                TextView textView3 = null;

                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {

                    ItemBean item = adapter.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    if (paramType == item.mType) {
                        // 設定値表示用テキストビュー取得
                        textView3 = item.mTextView_Value;
                        // Only the first matching row is refreshed; updateList adds each type
                        // once.
                        break;
                    }
                }

                if (textView3 != null) {

                    bres = adapter.updateValue(paramType, textView3);
                    // notifyDataSetInvalidated makes the list rebuild its rows, so getView runs
                    // again for the visible rows and re-reads their values.
                    adapter.notifyDataSetInvalidated();
                }
            }
        }

        return bres;
    }

}
