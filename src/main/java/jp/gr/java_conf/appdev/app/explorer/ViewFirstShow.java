/*
 * Measures list-row widgets once the screen first draws, then starts app setup. The constructor
 * adds an invisible CheckBox and ImageView to a full-screen layout. On every draw, updateInfo
 * copies their measured sizes into AppData, where ViewFolderItem turns them into icon and checkbox
 * sizes. On the first draw with the init state below 1, it also stores the view's size as the
 * client size, sets the state to 1 and asks the main activity to run its init command. The window
 * and size callbacks only log.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.tools.ToolDbg;

public class ViewFirstShow extends LinearLayout {

    private AppData mAppData = null;
    private CheckBox mCheckBox = null;
    private ImageView mImageView = null;
    public ViewFirstShow(Context context, AppData parentAppData) {
        super(context);
        mAppData = parentAppData;
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(AppStatic.COLOR_FIRSTVIEW);
        mCheckBox = new CheckBox(getContext());
        mImageView = new ImageView(getContext());

        addView(mCheckBox);
        addView(mImageView);
        // INVISIBLE rather than GONE, so both children are still measured and give real sizes to
        // updateInfo.
        mCheckBox.setVisibility(View.INVISIBLE);
        mImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        ToolDbg.logout("onWindowFocusChanged*******");
    }
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        ToolDbg.logout("onWindowVisibilityChanged*******" + getWidth() + " " + getHeight());
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ToolDbg.logout("onAttachedToWindow*******" + getWidth() + " " + getHeight());
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ToolDbg.logout("onSizeChanged*******" + getWidth() + " " + getHeight());
        ToolDbg.logout("w=" + w);
        ToolDbg.logout("h=" + h);
        ToolDbg.logout("oldw=" + oldw);
        ToolDbg.logout("oldh=" + oldh);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateInfo();
    }
    public void updateInfo(){
        if(mAppData==null) return;
        // Store ListItem Layout Setting
        if(mCheckBox!=null) {
            // Rewritten on every draw, so AppData holds the latest measured size; e.g. a 48 px
            // checkbox width later gives ViewFolderItem a 72 px icon at gain 1.0.
            mAppData.mCalcedListItemCheckboxWidth = mCheckBox.getMeasuredWidth();
            mAppData.mCalcedListItemCheckboxHeight = mCheckBox.getMeasuredHeight();
        }
        if(mImageView!=null) {
            mAppData.mCalcedListItemImageviewWidth = mImageView.getMeasuredWidth();
        }
        // Initialize MainLayout
        if(mAppData.getInitState()<1) {
            ToolDbg.logout("onWindowFocusChanged - setClientSize");
            mAppData.setClientSize(getWidth(), getHeight());
            // The state is set to 1 before the command goes out, so every later draw skips this
            // block.
            mAppData.setInitState(1);
            if(mAppData.getMainActivity()!=null){
                ToolDbg.logout("onWindowFocusChanged - sendCommand");
                mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_INITAPP, 0, 0, 0);
            }
        }
    }
}
