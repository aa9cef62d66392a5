/*
 * Builds and drives a two-pane file browser screen: a full-size frame stacks three layers. The
 * first is a client area holding two folder panes and a splitter, the second a bottom-aligned ad
 * strip, and the third a button row with a close button and zoom controls. initCtrl creates the
 * view tree only when two folders are configured, filling parallel lists whose entry i belongs to
 * folder i; the later methods read those lists and return early while they are null. Two timer
 * threads decide when the zoom/close buttons and the ad are hidden or faded back in. They post
 * their changes through a Handler, and both they and their posted work stop once the frame is
 * detached.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.Tools;

public class ViewFolderFrame extends FrameLayout{
	/**
	 * Shared application state; nearly every method returns early when it is null, so a frame
	 * built without it stays empty.
	 */
	private AppData mAppData = null;
	/**
	 * Folder list views in creation order, so position i holds the view built for folder index i;
	 * the same holds for the header, pane layout and inner viewer lists below.
	 */
	private List<ViewFolder> mList_ViewFolder = null;
	private List<LinearLayout> mList_ViewFolderLayout = null;
	private List<ViewFolderHeader> mList_ViewFolderHeader = null;
	private List<ViewInnerViewerFrame> mList_ViewInnerViewerFrame = null;
	private ZoomControls mZoomControls = null;
	private ImageButton mCloseButton = null;
	/**
	 * Timer that hides the zoom and close buttons; while it runs, showZoomCtrl restarts its clock
	 * instead of starting another thread.
	 */
	private ShortTimeVisibleCtrlThread mShortTimeVisibleCtrlThread = null;
	private AdEraseThread mAdEraseThread = null;
	/**
	 * Created on the constructing thread; the worker threads post every view change through it
	 * rather than touching views themselves.
	 */
	private Handler mHandler = null;
	/**
	 * Set once the view leaves its window; waiting loops and posted runnables check it and give
	 * up.
	 */
	private boolean mDetached = false;
	/**
	 * The ad height is taken off the client height only when this is 0; it stays 1 within this
	 * class.
	 */
	private int mLayoutType = 1;
	/**
	 * Bottom ad container built in initCtrl; eraseAd fades it out and AdEraseThread hides it and
	 * fades it back in.
	 */
	private LinearLayout mAdLayout = null;
	/**
	 * One Paint reused by every SideCtrlView's onDraw; it is recoloured on each draw.
	 */
	private Paint mPaint = new Paint();
	/**
	 * Construction time; eraseAd ignores calls until 3000 ms after this.
	 */
	private long mAdUpdateTime = 0;

	/**
	 * Builds the whole view tree at once, so the Handler and timestamp are set before initCtrl
	 * runs.
	 */
	public ViewFolderFrame(Context context, AppData appdata) {
		super(context);
		mAppData = appdata;
		mHandler = new Handler();
		mDetached = false;
		mAdUpdateTime = System.currentTimeMillis();
		initCtrl();
	}

	/**
	 * Forwards the pause to each folder view; before initCtrl has built the lists this does
	 * nothing.
	 */
	public void onPause(){
    	if(mList_ViewFolder!=null){
	    	for(int i=0; i<mList_ViewFolder.size(); i++){
				ViewFolder viewFolder = mList_ViewFolder.get(i);
				if(viewFolder!=null) viewFolder.onPause();
	    	}
    	}
	}

	public void onResume(){
    	if(mList_ViewFolder!=null){
	    	for(int i=0; i<mList_ViewFolder.size(); i++){
				ViewFolder viewFolder = mList_ViewFolder.get(i);
				if(viewFolder!=null) viewFolder.onResume();
	    	}
    	}
	}

	/**
	 * Builds nothing unless app data, settings and main activity exist, the device width is
	 * positive and exactly two folders are configured; otherwise the lists stay null and the frame
	 * stays blank.
	 */
	private void initCtrl(){
		if(mAppData==null) return;
		if(mAppData.getSettings()==null) return;
		if(mAppData.getMainActivity()==null) return;

		Context context = getContext();
		if(context!=null && mAppData.getDevWidth()>0){
			int numFolder = mAppData.getSettings().getNumFolderList();

			//------------------------------------------------------------------
			if(numFolder==2){
				//------------------------------------------------------------------
				int adHeight = 0;
				if(mAppData.isEnableAd()) {
					ToolDbg.logout("initCtrl -- Ad add");
					// The ad height is multiplied by the scaled density only for ad type 10; for
					// example 50 at density 2.0 gives 100.
					adHeight = mAppData.getAdMgr().getAdHeight();
					if(mAppData.mAdType==10){
						adHeight *= mAppData.getScaledDensity();
					}
				}
				// The splitter is two scaled pixels, so density 3.0 gives 6.
				final int splitterWidth = (int)(mAppData.getScaledDensity()*2);
				// Two splitter widths are taken off here and added back for the ad container's
				// height, so that container ends up exactly the ad height (100 becomes 88, then
				// 88+12=100). With ads disabled it starts at 0, becomes -12 and the container gets
				// height 0.
				adHeight -= splitterWidth*2;
				ToolDbg.logout("adHeight = " + adHeight);

				//------------------------------------------------------------------
				int clientWidth = mAppData.getClientWidth();
				int clientHeight = mAppData.getClientHeight();
				ToolDbg.logout("clientSize = " + clientWidth + " / " + clientHeight);
				// The ad height is subtracted only in layout type 0; one splitter width always
				// comes off.
				clientHeight -= (mLayoutType==0)? adHeight : 0;
				clientHeight -= splitterWidth;

				//------------------------------------------------------------------
				boolean isVertical = mAppData.isVertical();
				ToolDbg.logout("isVertical=" + isVertical);

				//------------------------------------------------------------------
				LinearLayout[] ll_folder = new LinearLayout[numFolder];

				//------------------------------------------------------------------
				// 自身のレイアウトを設定
				//------------------------------------------------------------------
				setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );

				//------------------------------------------------------------------
				// クライアント領域を作成
				//------------------------------------------------------------------
				LinearLayout ll_clientParent = new LinearLayout(context);
				{
					// First frame layer: fills the frame and holds the panes; the layers added
					// after it are drawn over it.
					ll_clientParent.setBackgroundColor( AppStatic.COLOR_BACK );
					ll_clientParent.setOrientation(LinearLayout.VERTICAL);
					ll_clientParent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
					ll_clientParent.setLayoutParams(lllp);

					// 自身に追加
					addView(ll_clientParent);
				}


				LinearLayout ll_client = new LinearLayout(context);
				{
					ll_client.setBackgroundColor( Color.TRANSPARENT );
					ll_client.setOrientation(isVertical? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
					ll_client.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

					// In vertical mode the pane row gets a fixed height of the client height plus
					// one splitter, so two half-height panes fit exactly.
					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, isVertical?  (clientHeight+splitterWidth) : LayoutParams.FILL_PARENT );
					lllp.setMargins(0, 0, 0, 0);
					ll_client.setLayoutParams(lllp);
					ll_clientParent.addView(ll_client);


					ll_folder[0] = new LinearLayout(context);
					{
						ll_folder[0].setBackgroundColor( Color.TRANSPARENT );
						ll_folder[0].setOrientation(LinearLayout.VERTICAL);
						ll_folder[0].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

						// Each pane gets half the width (horizontal) or half the height (vertical)
						// minus one splitter; for width 1080 and splitter 6 that is 534 per pane,
						// and 534+12+534 fills 1080.
						LinearLayout.LayoutParams lllp_02 = new LinearLayout.LayoutParams( (isVertical)? LayoutParams.FILL_PARENT : clientWidth/2-splitterWidth, isVertical?  clientHeight/2-splitterWidth : LayoutParams.FILL_PARENT );
						lllp_02.setMargins(0, 0, 0, 0);
						ll_folder[0].setLayoutParams(lllp_02);
						ll_client.addView(ll_folder[0]);

						//------------------------------------------------------------------
						// 幅を計算
						//------------------------------------------------------------------
						if(isVertical){
							// List item text width is published through AppData for the list views
							// to use: the full width when stacked, or one pane's width side by
							// side.
							mAppData.mCalcedListItemTextWidth = clientWidth;
						}else{
							mAppData.mCalcedListItemTextWidth = clientWidth/2 - splitterWidth;
						}
					}

					{
						LinearLayout ll_split = new LinearLayout(context);
						ll_split.setBackgroundColor( AppStatic.COLOR_SPLITTER );
						ll_split.setOrientation(LinearLayout.VERTICAL);
						ll_split.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

						// The splitter is two splitter widths thick side by side; stacked, its
						// height is 0, so the panes touch.
						LinearLayout.LayoutParams lllp_02 = new LinearLayout.LayoutParams( (isVertical)? LayoutParams.FILL_PARENT : splitterWidth*2, isVertical?  0: LayoutParams.FILL_PARENT );
						lllp_02.setMargins(0, 0, 0, 0);
						ll_split.setLayoutParams(lllp_02);
						ll_client.addView(ll_split);

						TextView tv = new TextView(context);
						tv.setText("");
						ll_split.addView(tv);
					}

					ll_folder[1] = new LinearLayout(context);
					{
						ll_folder[1].setBackgroundColor( Color.TRANSPARENT );
						ll_folder[1].setOrientation(LinearLayout.VERTICAL);
						ll_folder[1].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

						LinearLayout.LayoutParams lllp_02 = new LinearLayout.LayoutParams( (isVertical)? LayoutParams.FILL_PARENT : clientWidth/2-splitterWidth, isVertical?  clientHeight/2-splitterWidth : LayoutParams.FILL_PARENT );
						lllp_02.setMargins(0, 0, 0, 0);
						ll_folder[1].setLayoutParams(lllp_02);
						ll_client.addView(ll_folder[1]);
					}
				}


				//------------------------------------------------------------------
				// 広告領域を作成
				//------------------------------------------------------------------
				{
					// Second frame layer: covers the whole frame with bottom gravity, so the ad
					// container floats over the bottom of the panes.
					LinearLayout ll_clientParent2 = new LinearLayout(context);
					{
						ll_clientParent2.setBackgroundColor( Color.TRANSPARENT );
						ll_clientParent2.setOrientation(LinearLayout.VERTICAL);
						ll_clientParent2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

						LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
						ll_clientParent2.setLayoutParams(lllp);

						// 自身に追加
						addView(ll_clientParent2);
					}

					{
						LinearLayout ll_adParent = new LinearLayout(context);
						{
							ll_adParent.setBackgroundColor( Color.TRANSPARENT );
							ll_adParent.setOrientation(LinearLayout.VERTICAL);
							ll_adParent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

							// Height is adHeight plus the two splitter widths subtracted earlier,
							// which restores the ad height itself.
							LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, adHeight+splitterWidth*2 );
							ll_adParent.setLayoutParams(lllp);
							ll_clientParent2.addView(ll_adParent);

							mAdLayout = ll_adParent;
						}
					}
				}

				//------------------------------------------------------------------
				// リストの初期化
				//------------------------------------------------------------------
				if(mList_ViewFolder==null) mList_ViewFolder = new ArrayList<ViewFolder>();
				if(mList_ViewFolderLayout==null) mList_ViewFolderLayout = new ArrayList<LinearLayout>();
				if(mList_ViewFolderHeader==null) mList_ViewFolderHeader = new ArrayList<ViewFolderHeader>();
				if(mList_ViewInnerViewerFrame==null) mList_ViewInnerViewerFrame = new ArrayList<ViewInnerViewerFrame>();
				mList_ViewFolder.clear();
				mList_ViewFolderLayout.clear();
				mList_ViewFolderHeader.clear();

				//------------------------------------------------------------------
				// フォルダの作成
				//------------------------------------------------------------------
				for(int folderIndex=0; folderIndex<numFolder; folderIndex++){
					FrameLayout fl_base = new FrameLayout(context);
					{
						fl_base.setBackgroundColor( Color.TRANSPARENT );
						LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						fl_base.setLayoutParams(lllp);
						ll_folder[folderIndex].addView(fl_base);
					}

					LinearLayout ll_folderBase = new LinearLayout(context);
					{
						ll_folderBase.setBackgroundColor( Color.TRANSPARENT );
						ll_folderBase.setOrientation(LinearLayout.VERTICAL);
						ll_folderBase.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

						LinearLayout.LayoutParams lllp_02 = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
						lllp_02.setMargins(0, 0, 0, 0);
						ll_folderBase.setLayoutParams(lllp_02);
						fl_base.addView(ll_folderBase);
					}


					// フォルダの作成
					{
						// Header first, then list, so the header sits above the list in the
						// vertical column.
						ToolDbg.logout("initCtrl -- folder view " + folderIndex);

						// フォルダのヘッダコントロールを追加
						{
							ViewFolderHeader viewFolderHeader = new ViewFolderHeader(context, mAppData, folderIndex);
							mList_ViewFolderHeader.add(viewFolderHeader);

							ll_folderBase.addView(viewFolderHeader);
						}

						// フォルダのリストコントロールを追加
						{
							ViewFolder viewFolder = new ViewFolder(context, mAppData, folderIndex);
							mList_ViewFolder.add(viewFolder);

							ll_folderBase.addView(viewFolder);
						}
					}


					LinearLayout ll_folderSideParent = new LinearLayout(context);
					{
						ll_folderSideParent.setBackgroundColor( Color.TRANSPARENT );
						ll_folderSideParent.setOrientation(LinearLayout.VERTICAL);
						ll_folderSideParent.setGravity(Gravity.RIGHT | Gravity.TOP);

						LinearLayout.LayoutParams lllp_02 = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						lllp_02.setMargins(0, 0, 0, 0);
						ll_folderSideParent.setLayoutParams(lllp_02);
						fl_base.addView(ll_folderSideParent);
					}
					{
						// サイドコントロールを追加
						int size = (int)( mAppData.mCalcedListItemCheckboxWidth*1.1 );
						SideCtrlView cv = new SideCtrlView(context, folderIndex);
						LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams( size, size );
						lllp.setMargins(0, 0, 0, 0);
						cv.setLayoutParams(lllp);
						ll_folderSideParent.addView(cv);
					}


					//------------------------------------------------------------------
					// サイドコントロール(本体)追加処理ここまで
					//------------------------------------------------------------------


					//------------------------------------------------------------------
					// フォルダの内部ビューを作成
					//------------------------------------------------------------------
					{
						// Added to the FrameLayout last, so it draws over the list and side
						// control of its pane.
						ViewInnerViewerFrame vif = new ViewInnerViewerFrame(context, mAppData, folderIndex);
						{
							vif.setBackgroundColor( Color.TRANSPARENT );
							vif.setOrientation(LinearLayout.VERTICAL);
							vif.setGravity(Gravity.RIGHT | Gravity.TOP);

							LinearLayout.LayoutParams lllp_02 = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
							lllp_02.setMargins(0, 0, 0, 0);
							vif.setLayoutParams(lllp_02);
							fl_base.addView(vif);

							mList_ViewInnerViewerFrame.add(vif);
						}
					}


					//------------------------------------------------------------------
					mList_ViewFolderLayout.add(ll_folder[folderIndex]);
				}


				//------------------------------------------------------------------
				// 広告コントロールを作成
				//------------------------------------------------------------------
				if(mAppData.isEnableAd()) {
					// The ad is created only after mAdLayout exists, because that layout is handed
					// to the ad manager as its container.
					ToolDbg.logout("initCtrl -- Ad add");

					// 広告を生成
					mAppData.getAdMgr().create(mAppData.getMainActivity(), mAdLayout);
					mAppData.getAdMgr().update(17L);
				}



				//==================================================================
				// 閉じるボタンの構築
				//==================================================================
				//------------------------------------------------------------------
				// 横並びのボタン列部分
				//------------------------------------------------------------------
				LinearLayout ll_buttonPart = new LinearLayout(context);
				{
					// Third frame layer: a horizontal row covering the frame, with the close
					// button at its left and a right-aligned holder for the zoom controls.
					ll_buttonPart.setBackgroundColor(Color.TRANSPARENT);
					ll_buttonPart.setOrientation(LinearLayout.HORIZONTAL);
					ll_buttonPart.setGravity(Gravity.LEFT | Gravity.TOP);

					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					lllp.setMargins(0, 0, 0, 0);
					ll_buttonPart.setLayoutParams(lllp);
					addView(ll_buttonPart);
				}


				//==================================================================
				// 閉じるボタンの構築
				//==================================================================
				{
					// Starts invisible; showZoomCtrl fades it in together with the zoom controls,
					// and clicking it sends the exit command to the main activity.
					mCloseButton = new ImageButton(context);
					{
						LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
						lllp.setMargins(0, 0, 0, 0);
						mCloseButton.setLayoutParams(lllp);
						mCloseButton.setImageResource(android.R.drawable.btn_dialog);
						mCloseButton.setBackgroundDrawable(null);

						mCloseButton.setVisibility(INVISIBLE);
						mCloseButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(mAppData!=null) mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_EXITAPP, 0, 0, 100);
							}
						});
						ll_buttonPart.addView(mCloseButton);
					}
				}

				//==================================================================
				// ズーム用ボタンの構築
				//==================================================================
				//------------------------------------------------------------------
				// 横マージン幅を計算
				//------------------------------------------------------------------
				int horizontalMargin = (int)( mAppData.mCalcedListItemCheckboxWidth*1.1 );

				//------------------------------------------------------------------
				// 右寄せ配置の為の空プレースホルダの作成
				//------------------------------------------------------------------
				LinearLayout ll_buttonRight = new LinearLayout(context);
				{
					ll_buttonRight.setBackgroundColor(Color.TRANSPARENT);
					ll_buttonRight.setOrientation(LinearLayout.VERTICAL);
					ll_buttonRight.setGravity(Gravity.RIGHT | Gravity.TOP);

					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					ll_buttonRight.setLayoutParams(lllp);
					ll_buttonPart.addView(ll_buttonRight);
				}


				//------------------------------------------------------------------
				// ZoomControls の生成
				//------------------------------------------------------------------
				{
					ZoomControls fontSizeZoomCtrl = new ZoomControls(context);

					// Not focusable, so focus stays with the folder lists.
					fontSizeZoomCtrl.setFocusable(false);

					LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lllp.setMargins(0, 0, horizontalMargin, 0);
					fontSizeZoomCtrl.setLayoutParams(lllp);

					fontSizeZoomCtrl.setVisibility(ViewFolderFrame.INVISIBLE);
					ll_buttonRight.addView(fontSizeZoomCtrl);
					mZoomControls = fontSizeZoomCtrl;


					mZoomControls.setOnZoomInClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							zoomInOutView(1);
						}
					});
					mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							zoomInOutView(-1);
						}
					});

					// An increment of 0 applies the stored gain, clamped, and sets the zoom button
					// enable states without showing the controls.
					zoomInOutView(0);
				}



				ToolDbg.logout("initCtrl -- end");
				// Colours the current pane and header now that the lists are filled.
				updateState();
			}


		}
	}

	/**
	 * A negative index updates every folder; otherwise only folders whose getIndex equals it. It
	 * returns the sum of the per-folder statuses, and 0 when nothing is built.
	 */
	public int updateList(int index, boolean isSavePos){
		if(mAppData==null) return 0;
		if(mList_ViewFolder==null) return 0;
		int sts = 0;
		int size = mList_ViewFolder.size();
		for(int i=0; i<size; i++){
			ViewFolder viewFolder = mList_ViewFolder.get(i);
			ViewFolderHeader viewHeader = (mList_ViewFolderHeader==null)? null : mList_ViewFolderHeader.get(i);
			// Header i is read by position, so the header list is expected to be at least as long
			// as the folder list.
			if(viewFolder!=null && (index<0 || viewFolder.getIndex()==index) ){
				if(isSavePos){
					// The saved-position variant takes no callback, so the header is not refreshed
					// on this path.
					sts += viewFolder.updateList_savepos();
				}else{
					// The index and header go into the listener's parameters, and onEnd reads them
					// back as mParamInt1 and mParamObj1 to refresh that header once the list
					// update finishes.
					sts += viewFolder.updateList(new ViewFolder.OnFolderUpdateListener(index, 0, viewHeader, null) {
						@Override
						public void onEnd() {
							int index = mParamInt1;
							ViewFolderHeader viewHeader = (ViewFolderHeader)mParamObj1;
							if(viewHeader!=null && (index<0 || viewHeader.getIndex()==index)){
								viewHeader.updateView();
							}
						}
					});
				}
			}
		}
		return sts;
	}

	// カレントになっているフォルダを取得
	public ViewFolder getViewFolder_Current(){
		if(mAppData==null) return null;
		if(mList_ViewFolder==null) return null;
		int index = mAppData.getSettings().getCurrentFolderIndex();
		int size = mList_ViewFolder.size();
		for(int i=0; i<size; i++){
			ViewFolder view = mList_ViewFolder.get(i);
			if(view!=null){
				boolean isCurrent = (view.getIndex()==index);
				if(isCurrent) return view;
			}
		}
		return null;
	}

	// カレントでないフォルダを取得
	public ViewFolder getViewFolder_NotCurrent(){
		if(mAppData==null) return null;
		if(mList_ViewFolder==null) return null;
		int index = mAppData.getSettings().getCurrentFolderIndex();
		int size = mList_ViewFolder.size();
		for(int i=0; i<size; i++){
			ViewFolder view = mList_ViewFolder.get(i);
			if(view!=null){
				boolean isCurrent = (view.getIndex()==index);
				if(!isCurrent) return view;
			}
		}
		return null;
	}

	// indexを指定してフォルダを取得
	public ViewFolder getViewFolder(int index){
		if(mAppData==null) return null;
		if(mList_ViewFolder==null) return null;
		int size = mList_ViewFolder.size();
		if(index<0 || size-1<index) return null;
		return mList_ViewFolder.get(index);
	}


	// カレントになっているフォルダの、すべてのアイテムの選択状態を設定する
	public void selectAll_Current(int selectType){
		ToolDbg.logout("selectAll_Current --1");

		ViewFolder view = getViewFolder_Current();
		ToolDbg.logout("selectAll_Current --2");
		if(view!=null){
			ToolDbg.logout("selectAll_Current --3");
			view.selectAll(selectType);
			ToolDbg.logout("selectAll_Current --end");
		}
	}

	// ビューの状態を構築する
	public int updateState(){
		if(mAppData==null) return 0;
		if(mList_ViewFolder==null) return 0;
		int currentIndex = mAppData.getSettings().getCurrentFolderIndex();
		int size = mList_ViewFolder.size();
		for(int i=0; i<size; i++){
			ViewFolder viewFolder = mList_ViewFolder.get(i);
			ViewFolderHeader viewHeader = (mList_ViewFolderHeader==null)? null : mList_ViewFolderHeader.get(i);
			if(viewFolder!=null){
				ToolDbg.logout("ViewFolder(" + i + ")  getId=" + viewFolder.getIndex() + "   currentIndex=" + currentIndex );
				boolean isCurrent = (viewFolder.getIndex()==currentIndex);
				viewFolder.setBackgroundColor(isCurrent? AppStatic.COLOR_CLIENT_CURRENT : AppStatic.COLOR_CLIENT_NOTCURRENT);
			}
			if(viewHeader!=null){
				boolean isCurrent = (viewHeader.getIndex()==currentIndex);
				viewHeader.setBackgroundColor( isCurrent? AppStatic.COLOR_HEADER_CURRENT : AppStatic.COLOR_HEADER_NOTCURRENT);
			}
		}
		invalidate();
		return 0;
	}

	// 左右のどちらかのビューフレームを表示/非表示する
	public void showFolderList(boolean visibleLeft, boolean visibleRight){
		ToolDbg.logout("showFolderList " + visibleLeft + " " + visibleRight);
		if(visibleLeft==false && visibleRight==false) return;
		if(mAppData==null) return;
		if(mList_ViewFolder==null) return;
		if(mList_ViewFolderLayout==null) return;
		boolean isVertical = mAppData.isVertical();
		int adHeight = 0;
		// Unlike initCtrl, the ad height is scaled by density whenever an ad manager exists.
		if(mAppData.isEnableAd() && mAppData.getAdMgr()!=null){
			adHeight = mAppData.getAdMgr().getAdHeight();
			adHeight *= mAppData.getScaledDensity();
		}
		final int splitterWidth = (int)(mAppData.getScaledDensity()*2);
		int clientWidth = mAppData.getClientWidth();
		int clientHeight = mAppData.getClientHeight();
		clientHeight -= (mLayoutType==0)? (adHeight-splitterWidth*2) : 0;
		int currentIndex = mAppData.getSettings().getCurrentFolderIndex();
		// Divisor 1 when exactly one pane is shown, so it takes the whole width; 2 when both are
		// shown. For width 1080 and splitter 6, a single pane gets 1074 and each of two gets 534.
		final int pageDiv = (visibleLeft!=visibleRight)? 1 : 2;

		int size = mList_ViewFolderLayout.size();
		int nextIndex = currentIndex;
		for(int i=0; i<size; i++){
			LinearLayout viewFolderLayout = mList_ViewFolderLayout.get(i);
			if(viewFolderLayout!=null){
				if( (i==0 && visibleLeft)
						|| (i==1 && visibleRight) ){
					viewFolderLayout.setLayoutParams(new LinearLayout.LayoutParams( (isVertical)? LayoutParams.FILL_PARENT : clientWidth/pageDiv-splitterWidth, isVertical?  clientHeight/pageDiv-splitterWidth : LayoutParams.FILL_PARENT ));
					viewFolderLayout.setVisibility(View.VISIBLE);
				}else{
					// A hidden pane shrinks to 2 px and is GONE; if it held the current folder,
					// the other index (0 and 1 swap) becomes current.
					viewFolderLayout.setLayoutParams(new LinearLayout.LayoutParams( (isVertical)? LayoutParams.FILL_PARENT : 2, isVertical? 2 : LayoutParams.FILL_PARENT ));
					viewFolderLayout.setVisibility(View.GONE);
					if(currentIndex==i){
						nextIndex = (i==0)? 1 : 0;
					}
				}
			}
		}


		// Asks the frame and each pane to lay out again so the new LayoutParams take effect, then
		// refreshes the ad.
		this.requestLayout();
		for(int i=0; i<size; i++){
			LinearLayout viewFolderLayout = mList_ViewFolderLayout.get(i);
			if(viewFolderLayout!=null) viewFolderLayout.requestLayout();
		}
		if(mAppData.getAdMgr()!=null) mAppData.getAdMgr().update();

		if(currentIndex != nextIndex){
			// Moves the current folder off the hidden pane, passing false as the second argument.
			mAppData.setCurrentFolderIndex(nextIndex, false);
		}

		// Releases both inner viewers' invalidate counters after the resize.
		resetInnerView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if(mAppData!=null && mAppData.getClientWidth()>0 && mAppData.getClientHeight()>0
				&& (mAppData.getClientWidth()!=w || mAppData.getClientHeight()!=h)
				&& mAppData.getInitState()>=2){
			if(mAppData.getDlgboxMgr().isShow() || mAppData.mFileEditMgr.getConfirmDlgMgr().isShow()) return;

			mAppData.setClientSize(w, h);
			mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_INITAPP, 0, 0, 0);
		}
	}

	// フォルダビューの面積をAppDataに記憶させる
	public void updateInfo(){
		if(mAppData!=null){
			mAppData.setClientSize(getWidth(), getHeight());
			ToolDbg.logout("Up!w" + getWidth());
			ToolDbg.logout("Up!h" + getHeight());
		}
	}

	/**
	 * Shows the file in the inner viewer of the opposite pane: index 0 uses viewer 1, any other
	 * index uses viewer 0. Returns true only when setFile accepts the file, in which case the
	 * counter is raised and the viewer redrawn.
	 */
	public boolean showByInnerView(SAFile srcFile, int index){
		ToolDbg.logout("--showByInnerView " + srcFile);
		boolean result = false;

		if(mAppData!=null && mList_ViewFolder!=null && mList_ViewInnerViewerFrame!=null){
			// 対象のフレームを取得
			int indexView = (index==0)? 1 : 0;
			ToolDbg.logout("--index = " + index);
			ToolDbg.logout("--indexView = " + indexView);
			if(mList_ViewInnerViewerFrame.size()-1>=indexView && indexView>=0){
				ViewInnerViewerFrame view = mList_ViewInnerViewerFrame.get(indexView);
				if(view!=null){
					InnerViewMgr imgr = view.getInnerViewMgr();
					if( imgr!=null ){
						// ファイルをセット
						if(imgr.setFile(srcFile)){
							imgr.incInvalidateCounter();
							view.invalidate();
							result = true;
						}
					}
				}
			}
		}

		ToolDbg.logout("--showByInnerView end " + result);
		return result;
	}

	/**
	 * Reads viewers 0 and 1 directly, so the viewer list must hold two frames, as the two-folder
	 * build in initCtrl provides.
	 */
	public void resetInnerView(){
		if(mAppData==null) return;
		if(mList_ViewFolder==null) return;
		if(mList_ViewInnerViewerFrame==null) return;

		for(int indexView=0; indexView<2; indexView++){
			ViewInnerViewerFrame view = mList_ViewInnerViewerFrame.get(indexView);
			if(view!=null){
				InnerViewMgr imgr = view.getInnerViewMgr();
				if( imgr!=null ) imgr.releaseInvalidateCounter();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mDetached = true;
		super.onDetachedFromWindow();
	}

	/**
	 * A positive increment adds 0.2 to the stored gain and a negative one subtracts 0.2; the
	 * result is clamped to 0.4..1.4. For example 1.3+0.2 becomes 1.4 and zoom-in is disabled. The
	 * gain is saved, then every list is re-laid out; always returns false.
	 */
	public boolean zoomInOutView(int incVal){
		ToolDbg.logout("zoomInOutView( " + incVal + " )");
		if(mAppData==null) return false;
		if(mZoomControls==null) return false;
		if(mList_ViewFolder==null) return false;
		boolean zoomInEnable = true;
		boolean zoomOutEnable = true;

		// Only a real zoom step shows the controls, so the call with 0 from initCtrl leaves them
		// hidden.
		if(incVal!=0) showZoomCtrl(true);

		float f = mAppData.getSettings().getViewSzeGain();
		if(incVal>0){
			f += 0.2;
		}else if(incVal<0){
			f -= 0.2;
		}

		if(f<=0.4f){ f = 0.4f; zoomOutEnable = false;}
		if(f>=1.4f){ f = 1.4f; zoomInEnable = false;}

		ToolDbg.logout("gain=" + f);

		mAppData.getSettings().setViewSzeGain(f);

		mZoomControls.setIsZoomInEnabled(zoomInEnable);
		mZoomControls.setIsZoomOutEnabled(zoomOutEnable);

		for(int i=0; i<mList_ViewFolder.size(); i++){
			ViewFolder view = mList_ViewFolder.get(i);
			if(view!=null){
				view.updateListView();
			}
		}

		return false;
	}

	public void showZoomCtrl(boolean visible){
		ToolDbg.logout("showZoomCtrl( " + visible + " )");
		if(mAppData==null) return;
		if(mZoomControls==null) return;
		if(mHandler==null) return;

		if(mDetached) return;

		// Showing requires the show-zoom setting; the controls fade in only if they are not
		// already visible.
		if(visible){
			if(!mAppData.getSettings().isShowZoomCtrl()) return;
			if(mZoomControls.getVisibility()!=VISIBLE){
				ToolDbg.logout("showZoomCtrl->setAnimation");
				setFadeShow(mZoomControls, true);
				setFadeShow(mCloseButton, true);
			}
			// A running timer gets its start time reset, so the hide delays count again from now
			// instead of a second thread being started.
			if(mShortTimeVisibleCtrlThread!=null && mShortTimeVisibleCtrlThread.mExecute){
				// スレッドが実行中の場合、タイマーのみ延長する
				mShortTimeVisibleCtrlThread.mStartTime = Tools.getTickCount();		//再スタート
				return;
			}
			try {
				mShortTimeVisibleCtrlThread = new ShortTimeVisibleCtrlThread();
				mShortTimeVisibleCtrlThread.setPriority(Thread.MIN_PRIORITY);
				mShortTimeVisibleCtrlThread.start();
			} catch (Exception e) {
				// オブジェクトの生成に失敗した場合
			}
		}else{
			// Hiding asks the timer to stop and hides both buttons at once, clearing their
			// animations so no fade finishes later.
			if(mShortTimeVisibleCtrlThread!=null) mShortTimeVisibleCtrlThread.mReqStop = true;
			if(mZoomControls!=null){
                mZoomControls.setAnimation(null);
                mZoomControls.setVisibility(INVISIBLE);
            }
			if(mCloseButton!=null){
				mCloseButton.setAnimation(null);
				mCloseButton.setVisibility(INVISIBLE);
			}
		}
	}

	public void setFadeShow(View view, boolean fadeIn){
		setFadeShow(view, fadeIn, 1);
	}
	/**
	 * id 2 selects the second fade animation pair, and any other value the first. Fill-after keeps
	 * the end alpha, and the visibility is set to the final state before the animation starts.
	 */
	public void setFadeShow(View view, boolean fadeIn, int id){
		if(view==null) return;
		Animation alphaAnim = (id!=2)? AnimationUtils.loadAnimation(getContext(), (fadeIn?R.anim.fadein : R.anim.fadeout))
									 : AnimationUtils.loadAnimation(getContext(), (fadeIn?R.anim.fadein2 : R.anim.fadeout2));
		alphaAnim.setFillAfter(true);
		alphaAnim.setFillBefore(false);
		alphaAnim.setFillEnabled(true);

		view.setVisibility(fadeIn? VISIBLE : INVISIBLE);
		view.startAnimation(alphaAnim);
	}

	/**
	 * Refuses within 3000 ms of construction; built at T and called at T+2500, it returns false.
	 * Otherwise it fades out a visible ad and starts or restarts the ad timer, returning false
	 * only on a guard or a thread creation failure.
	 */
	public boolean eraseAd(){
		ToolDbg.logout("eraseAd");
		if(mAdUpdateTime+3000 > System.currentTimeMillis()){
			return false;
		}
		if(mAppData==null) return false;
		if(mHandler==null) return false;
		if(mDetached) return false;
		if(mAdLayout==null) return false;
		boolean result = true;

		if(mAdLayout.getVisibility()==VISIBLE){
			boolean fadeIn = false;
			setFadeShow(mAdLayout, fadeIn, 2);
		}

		if(mAdEraseThread!=null && mAdEraseThread.mExecute){
			// スレッドが実行中の場合、タイマーのみ延長する
			mAdEraseThread.mStartTime = Tools.getTickCount();		//再スタート
			return result;
		}
		try {
			mAdEraseThread = new AdEraseThread();
			mAdEraseThread.setPriority(Thread.MIN_PRIORITY);
			mAdEraseThread.start();
		} catch (Exception e) {
			// オブジェクトの生成に失敗した場合
			result = false;
		}
		return result;
	}


	/**
	 * Both waits are measured from mStartTime, so the fade-out comes 2370 after the start and the
	 * hard hide 5000 after it, about 2630 after the fade. Resetting mStartTime pushes back
	 * whichever waits are still pending.
	 */
	public class ShortTimeVisibleCtrlThread extends Thread{
		// 指定時間後にボタン類を隠す
		public ShortTimeVisibleCtrlThread(){
			mStartTime = Tools.getTickCount();		//開始
			mExecute = true;
		}
		public long mStartTime = 0;
		public boolean mReqStop = false;
		public boolean mExecute = false;
		@Override
		public void run() {

			// 2.37秒待つ
			waittime(2370);
			// Skips the post if a stop was requested, and the posted work itself checks
			// detachment, because waittime also returns early for those cases.
			if(!mReqStop && mHandler!=null){
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						if(mDetached || mZoomControls==null) return;
						ToolDbg.logout("ShortTimeVisibleCtrlThread--run--INVISIBLE");
						setFadeShow(mZoomControls, false);
						setFadeShow(mCloseButton, false);
					}} );
			}

			// 5秒待つ
			waittime(5000);
			// Second step: force both buttons invisible without animation, in case the fade left
			// them in an in-between state.
			if(!mReqStop && mHandler!=null){
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						if(mDetached || mZoomControls==null) return;
						ToolDbg.logout("ShortTimeVisibleCtrlThread--run--INVISIBLE--2");
						try {
							if(mZoomControls!=null){
		                        mZoomControls.setAnimation(null);
		                        mZoomControls.setVisibility(INVISIBLE);
		                    }
							if(mCloseButton!=null){
								mCloseButton.setAnimation(null);
								mCloseButton.setVisibility(INVISIBLE);
		                    }
						} catch (Exception e) {
							return;
						}
					}} );
			}

			// Cleared last, so showZoomCtrl starts a new thread the next time instead of extending
			// this one.
			mExecute = false;
		}

		/**
		 * Polls every 100 until the tick count reaches mStartTime plus the delay; it rereads
		 * mStartTime on each pass, which is how a restart extends the wait, and it returns early
		 * on detach or a stop request.
		 */
		void waittime(long time){
			while(!(mStartTime + time<=Tools.getTickCount())){
				if(mDetached) return;
				if(mReqStop) return;
				try{Thread.sleep(100);}catch(Exception e){}
			}
		}
	}

	/**
	 * Measured from mStartTime: at 2000 the ad is hidden outright, and at 3777 it fades back in
	 * with the second animation pair.
	 */
	public class AdEraseThread extends Thread{
		// 指定時間後に広告を隠す
		public AdEraseThread(){
			mStartTime = Tools.getTickCount();		//開始
			mExecute = true;
		}
		public long mStartTime = 0;
		public boolean mReqStop = false;
		public boolean mExecute = false;
		@Override
		public void run() {
			// 2秒待つ
			waittime(2000);
			if(!mReqStop && mHandler!=null){
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						if(mDetached || mAdLayout==null) return;
						ToolDbg.logout("AdEraseThread--run--INVISIBLE--2");
						try {
							if(mAdLayout!=null){
	                            mAdLayout.setAnimation(null);
	                            mAdLayout.setVisibility(INVISIBLE);
	                        }
						} catch (Exception e) {
							return;
						}
					}} );
			}

			// 3.777秒待つ
			waittime(3777);
			if(!mReqStop && mHandler!=null){
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						// The fade back in is skipped when the frame is detached or the zoom
						// controls were never built.
						if(mDetached || mZoomControls==null) return;
						ToolDbg.logout("AdEraseThread--run--VISIBLE");
						boolean fadeIn = true;
						setFadeShow(mAdLayout, fadeIn, 2);
					}} );
			}

			mExecute = false;
		}

		void waittime(long time){
			// Same polling as the button timer: every 100 until mStartTime plus the delay, ending
			// early on detach or a stop request.
			while(!(mStartTime + time<=Tools.getTickCount())){
				if(mDetached) return;
				if(mReqStop) return;
				try{Thread.sleep(100);}catch(Exception e){}
			}
		}
	}


	// サイドコントロールを描画するクラス
	public class SideCtrlView extends View{
		private int mIndex = -1;
		/**
		 * Set on press and cleared on release; it picks the lighter pressed colour in onDraw.
		 */
		private boolean mPushed = false;		// ボタンを押下された描画を実行中か否か

		public SideCtrlView(Context context, int index) {
			super(context);
			mIndex = index;
			setFocusable(true);
			setClickable(true);
			setBackgroundColor(Color.TRANSPARENT);
		}
		public int getIndex() { return mIndex; }

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// イベントの取得方法分岐
			int action = event.getAction();

			// Down only marks the press and falls through to the base handler, which keeps the
			// event stream coming because the view is clickable.
			switch( action ){
				case MotionEvent.ACTION_DOWN:
					mPushed = true;
					invalidate();
					break;

				case MotionEvent.ACTION_UP:
					// The command is sent only if this view saw the matching down, and the release
					// is then consumed.
					if(mPushed){
						mPushed = false;
						invalidate();
						if(mAppData!=null){
							mAppData.getMainActivity().sendCommand(MainActivity.COMMANDTYPE_SHOWCLOSEFOLDERLIST, mIndex, 0, 0);
							return true;
						}
					}
					break;
			}
			return super.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint paint = mPaint;
			int viewW = getWidth();
			
			if(mPushed){
				paint.setColor(Color.argb(157, 177, 187, 255));
			}else{
				paint.setColor(Color.argb(157, 50, 70, 177));
			}
			paint.setAntiAlias(true);
			
			// A circle centred on the top-right corner with a radius equal to the width leaves a
			// quarter disc filling the square; at 44 px the centre is (44,0) and the radius 44.
			canvas.drawCircle(viewW, 0, viewW, paint);
		}

		/**
		 * CLOSE when both folder settings are visible, OPEN when either is hidden, and UNKNOWN if
		 * the settings or either folder setting is missing.
		 */
		private int getBtnType(){
			if(mAppData==null) return AppStatic.ID_SIDEBTN_UNKNOWN;
			if(mAppData.getSettings()==null) return AppStatic.ID_SIDEBTN_UNKNOWN;
			Settings.FolderSetting setL = mAppData.getSettings().getFolderSetting(0);
			Settings.FolderSetting setR = mAppData.getSettings().getFolderSetting(1);
			if(setL==null || setR==null) return AppStatic.ID_SIDEBTN_UNKNOWN;

			if( setL.isVisible() && setR.isVisible() ){
				return AppStatic.ID_SIDEBTN_CLOSE;
			}else{
				return AppStatic.ID_SIDEBTN_OPEN;
			}
		}
	}

}
