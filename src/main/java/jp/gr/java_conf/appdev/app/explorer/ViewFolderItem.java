/*
 * A caller creates one row per list entry, giving its path type, a size level, the pane index and
 * a check listener, and the constructor builds all child views at once. Sizes come from the
 * checkbox measurements that ViewFirstShow stored in AppData, times the view-size gain from
 * settings. The caller then fills the text lines through getTextView, sets the icon through
 * getImageView, attaches mItemBean and sets the check state through setPathChecked. Checkbox
 * changes flow into mItemBean and on to the listener, and touches become commands for the main
 * activity.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.tools.ToolDbg;

/**
 * List row whose layout depends on mType, a path type. Folder and up-folder rows show the folder
 * icon, unknown and file rows no icon, and others the file icon. File and folder rows get a name
 * line, an info line and a checkbox. Other types get one line and no checkbox.
 */
public class ViewFolderItem extends LinearLayout{
    private AppData mAppData = null;
    /**
     * Path type from AppStatic; it decides the icon, the number of text lines and whether a
     * checkbox exists.
     */
    private int mType = 0;
    /**
     * Pane index, sent with the update-current command and used by the checkbox to make its pane
     * current.
     */
    private int mIndex = -1;
    /**
     * Assigned from outside; it receives the checkbox state and is passed to the listener, which
     * sees null if it is unset.
     */
    public ViewFolder.ItemBean mItemBean = null;
    /**
     * True from construction until the row is detached from its window.
     */
    public boolean mEnable = false;
    private ImageView mImageView = null;
    private List<TextView> mTextViewList = null;
    private CheckBoxCustom mCheckBox = null;
    /**
     * Checkbox that, on press, first makes this row's pane current in AppData and then runs the
     * normal checkbox handling, so a toggle also selects the pane.
     */
    public class CheckBoxCustom extends AppCompatCheckBox{
        public CheckBoxCustom(Context context){
            super(context, null, 0);
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_style));
        }
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(mAppData!=null){
                        mAppData.setCurrentFolderIndex(mIndex, false);
                    }

                    break;
            }
            return super.onTouchEvent(ev);
        }
    }
    /**
     * Writes the new state into the bean before telling the outer listener, so the listener reads
     * the updated check flag. Changes made through setPathChecked also reach here when the state
     * actually changes.
     */
    private CheckBoxCustom.OnCheckedChangeListener mOnCheckedChangeListener = new CheckBoxCustom.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if(mItemBean!=null) {
                mItemBean.setCheck_first(checked);
            }
            if(mOnCheckChangeListener != null){
                mOnCheckChangeListener.onChange(mItemBean);
            }
        }
    };

    public interface OnCheckChangeListener{
        void onChange(ViewFolder.ItemBean itemBean);
    };
    private OnCheckChangeListener mOnCheckChangeListener = null;
    // constructor
    public ViewFolderItem(Context context, AppData in_appData, int type, int x_SizeLv, int index
            , OnCheckChangeListener onCheckChangeListener) {
        super(context);
        mType = type;
        mAppData = in_appData;
        mIndex = index;
        mEnable = true;
        mOnCheckChangeListener = onCheckChangeListener;

        initCtrl(x_SizeLv);
    }

    private void initCtrl(int x_SizeLv){
        // A size level of zero or less, or missing AppData, leaves the row empty: it has no
        // children, and getTextView and getImageView return null.
        if(x_SizeLv<=0) return;
        if (mAppData==null) return;
        Context context = getContext();
        if(context==null) return;

        ToolDbg.logout("--1");

        float density_coefficient = mAppData.getSettings().getViewSzeGain();

        // Text sizes in sp from the gain; e.g. a gain of 1.5 gives 30 and (int)19.5 = 19.
        int icon_font_size_l = (int)(20.0f * density_coefficient);
        int icon_font_size_s = (int)(13.0f * density_coefficient);

        mTextViewList = new ArrayList<TextView>();
        // The icon side and checkbox width are 1.5 times the measured checkbox width times the
        // gain; e.g. 48 px at gain 1.0 gives 72 px.
        int img_size    = (int)(mAppData.mCalcedListItemCheckboxWidth*1.5 * density_coefficient);
        int img_size_h    = (int)(mAppData.mCalcedListItemCheckboxWidth*1.5 * density_coefficient);
        int checkbox_size = (int)(mAppData.mCalcedListItemCheckboxWidth*1.5 * density_coefficient);
        int checkbox_size_h = mAppData.mCalcedListItemCheckboxHeight;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The FrameLayout stacks two layers: the icon-and-text row and, for files and folders, a
        // full-size checkbox layer on top of it.
        FrameLayout ll_layer = new FrameLayout(context);
        ll_layer.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams lp_layer = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_layer.setMargins(0, 0, 0, 0);
        ll_layer.setLayoutParams(lp_layer);
        addView(ll_layer);

        LinearLayout ll_title = new LinearLayout(context);
        ll_title.setBackgroundColor(Color.TRANSPARENT);
        ll_title.setOrientation(LinearLayout.HORIZONTAL);
        ll_title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp_title.setMargins(0, 0, 0, 0);
        lp_title.weight = 1.f;
        ll_title.setLayoutParams(lp_title);
        ll_layer.addView(ll_title);

        // ImageView
        {
            mImageView = new ImageView(context);
            LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(img_size, img_size_h);
            mImageView.setLayoutParams(lp0);
            // The margins go on the params object already attached to the image, so they take
            // effect at layout.
            lp0.setMargins(1, 1, 1, 1);
            mImageView.setMaxWidth(img_size);
            mImageView.setMaxHeight(img_size_h);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            switch (mType) {
                case AppStatic.PATHTYPE_UNKNOWN:
                    break;
                case AppStatic.PATHTYPE_FILE:
                    break;
                case AppStatic.PATHTYPE_FOLDER:
                    mImageView.setImageResource(R.drawable.folder);
                    break;
                case AppStatic.PATHTYPE_UPFOLDER:
                    mImageView.setImageResource(R.drawable.folder);
                    break;
                default:
                    mImageView.setImageResource(R.drawable.file);
                    break;
            }
            ll_title.addView(mImageView);
        }

        {
            LinearLayout ll_text = new LinearLayout(context);
            ll_text.setBackgroundColor(Color.TRANSPARENT);
            ll_text.setOrientation(LinearLayout.VERTICAL);
            ll_text.setGravity(Gravity.LEFT);
            LinearLayout.LayoutParams lp_text = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The right margin equals the measured checkbox width, keeping text away from the
            // right end, where the checkbox layer places its box.
            lp_text.setMargins(0, 0, mAppData.mCalcedListItemCheckboxWidth, 0);
            lp_text.weight = 1.f;
            ll_text.setLayoutParams(lp_text);
            ll_title.addView(ll_text);

            // Files and folders get a name line over a smaller info line, each wrapped in its own
            // horizontal layout.
            if(mType==AppStatic.PATHTYPE_FILE || mType==AppStatic.PATHTYPE_FOLDER) {
                {
                    LinearLayout ll_texts = new LinearLayout(context);
                    ll_texts.setBackgroundColor(Color.TRANSPARENT);
                    ll_texts.setOrientation(LinearLayout.HORIZONTAL);
                    ll_texts.setGravity(Gravity.LEFT);
                    {
                        LinearLayout.LayoutParams lp_texts = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp_texts.setMargins(0, 0, 0, 0);
                        ll_texts.setLayoutParams(lp_texts);
                        ll_text.addView(ll_texts);
                    }
                    // Name
                    TextView text = new TextView(context);
                    // Text order matters for getTextView. Index 0 is the name and index 1 is the
                    // other info for files and folders. Other types have only index 0.
                    text.setText("");
                    text.setTextSize(icon_font_size_l);
                    text.setTextColor(AppStatic.COLOR_ITEMTEXT_CURRENT);
                    text.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    ll_texts.addView(text);
                    mTextViewList.add(text);
                }
                {
                    LinearLayout ll_texts = new LinearLayout(context);
                    ll_texts.setBackgroundColor(Color.TRANSPARENT);
                    ll_texts.setOrientation(LinearLayout.HORIZONTAL);
                    ll_texts.setGravity(Gravity.LEFT);
                    {
                        LinearLayout.LayoutParams lp_texts = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp_texts.setMargins(0, 0, 0, 0);
                        ll_texts.setLayoutParams(lp_texts);
                        ll_text.addView(ll_texts);
                    }
                    // Other Info
                    TextView text = new TextView(context);
                    text.setText("");
                    text.setTextSize(icon_font_size_s);
                    text.setTextColor(AppStatic.COLOR_ITEMTEXT_CURRENT);
                    ll_texts.addView(text);
                    mTextViewList.add(text);
                }
            }
            else {
                // Other types get a single bold line at the large size, added straight into the
                // text column.
                TextView text = new TextView(context);
                text.setText("");
                text.setTextSize(icon_font_size_l);
                text.setTextColor(AppStatic.COLOR_ITEMTEXT_CURRENT);
                text.setTypeface(Typeface.DEFAULT_BOLD);
                ll_text.addView(text);
                mTextViewList.add(text);
            }
        }

        if(mType==AppStatic.PATHTYPE_FILE || mType==AppStatic.PATHTYPE_FOLDER) {
            LinearLayout ll_check = new LinearLayout(context);
            ll_check.setBackgroundColor(Color.TRANSPARENT);
            ll_check.setOrientation(LinearLayout.HORIZONTAL);
            // Right gravity in a layer that fills the frame pins the checkbox to the row's right
            // edge, over the text layer.
            ll_check.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams lp_check = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp_check.setMargins(0, 0, 0, 0);
            lp_check.weight = 1.f;
            ll_check.setLayoutParams(lp_check);
            ll_layer.addView(ll_check);

            mCheckBox = new CheckBoxCustom(context);
            // Not focusable but clickable, so touches toggle the box without it taking focus.
            mCheckBox.setFocusable(false);
            mCheckBox.setClickable(true);
            // The checkbox is checkbox_size wide and img_size_h tall, matching the icon height.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(checkbox_size, img_size_h);
            lp1.setMargins(0, 0, 0, 0);
            mCheckBox.setLayoutParams(lp1);
            mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            ll_check.addView(mCheckBox);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // UP and CANCEL send nothing, and every path returns the result of the inherited handling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Main Threadに通知
                if (mAppData != null){
                    // Down makes this row's pane current and schedules the zoom controls after 777
                    // ms, cancelable. Every move event erases the ad.
                    mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_UPDATE_CURRENT, mIndex, 1, 0);
                    mAppData.delayStartCancelableCommand(MainActivity.COMMANDTYPE_SHOWZOOMCTRL,1,0,777);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                if (mAppData != null){
                    ToolDbg.logout("--------------aaaaaaaaaaaaaaaaaaaaaa");
                    mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_ERASEAD, 0, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return super.onTouchEvent(ev);
    }
    @Override
    protected void 	onDetachedFromWindow(){
        // Marks the row unusable, then clears the image drawable so the detached row drops its
        // image. Any exception from clearing is ignored, so the parent detach still runs.
        mEnable = false;
        try {
            if (mImageView != null) {
                mImageView.setImageDrawable(null);
            }
        }catch(Exception e){};
        super.onDetachedFromWindow();
    }
    /**
     * The index follows the order in which lines were added; an out-of-range index or an empty row
     * returns null, e.g. index 1 on an up-folder row.
     */
    public TextView getTextView(int index){
        if(mTextViewList!=null && index>=0 && index<mTextViewList.size()) {
            return mTextViewList.get(index);
        }
        return null;
    }

    /**
     * Does nothing on rows without a checkbox; otherwise a change in state also runs the bean
     * update and listener above.
     */
    public void setPathChecked(boolean checked){
        if(mCheckBox!=null){
            mCheckBox.setChecked(checked);
        }
    }
    /**
     * Unknown and file rows start with no image; this gives access to the icon view so an image
     * can be set.
     */
    public ImageView getImageView(){return mImageView;}
}
