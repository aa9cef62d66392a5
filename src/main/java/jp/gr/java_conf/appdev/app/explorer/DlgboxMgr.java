/*
 * Builds and shows themed AlertDialogs on the main activity held by AppData, in two styles that
 * share the same layout code. The older showDialog stores an action code per button; when a button
 * is pressed, executeAction maps that code to finishing the activity or starting a copy, move or
 * delete edit through the file edit manager. The newer show stores an OnResultListener and reports
 * true for Ok and false for Cancel. Both keep the last created dialog in mDlg and clear it on any
 * button press or cancel, and isShow reads that field. There is only one set of stored actions and
 * one listener, so opening a second dialog changes what the first dialog's buttons will do.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.appdev.tools.ToolDbg;

//
// ダイアログ
//
public class DlgboxMgr
{
    // ボタン押下時に実行するアクション
    public static final int LASTACTION_NONE = 0;        // なし（ボタン非表示）
    /**
     * NOACTION shows the button, but executeAction does nothing for it. NONE instead leaves the
     * button out entirely.
     */
    public static final int LASTACTION_NOACTION = 1;    // なにもおきない
    public static final int LASTACTION_EXITAPP = 2;     // アプリ終了
    public static final int LASTACTION_EDIT_COPY = 10;  // 選択コピー
    public static final int LASTACTION_EDIT_MOVE = 11;  // 選択移動
    public static final int LASTACTION_EDIT_DELETE = 12;// 選択削除

    /**
     * These codes are read when a button is clicked, not when the dialog was built, and each
     * showDialog call overwrites them.
     */
    private int mOkAction = LASTACTION_NONE;
    private int mCancelAction = LASTACTION_NONE;

    // AppDataオブジェクト
    private AppData mAppData = null;

    // ダイアログ
    private AlertDialog mDlg = null;

    //
    // ダイアログコンストラクタ
    //
    public DlgboxMgr(AppData appdata){
        mAppData = appdata;

        ToolDbg.logout("DlgboxMgr");
    }

    //
    // コンテキスト取得
    //
    private Context getContext(){
        // Dialogs are built on the main activity; show treats a null result here as nothing to
        // display.
        return mAppData.getMainActivity();
    }

    //
    // メッセージ付きイベントフラグ付きダイアログを表示
    //
    public void showDialog(
            String str_mes,
            String str_title,
            int okAction,
            int cancelAction) {

        // Returning here shows no dialog and leaves the stored actions from any earlier call
        // unchanged.
        if(mAppData == null){
            return;
        }
        final MainActivity mainActivity = mAppData.getMainActivity();
        if(mainActivity == null){
            return;
        }

        // ボタン押下時のアクション
        this.mOkAction = okAction;
        this.mCancelAction = cancelAction;

        // テーマ付きBuilder生成
        AlertDialog.Builder bld = new AlertDialog.Builder(
                new ContextThemeWrapper(mainActivity, R.style.AppDialogTheme));

        // タイトル
        if(str_title != null){
            bld.setTitle(str_title);
        }

        // LinearLayout生成
        LinearLayout llayRoot = new LinearLayout(mainActivity);
        {
            // The vertical container is set as the dialog body even when there is no message, in
            // which case the body is an empty layout.
            llayRoot.setOrientation(LinearLayout.VERTICAL);
            llayRoot.setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT );
            params.setMargins(3,3,3,3);
            llayRoot.setLayoutParams(params);

            // LinearLayoutをダイアログにセット
            bld.setView(llayRoot);
        }


        // ダイアログメッセージ
        if(str_mes != null){
            TextView tv = new TextView(mainActivity);
            tv.setText(str_mes);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT );
            // The margin is half the text size in pixels; a 32 px text size gives 16 px on each
            // side.
            int margin=(int)(tv.getTextSize() / 2.0f);
            params.setMargins(margin, margin, margin, margin);
            tv.setLayoutParams( params );
            llayRoot.addView(tv);
        }


        // Ok, Cancelボタン
        if(okAction != LASTACTION_NONE){
            // A button is added only when its action is not NONE. With both codes NONE, the dialog
            // has no buttons and closes only through a cancel such as the back key.
            bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int arg1) {
                    // ボタンが押された時に実行
                    executeAction(DlgboxMgr.this.mOkAction);
                    // Clearing mDlg here makes isShow report false as soon as a button has been
                    // handled.
                    mDlg = null;
                }
            });
        }
        if(cancelAction != LASTACTION_NONE){
            bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ボタンが押された時に実行
                    executeAction(DlgboxMgr.this.mCancelAction);
                    mDlg = null;
                }
            });
        }

        //
        // OnCancelListenerの設定
        //
        bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel, for example the back key, ends up here and clears mDlg without running
                // either stored action.
                mDlg = null;
            }
        });

        // アラートダイアログの作成・表示
        this.mDlg = bld.create();
        // mDlg is replaced without dismissing any dialog already on screen, so isShow only tracks
        // the newest one.
        this.mDlg.show();
    }

    //
    // アクション実行
    //
    private void executeAction(int action){
        // Codes not listed below, including NONE, fall through the switch and do nothing.
        switch(action){
            case LASTACTION_NOACTION:
                break;
            case LASTACTION_EXITAPP:
                if(mAppData != null){
                    Activity a = mAppData.getMainActivity();
                    if(a != null){
                        // Finishing the main activity is how EXITAPP closes the app.
                        a.finish();
                    }
                }
                break;
            case LASTACTION_EDIT_COPY:
                // EditModeの開始(コピー)
                mAppData.mFileEditMgr.start(FileEditMgr.OPERATIONTYPE_COPY, FileEditMgr.DIRECTION_UNKNOWN);
                break;
            case LASTACTION_EDIT_MOVE:
                // EditModeの開始(移動)
                mAppData.mFileEditMgr.start(FileEditMgr.OPERATIONTYPE_MOVE, FileEditMgr.DIRECTION_UNKNOWN);
                break;
            case LASTACTION_EDIT_DELETE:
                // EditModeの開始(削除)
                mAppData.mFileEditMgr.start(FileEditMgr.OPERATIONTYPE_DELETE, FileEditMgr.DIRECTION_UNKNOWN);
                break;
        }
    }



    //***************************
    // 以下、新型ダイアログ
    //***************************
    // ダイアログのタイプ
    // YESNOタイプ
    public static final int DLGTYPE_UNKNOWN = 0x0;      // 不明
    /**
     * Only DLGTYPE_YESNO turns the buttons on in show. Any other type, including UNKNOWN, gives a
     * dialog without Ok or Cancel.
     */
    public static final int DLGTYPE_YESNO   = 0xa;      // YES/NO

    // リザルトリスナ
    public interface OnResultListener {
        /**
         * yes is true for Ok and false for Cancel. A cancel through the back key calls nothing.
         */
        public void onResult(boolean yes);
    }
    //リスナ
    private OnResultListener mOnResultListener = null;

    //
    // ダイアログ表示
    //
    public boolean show(int dlgtype, String title, String mes, OnResultListener listener){
        // Unlike showDialog, this checks for a missing context and returns before the listener is
        // stored.
        Context context = getContext();
        if(context == null){
            return false;
        }

        // ダイアログタイプ
        boolean b_yes = false;
        boolean b_no = false;
        switch(dlgtype){
            case DLGTYPE_YESNO:
                b_yes = true;
                b_no = true;
                break;
        }

        // リスナオブジェクト
        mOnResultListener = listener;

        // テーマ付きBuilder生成
        AlertDialog.Builder bld = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppDialogTheme));

        // タイトル
        if(title != null){
            bld.setTitle(title);
        }

        // LinearLayout生成
        LinearLayout llayRoot = new LinearLayout(context);
        {
            llayRoot.setOrientation(LinearLayout.VERTICAL);
            llayRoot.setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT );
            params.setMargins(3,3,3,3);
            llayRoot.setLayoutParams(params);

            // LinearLayoutをダイアログにセット
            bld.setView(llayRoot);
        }


        // ダイアログメッセージ
        if(mes != null){
            TextView tv = new TextView(context);
            tv.setText(mes);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT );
            int margin=(int)(tv.getTextSize() / 2.0f);
            params.setMargins(margin, margin, margin, margin);
            tv.setLayoutParams( params );
            llayRoot.addView(tv);
        }


        // Ok, Cancelボタン
        if(b_yes){
            bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int arg1) {
                    // ボタンが押された時に実行
                    if(mOnResultListener != null){
                        // The listener is read from the field at click time, so a later show call
                        // redirects this dialog's result to the newer listener.
                        mOnResultListener.onResult(true);
                    }
                    mDlg = null;
                }
            });
        }
        if(b_no){
            bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ボタンが押された時に実行
                    if(mOnResultListener != null){
                        mOnResultListener.onResult(false);
                    }
                    mDlg = null;
                }
            });
        }

        //
        // OnCancelListenerの設定
        //
        bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDlg = null;
            }
        });

        // アラートダイアログの作成・表示
        this.mDlg = bld.create();
        this.mDlg.show();

        return false;
    }


    //
    // ダイアログの表示中チェック
    //
    public boolean isShow(){
        if(mDlg != null){
            try{
                // isShowing is wrapped in a try, so any exception is reported as not showing.
                return mDlg.isShowing();
            }
            catch(Exception e){}
        }
        return false;
    }
}
