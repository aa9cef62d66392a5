/*
 * Holds app-wide constants: ad settings and ids, activity and permission request codes, path,
 * sort-type and sort-direction codes, and the colours of the two-pane UI, plus one helper that
 * takes the last component of a path.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.graphics.Color;

public class AppStatic{

    public  static final boolean ENABLE_AD = true;
    public  static final boolean ADMOB_TESTMODE = false;
    public  static final String ADMOB_APPID = "ca-app-pub-0000000000000000~0000000000";
    public  static final String ADMOB_PUB_CODE_THISAPP = "ca-app-pub-0000000000000000/0000000000";

    public  static final int DIM_TITLEHEIGHT = 50;

    /* ID 定義*/
    public static final String mPackageName = "jp.gr.java_conf.appdev.app.explorer";

    public static final int ID_ACTIVITY_SETTING = 101;
    public static final int ID_ACTIVITY_BOOKMARK = 107;
    public static final int ID_ACTIVITY_PERMIT = 108;


    //共通ID
    public static final int ID_SIDEBTN_UNKNOWN = 0;
    public static final int ID_SIDEBTN_OPEN = 1;
    public static final int ID_SIDEBTN_CLOSE = 2;

    //====
    public static final int PATHTYPE_UNKNOWN = 0;
    public static final int PATHTYPE_FILE = 1; //ファイル
    public static final int PATHTYPE_FOLDER = 2; //フォルダ
    public static final int PATHTYPE_UPFOLDER = 3; //上位フォルダ

    public static final int SORTTYPE_FNAME = 0;
    public static final int SORTTYPE_FILESIZE = 1;
    public static final int SORTTYPE_LASTMODIFIED = 2;
    /**
     * Kept well apart from the sort codes 0 to 2, so it cannot collide with them.
     */
    public static final int SORTTYPE_NON = 1000;

    public static final int SORTDIR_ASCEND = 0;
    public static final int SORTDIR_DESCEND = 1;

    //====
    public static final int REQCODE_PERMISSION_WRITEEXTERNALSTORAGE = 377;

    //GDPRイベントテスト用フラグ
    public static final int GDPRTEST = 0;

    //------
    public static final int COLOR_BACK = Color.rgb(77, 77, 77);
    public static final int COLOR_CLIENT_CURRENT = Color.rgb(255,255,255);
    public static final int COLOR_CLIENT_NOTCURRENT = Color.rgb(187,187,187);
    public static final int COLOR_CLIENT_DIVLINE = Color.rgb(200,200,200);
    public static final int COLOR_HEADER_CURRENT = Color.rgb(87,87,157);
    public static final int COLOR_HEADER_NOTCURRENT = Color.rgb(77,77,117);
    public static final int COLOR_ITEMTEXT_CURRENT = Color.rgb(70,70,70);
    public static final int COLOR_HEADERTEXT_CURRENT = Color.rgb(255,255,255);
    /**
     * Splitter and first-run view reuse the background colour, so changing COLOR_BACK changes all
     * three.
     */
    public static final int COLOR_SPLITTER = COLOR_BACK;
    public static final int COLOR_FIRSTVIEW = COLOR_BACK;
    public static final int COLOR_TITLEBAR_BACK = Color.rgb(30,30,90);

    //====
    public static String getFNameOrDirName(String path){
        String ret = path;
        if (path != null) {
            int len = path.length();
            if (len > 0){
                try {
                    String[] ss = path.split("/");
                    if (ss != null) {
                        // split drops a trailing empty piece, so "a/b/" gives "b" too.
                        int index = ss.length - 1;
                        if (index >= 0) {
                            ret = ss[index];
                        }
                    }
                }
                catch (Exception e){}
            }
        }
        return ret;
    }
}
