/*
 * Plain View with a black background that holds a reference to the shared AppData; it adds no
 * drawing or touch handling of its own.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import jp.gr.java_conf.appdev.tools.AdMgr;

public class ViewProperty extends View{

    private AppData mAppData = null;
    private ListView mListView = null;
    private AdMgr mAdMgr = null;
    public  ViewProperty(Context context, AppData appData){
        super(context);

        mAppData = appData;
        setBackgroundColor(Color.rgb(0, 0, 0));
    }
}
