/*
 * Builds the title bar for one folder pane, chosen by its index, and keeps it in step with that
 * pane's current directory. initCtrl lays out a storage icon and a bold title once, and updateView
 * fills them from the folder setting at that index. Touches on the bar go to the main activity as
 * commands: pressing makes this pane current, and releasing asks for the zoom controls.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class ViewFolderHeader extends LinearLayout{

    private AppData mAppData = null;
    private TextView mTextView_Title = null;
    private ImageView mImageView_Title = null;
    /**
     * Pane index, used both to look up the folder setting and as the argument of the
     * update-current command.
     */
    private int mIndex = -1;

    // constructor
    public ViewFolderHeader(Context context, AppData in_appData, int index) {
        super(context);
        ToolDbg.logout("ViewFolderHeader");
        setFocusable(true);
        // Being clickable makes the inherited touch handling return true on press, so this view
        // also receives the release that sends the zoom command.
        setClickable(true);

        mAppData = in_appData;
        mIndex = index;

        initCtrl();

    }

    private void initCtrl(){
        if (mAppData==null) return;
        Context context = getContext();
        if(context==null) return;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(70, 70, 137));

        // this
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        setLayoutParams(lp);

        // Icon side in pixels from the scaled density; e.g. a density of 2.0 gives (int)(23 * 2.0)
        // = 46.
        int scaled_icon_size = (int)(23.0f * mAppData.getScaledDensity());
        float icon_font_size = 17.0f;
        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
                scaled_icon_size, scaled_icon_size);
        ImageView iv_icon = new ImageView(context);
        iv_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(iv_icon, lp0);
        mImageView_Title = iv_icon;

        // Add Name Text
        TextView txt_name = new TextView(context);
        txt_name.setText("");
        txt_name.setTextSize(icon_font_size);
        txt_name.setTypeface(Typeface.DEFAULT_BOLD);
        addView(txt_name);
        mTextView_Title = txt_name;
    }

    public int getIndex(){
        return mIndex;
    }
    public void updateView(){
        if(mAppData == null) return;
        if(mTextView_Title==null) return;

        // If the current directory is null, the title and icon keep whatever they showed before.
        SAFile folder = mAppData.getSettings().getFolderSetting(getIndex()).getCurrentDir();
        if(folder!=null){
            String strPathVisible = mAppData.getSettings().getTopFolderList().getVisiblePath(folder.getStringId());
            // The title is the one-based index plus the visible path; e.g. index 0 with path
            // /sdcard shows "1. /sdcard".
            mTextView_Title.setText((getIndex()+1) + ". " + strPathVisible);
            if(mImageView_Title != null) {
                // The inner-storage icon is the default, so only a folder with no File but a
                // document file gets the outer-storage icon.
                int imgResId = R.drawable.icon_menu_storage_in;
                if(folder.getFile()!=null){
                    imgResId = R.drawable.icon_menu_storage_in;
                }
                else if(folder.getDocFile()!=null){
                    imgResId = R.drawable.icon_menu_storage_out;
                }
                mImageView_Title.setImageResource(imgResId);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Main Threadに通知
                if (mAppData != null){
                    mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_UPDATE_CURRENT, mIndex, 1, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mAppData != null){
                    mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_SHOWZOOMCTRL, 1, 0);
                }

                break;
        }
        return super.onTouchEvent(ev);
    }

}
