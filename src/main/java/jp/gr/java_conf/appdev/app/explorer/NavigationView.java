/*
 * Draws a slide-in side menu over its parent and handles its open, close, drag and scroll
 * gestures. A fraction, mVisibleRate, runs from 0 (hidden) to 1 (fully in) and sets how far the
 * panel has slid in from the left. mNaviMenuState records whether the panel is closed, opening,
 * open, closing or being dragged. Touch handling changes only the state or, while dragging, the
 * fraction and scroll offset. A background NaviThread steps the fraction toward the target state
 * and posts COMMAND_UPDATENAVIMENU through CommandMgr, whose listener routes commands back into
 * onExecute. A tap on an enabled item is posted as COMMAND_NAVIMENUCOMMAND, which hands the item
 * to the OnExecuteListener and closes the menu.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import jp.gr.java_conf.appdev.tools.CommandMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class NavigationView extends View {

	/**
	 * Values for mNaviMenuState. The touch code sets OPENING, CLOSING or DRAGGING, and NaviThread
	 * turns OPENING into OPENED and CLOSING into CLOSED once mVisibleRate reaches 1 or 0.
	 */
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_CLOSED = 1;
	private static final int STATE_OPENED = 2;
	private static final int STATE_OPENING = 3;
	private static final int STATE_CLOSING = 4;
	private static final int STATE_DRAGGING = 5;

	/**
	 * Command ids handled by onExecute. For COMMAND_OPENNAVIMENU, param1 0 closes, 1 opens and -1
	 * toggles; COMMAND_NAVIMENUCOMMAND carries the item index in param1.
	 */
	public static final int COMMAND_UPDATENAVIMENU = 100;
	public static final int COMMAND_OPENNAVIMENU = 110;
	public static final int COMMAND_NAVIMENUCOMMAND = 130;

	/**
	 * Hit-test results stored in TouchInfo.mType; ICON and TEXT serve only as part selectors for
	 * getMenuItemRect.
	 */
	private static final int RECT_UNKNOWN = 0;
	private static final int RECT_MENUOUTSIDE = 1;
	private static final int RECT_MENU = 2;
	private static final int RECT_MENUITEM = 3;
	private static final int RECT_MENUICON = 4;
	private static final int RECT_MENUTEXT = 5;

	private OnExecuteListener mOnExecuteListener = null;
	private CommandMgr mCommandMgr = null;

	private NavigationMenuMgr mNavigationMenuMgr = null;

	// 0.f	非表示
	// 1.f	表示
	private float mVisibleRate = 0.f;

	/**
	 * Fraction of the shorter screen side used as panel width, e.g. 0.78 × 1080 px = 842.4 px.
	 */
	private float mWidthRate = 0.78f;

	private NaviThread mNaviThread = null;

	private boolean mEnable = true;

	/**
	 * Vertical scroll offset added to every item rectangle; 0 puts the first item at the top and
	 * negative values move the list up.
	 */
	private float mPosY = 0.f;

	/**
	 * Physical display size rather than the view size, so the panel width does not follow the
	 * view's own size.
	 */
	private int mDevWidth = 0;
	private int mDevHeight = 0;

	private int mNaviMenuState = STATE_UNKNOWN;
	
	private int mColorBase = Color.argb(0xff, 0xff, 0xff, 0xff);
	private int mColorText = Color.argb(0xff, 77, 77, 77);
	private int mColorTextDisable = Color.argb(100, 77, 77, 77);
	private int mColorBasePushed = Color.argb(0xff, 200, 200, 0xff); 

	private RectF mRectF1 = new RectF();
	private RectF mRectFTouchEvent = new RectF();
	private RectF mRectFHittest = new RectF();
	private RectF mRectFScrollHeight = new RectF();
	
	private Rect mRect1 = new Rect();
	private Paint mPaint = new Paint();
	
	/**
	 * Gesture state for the touch in progress, cleared on release or cancel.
	 */
	private TouchInfo mTouchInfo = new TouchInfo();
	
	public static interface OnExecuteListener {
		public void onExecute(NavigationMenuMgr.MenuData menuData);
		public void onItemState(NavigationMenuMgr navigationMenuMgr);
	}

	/**
	 * Receives commands posted through mCommandMgr, including those sent by NaviThread, and
	 * forwards them to onExecute.
	 */
	private CommandMgr.OnCommandListener mOnCommandListener = new CommandMgr.OnCommandListener() {
		@Override
		public void onExecute(int command, int param1, int param2, Object object) {
			NavigationView.this.onExecute(command, param1, param2, object);
		}
	};
	
	public NavigationView(Context context) {
			super(context);

			mVisibleRate = 0.f;

			// The thread starts idle because mNaviMenuState is STATE_UNKNOWN until a touch or an
			// open request arrives.
			startThread();

			mNavigationMenuMgr = new NavigationMenuMgr(context);

			mCommandMgr = new CommandMgr(mOnCommandListener);

			updateDevScreenSize();
	}

	public boolean onExecute(int command, int param1, int param2, Object object) {
		switch ( command ) {
			case COMMAND_UPDATENAVIMENU:
				invalidate();
				return true;
			case COMMAND_OPENNAVIMENU:
				switch ( param1 ) {
				case 0:
					closeNaviMenu();
					break;
				case 1:
					openNaviMenu();
					break;
				case -1:
					// Toggle: a menu that shows at all, even partly, is closed.
					if ( mVisibleRate <= 0.f ) {
						openNaviMenu();
					} else {
						closeNaviMenu();
					}
					break;
				}
				return true;
			case COMMAND_NAVIMENUCOMMAND:
				executeMenu(param1);
				closeNaviMenu();
				break;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final NavigationMenuMgr navigationMenuMgr = getNavigationMenuMgr();
		if ( navigationMenuMgr == null ) {
			return;
		}

		// Nothing is drawn while fully hidden, so the view stays transparent.
		if ( mVisibleRate <= 0.f ) return;

		mPaint.reset();
		// Dims the whole view in step with the slide, up to alpha 137 when fully open; at 0.5 the
		// alpha is 68.
		mPaint.setColor(Color.argb((int)(mVisibleRate * 137), 0, 0, 0));
		canvas.drawRect(0.f, 0.f, getWidth(), getHeight(), mPaint);
		
		// base rect
		getMenuArea(mRectF1);
		mPaint.setColor(Color.argb(37, 0, 0, 0));
		// A one-dp shadow line just right of the panel's edge, drawn before the panel fill.
		canvas.drawRect(mRectF1.right, mRectF1.top, mRectF1.right + 1.f * getDensity(), mRectF1.bottom, mPaint);
		mPaint.setColor(mColorBase);
		canvas.drawRect(mRectF1, mPaint);
		
		mPaint.reset();
		mPaint.setAntiAlias(true);

		for ( int i = 0; i < navigationMenuMgr.getMenuDataNum(); i++ ) {
			final NavigationMenuMgr.MenuData menuData = navigationMenuMgr.getMenuData(i);

			// Item rectangles include mPosY, so all rows scroll together; each row gets a
			// separator on top, and the last row also gets one at its bottom.
			getMenuItemRect(i, mRectF1, RECT_MENUITEM);

			// Highlights only the row the current touch went down on; ACTION_MOVE sets mMenuIndex
			// to -1 once a scroll or partial slide starts, which drops the highlight.
			boolean pushed = 
					mTouchInfo.mTouched
					&& mTouchInfo.mType == RECT_MENUITEM
					&& mTouchInfo.mMenuIndex == i;
			
			// draw line
			mPaint.setColor(mColorText);
			mPaint.setStrokeWidth(1.f);
			canvas.drawLine(
					mRectF1.left, mRectF1.top,
					mRectF1.right, mRectF1.top, mPaint);
			if ( i == (navigationMenuMgr.getMenuDataNum() - 1) ) {
				canvas.drawLine(
						mRectF1.left, mRectF1.bottom,
						mRectF1.right, mRectF1.bottom,
						mPaint);
			}
			if ( pushed ) {
				mPaint.setColor(mColorBasePushed);
				canvas.drawRect(mRectF1, mPaint);
			}

			// icon
			if ( menuData.mIcon != null ) {
				mRect1.set(
						0, 0,
						menuData.mIcon.getWidth(), menuData.mIcon.getHeight());
				getMenuItemRect(i, mRectF1, RECT_MENUICON);
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				// Disabled items draw their icon at alpha 100 out of 255.
				mPaint.setAlpha(menuData.mEnable ? 255 : 100);
				drawBmp(canvas, menuData.mIcon, mRectF1, mPaint);
			}

			// text
			if ( menuData.mText != null ) {
				mPaint.reset();
				getMenuItemRect(i, mRectF1, RECT_MENUTEXT);
				// Text size is 40% of the text rectangle's height.
				mPaint.setTextSize(mRectF1.height() * 0.4f);
				mPaint.setColor(menuData.mEnable ? mColorText : mColorTextDisable);
	            // Centres the text vertically: ascent is negative, so subtracting the mean of
	            // ascent and descent puts the glyph box on the rectangle's middle.
	            float yOffset = ( mRectF1.top + mRectF1.bottom ) / 2.f
	            		- ( mPaint.ascent() + mPaint.descent() ) / 2.f;
				canvas.drawText(
						menuData.mText,
						mRectF1.left,
						yOffset,
						mPaint);
			}
		}

		drawScrollbar(canvas);
	}

	/**
	 * Shows a 2 dp bar at the panel's right edge only while a vertical scroll is in progress and
	 * the items are taller than the view.
	 */
	private void drawScrollbar(Canvas canvas) {

		if (
				mTouchInfo.mTouched
				&& mTouchInfo.mYStartScroll != TouchInfo.mYStartScrollVoidValue) {
			final float allHeight = getAllItemHeight();
			final float viewHeight = getHeight();
			if ( allHeight <= viewHeight ) return;

			// Bar height follows the visible share: a view of 1000 and items of 2000 give a 500
			// bar, and with mPosY at -400 its top is -(1000-500)×(-400)/2000 = 100.
			final float scrollBarHeight = viewHeight * viewHeight / allHeight;
			final float posY = -(viewHeight - scrollBarHeight) * mPosY / allHeight;
			
			mPaint.setColor(Color.argb(100, 77, 77, 88));
			getMenuArea(mRectF1);
			mRectF1.right = mRectF1.right - 1.f * getDensity();
			mRectF1.left = mRectF1.right - 2.f * getDensity();
			mRectF1.top = posY;
			mRectF1.bottom = mRectF1.top + scrollBarHeight;
			canvas.drawRect(mRectF1, mPaint);
		}
	}

	/**
	 * Returning false from ACTION_DOWN lets the touch pass to views below, so while the menu is
	 * closed only an edge swipe is claimed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;

		ToolDbg.logout("onTouchEvent " + event.getAction());

		final float x = event.getX();
		final float y = event.getY();

		switch( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			if ( !mTouchInfo.mTouched ) {
				mTouchInfo.reset();
				mTouchInfo.mX0 = x;
				mTouchInfo.mY0 = y;
				ToolDbg.logout("----mVisibleRate = " + mVisibleRate);
				if ( mVisibleRate <= 0.f ) {
					// When hidden, only a touch in a 20 dp strip at the left edge and below the
					// top 20 dp can start an opening swipe; at density 2 that means x < 40 and y >
					// 40 px.
					final float widthTolerance = 20.f * this.getDensity();
					final float heightOffset = 20.f * this.getDensity(); // dp to pix
					if ( x < widthTolerance && y > heightOffset ) {
						if ( isEnable() ) {
							mTouchInfo.mTouched = true;
							// mNaviMenuState0 keeps the state at touch-down, so MOVE and UP know
							// which gesture this is.
							mNaviMenuState = mTouchInfo.mNaviMenuState0 = STATE_CLOSED;
						} else {
							ToolDbg.logout("----not enable");
							ret = false;
						}
					} else {
						ToolDbg.logout("----1");
						ret = false;
					}
				} else if ( mNaviMenuState == STATE_OPENED ) {
					ToolDbg.logout("----STATE_OPENED");
					mTouchInfo.mTouched = true;
					mTouchInfo.mNaviMenuState0 = STATE_OPENED;
					hittest(x, y, mTouchInfo);
					// A touch inside the panel enters DRAGGING so MOVE can scroll or slide it; a
					// touch outside stays OPENED and closes the menu on release.
					if ( mTouchInfo.mType != RECT_MENUOUTSIDE ) {
						mNaviMenuState = STATE_DRAGGING;
					}
				} else {
					// A touch while the menu is still animating is not claimed.
					ret = false;
				}
			} else {
				ret = false;
			}
			invalidate();
			return ret;
		case MotionEvent.ACTION_MOVE:
			if ( mTouchInfo.mTouched ) {
				ToolDbg.logout("----mTouchInfo.mNaviMenuState0 = " + mTouchInfo.mNaviMenuState0);
				switch ( mTouchInfo.mNaviMenuState0 ) {
				case STATE_CLOSED:
					{
						ToolDbg.logout("----mNaviMenuState = " + mNaviMenuState);
						if ( mNaviMenuState == STATE_CLOSED ) {
							// A horizontal move of more than 5 px from touch-down starts the
							// opening animation; the thread does the sliding, not the finger.
							if ( checkStartOpen(x, y) ) {
								mNaviMenuState = STATE_OPENING;
							} else {
								ToolDbg.logout("----!checkStartOpen(" + x  + " , " + y + " )");
							}
						}
					}
					break;
				case STATE_OPENED:
					ToolDbg.logout("----mNaviMenuState = " + mNaviMenuState);
					if ( mNaviMenuState == STATE_DRAGGING ) {
						// Once vertical scrolling has started, the offset follows the finger from
						// its value at scroll start and is kept between minus the total item
						// height and 0.
						if ( mTouchInfo.mYStartScroll != TouchInfo.mYStartScrollVoidValue ) {
							final float dY = mTouchInfo.mY0 - y;
							mPosY = mTouchInfo.mYStartScroll - dY;
							final float height = getAllItemHeight();
							if ( mPosY < - height ) {
								mPosY = -height;
							} else if ( mPosY > 0.f ) {
								mPosY = 0.f;
							}
						} else {
							// Vertical scrolling starts only when the menu is fully open, the
							// items overflow the view, and the finger has moved more than 10 dp up
							// or down.
							if ( isNeedScrollbar() && mVisibleRate >= 1.f ) {
								final float scrollTolerance = 10.f * this.getDensity();
								if (
										mTouchInfo.mY0 - y > scrollTolerance
										|| y - mTouchInfo.mY0 > scrollTolerance ) {
									mTouchInfo.mYStartScroll = mPosY;
									mTouchInfo.mMenuIndex = -1;
								}
							}
							// Otherwise a leftward move slides the panel out by the dragged
							// distance: with a width of 842.4 and a 200 px drag the fraction is
							// (842.4-200)/842.4 ≈ 0.76. Values above 0.95 snap to 1, and any
							// position right of the start counts as fully open.
							if ( mTouchInfo.mYStartScroll == TouchInfo.mYStartScrollVoidValue ) {
								if ( mTouchInfo.mX0 > x ) {
									if ( getNaviMenuWidth() > 0.f ) {
										mVisibleRate = ( getNaviMenuWidth() - ( mTouchInfo.mX0 - x ) ) / getNaviMenuWidth();
										if ( mVisibleRate < 0.f ) mVisibleRate = 0.f;
										if ( mVisibleRate > 1.f ) mVisibleRate = 1.f;
										if ( mVisibleRate > 0.95f ) mVisibleRate = 1.f;
										if ( mVisibleRate < 1.f ) {
											mTouchInfo.mMenuIndex = -1;
										}
									}
								} else {
									mVisibleRate = 1.f;
								}
							}
						}
						this.invalidate();
					}
					break;
				}
				return ret;
			}
			break;
		case MotionEvent.ACTION_UP:
			if ( mTouchInfo.mTouched ) {
				// Turns a drag into a target state before deciding what the release means.
				finishDragging();
				if ( mTouchInfo.mNaviMenuState0 == STATE_OPENED ) {
					if ( mNaviMenuState == STATE_OPENED
							|| mNaviMenuState == STATE_OPENING ) {
						// Only gestures that began with the menu open can end in an outside close
						// or an item selection.
						switch ( mTouchInfo.mType ) {
						case RECT_MENUOUTSIDE:
							closeNaviMenu();
							break;
						case RECT_MENUITEM:
							// check
							TouchInfo touchItem = new TouchInfo();
							hittest(x, y, touchItem);
							if (
									touchItem.mType == RECT_MENUITEM
									&& touchItem.mMenuIndex == mTouchInfo.mMenuIndex ) {
								 // Hides the menu at once, then posts the command with a delay of
								 // 10; onExecute then calls the item's listener.
								 closeNaviMenu(true);
								sendCommand(COMMAND_NAVIMENUCOMMAND, mTouchInfo.mMenuIndex, 0, null, 10);
							}
							break;
						case RECT_UNKNOWN:
						case RECT_MENU:
						default:
							break;
						}
					}
				}

				mTouchInfo.reset();
				invalidate();
				return ret;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if ( mTouchInfo.mTouched ) {
				finishDragging();
				mTouchInfo.reset();
				invalidate();
			}
			break;
			default:
				return super.onTouchEvent(event);
		}

		// MOVE, UP, CANCEL or OUTSIDE events without an active touch are not consumed.
		return false;
	}

	/**
	 * Release thresholds: below 0.7 (e.g. 0.6) the menu closes, from 0.7 up to 1 it finishes
	 * opening, and at 1 it stays open.
	 */
	private void finishDragging() {
		if ( mNaviMenuState == STATE_DRAGGING ) {
			if ( mVisibleRate < 0.7f ) {
				mNaviMenuState = STATE_CLOSING;
			} else if ( mVisibleRate < 1.f ) {
				mNaviMenuState = STATE_OPENING;
			} else {
				mNaviMenuState = STATE_OPENED;
			}
		}
	}

	/**
	 * Only the horizontal distance from touch-down is measured against the 5 px limit.
	 */
	private boolean checkStartOpen(float x, float y) {
		if ( !mTouchInfo.mTouched || getWidth() <= 0.f ) return false;

		final float ds = Math.abs(x - mTouchInfo.mX0);
		if (ds > 5.f ) {
			return true;
		}

		return false;
	}

	/**
	 * Spans from the first item's top to the last item's bottom; the shared mPosY cancels out, so
	 * the result is count × 45 dp, or 0 with no items.
	 */
	private float getAllItemHeight() {
		final NavigationMenuMgr navigationMenuMgr = getNavigationMenuMgr();
		if ( navigationMenuMgr == null || navigationMenuMgr.getMenuDataNum() <= 0 ) {
			return 0.f;
		}

		getMenuItemRect(0, mRectFScrollHeight, RECT_MENUITEM);
		final float top = mRectFScrollHeight.top;

		getMenuItemRect(navigationMenuMgr.getMenuDataNum() - 1, mRectFScrollHeight, RECT_MENUITEM);
		final float bottom = mRectFScrollHeight.bottom;

		return bottom - top;
	}

	private boolean isNeedScrollbar() {
		return this.getHeight() < getAllItemHeight();
	}

	private void updateDevScreenSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics() ;

		mDevWidth = dm.widthPixels;
		mDevHeight = dm.heightPixels;
		
		ToolDbg.logout("mDevWidth = " + mDevWidth);
		ToolDbg.logout("mDevHeight = " + mDevHeight);
	}

	private int getNaviViewWidth() {
		// Uses the shorter screen side, so the panel width is the same in portrait and landscape.
		return mDevWidth > mDevHeight ? mDevHeight : mDevWidth;
	}

	private float getNaviMenuWidth() {
		return mWidthRate * getNaviViewWidth();
	}

	/**
	 * Builds a full-height panel whose right edge sits at mVisibleRate × menu width, so it slides
	 * in from the left: at 0.5 with a width of 842.4 it spans -421.2 to 421.2. Returns false,
	 * leaving rect unset, while the view has no size.
	 */
	private boolean getMenuArea(RectF rect) {
		if ( rect == null ) return false;

		final float w = getWidth();
		final float h = getHeight();
		if ( w <= 0.f || h <= 0.f ) return false;

		final float menuWidth = getNaviMenuWidth();
		rect.top = 0.f;
		rect.bottom = h;
		rect.right = mVisibleRate * menuWidth;
		rect.left = rect.right - menuWidth;

		return true;
	}

	/**
	 * Each row is 45 dp tall (90 px at density 2) and placed at index × height plus mPosY; index 3
	 * with mPosY at -50 spans 220 to 310. The icon part is the square at the row's left, the text
	 * part is what follows it, and each is then passed to Funcs.adjustRect.
	 */
	private boolean getMenuItemRect(int index, RectF rect, int part) {
		if ( !getMenuArea(rect) ) return false;

		final float itemHeight = 45.f * getDensity();
		
		rect.top = index * itemHeight;
		rect.bottom = rect.top + itemHeight;

		rect.top += mPosY;
		rect.bottom += mPosY;

		switch (part) {
		case RECT_MENUITEM:
			break;
		case RECT_MENUICON:
			rect.right = rect.left + rect.height();
			Funcs.adjustRect(
					rect,
					0.7f, 0.7f);
			break;
		case RECT_MENUTEXT:
			rect.left += rect.height();
			Funcs.adjustRect(
					rect,
					1.0f, 0.9f);
			break;
		}

		return true;
	}

	/**
	 * Sorts a point into outside the panel, inside it, or on an enabled item, and writes type and
	 * index into touchInfo when one is given; a disabled item reports RECT_MENU with index -1.
	 */
	private int hittest(float x, float y, TouchInfo touchInfo) {
		int type = RECT_UNKNOWN;
		int menuIndex = -1;

		if (
				getMenuArea(mRectFHittest)
				&& Funcs.isInRect(mRectFHittest, x, y)) {
			
			type = RECT_MENU;
			
			final NavigationMenuMgr navigationMenuMgr = getNavigationMenuMgr();
			if ( navigationMenuMgr != null ) {
				for ( int i = 0; i < navigationMenuMgr.getMenuDataNum(); i++ ) {
					final NavigationMenuMgr.MenuData menuData = navigationMenuMgr.getMenuData(i);
					if ( menuData != null && menuData.mEnable
							&& getMenuItemRect(i, mRectFHittest, RECT_MENUITEM)
							&& Funcs.isInRect(mRectFHittest, x, y) ) {
						type = RECT_MENUITEM;
						menuIndex = i;
						break;
					}
				}
			}
		} else {
			type = RECT_MENUOUTSIDE;
		}

		if (touchInfo != null) {
			touchInfo.mType = type;
			touchInfo.mMenuIndex = menuIndex;
		}

		return type;
	}

	public void openNaviMenu() {
		// Opening is refused while disabled; closing is always allowed.
		if ( isEnable() ) {
			mNaviMenuState = STATE_OPENING;
		}
	}

	public void closeNaviMenu() {
		closeNaviMenu(false);
	}

	/**
	 * Without the flag the thread slides the menu out; with it, the thread sees CLOSING at 0 on
	 * its next step and moves straight to CLOSED.
	 */
	public void closeNaviMenu(boolean immediateFlg) {
		mNaviMenuState = STATE_CLOSING;
		if ( immediateFlg ) {
			mVisibleRate = 0.f;
		}
	}

	public boolean isOpenNaviMenu() {
		return mVisibleRate > 0.f;
	}

	/**
	 * Scrolls back to the first item and hides the menu without animation.
	 */
	public void resetState() {
		mPosY = 0.f;
		closeNaviMenu(true);
	}

	private void executeMenu(int menuIndex) {
		final NavigationMenuMgr.MenuData menuData = getNavigationMenuMgr().getMenuData(menuIndex);
		if ( menuData != null && mOnExecuteListener != null ) {
			mOnExecuteListener.onExecute(menuData);
		}
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void enable(boolean enable) {
		mEnable = enable;
	}

	/**
	 * Polls every 100 ms while idle and every 10 ms while animating, moving mVisibleRate by 0.05
	 * per step, so a full slide takes about 20 steps. It asks for a redraw by posting
	 * COMMAND_UPDATENAVIMENU.
	 */
	private class NaviThread extends Thread {
		public volatile boolean mQuitFlag = false;
		public volatile boolean mExecuting = false;

		public void run() {

			mExecuting = true;

			super.run();
			do {
				boolean redrawFlag = false;

				switch (mNaviMenuState) {
				case STATE_CLOSING:
					mVisibleRate = mVisibleRate - 0.05f;
					if (mVisibleRate <= 0.f) {
						mVisibleRate = 0.f;
						mNaviMenuState = STATE_CLOSED;
					}
					redrawFlag = true;
					break;
				case STATE_OPENING:
					// On the first opening step from hidden, the scroll resets to the top when the
					// items fit, and the listener gets onItemState to update items before the
					// panel shows.
					if ( mOnExecuteListener != null && mVisibleRate < 0.05 ) {
						if ( !isNeedScrollbar() ) {
							mPosY = 0.f;
						}
						mOnExecuteListener.onItemState(mNavigationMenuMgr);
					}
					mVisibleRate = mVisibleRate + 0.05f;
					if (mVisibleRate >= 1.f) {
						mVisibleRate = 1.f;
						mNaviMenuState = STATE_OPENED;
					}
					redrawFlag = true;
					break;
				}

				if (redrawFlag) {
					sendCommand(COMMAND_UPDATENAVIMENU);
				}

				long sleepTime = redrawFlag ? 10 : 100;

				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
					/* ignore */
				}
			} while (!mQuitFlag);

			mExecuting = false;
		}
	}

	public void onPause() {
		stopThread();
	}

	public void onResume() {
		startThread();
	}

	public NavigationMenuMgr getNavigationMenuMgr() {
		return mNavigationMenuMgr;
	}

	public void setOnExecuteListener(OnExecuteListener listener) {
		mOnExecuteListener = listener;
	}

	private float getDensity() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		return dm.density;
	}
	
	private void drawBmp(Canvas canvas, Bitmap bmp, RectF rectF) {
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);
		drawBmp(canvas, bmp, rectF, mPaint);
	}

	/**
	 * Fits the bitmap into rectF, keeping its aspect ratio and centring it, and changes rectF in
	 * place: a 100×50 bitmap in a 60×60 rect at top 0 is drawn 60×30 from y 15. An exception or
	 * OutOfMemoryError skips the draw.
	 */
	private void drawBmp(Canvas canvas, Bitmap bmp, RectF rectF, Paint paint) {

		try {
			mRect1.set(0, 0, bmp.getWidth(), bmp.getHeight());

			if ( rectF.width() * mRect1.height() / mRect1.width() <= rectF.height() ) {
				float height = rectF.width() * mRect1.height() / mRect1.width(); 
				rectF.top = ( rectF.top + rectF.bottom - height ) / 2.f;
				rectF.bottom = rectF.top + height;
			} else {
				float width = rectF.height() * mRect1.width() / mRect1.height(); 
				rectF.left = ( rectF.left + rectF.right - width ) / 2.f;
				rectF.right = rectF.left + width;
			}

			canvas.drawBitmap(bmp, mRect1, rectF, paint);
		} catch ( Exception e ) {
			
		} catch ( OutOfMemoryError e ) {
			
		}
	}

	private boolean isExecutingThread() {
		return
				mNaviThread != null
				&& mNaviThread.mExecuting;
	}

	/**
	 * Does nothing while the current thread is still flagged as running, so onResume after the
	 * constructor's start does not create a second thread.
	 */
	private void startThread() {
		try {
			if ( isExecutingThread() ) return;
			mNaviThread = new NaviThread();
			// Counts as executing from here, so a stop or start before run() begins sees it.
			mNaviThread.mExecuting = true;
			mNaviThread.start();
		} catch ( Exception e ) {
		}
	}

	/**
	 * Sets the quit flag and drops the reference; the old thread ends after its current sleep.
	 */
	private void stopThread() {
		try {
			if ( isExecutingThread() ) {
				mNaviThread.mQuitFlag = true;
			}
			mNaviThread = null;
		} catch ( Exception e ) {
		}
	}

	// //////////////////////////////////////////////////

	public void sendCommand(int command) {
		sendCommand(command, 0, 0, null, 0);
	}

	public void sendCommand(int command, int param1) {
		sendCommand(command, param1, 0, null, 0);
	}

	public void sendCommand(int command, int param1, int param2) {
		sendCommand(command, param1, param2, null, 0);
	}

	/**
	 * Every overload posts through CommandMgr with the given delay; nothing is sent when no
	 * manager exists.
	 */
	public void sendCommand(int command, int param1, int param2, Object object, int delay) {
		if ( mCommandMgr != null ) {
			mCommandMgr.sendCommand(command, param1, param2, object, delay);
		}
	}

	private class TouchInfo {
		/**
		 * Marks that no vertical scroll has started; it is compared exactly, so it is only ever
		 * stored by assignment.
		 */
		private static final float mYStartScrollVoidValue = Integer.MAX_VALUE;
		public boolean mTouched = false;
		public int mType = RECT_UNKNOWN;
		public int mMenuIndex = -1;
		public float mX0 = 0.f;
		public float mY0 = 0.f;

		// this value use for check
		public int mNaviMenuState0 = STATE_UNKNOWN;

		// this value use for vertical drag
		public float mYStartScroll = mYStartScrollVoidValue;

		/**
		 * mX0 and mY0 are left as they are; ACTION_DOWN sets them again.
		 */
		public void reset() {
			mTouched = false;
			mType = RECT_UNKNOWN;
			mMenuIndex = -1;
			mNaviMenuState0 = STATE_UNKNOWN;
			mYStartScroll = mYStartScrollVoidValue;
		}
	}
}
