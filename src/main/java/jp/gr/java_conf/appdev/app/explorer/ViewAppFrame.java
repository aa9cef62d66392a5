/*
 * Builds the main screen in code and forwards lifecycle and list operations to its child views.
 * initCtrl places a vertical column (a title bar above a ViewFolderFrame) and a NavigationView in
 * the same FrameLayout, so the navigation view is drawn on top of the column. The title bar
 * overlays a left group (navigation button and app name) and a right group (copy and delete
 * buttons). Those buttons route through one listener to AppData's FileEditMgr by view id. Most
 * public methods delegate to the ViewFolderFrame, which exists only after initCtrl has run with
 * non-null AppData and context.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.tools.Tools;

public class ViewAppFrame extends LinearLayout {

	private		AppData				mAppData = null;
	private		ViewFolderFrame		mViewFolderFrame = null;				// フォルダリスト
	private		NavigationView		mNavigationView = null;
	/**
	 * Right-hand title group holding the copy and delete buttons; showTitleButton toggles its
	 * children.
	 */
	LinearLayout					mButtonLayout = null;

	/**
	 * Shared by both title buttons and dispatches on the ids assigned in initCtrl's button loop,
	 * so a new button needs a case here as well.
	 */
	private OnClickListener mTitleBtnClickListener = new OnClickListener (){

		@Override
		public void onClick(View v) {
			switch( v.getId() ){
			case R.id.titlebtn_copy:
				mAppData.mFileEditMgr.showConfirmDlg(FileEditMgr.OPERATIONTYPE_COPY);
				break;
			case R.id.titlebtn_delete:
				mAppData.mFileEditMgr.showConfirmDlg(FileEditMgr.OPERATIONTYPE_DELETE);
				break;
			}
		}
	};

	//===================================================
	// @brief  コンストラクタ
	//===================================================
	public ViewAppFrame (Context context, AppData actData){
		super(context);
		mAppData = actData;
		// Views are built immediately, so the child views exist once construction returns.
		initCtrl();
	}

	//===================================================
	// @brief  UIを初期化する
	//===================================================
	private void initCtrl () {

		// If either AppData or the context is missing, nothing is built and the child-view fields
		// stay null; the delegating methods below assume they are set.
		if( mAppData != null){
			Context context = getContext();
			if( context != null ){

				// Sizes are in scaled units: DIM_TITLEHEIGHT*scale, for example 100 px when scale is
				// 2.0.
				float scale = mAppData.getScaledDensity();
				LinearLayout.LayoutParams layout;

				// トップの親
				setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT ));
				setOrientation(LinearLayout.VERTICAL);
				setGravity(Gravity.TOP | Gravity.LEFT);

				// ----------------------------------------------------------
				layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT );
				// FrameLayout stacks its children, letting the NavigationView added last overlay
				// the folder column.
				FrameLayout ctrls = new FrameLayout(context);
				addView(ctrls, layout);

				LinearLayout viewFolderFrame;
				layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT );
				viewFolderFrame = new LinearLayout(context);
				viewFolderFrame.setOrientation(LinearLayout.VERTICAL);
				ctrls.addView(viewFolderFrame, layout);

				{
					// タイトルバー -------------------------------------------------------
					LinearLayout title;
					layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							(int)(AppStatic.DIM_TITLEHEIGHT*scale) );
					title = new LinearLayout(context);
					title.setOrientation(LinearLayout.HORIZONTAL);
					title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					title.setBackgroundColor(AppStatic.COLOR_TITLEBAR_BACK);
					viewFolderFrame.addView(title, layout);

					FrameLayout titleCtrls;
					layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							(int)(AppStatic.DIM_TITLEHEIGHT*scale) );
					// titleLeft and titleRight both span the full width inside this FrameLayout
					// and differ only in their LEFT and RIGHT gravity.
					titleCtrls = new FrameLayout(context);
					title.addView(titleCtrls, layout);

					{
						LinearLayout titleLeft;
						layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								(int)(AppStatic.DIM_TITLEHEIGHT*scale) );
						titleLeft = new LinearLayout(context);
						titleLeft.setOrientation(LinearLayout.HORIZONTAL);
						titleLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
						titleCtrls.addView(titleLeft, layout);

						// Buttons are square, with the title bar height as their side.
						int szeBtn = (int)(AppStatic.DIM_TITLEHEIGHT*scale);

						// ナビボタン
						ImageButton btnNav;
						layout = new LinearLayout.LayoutParams(szeBtn, szeBtn);
						btnNav = new ImageButton(context);
						btnNav.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menubutton));
						titleLeft.addView(btnNav, layout);
						// mNavigationView is read at click time, so the button works even though
						// the navigation view is created later in this method.
						btnNav.setOnClickListener(new OnClickListener (){
							@Override
							public void onClick(View v) {
								if( mNavigationView != null ){
									mNavigationView.openNaviMenu();
								}
							}
						});

						// テキスト
						TextView text;
						layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT );
						text = new TextView(context);
						text.setTextSize(20);
						text.setTypeface(Typeface.DEFAULT_BOLD);
						text.setText(R.string.app_name);
						text.setTextColor(Color.WHITE);
						titleLeft.addView(text, layout);

						LinearLayout titleRight;
						layout = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								(int)(AppStatic.DIM_TITLEHEIGHT*scale) );
						titleRight = new LinearLayout(context);
						titleRight.setOrientation(LinearLayout.HORIZONTAL);
						titleRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
						titleCtrls.addView(titleRight, layout);
						{
							// 各ボタン
							CustomButton button;

							// Index 0 builds the copy button and index 1 the delete button; each
							// gets the id that mTitleBtnClickListener switches on.
							for( int i = 0 ; i < 2 ; i++ ){

								// These defaults apply only when the switch has no case, which
								// cannot happen for i in 0..1.
								int texId = R.drawable.titlebtn_copy;
								int buttId = 0;
								int textId = 0;

								switch( i ){
								case 0:
									buttId = R.id.titlebtn_copy;
									texId  = R.drawable.titlebtn_copy;
									textId = R.string.text_copy;
									break;
								case 1:
									buttId = R.id.titlebtn_delete;
									texId  = R.drawable.titlebtn_delete;
									textId = R.string.text_delete;
									break;
								}
								layout = new LinearLayout.LayoutParams(szeBtn, szeBtn);
								button = new CustomButton(context);
								button.setBmp(BitmapFactory.decodeResource(context.getResources(), texId), null, true);
								button.setId(buttId);
								button.setText(Tools.getResString(textId, getContext()));
								button.setTextColor(Color.argb(200, 255, 255, 255));
								button.setColorFacePushed(Color.argb(170, 0, 132, 255));
								button.setOnClickListener(mTitleBtnClickListener);
								titleRight.addView(button, layout);
							}
						}
						mButtonLayout = titleRight;
					}
				}

				// ファイルリストフレーム ----------------------------------
				layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT );
				mViewFolderFrame = new ViewFolderFrame(context, mAppData);
				viewFolderFrame.addView(mViewFolderFrame);


				// ナビゲーション
				layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT );
				mNavigationView = new NavigationView(context);
				// Added after the folder column so that it is drawn above it within ctrls.
				ctrls.addView(mNavigationView, layout);
			}
		}
		return;
	}

	//------------------------------------------------------
	// @brief  Activityのpause操作
	//------------------------------------------------------
	public void onPause () {
		// Requires initCtrl to have built both child views.
		mViewFolderFrame.onPause();
		mNavigationView.onPause();
	}
	public void onResume (){
		mViewFolderFrame.onResume();
		mNavigationView.onResume();
	}

	//------------------------------------------------------
	// @brief  更新する
	//------------------------------------------------------
	public int updateState (){
		return mViewFolderFrame.updateState();
	}
	public void showZoomCtrl (boolean visible){
		mViewFolderFrame.showZoomCtrl(visible);
	}
	public boolean eraseAd (){
		return mViewFolderFrame.eraseAd();
	}

	//------------------------------------------------------
	// @brief  リストを更新する
	//------------------------------------------------------
	public int updateList (int folderList, boolean isInner){
		return mViewFolderFrame.updateList(folderList, isInner);
	}

	//------------------------------------------------------
	// @brief  リストビューの表示をON/OFFする
	//------------------------------------------------------
	public void showFolderList (boolean show, boolean fullRefresh){
		mViewFolderFrame.showFolderList(show, fullRefresh);
	}

	//------------------------------------------------------
	// @brief  フォルダリストで指定フォルダを開く
	//------------------------------------------------------
	public boolean showByInnerView (SAFile dir, int folderList){
		return mViewFolderFrame.showByInnerView(dir, folderList);
	}
	public void resetInnerView (){
		mViewFolderFrame.resetInnerView();
	}
	//------------------------------------------------------
	// @brief  ビューインスタンスを取得
	//------------------------------------------------------
	public ViewFolder getViewFolder (int folderList){
		return mViewFolderFrame.getViewFolder(folderList);
	}
	public ViewFolder getViewFolder_Current (){
		return mViewFolderFrame.getViewFolder_Current();
	}
	public void selectAll_Current (int state){
		mViewFolderFrame.selectAll_Current(state);
	}
	//------------------------------------------------------
	// @brief  ナビゲーションビューを取得
	//------------------------------------------------------
	public NavigationView getNavigationView (){
		return mNavigationView;
	}

	//------------------------------------------------------
	// @brief  タイトルボタンの表示をON/OFFする
	//------------------------------------------------------
	public void showTitleButton (boolean show){
		if( mButtonLayout != null ){
			// INVISIBLE keeps the buttons' space in the title bar; the loop stops at the first
			// null child.
			int numChild = mButtonLayout.getChildCount();
			for( int i = 0 ; i < numChild ; i++ ){
				View child = mButtonLayout.getChildAt(i);
				if( child == null ) break;
				child.setVisibility(show ? VISIBLE : INVISIBLE);
			}
		}
	}

}
