/*
 * Works out how to open or share a storage item, and classifies file names by extension.
 * executeFile and sendFile both resolve a MIME type with getFileMimeType. They then turn the item
 * into a Uri, through FileProvider when it is backed by a java.io.File and otherwise from its own
 * Uri, and start a VIEW or SEND activity from the main activity held by AppData. getFileType is a
 * separate static lookup that maps a name's extension to one of the OBJECTTYPE codes.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.net.URLEncoder;

import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.tools.ToolFilePath;

//
// ファイルタイプ管理
//
public class FileTypeMgr
{
    // オブジェクトのタイプ
    // フォルダーオブジェクト
    public static final int OBJECTTYPE_UNKNOWN = 0;     // 不明
    /**
     * Codes in the 10s are folders, and codes from 110 up are files.
     */
    public static final int OBJECTTYPE_FOLDER = 10;     // フォルダ
    public static final int OBJECTTYPE_FOLDER_UP = 11;  // 上位フォルダ
    // ファイルオブジェクト
    public static final int OBJECTTYPE_FILE_OTHER = 110;// その他ファイル
    public static final int OBJECTTYPE_FILE_IMAGE = 111;// 画像
    public static final int OBJECTTYPE_FILE_TXT = 112;  // テキストファイル

    // AppData
    private AppData mAppData = null;


    //
    // コンストラクター
    //
    public FileTypeMgr(AppData a){
        mAppData = a;
    }

    //
    // ファイル実行
    //
    public boolean executeFile(SAFile saf){
        if(mAppData == null){
            return false;
        }

        final MainActivity mainActivity = mAppData.getMainActivity();
        if(saf == null || mainActivity == null){
            return false;
        }

        // データ取得
        String mimetype = getFileMimeType(saf);
        // Items whose type can't be resolved are not opened; without a MIME type there is nothing
        // for setDataAndType.
        if(mimetype == null){
            return false;
        }

        // ファイルUriデータ生成
        Uri fileUri = null;
        // An item with a local File is exposed as a content Uri through the FileProvider authority
        // below, rather than as a raw path. An item without one already carries a Uri.
        if(saf.getFile() != null){
            // 外部ファイルの場合
            try {
                // getUriForFile throws when the authority is unknown or the file lies outside the
                // provider's configured paths. That case becomes null, and the method returns
                // false.
                fileUri = FileProvider.getUriForFile(
                        mainActivity,
                        "jp.gr.java_conf.appdev.app.explorer.fileprovider",
                        saf.getFile());
            }catch (Exception e){
                fileUri = null;
            }
        }
        else{
            fileUri = saf.getUri();
        }
        if(fileUri == null){
            return false;
        }


        // 実行
        try {
            // Intent
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // タスクリセット時にアクティビティを破棄
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // 外部アプリに読み取り権限を与える
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 外部アプリに書き込み権限を与える
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Data and type are set in one call, because setting the type alone clears the data
            // and setting the data alone clears the type.
            intent.setDataAndType(fileUri, mimetype);

            // startActivity throws when no app handles the type. The catch below turns that into
            // false.
            mAppData.getMainActivity().startActivity(intent);
            return true;
        }
        catch(Exception e){
        }
        return false;
    }

    //
    // ファイル共有
    //
    public boolean sendFile(SAFile saf){
        if(mAppData == null){
            return false;
        }

        final MainActivity mainActivity = mAppData.getMainActivity();
        if(saf == null || mainActivity == null){
            return false;
        }

        // データ取得
        String mimetype = getFileMimeType(saf);
        if(mimetype == null){
            return false;
        }

        // ファイルUriデータ生成
        Uri fileUri = null;
        if(saf.getFile() != null){
            // 外部ファイルの場合
            fileUri = FileProvider.getUriForFile(
                    mainActivity,
                    "jp.gr.java_conf.appdev.app.explorer.fileprovider",
                    saf.getFile());
        }
        else{
            fileUri = saf.getUri();
        }


        // 実行
        try{
            // Sharing...
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setType(mimetype);    // MIMEタイプ
            // The item travels as EXTRA_STREAM rather than as intent data, so receiving apps match
            // on the type set above.
            share_intent.putExtra(Intent.EXTRA_STREAM, fileUri);

            mAppData.getMainActivity().startActivity(share_intent);

            return true;
        }
        catch(Exception e){
        }
        return false;
    }


    //
    // MimeTypeデータを取得する
    //
    static public String getFileMimeType(SAFile saf){
        if(saf == null){
            return null;
        }

        String mimetype = null;

        // URLエンコードしたパスから拡張子を取得
        try{
            // The id is URL-encoded first so that characters such as spaces don't stop
            // getFileExtensionFromUrl from finding the extension. For example, an id ending in "my
            // photo.JPG" gives "JPG". Until the map lookup below, the variable holds an extension,
            // not a MIME type.
            String path = URLEncoder.encode(saf.getStringId());
            mimetype = MimeTypeMap.getFileExtensionFromUrl(path);
        }catch (Exception e){
            mimetype = null;
        }
        // When the URL-based lookup yields nothing, the extension is split from the raw id
        // instead.
        if(mimetype == null || mimetype.length() <= 0){
            // 拡張子だけ取り出す
            mimetype = ToolFilePath.splitPath_ext(saf.getStringId());
        }

        if(mimetype != null){
            // The extension is lower-cased before the case-sensitive MimeTypeMap lookup: "JPG"
            // becomes "jpg", which maps to image/jpeg.
            mimetype = mimetype.toLowerCase();

            try {
                // mimetypeを取得
                MimeTypeMap map = MimeTypeMap.getSingleton();
                // An extension the map doesn't know gives null, which executeFile and sendFile
                // treat as not openable.
                mimetype = map.getMimeTypeFromExtension(mimetype);
                return mimetype;
            } catch (Exception e) {
            }
        }
        return null;
    }

    //*****************************
    // ファイル種別取得
    //*****************************
    static public int getFileType(String fn){
        // A null name, or a null extension from splitPath_ext, gives OBJECTTYPE_UNKNOWN. Any
        // non-null extension not listed below gives FILE_OTHER.
        if(fn != null){
            String ext = ToolFilePath.splitPath_ext(fn);
            if(ext != null){
                ext = ext.toLowerCase();
                // The comparisons run after lower-casing, so "PNG" or "Jpg" also count as images.
                if(ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") ||
                        ext.equals("bmp") || ext.equals("gif")){
                    return OBJECTTYPE_FILE_IMAGE;
                }
                else if(ext.equals("txt") || ext.equals("ini") || ext.equals("htmp") ||
                        ext.equals("htm")|| ext.equals("html")|| ext.equals("doc") ||
                        ext.equals("rtf")){
                    return OBJECTTYPE_FILE_TXT;
                }
                else{
                    return OBJECTTYPE_FILE_OTHER;
                }
            }
        }
        return OBJECTTYPE_UNKNOWN;
    }
}
