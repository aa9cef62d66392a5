/*
 * Shows a bitmap held by an InnerViewMgr, scaled into the view over a black fill. onDraw draws
 * only while the manager's invalidate counter is positive and it has a bitmap, and it records in
 * mFlagDrawImg whether the image was drawn. A press while the counter is positive releases the
 * counter and redraws; otherwise, a press after a drawn image just redraws. getInnerViewMgr
 * exposes the manager this view creates.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolImage;

public class ViewInnerViewerFrame extends LinearLayout{
    private AppData mAppData = null;
    private InnerViewMgr mInnerViewMgr = null;
    private Paint mPaint = new Paint();
    /**
     * The reused rectangles and paint keep onDraw from allocating on every frame.
     */
    private Rect mRectArea = new Rect();
    private Rect mRectSrc = new Rect();
    private RectF mRectDst = new RectF();
    private boolean mFlagDrawImg = false;
    public ViewInnerViewerFrame(Context context, AppData appData, int index) {
        super(context);


        mAppData = appData;
        mInnerViewMgr = new InnerViewMgr(mAppData);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = mPaint;
        // Cleared at the start of every draw, so it is true only if this draw reached drawBitmap
        // without an exception.
        mFlagDrawImg = false;
        if(mInnerViewMgr == null || mInnerViewMgr.getInvalidateCounter()<=0) return;
        Bitmap bmp = mInnerViewMgr.getBitmap();
        if(bmp==null) return;
        int view_width = getWidth();
        int view_height = getHeight();

        {
            Rect rectArea = mRectArea;
            Rect rectSrc = mRectSrc;
            RectF rectDst = mRectDst;
            rectArea.set(0, 0, view_width, view_height);
            // Fills the source and destination rects from the bitmap and the view area; a false
            // result skips both the black fill and the image.
            boolean result = ToolImage.getBmpDrawDstRect(bmp, rectArea, rectSrc, rectDst);
            if (result) {
                paint.setColor(Color.argb(255, 0, 0, 0));
                canvas.drawRect(0, 0, view_width, view_height, paint);
                try {
                    canvas.drawBitmap(bmp, rectSrc, rectDst, paint);
                    mFlagDrawImg = true;
                }catch(Exception e){
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if(mInnerViewMgr!=null) {
                    ToolDbg.logout("mInnerViewMgr.getInvalidateCounter() = " + mInnerViewMgr.getInvalidateCounter());
                    ToolDbg.logout("mInnerViewMgr.getBitmap() = " + mInnerViewMgr.getBitmap());
                    // Consumes the press when the counter is positive, releasing it and forcing a
                    // redraw that reads the new count.
                    if( mInnerViewMgr.getInvalidateCounter() > 0) {
                        mInnerViewMgr.releaseInvalidateCounter();
                        invalidate();
                        return true;
                    }
                }
                if(mFlagDrawImg){
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public InnerViewMgr getInnerViewMgr(){return mInnerViewMgr;}
}
