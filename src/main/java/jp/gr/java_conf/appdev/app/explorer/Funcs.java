/*
 * Static, stateless helpers used across the app. They hit-test and scale a RectF, show toasts,
 * look up string and bitmap resources (returning null instead of throwing), check strings, and
 * format a wall-clock time and a duration.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

///
/// ユーティリティ
///
public class Funcs {
    // Touch点が矩形上かどうかチェックする
    static public boolean isInRect(RectF rc, float x, float y){
        // Edges count as inside, so a touch exactly on the right or bottom border is a hit.
        if(rc.left <= x && x <= rc.right){
            if(rc.top <= y && y <= rc.bottom){
                return true;
            }
        }
        return false;
    }

    // RectFのサイズ調整
    static public void adjustRect(RectF rc, float scaleX, float scaleY){
        // 中心を保ったまま拡大縮小する
        if(scaleX != 1.0f){
            // Scaling keeps the centre fixed: a rect from 0 to 100 with scaleX 0.5 has its centre
            // at 50 and becomes 25 to 75.
            float w = rc.width();
            float cx = (rc.left + rc.right) / 2.0f;
            w *= scaleX;
            float l = cx - (w / 2.0f);
            rc.left = l;
            rc.right = l + w;
        }
        // Each axis is handled on its own and is skipped when its scale is exactly 1.
        if(scaleY != 1.0f){
            float h = rc.height();
            float cy = (rc.top + rc.bottom) / 2.0f;
            h *= scaleY;
            float t = cy - (h / 2.0f);
            rc.top = t;
            rc.bottom = t + h;
        }
    }

    ///
    /// Toast表示
    ///
    static public void showToast(Context c, String mes){
        int duration = Toast.LENGTH_SHORT;
        // A null message, for example from a failed getResString lookup, shows nothing.
        if(mes != null){
            Toast.makeText(c, mes, duration).show();
        }
    }
    // Toast表示(string values)
    static public void showToast(Context c, int rc){
        showToast(c, Funcs.getResString(c, rc));
    }


    ///
    /// 文字列チェック
    ///
    static public boolean checkStr(String s){
        // An empty string fails the check just like null does.
        if(s != null && s.length() > 0){
            return true;
        }
        return false;
    }
    ///
    /// 二つの文字列が等しいかどうか
    ///
    static public boolean isEqual(String s1, String s2){
        // Two empty or null strings are reported as not equal, because both must be non-empty
        // before equals is called.
        if(checkStr(s1) && checkStr(s2)){
            return s1.equals(s2);
        }
        return false;
    }



    //************************
    /// 時間文字列取得１
    //*************************
    static public String getTimeStr(Activity a, long pctime){
        // The date and time formats follow the device locale and its 12/24-hour setting, and the
        // two parts are joined with a space.
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(a.getApplicationContext());
        java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(a.getApplicationContext());
        return df.format(new Date(pctime)) + " " + tf.format(new Date(pctime));
    }

    //************************
    /// 時間文字列取得2(秒より下の部分は切捨)
    //*************************
    static public String getTimeLenStr(long len){
        // 秒より下は切捨て
        len = (len - (len % 1000));
        // 秒以下の部分を取り出す
        long ss = len % 60000;
        // lenから分以上時刻を取り出す
        len -= ss;

        // 秒の取り出し
        ss = ss / 1000;
        // 分以下の時刻を取り出す
        long mm = len % 3600000;
        // lenから時を取り出す
        len -= mm;

        // 分の取り出し
        mm = mm / 60000;
        // 時を取り出す
        long hh = len / 3600000;

        // len is in milliseconds: 3723456 drops 456 ms, leaving 3000 ms for seconds and 120000 ms
        // for minutes, and gives "1:02:03". Hours are not wrapped at 24.
        String s = String.format("%d:%02d:%02d"
                ,hh
                ,mm,ss);
        return s;
    }



    ///
    /// リソース文字列の取得
    ///
    public static String getResString(Context context, int id){
        String s = null;
        try{
            // Any lookup failure, such as an unknown id, returns null instead of throwing.
            s = context.getResources().getString(id);
        }catch(Exception e){
            s = null;
        }
        return s;
    }

    ///
    /// リソースBMPの取得
    ///
    public static Bitmap getResBitmap(Context context, int id){
        Bitmap bmp = null;
        try{
            // decodeResource returns null when the resource can't be decoded, and exceptions also
            // end as null.
            bmp = BitmapFactory.decodeResource(context.getResources(),id);
        }catch(Exception e){
            bmp = null;
        }
        return bmp;
    }
}
