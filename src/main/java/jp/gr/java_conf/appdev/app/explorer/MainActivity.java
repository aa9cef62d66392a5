/*
 * Hosts the file explorer's one screen: it runs the consent and storage-permission checks on first
 * resume, builds the navigation menu, and turns menu choices, key presses and returning activities
 * into actions on the shared AppData. Most work is queued as Message objects through sendCommand
 * to TickHandler, whose handleMessage runs them in executeCommand on the thread that created the
 * handler. That handler is created in onResume or onActivityResult, so background threads such as
 * the bookmark lookup hand UI work to it. Startup goes AppData, then COMMANDTYPE_REQGDPR when
 * consent is needed, then COMMANDTYPE_REQPERMIT, which repeats until WRITE_EXTERNAL_STORAGE is
 * granted and the first view is shown.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.gr.java_conf.appdev.bookmark.BookmarkActivity;
import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.saf.SafTool;
import jp.gr.java_conf.appdev.saf.SafUi;
import jp.gr.java_conf.appdev.setting.SettingActivity;
import jp.gr.java_conf.appdev.tools.GDPRReqMgr;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolFilePath;
import jp.gr.java_conf.appdev.tools.Tools;

public class MainActivity extends Activity {

	/**
	 * Command ids travel as Message.what through TickHandler. Value 0 is used by the idle tick, so
	 * it must stay unhandled in executeCommand.
	 */
	public static final int COMMANDTYPE_UNKNOWN                = 0;
	/**
	 * COMMANDTYPE ids and ID_MENU ids share some numbers, such as 51, but never meet in one
	 * switch: a menu id reaches executeMenuCommand directly or as param1 of
	 * COMMANDTYPE_EXECUTE_MENU, while executeCommand switches only on COMMANDTYPE values.
	 */
	public static final int COMMANDTYPE_INVALIDATE              = 10;
	public static final int COMMANDTYPE_EXECUTE_MENU            = 8;
	public static final int COMMANDTYPE_INITAPP                 = 20;
	public static final int COMMANDTYPE_EXITAPP                 = 21;
	public static final int COMMANDTYPE_FIX_ORIENTATION         = 52;
	public static final int COMMANDTYPE_SHOWCLOSEFOLDERLIST     = 55;
	public static final int COMMANDTYPE_SHOWZOOMCTRL            = 70;
	public static final int COMMANDTYPE_ERASEAD                 = 71;
	public static final int COMMANDTYPE_SHOW_TITLEBTN           = 73;
	public static final int COMMANDTYPE_SHOW_PROGRESS           = 75;
	public static final int COMMANDTYPE_SHOW_TOAST              = 77;
	public static final int COMMANDTYPE_REQGDPR                 = 78;
	public static final int COMMANDTYPE_REQPERMIT               = 80;
	public static final int COMMANDTYPE_UPDATE_FOLDERLIST       = 51;
	public static final int COMMANDTYPE_UPDATE_LAYOUT          = 50;
	public static final int COMMANDTYPE_UPDATE_CURRENT          = 53;
	public static final int COMMANDTYPE_END_THREAD_OPERATION    = 100;

	/**
	 * Navigation menu ids, stored as MenuData.mId by initNaviMenu and dispatched by
	 * executeMenuCommand when an entry is chosen.
	 */
	public static final int ID_MENU_SHOW_LIST1              = 51;
	public static final int ID_MENU_SHOW_LIST2              = 52;
	public static final int ID_MENU_LAYOUT                  = 71;
	public static final int ID_MENU_OPEN_STORAGE_IN         = 101;
	public static final int ID_MENU_OPEN_STORAGE_EX         = 102;
	public static final int ID_MENU_SETTING                 = 11;
	public static final int ID_MENU_SETTINGS_GDPR           = 104;
	public static final int ID_MENU_EXITAPP                 = 12;

	public static final int ID_MENU_SEL_OR_RESET_ALL        = 31;
	public static final int ID_MENU_EDIT_NEW_FOLDER         = 32;
	public static final int ID_MENU_EDIT_COPY               = 36;
	public static final int ID_MENU_EDIT_MOVE               = 37;
	public static final int ID_MENU_EDIT_DELETE             = 38;
	public static final int ID_MENU_SEARCH                  = 41;
	public static final int ID_MENU_PROPERTY_STORAGE         = 81;
	public static final int ID_MENU_BOOKMARK_SHOW           = 84;
	public static final int ID_MENU_BOOKMARK_ADD            = 86;
	public static final int ID_MENU_APPINFO                 = 13;

	// request codes for activity results and permission requests
	private static final int ACTID_Setting                  = 101;
	private static final int ACTID_GetBookmark              = 107;
	private static final int ACTID_AppDetailsSettings       = 108;
	private static final int ACTID_REQUEST_PERMISSION       = 377;
	/**
	 * Results with this code are handed to SafUi.onActivityResult as they arrive.
	 */
	private static final int ACTID_SafAccess                = 8778124;


	/**
	 * Created on the first onResume rather than in onCreate and kept afterwards; later resumes and
	 * activity results only point its mMainActivity back at this instance.
	 */
	private AppData mAppData = null;
	/**
	 * Created lazily in onResume or onActivityResult; while it is null, sendCommand drops every
	 * command and only logs.
	 */
	private TickHandler mTickHandler = null;
	/**
	 * One-shot guard: invalidateMenu does its work only on its first call.
	 */
	private boolean mFlagMenuCreate = false;
	/**
	 * Set on each COMMANDTYPE_REQPERMIT pass and cleared only once the permission is granted;
	 * while true, onResume skips AppData.onResume.
	 */
	private boolean mCheckingPermission = false;
	/**
	 * Dialog manager from the bookmark package, used here only for the permission dialog; the
	 * other dialogs go through the manager held by AppData.
	 */
	private jp.gr.java_conf.appdev.bookmark.DlgboxMgr mDlgboxMgr = null;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content view is set, so this comes first;
		// the activity runs without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		// The ads SDK is set up here, before AppData and its AdMgr are created in onResume and
		// personalization is chosen.
		MobileAds.initialize(this, AppStatic.ADMOB_APPID);


		mDlgboxMgr = new jp.gr.java_conf.appdev.bookmark.DlgboxMgr(this);

	}


	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The handler must exist before AppData is built, because the consent and permission steps
		// below are sent as commands through it.
		if (mTickHandler==null) {
			mTickHandler = new TickHandler();
			mTickHandler.sleep(0);
		}


		if (mAppData==null) {
			mAppData = new AppData(this);

			// Need-consent 0 starts the consent request; any other value reuses the stored consent
			// to choose personalized or non-personalized ads and goes straight to the permission
			// check.
			if (mAppData.getGDPRReqMgr().getCurrentNeedConsent()==0) {
				sendCommand(COMMANDTYPE_REQGDPR);
			}
			else {
				boolean personalized = (mAppData.getGDPRReqMgr().getCurrentConsent() == GDPRReqMgr.ADConsent.ADPersonalizedOk);
				mAppData.getAdMgr().setPersonalize(personalized);

				sendCommand(COMMANDTYPE_REQPERMIT);
			}
		}
		else {
			// On later resumes AppData is pointed back at this activity; while the permission flow
			// is still running, its resume step is held back until the check completes.
			mAppData.mMainActivity = this;
			if (!mCheckingPermission) {
				mAppData.onResume();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mAppData!=null) {
			mAppData.onPause();
		}
	}


	/**
	 * Called from COMMANDTYPE_INITAPP after the folder view is shown; it needs mAppData and its
	 * navigation view to exist, and calls release on the menu manager before adding entries.
	 */
	public void initNaviMenu() {
		NavigationMenuMgr menuMgr = mAppData.getNavigationView().getNavigationMenuMgr();
		menuMgr.release();

		menuMgr.addMenuData(ID_MENU_OPEN_STORAGE_IN, R.drawable.icon_menu_storage_in, R.string.text_openstorage_in);
		// The external-storage entry appears only when SafTool.enableSAF() returns true, since
		// ID_MENU_OPEN_STORAGE_EX depends on the Storage Access Framework picker.
		if (SafTool.enableSAF()) {
			menuMgr.addMenuData(ID_MENU_OPEN_STORAGE_EX, R.drawable.icon_menu_storage_out, R.string.text_openstorage_ex);
		}
		menuMgr.addMenuData(ID_MENU_EDIT_COPY, R.drawable.icon_menu_copy, R.string.text_copy);
		menuMgr.addMenuData(ID_MENU_EDIT_MOVE, R.drawable.icon_menu_move, R.string.text_move);
		menuMgr.addMenuData(ID_MENU_EDIT_DELETE, R.drawable.icon_menu_delete, R.string.text_delete);
		menuMgr.addMenuData(ID_MENU_SEL_OR_RESET_ALL, R.drawable.icon_menu_delall, R.string.text_sel_or_reset_all);
		menuMgr.addMenuData(ID_MENU_EDIT_NEW_FOLDER, R.drawable.icon_menu_folder, R.string.text_create_folder);

		menuMgr.addMenuData(ID_MENU_PROPERTY_STORAGE, R.drawable.icon_menu_storage, R.string.text_property_storage);
		menuMgr.addMenuData(ID_MENU_BOOKMARK_ADD, R.drawable.icon_menu_favorite, R.string.text_add_bookmark);
		menuMgr.addMenuData(ID_MENU_BOOKMARK_SHOW, R.drawable.icon_menu_showfavorite, R.string.text_show_bookmark);
		menuMgr.addMenuData(ID_MENU_SETTING, R.drawable.icon_menu_setting, R.string.text_setting);
		// The consent-settings entry is offered only when need-consent is above 0, the same value
		// onResume reads when it decides on the startup consent request.
		if (mAppData.getGDPRReqMgr().getCurrentNeedConsent()>0) {
			menuMgr.addMenuData(ID_MENU_SETTINGS_GDPR, R.drawable.icon_menu_settinggdpr, R.string.text_setting_gdpr);
		}

		menuMgr.addMenuData(ID_MENU_EXITAPP, R.drawable.icon_menu_exit, R.string.text_exitapp);



		mAppData.getNavigationView().setOnExecuteListener(mOnExecuteListener);
	}


	/**
	 * Bridges the navigation view to this activity: onExecute runs the chosen entry by id, and
	 * onItemState recomputes the enable flags of the edit entries.
	 */
	private NavigationView.OnExecuteListener mOnExecuteListener = new NavigationView.OnExecuteListener() {
		@Override
		public void onExecute(NavigationMenuMgr.MenuData aMenuData) {
			if (aMenuData!=null) {
				executeMenuCommand(aMenuData.mId);
			}
		}

		@Override
		public void onItemState(NavigationMenuMgr aMenuMgr) {
			// Copy, move and delete are enabled only when the left or right pane returns a path
			// for getSelectedItemPath(0); with no frame or a missing pane they stay disabled. Each
			// entry is null-checked because getMenuDataById may not find it.
			boolean checkEnable = false;

			ViewAppFrame viewAppFrame = mAppData.mViewAppFrame;
			if (viewAppFrame!=null) {
				ViewFolder viewFolderLeft = mAppData.mViewAppFrame.getViewFolder(0);
				ViewFolder viewFolderRight = mAppData.mViewAppFrame.getViewFolder(1);

				if (viewFolderLeft!=null && viewFolderRight!=null) {
					if (viewFolderLeft.getSelectedItemPath(0)!=null) {
						checkEnable = true;
					}

					if (!checkEnable) {
						if (viewFolderRight.getSelectedItemPath(0)!=null) {
							checkEnable = true;
						}
					}
				}
			}

			NavigationMenuMgr.MenuData copy = aMenuMgr.getMenuDataById(ID_MENU_EDIT_COPY);
			if (copy!=null) {
				copy.mEnable = checkEnable;
			}
			NavigationMenuMgr.MenuData move = aMenuMgr.getMenuDataById(ID_MENU_EDIT_MOVE);
			if (move!=null) {
				move.mEnable = checkEnable;
			}
			NavigationMenuMgr.MenuData delete = aMenuMgr.getMenuDataById(ID_MENU_EDIT_DELETE);
			if (delete!=null) {
				delete.mEnable = checkEnable;
			}
		}
	};




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Runs one navigation-menu action by id. Ids with no case here, such as ID_MENU_SEARCH, pass
	 * through the switch with no effect.
	 */
	public boolean executeMenuCommand(int aId) {
		boolean ret = false;

		switch(aId) {

			case ID_MENU_OPEN_STORAGE_IN:
			{
				// Points the current pane at the device's primary external storage root;
				// clearDirPos runs before setCurrentDir, and the refresh is queued 1 ms later with
				// param2 0, so COMMANDTYPE_UPDATE_FOLDERLIST calls updateList rather than
				// updateList_savepos.
				SAFile fileStorageRoot = new SAFile( Environment.getExternalStorageDirectory() );
				if (fileStorageRoot!=null && fileStorageRoot.exists()) {
					Settings.FolderSetting currentFolder = mAppData.getCurrentFolderSetting();
					if (currentFolder != null) {
						currentFolder.clearDirPos();
						currentFolder.setCurrentDir(fileStorageRoot, true);
						sendCommand(COMMANDTYPE_UPDATE_FOLDERLIST, currentFolder.getIndex(), 0, 1);
					}
				}
			}
			break;

			case ID_MENU_OPEN_STORAGE_EX:
			{
				final String guidassetpath = Funcs.getResString(this, R.string.guidassetpath);

				// When a tree is picked and exists, it is added to the top folder list and the
				// current pane moves to its root, with a list refresh 100 ms later. A null result
				// leaves everything unchanged.
				SafUi.OnResultListener l = new SafUi.OnResultListener() {
					@Override
					public void onResult(DocumentFile aResult) {
						if (aResult!=null) {
							SAFile fileStorageRoot = new SAFile( aResult );
							if (fileStorageRoot!=null && fileStorageRoot.exists()) {
								mAppData.getSettings().getTopFolderList().add(fileStorageRoot);

								Settings.FolderSetting currentFolder = mAppData.getCurrentFolderSetting();
								if (currentFolder != null) {
									currentFolder.clearDirPos();
									currentFolder.setCurrentDir(fileStorageRoot, true);
									sendCommand(COMMANDTYPE_UPDATE_FOLDERLIST, currentFolder.getIndex(), 0, 100);
								}
							}
						}
					}
				};

				mAppData.getSafUi().showGuidance(R.string.saf_guid_title, R.string.saf_guid_check, guidassetpath, l);
			}
			break;

			case ID_MENU_SEL_OR_RESET_ALL:
				mAppData.mViewAppFrame.selectAll_Current(0);
				break;

			case ID_MENU_EDIT_NEW_FOLDER:
			{
				// New folder works on the current pane's directory: it is registered with
				// FileEditMgr as the operation target, then the confirm dialog is shown; with no
				// pane or no directory nothing happens.
				ViewFolder viewFolderCurrent = mAppData.mViewAppFrame.getViewFolder_Current();
				if (viewFolderCurrent!=null) {
					SAFile currentDir = viewFolderCurrent.getCurrentDir();
					if (currentDir!=null) {
						mAppData.mFileEditMgr.setCurrentOpFile(currentDir);
						mAppData.mFileEditMgr.showConfirmDlg(FileEditMgr.OPERATIONTYPE_SINGLE_NEW_FOLDER);
					}
				}
			}
			break;

			// Copy, move and delete open FileEditMgr's confirm dialog straight away; selection is
			// not checked here, and onItemState only disables these entries when nothing is
			// selected.
			case ID_MENU_EDIT_COPY:
				mAppData.mFileEditMgr.showConfirmDlg(FileEditMgr.OPERATIONTYPE_COPY);
				break;
			case ID_MENU_EDIT_MOVE:
				mAppData.mFileEditMgr.showConfirmDlg(FileEditMgr.OPERATIONTYPE_MOVE);
				break;
			case ID_MENU_EDIT_DELETE:
				mAppData.mFileEditMgr.showConfirmDlg(FileEditMgr.OPERATIONTYPE_DELETE);
				break;

			case ID_MENU_SHOW_LIST1:
				mAppData.showFolderList(true, false);
				break;
			case ID_MENU_SHOW_LIST2:
				mAppData.showFolderList(false, true);
				break;
			case ID_MENU_LAYOUT:
				mAppData.showFolderList(true, true);
				break;

			case ID_MENU_SETTING:
				if (mAppData!=null) {
					try {
						// Settings are saved before SettingActivity starts; on return,
						// onActivityResult reloads them and queues a layout update.
						mAppData.saveSetting();

						Intent intent = new Intent(MainActivity.this, SettingActivity.class);
						startActivityForResult(intent, ACTID_Setting);
					} catch(Exception e){
					}
				}
				break;

			case ID_MENU_SETTINGS_GDPR:
				// Shows the consent form from the menu; only on success is the new consent saved
				// and the ads switched and updated, otherwise the previous setting stays.
				mAppData.getGDPRReqMgr().showForm(new GDPRReqMgr.OnResultListener() {
					@Override
					public void onEnd(boolean aIsSuccess, int aErrorCode, GDPRReqMgr.ADConsent aADConsent) {
						ToolDbg.logout("onEnd( "+aIsSuccess+" , "+aErrorCode+" , "+aADConsent);
						if (aIsSuccess) {
							mAppData.getGDPRReqMgr().save();

							boolean personalized = (aADConsent == GDPRReqMgr.ADConsent.ADPersonalizedOk);
							mAppData.getAdMgr().setPersonalize(personalized);

							mAppData.getAdMgr().update();
						}
					}
				});
				break;

			case ID_MENU_EXITAPP:
				finish();
				break;

			case ID_MENU_PROPERTY_STORAGE:
				if (mAppData!=null) {
					String strFree = Tools.getResString(R.string.text_free, this);
					String strTotal = Tools.getResString(R.string.text_total, this);

					// Free and total sizes come from Tools, are cast to long and are formatted by
					// ViewFolder.getFileSizeString into two lines; the SD card path is passed as
					// the dialog title.
					long area_free = (long)Tools.getDiskFreeAreaSDF();
					long area_total = (long)Tools.getDiskAllAreaSDF();

					String message = strFree + " : " + ViewFolder.getFileSizeString(area_free);
					message += "\n" + strTotal + " : " + ViewFolder.getFileSizeString(area_total);

					mAppData.mDlgboxMgr.showDialog(message, ToolFilePath.getSdcardPath(), DlgboxMgr.LASTACTION_NOACTION, DlgboxMgr.LASTACTION_NONE);
				}
				break;

			case ID_MENU_BOOKMARK_ADD:
			{
				try {
					// If the current directory is already bookmarked, a toast says so; otherwise a
					// yes/no dialog shows the path as getVisiblePath renders it. Any exception,
					// such as a null folder setting, ends the case without a message.
					int index = mAppData.getSettings().getCurrentFolderIndex();
					Settings.FolderSetting currentFolderSetting = mAppData.getSettings().getFolderSetting(index);
					SAFile fileCurrent = currentFolderSetting.getCurrentDir();
					final String currentpath = fileCurrent.getStringId();

					int pos = mAppData.getBookmarkData().searchPath(currentpath);
					if (pos>=0) {
						Tools.showToast(R.string.msg_already_bookmark, this);
					}
					else {
						DlgboxMgr.OnResultListener l = new DlgboxMgr.OnResultListener() {
							@Override
							public void onResult(boolean r) {
								if (r) {
									// The path is read again when the user confirms, so the entry
									// added is the current directory at that moment; addPath's
									// result decides between saving the list and an error toast.
									int index = mAppData.getSettings().getCurrentFolderIndex();
									Settings.FolderSetting currentFolderSetting = mAppData.getSettings().getFolderSetting(index);
									SAFile fileCurrent = currentFolderSetting.getCurrentDir();
									final String currentpath = fileCurrent.getStringId();

									boolean result = mAppData.getBookmarkData().addPath(currentpath, true);
									if (result) {
										mAppData.getBookmarkData().save();
										Tools.showToast("ok", MainActivity.this);
									}
									else {
										Tools.showToast("error", MainActivity.this);
									}
								}
							}
						};

										String addPath = mAppData.getSettings().getTopFolderList().getVisiblePath(currentpath);

										String title = mAppData.getResStr(R.string.text_bookmark) ;
										String message = mAppData.getResStr(R.string.msg_addbookmark);
										message += "\n\n" + addPath;

										mAppData.getDlgboxMgr().show(DlgboxMgr.DLGTYPE_YESNO, title, message, l);
									}
								}
								catch (Exception e) {
								}
								break;

							}
							case ID_MENU_BOOKMARK_SHOW:
								// The bookmark list opens only when it holds at least one entry;
								// settings are saved first, and the chosen path comes back through
								// ACTID_GetBookmark.
								if (mAppData.getBookmarkData().getNum()>0) {
									mAppData.saveSetting();

									Intent intent = new Intent(this, BookmarkActivity.class);
									startActivityForResult(intent, ACTID_GetBookmark);
								}
								else {
									Tools.showToast(R.string.msg_nobookmark, this);
								}
								break;
						}

		return ret;
	}


	/**
	 * Back and Menu are handled here; other keys, and Back outside the folder view, go to the
	 * default handling in super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK: // BACKキー
			{
				// Custom back handling applies only while the folder view is shown. In any other view,
				// the key falls through to the default behaviour.
				if (mAppData!=null && mAppData.getCurrentView()==AppData.VIEWTYPE_FOLDER) {
					if (mAppData!=null) {
						mAppData.setBackKeyFlag(true);

						// An open navigation menu is closed first, so one Back press only closes
						// the menu.
						if (mAppData.getNavigationView()!=null) {
							if (mAppData.getNavigationView().isOpenNaviMenu()) {
								mAppData.getNavigationView().closeNaviMenu();
								return false;
							}
						}

						Settings.FolderSetting currentFolderSetting = mAppData.getCurrentFolderSetting();
						if (currentFolderSetting != null) {
							// moveUpDir climbs one level; when it returns false an exit
							// confirmation is shown, otherwise the list is refreshed 100 ms later.
							boolean ret = currentFolderSetting.moveUpDir();
							if (!ret) {
								String message = Tools.getResString(R.string.text_doyouexitapp, this);
								String title = Tools.getResString(R.string.text_confirm, this);
								mAppData.mDlgboxMgr.showDialog(message, title, DlgboxMgr.LASTACTION_EXITAPP, DlgboxMgr.LASTACTION_NOACTION);
							}
							else {
								sendCommand(COMMANDTYPE_UPDATE_FOLDERLIST, currentFolderSetting.getIndex(), 0, 100);
							}

							// Returning without calling super keeps the default Back action from
							// finishing the activity.
							return false;
						}
					}
				}
			}
			break;



			// Menu toggles the navigation menu, and the key is still passed to super afterwards.
			case KeyEvent.KEYCODE_MENU:
				if (mAppData!=null && mAppData.getNavigationView()!=null) {
					if (mAppData.getNavigationView().isOpenNaviMenu()) {
						mAppData.getNavigationView().closeNaviMenu();
					}
					else {
						mAppData.getNavigationView().openNaviMenu();
					}
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Calls Activity.invalidateOptionsMenu through reflection, only on API 11 (HONEYCOMB) or later
	 * and only on the first call, guarded by mFlagMenuCreate; lookup or call failures are printed
	 * and ignored.
	 */
	private void invalidateMenu() {
		if (!mFlagMenuCreate) {
			mFlagMenuCreate = true;

			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
				Method method = null;

				try {
					method = Activity.class.getMethod("invalidateOptionsMenu");
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

				if (method != null) {
					try {
						method.invoke(this);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}




	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Android delivers activity results before onResume, so AppData is pointed back at this
		// instance and the handler is created if needed; without it the sendCommand calls below
		// would be dropped.
		ToolDbg.logout("onActivityResult  " + requestCode + "  " + resultCode);

		if (mAppData!=null) {
			mAppData.mMainActivity = this;
		}

		if (mTickHandler==null) {
			mTickHandler = new TickHandler();
			mTickHandler.sleep(0);
		}


		switch(requestCode) {

			case ACTID_SafAccess:
				if (mAppData!=null)
					mAppData.getSafUi().onActivityResult(requestCode, resultCode, data);
				break;

			case ACTID_Setting:
				ToolDbg.logout("onActivityResult - ID_ACTIVITY_SETTING");

				if (mAppData!=null) {
					mAppData.loadSetting();
					// param1 1 makes COMMANDTYPE_UPDATE_LAYOUT call updateList(-1) before it
					// reapplies the pane visibility.
					sendCommand(COMMANDTYPE_UPDATE_LAYOUT, 1, 0, 0);
				}
				break;

			case ACTID_AppDetailsSettings:
				// Back from the app's settings screen: the permission check runs again with param1
				// 0, so a permission that is still missing can reach the system prompt or the
				// dialog again.
				sendCommand(COMMANDTYPE_REQPERMIT);
				break;

			case ACTID_GetBookmark:
				// The chosen path arrives as extra "path" and is resolved on a new thread that
				// reaches the UI only through sendCommand: a folder-list refresh on success,
				// otherwise a toast.
				if (resultCode == RESULT_OK) {
					String extra = "path";
					Bundle bundle = data.getExtras();
					final String path = bundle.getString(extra);
					ToolDbg.logout(extra + "=" + path);

					Thread thread = new Thread() {
						@Override
						public void run() {
							boolean success = false;

							// The path must resolve through the top folder list and the folder
							// must exist; a missing folder or folder setting ends in the
							// msg_nofolder toast.
							SAFile dir = mAppData.getSettings().getTopFolderList().getEnableSubItemSAFile(path);
							if (dir!=null && dir.exists()) {
								Settings.FolderSetting currentFolderSetting = mAppData.getCurrentFolderSetting();
								if (currentFolderSetting!=null) {
									currentFolderSetting.setCurrentDir(dir, true);
									sendCommand(COMMANDTYPE_UPDATE_FOLDERLIST, currentFolderSetting.getIndex(), 0, 100);
									success = true;
								}
							}

							if (!success) {
								sendCommand(COMMANDTYPE_SHOW_TOAST, R.string.msg_nofolder, 0);
							}
						}
					};
					thread.start();
				}
				break;
		}
	}





	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		//permissions : 要求されたパーミッションの配列

		switch (requestCode) {

			// grantResults is not read here. COMMANDTYPE_REQPERMIT checks the permission again and
			// goes on from there; param1 = 1 asks the user instead of the system, which denies at
			// once after "don't ask again".
			case ACTID_REQUEST_PERMISSION:
				sendCommand(COMMANDTYPE_REQPERMIT, 1, 0);
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;

		}
	}




	/**
	 * The shorter overloads fill missing parameters with 0; delay is in milliseconds.
	 */
	public void sendCommand(int command) {
		sendCommand(command, 0, 0, 0);
	}

	public void sendCommand(int command, int param1, int param2) {
		sendCommand(command, param1, param2, 0);
	}

	/**
	 * Each call builds a new Message with what = command, arg1 = param1 and arg2 = param2;
	 * handleMessage reads them back from the same fields.
	 */
	public void sendCommand(int command, int param1, int param2, int delay) {
		ToolDbg.logout("sendCommand "+command+" "+param1+" "+param2);

		if (mTickHandler!=null) {
			try {
				Message msg = new Message();
				msg.what = command;
				msg.arg1 = param1;
				msg.arg2 = param2;
				mTickHandler.sendMessageDelayed(msg, delay);
			}
			catch (Exception e) {
				ToolDbg.logout("Exception! sendMessageDelayed");
			}
		}
		else
			ToolDbg.logout("Error sendCommand");
	}


	/**
	 * Runs queued commands on the looper of the thread that created it, which is the thread
	 * running onResume or onActivityResult.
	 */
	public class TickHandler extends Handler {
		@Override
		public void handleMessage(Message msg){
			if (msg!=null) {
				int command = msg.what;
				int param1 = msg.arg1;
				int param2 = msg.arg2;
				executeCommand(command, param1, param2);
			}
		}

		/**
		 * Dispatches one command; ids without a case, including the idle tick 0, do nothing.
		 */
		private void executeCommand(int command, int param1, int param2) {
			if (command!=0) {
				ToolDbg.logout( "command " + command );
				ToolDbg.logout( "param1 " + param1 );
				ToolDbg.logout( "param2 " + param2 );
			}

			switch(command) {

				case COMMANDTYPE_EXECUTE_MENU:
					executeMenuCommand(param1);
					break;

				case COMMANDTYPE_INITAPP:
				{
					ToolDbg.logout("COMMANDTYPE_INITAPP");
					if (mAppData != null) {
						if (mAppData.mViewAppFrame != null) {
							ToolDbg.logout("----222---- w=" + mAppData.mViewAppFrame.getWidth());
							ToolDbg.logout("----222---- h=" + mAppData.mViewAppFrame.getHeight());
						}
						// The folder view is set up before the layout refresh and the navigation
						// menu, because both depend on it.
						mAppData.showView(AppData.VIEWTYPE_FOLDER);
						mAppData.setInitState(2);

						// The layout update is queued with param1 1, so it runs after this case
						// returns, after initNaviMenu.
						sendCommand(COMMANDTYPE_UPDATE_LAYOUT, 1, 0, 0);
						initNaviMenu();
					}
				}
				break;

				case COMMANDTYPE_UPDATE_LAYOUT:
					if (mAppData!=null) {
						// param1 above 0 first refreshes the lists through updateList(-1). Each
						// pane's visibility defaults to true when its folder setting is missing,
						// so a null setting leaves that pane shown.
						if (param1>0) {
							mAppData.updateList(-1);
						}

						boolean left = true;
						boolean right = true;
						if (mAppData.getFolderSetting(0)!=null) {
							left = mAppData.getFolderSetting(0).isVisible();
						}
						if (mAppData.getFolderSetting(1)!=null) {
							right = mAppData.getFolderSetting(1).isVisible();
						}

						mAppData.showFolderList(left, right);
					}
					break;

				case COMMANDTYPE_UPDATE_FOLDERLIST:
					if (mAppData!=null) {
						// param1 is the folder index; param2 1 selects updateList_savepos, any
						// other value updateList.
						if (param2==1) {
							mAppData.updateList_savepos(param1);
						}
						else {
							mAppData.updateList(param1);
						}
					}
					break;


				case COMMANDTYPE_UPDATE_CURRENT:
				{
					if (mAppData!=null) {
						// param1 is the folder index and param2 the refresh flag.
						boolean refresh = (param2!=0);

						mAppData.setCurrentFolderIndex(param1, refresh);

						mAppData.eraseAd();
					}
				}
				break;


				case COMMANDTYPE_SHOWCLOSEFOLDERLIST:
				{
					if (mAppData!=null) {
						mAppData.showcloseFolderList(param1);
					}
				}
				break;

				case COMMANDTYPE_SHOWZOOMCTRL:
				{
					if (mAppData!=null) {
						mAppData.showZoomCtrl(param1!=0);
					}
				} break;


				case COMMANDTYPE_ERASEAD:
				{
					if (mAppData!=null) {
						mAppData.eraseAd();
					}
				} break;


				case COMMANDTYPE_SHOW_TITLEBTN:
				{
					boolean show = false;
					// param1 -1 derives the choice from selection: shown when either pane returns
					// a path for getSelectedItemPath(0), hidden when the frame or a pane is
					// missing. Otherwise 0 hides and any other value shows, for example 5 shows.
					if (param1==-1) {
						if (mAppData.mViewAppFrame!=null) {
							ViewFolder viewFolderLeft = mAppData.mViewAppFrame.getViewFolder(0);
							ViewFolder viewFolderRight = mAppData.mViewAppFrame.getViewFolder(1);

							if (viewFolderLeft!=null && viewFolderRight!=null) {
								if (viewFolderLeft.getSelectedItemPath(0)!=null) {
									show = true;
								}

								if (!show) {
									if (viewFolderRight.getSelectedItemPath(0)!=null) {
										show = true;
									}
								}
							}
						}
					}
					else {
						if (param1!=0)
							show = true;
					}
					mAppData.mViewAppFrame.showTitleButton(show);
				}break;


				case COMMANDTYPE_SHOW_PROGRESS:
					// param1 0 closes the progress display; any other value shows it, with a
					// non-zero param2 passed as true to show_tp.
					if (param1==0) {
						mAppData.getProgressMgr().close();
					}
					else {
						boolean tp = (param2!=0);
						mAppData.getProgressMgr().show_tp(tp);
					}
					break;


				case COMMANDTYPE_SHOW_TOAST:
					// param1 is a string resource id; 0 means no toast.
					if (param1!=0){
						Tools.showToast(param1, MainActivity.this);
					}
					break;


				case COMMANDTYPE_FIX_ORIENTATION:
				{
					if (mAppData!=null) {
						// Only param1 1 fixes the orientation; 0 or any other value, such as 2,
						// passes false.
						boolean fix = (param1==1);
						Tools.fixOrientation(mAppData.getMainActivity(), fix);
					}
				} break;


				case COMMANDTYPE_EXITAPP:
					finish();
					break;

				case COMMANDTYPE_REQGDPR:
				{
					// Both outcomes go on to the permission check; a failed consent request falls
					// back to non-personalized ads, and nothing is saved.
					mAppData.getGDPRReqMgr().execute(new GDPRReqMgr.OnResultListener() {
						@Override
						public void onEnd(boolean aIsSuccess, int aErrorCode, GDPRReqMgr.ADConsent aADConsent) {
							if (aIsSuccess) {
								mAppData.getGDPRReqMgr().save();

								boolean personalized = (aADConsent == GDPRReqMgr.ADConsent.ADPersonalizedOk);
								mAppData.getAdMgr().setPersonalize(personalized);

								sendCommand(COMMANDTYPE_REQPERMIT);
							}
							else {
								mAppData.getAdMgr().setPersonalize(false); // must be NotPerconalized
								sendCommand(COMMANDTYPE_REQPERMIT);
							}
						}
					});
				} break;


				case COMMANDTYPE_REQPERMIT:
					// Set on every pass, including repeats after the settings screen or the system
					// prompt.
					mCheckingPermission = true;

					if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// The system request is used when no rationale is due, which includes the
						// very first request, but not right after the system's answer. Its result
						// comes back through onRequestPermissionsResult.
						if (param1 == 0 && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this , Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Example: on first launch param1 is 0 and no rationale is due, so the
							// system prompt appears; its answer comes back with param1 1, and a
							// denial then takes the dialog branch.
							ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, ACTID_REQUEST_PERMISSION);
						}
						else {
							// The explanation dialog reuses mDlgParamsInit, so it is reset before
							// its type, title and message are filled. OK opens this app's details
							// screen in system settings, whose return re-runs the check through
							// ACTID_AppDetailsSettings; Cancel exits the app.
							mDlgboxMgr.mDlgParamsInit.reset();
							mDlgboxMgr.mDlgParamsInit.mDlgType = jp.gr.java_conf.appdev.bookmark.DlgboxMgr.DLGTYPE_OKCANCEL;
							mDlgboxMgr.mDlgParamsInit.mTitle = Tools.getResString(R.string.confirm, getContext());
							mDlgboxMgr.mDlgParamsInit.mMessage = Tools.getResString(R.string.needpermission, getContext());
							mDlgboxMgr.showDlg(mDlgboxMgr.mDlgParamsInit, new jp.gr.java_conf.appdev.bookmark.DlgboxMgr.OnCloseListener() {
								@Override
								public void onClose(jp.gr.java_conf.appdev.bookmark.DlgboxMgr.DlgParams aDlgParams, boolean aRet) {
									if (aRet) {
										Intent	intent = new Intent();
										intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri.parse("package:" + getContext().getPackageName()));
										startActivityForResult(intent, ACTID_AppDetailsSettings);
									}
									else {
										sendCommand(COMMANDTYPE_EXITAPP);
									}
								}
							});
						}
					}
					else {
						// Only here does the permission flow end; the first view is shown next.
						mCheckingPermission = false;
						mAppData.showView(AppData.VIEWTYPE_FIRST);
					}
					break;

				case COMMANDTYPE_END_THREAD_OPERATION:
				{
					if (mAppData!=null) {
						// Calls FileEditMgr.end on the handler's thread; the command carries no
						// parameters.
						mAppData.mFileEditMgr.end();
					}
				} break;

			}
		}

		/**
		 * Replaces any pending tick with one message of what 0, which executeCommand ignores.
		 */
		public void sleep(long delayMills){
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMills);
		}
	}


	/**
	 * Returns the activity itself, so anonymous listeners can pass a Context without writing
	 * MainActivity.this.
	 */
	private Context getContext() {
		return this;
	}



}
