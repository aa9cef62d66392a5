/*
 * Draws a button view with an optional bitmap and optional caption, showing a checked bitmap
 * instead while selected. It tracks the press itself rather than using View's click handling.
 * onTouchEvent sets a pushed flag that onDraw paints as a translucent overlay, and calls the
 * stored listener only on a release inside the bounds. When the recycle flag is set, bitmaps
 * passed to setBmp are recycled on replacement or detach.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

public class CustomButton extends View {

    private int    mTextColor = Color.LTGRAY;
    /**
     * Pressed overlay defaults to black at alpha 100 of 255.
     */
    private int    mColorFacePushed = Color.argb(100,0,0,0);
    private String mText = null;
    private Paint  mPaint = new Paint();
    private Bitmap mBmp = null;
    private Bitmap mBmpChecked = null;
    /**
     * Whether the bitmaps passed to setBmp are recycled here when released.
     */
    private boolean mBmpRecycle = true;
    /**
     * Covers all of mBmp and is set in setBmp; the checked bitmap is drawn with this same
     * rectangle.
     */
    private Rect   mRectSrc = new Rect();
    private RectF  mRectFDst = new RectF();
    private boolean mPushed = false;
    private OnClickListener mOnClickListener = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public CustomButton(Context context) {
        super(context);
    }

    /**
     * 描画処理
     *
     * @param canvas キャンバス
     */
    @Override
    protected void onDraw(Canvas canvas) {

        boolean enabled = isEnabled();
        boolean pushed = mPushed;
        boolean checked = isSelected();

        Bitmap bmp = mBmp;

        if (pushed){
            //押下中の背景を書き込む
            mPaint.setColor(mColorFacePushed);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }

        if (checked && mBmpChecked != null){
            bmp = mBmpChecked;
        }

        // Bitmaps draw at alpha 200, or 100 when the button is disabled.
        if (bmp != null) {
            //draw bmp
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setAlpha(200);
            if (!enabled){
                mPaint.setAlpha(100);
            }


            // Without text, the bitmap fills a square of side height centred horizontally; a
            // 200x80 button gives left 60 and right 140. With text, the square is 70% of the
            // height at the top, so a height of 100 gives a 70px square.
            if (mText == null) {
                mRectFDst.left = (getWidth() / 2) - (getHeight() / 2);
                mRectFDst.right = (getWidth() / 2) + (getHeight() / 2);
                mRectFDst.top = 0;
                mRectFDst.bottom = getHeight();
            }
            else{
                float bmpsize = getHeight() * 0.7f;
                mRectFDst.left = (getWidth() / 2) - (bmpsize / 2);
                mRectFDst.right = (getWidth() / 2) + (bmpsize / 2);
                mRectFDst.top = 0;
                mRectFDst.bottom = bmpsize;
            }


            canvas.drawBitmap(bmp, mRectSrc, mRectFDst, mPaint);
        }

        // Without a bitmap, text size is 25% of the height, centred vertically. With one, it is
        // 0.3 times 0.7, or 21%, of the height, centred in the bottom 30% band; a height of 100
        // gives size 21 centred on y 85.
        if (mText != null) {
            float textsize;
            float bmpsize = getHeight() * 0.3f;
            if (mBmp == null) {
                textsize = getHeight() * 0.25f;
            }else {
                textsize = bmpsize * 0.7f;
            }

            mPaint.reset();
            mPaint.setTextSize(textsize);
            mPaint.setColor(mTextColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setAntiAlias(true);
            if (!enabled){
                mPaint.setAlpha(100);
            }

            // getWidth() / 2 is integer division, so odd widths round down before conversion to
            // float.
            float x = getWidth() / 2;
            float y;

            if (mBmp == null) {
                // Ascent is negative, so subtracting half of ascent plus descent puts the text's
                // vertical middle on the target line.
                y = (getHeight() / 2) - ((mPaint.ascent() + mPaint.descent()) / (float) 2);
            }else {
                y = getHeight() - (bmpsize / 2) - ((mPaint.ascent() + mPaint.descent()) / (float) 2);
            }

            canvas.drawText(mText, x, y, mPaint);
        }
    }

    /**
     * クリックリスナーを登録する
     *
     * @param l クリックリスナー
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Keeps the listener here instead of passing it to View, so only onTouchEvent invokes it
        // and View's own click handling never does.
        mOnClickListener = l;
    }

    /**
     * タッチイベント発生時の処理
     *
     * @param event タッチイベント
     * @return 処理済:true, 未処理false
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled()) {
                    mPushed = true;
                }
                else {
                    ret = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                //アウトサイド検出
                ret = false;
                mPushed = false;
                break;

            case MotionEvent.ACTION_UP:
                // Only a release over the button clicks; dragging off it first cancels the click.
                if (mOnClickListener != null && event.getX() >= 0 && event.getY() >= 0
                        && event.getX() < getWidth() && event.getY() < getHeight()){
                    mOnClickListener.onClick(CustomButton.this);
                }
                ret = false;
                mPushed = false;
                break;
            default:
                // Moves and any other actions go to View's default handling.
                ret = super.onTouchEvent(event);
                break;
        }

        invalidate();
        return ret;
    }

    /**
     * Releases the bitmaps on detach, so a button attached again shows none until setBmp is called
     * again.
     */
    @Override
    protected void onDetachedFromWindow() {

        releaseBmp();
        super.onDetachedFromWindow();
    }

    /**
     * Does not invalidate, so the new text appears on the next draw.
     */
    public void setText(String text){
        mText = text;
    }
    /**
     * Previous bitmaps are released under the previous recycle flag before the new ones are
     * stored. mRectSrc is updated only for a non-null bitmap.
     */
    public void setBmp(Bitmap bmp, Bitmap bmpChecked, boolean recycle){

        releaseBmp();

        mBmp = bmp;
        mBmpChecked = bmpChecked;
        mBmpRecycle = recycle;
        if (mBmp != null) {
            mRectSrc.set(0, 0, mBmp.getWidth(), mBmp.getHeight());
        }
    }
    /**
     * Recycles only when the flag is set and the bitmap is not already recycled, ignores any
     * error, and always drops both references.
     */
    public void releaseBmp(){
        if (mBmp != null) {
            if (mBmpRecycle) {
                try {
                    if (!mBmp.isRecycled()) {
                        mBmp.recycle();
                    }
                } catch (Exception e) {
                }
            }
            mBmp = null;
        }

        if (mBmpChecked != null) {
            if (mBmpRecycle) {
                try {
                    if (!mBmpChecked.isRecycled()) {
                        mBmpChecked.recycle();
                    }
                } catch (Exception e) {
                }
            }
            mBmpChecked = null;
        }
    }




    public void setTextColor(int color){
        mTextColor = color;
    }
    /**
     * Colour of the overlay that onDraw paints while the button is pushed.
     */
    public void     setColorFacePushed(int colorFace)
    {
        mColorFacePushed = colorFace;
    }
}
