/*
 * Runs copy, move and delete on the selected items of two folder panes on a background thread, and
 * builds the confirmation, rename, new-folder and timestamp dialogs that lead to these operations.
 * A confirmation dialog's Ok button sets mOperationType and a direction and calls start. start
 * shows a progress dialog and starts a thread whose run calls execute. execute resolves the source
 * pane and destination folder, walks the selection, and hands each item to copyFileBinary,
 * copyDirectory or deleteDirOrFile, then sends COMMANDTYPE_END_THREAD_OPERATION. The worker and
 * the UI share mReqStop, mLastError, mCurrentOperateFile and the counters; end and
 * ConfirmDlgMgr.showResult read them to build the result toast. Timestamp edits go through
 * FileTimeInfo, a Calendar wrapper.
 */
package jp.gr.java_conf.appdev.app.explorer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import jp.gr.java_conf.appdev.saf.SAFile;
import jp.gr.java_conf.appdev.tools.MediaScan;
import jp.gr.java_conf.appdev.tools.ToolDbg;
import jp.gr.java_conf.appdev.tools.ToolFilePath;
import jp.gr.java_conf.appdev.tools.Tools;

/**
 * One instance holds the state of the current operation, and start passes this same object to a
 * new Thread as its Runnable, so the worker and the dialogs read and write the same fields.
 */
public class FileEditMgr implements Runnable{

	/**
	 * Types below 10 are multi-item operations routed to showDialog_multi; types 10 and up are
	 * single-item operations routed to showDialog_single.
	 */
	public static final int OPERATIONTYPE_UNKNOWN = 0;
	public static final int OPERATIONTYPE_COPY = 1;
	public static final int OPERATIONTYPE_MOVE = 2;
	public static final int OPERATIONTYPE_DELETE = 3;
	public static final int OPERATIONTYPE_SINGLE_RENAME = 10;
	public static final int OPERATIONTYPE_SINGLE_DELETE = 11;
	public static final int OPERATIONTYPE_SINGLE_NEW_FOLDER = 15;

	/**
	 * ERRORCODE_UNKNOWN is the value start resets to; execute turns it into ERRORCODE_SUCCESS only
	 * when no helper wrote another code during the run.
	 */
	public static final int ERRORCODE_SUCCESS = 0;
	public static final int ERRORCODE_UNKNOWN = 1;
	public static final int ERRORCODE_COPYFILE = 2;
	public static final int ERRORCODE_DELETE = 3;
	public static final int ERRORCODE_ALREADY_EXIST_FILE = 5;
	public static final int ERRORCODE_CANNOTCOPY_SUBFOLDER = 7;

	/**
	 * The two real directions are also used as the ids of the radio buttons in showDialog_multi;
	 * DIRECTION_UNKNOWN is what single delete passes and what results when no radio is checked.
	 */
	public static final int DIRECTION_UNKNOWN = 0;
	public static final int DIRECTION_1TO2 = 1;
	public static final int DIRECTION_2TO1 = 2;

	private AppData	mAppData = null;
	private int	mOperationType = OPERATIONTYPE_UNKNOWN;
	private boolean mCheckOnlyMode;
	// 0:None 1:1to2 2:2to1
	private int	mCurrentDirection =  DIRECTION_UNKNOWN;
	/**
	 * Holds the code from the most recent failing helper; a later failure overwrites an earlier
	 * one. Read by showResult.
	 */
	private int mLastError = ERRORCODE_UNKNOWN;
	private int mCopyCount =  0;
	private int mDeleteCount =  0;
    /**
     * Written on the worker thread before each copy or delete; read by the posted progress
     * runnables and by showResult to name the file that was in progress when an error occurred.
     */
    private SAFile mCurrentOperateFile = null; 
    /**
     * Created anew by each start call and used only to post progress-message updates from the
     * worker back to the thread that called start.
     */
    private Handler mHandler = null;
    /**
     * Set by the worker when it sees the progress dialog's cancel flag; every copy and delete loop
     * checks it. Cleared by start and by ConfirmDlgMgr.showDialog.
     */
    private boolean	mReqStop = false;
    /**
     * Holds the two radio buttons of the most recent multi-item dialog, so its Ok handler can read
     * which one is checked; showDialog_multi clears both slots first.
     */
    private RadioButton[] mRadioList = new RadioButton[2];
    private ConfirmDlgMgr mConfirmDlgMgr = new ConfirmDlgMgr();
	/**
	 * Name field of the single-item dialog: empty for a new folder, prefilled for rename, and null
	 * for single delete.
	 */
	private EditText mEditText = null;
	/**
	 * Target of single-item operations and of changeTimeStamp; it is set from outside through
	 * setCurrentOpFile.
	 */
	private SAFile	mCurrentOpFile = null;
	private FileTimeInfo mFileTimeInfo = new FileTimeInfo();
	/**
	 * Layout holding the six timestamp fields, kept so the Ok handler can find them by id after
	 * the dialog is built.
	 */
	private LinearLayout mClient = null;

	public FileEditMgr(	AppData appData ){
		mAppData = appData;
	}

	public void setCurrentOpFile( SAFile f ){
		if( f == null ){
			mCurrentOpFile = null;			
		}else{
			mCurrentOpFile = f;
		}
	}

	public SAFile getCurrentOpFile(){
		return mCurrentOpFile;
	}

	/**
	 * Resets the per-operation counters and error state, shows the progress dialog titled with the
	 * operation name, then runs execute(true) on a new thread through run. It returns false on
	 * every path, and it does nothing when AppData or its main activity is missing.
	 */
	public boolean start( int operationType, int direct ){
		if( mAppData != null ){
			MainActivity mainActivity = mAppData.getMainActivity();
			if( mainActivity != null ){
				mOperationType = operationType;
				mCurrentDirection = direct;
				mReqStop = false;
				mLastError = ERRORCODE_UNKNOWN;
				mCopyCount = 0;
				mDeleteCount = 0;

				// The Handler is built here, before the thread exists, so it binds to the caller's
				// looper; runnables the worker posts later run on that thread.
				mHandler = new Handler();
				mAppData.getProgressMgr().show( "" , getOperationTypeStr( operationType), R.style.AppDialogTheme );

				try{
					Thread thread = new Thread( this );
					thread.setPriority( Thread.NORM_PRIORITY );
					thread.start();
				}catch( Exception e ){
					Tools.fixOrientation(mainActivity, false );
				}
			}
		}
		return false;
	}

	public boolean end(){
		// Closes the progress dialog, refreshes the lists, then shows the result toast.
		mAppData.getProgressMgr().close();
		if( mAppData != null && mAppData.getMainActivity() != null ){
			// The arguments -1, 0 and 100 are passed to sendCommand as they are; the result toast
			// follows the list update request.
			mAppData.getMainActivity().sendCommand( MainActivity.COMMANDTYPE_UPDATE_FOLDERLIST, -1, 0, 100 );
			if( mConfirmDlgMgr != null ){
				mConfirmDlgMgr.showResult();
			}
		}
		return false;
	}

	/**
	 * This is the thread entry point; it always passes true as checkOnlyMode.
	 */
	@Override
	public void run(){
		execute( true );
	}

	/**
	 * Always returns false. It reports completion by sending COMMANDTYPE_END_THREAD_OPERATION to the
	 * main activity, whether or not any work was done.
	 */
	public boolean execute( boolean checkOnlyMode ){
		mCheckOnlyMode = checkOnlyMode;
		if( mAppData != null && mAppData.getMainActivity() != null ){
			if( mAppData.mViewAppFrame == null ){
				return false;
			}
			// Both panes must exist, even for directions that use only one of them; otherwise
			// execute returns before sending the end command.
			ViewFolder viewFolder0 = mAppData.mViewAppFrame.getViewFolder( 0 );
			ViewFolder viewFolder1 = mAppData.mViewAppFrame.getViewFolder( 1 );
			if( viewFolder0 == null || viewFolder1 == null ){
				return false;
			}
			SAFile pathDstDir2 = null;
			ViewFolder currentFolder = null;
			// Resolves the source pane and destination. DIRECTION_1TO2 uses pane 0 as the source
			// and folder setting 1 as the destination, and DIRECTION_2TO1 does the reverse. Any
			// other value uses the current pane as the source and scans every other folder
			// setting, so the last one with a current dir wins. Example: with 2 folders and
			// current index 0, the destination is setting 1.
			switch( mCurrentDirection ){
			default:
				{
					currentFolder = mAppData.mViewAppFrame.getViewFolder_Current();
					int currentFolderIndex = mAppData.getSettings().getCurrentFolderIndex();
					int numFolderList = mAppData.getSettings().getNumFolderList();
					for( int i = 0; i < numFolderList; i ++ ){
						if( i != currentFolderIndex ){
							Settings.FolderSetting folderSetting = mAppData.getSettings().getFolderSetting( i );
							if( folderSetting != null && folderSetting.getCurrentDir() != null ){
								pathDstDir2  = folderSetting.getCurrentDir();
							}
						}
					}
				}
				break;
			case DIRECTION_1TO2:
				currentFolder = viewFolder0;
				{
					Settings.FolderSetting folderSetting = mAppData.getSettings().getFolderSetting( 1 );
					if( folderSetting != null && folderSetting.getCurrentDir() != null ){
						pathDstDir2  = folderSetting.getCurrentDir();
					}
				}
				break;
			case DIRECTION_2TO1:
				currentFolder = viewFolder1;
				{
					Settings.FolderSetting folderSetting = mAppData.getSettings().getFolderSetting( 0 );
					if( folderSetting != null && folderSetting.getCurrentDir() != null ){
						pathDstDir2  = folderSetting.getCurrentDir();
					}
				}
				break;
			}
	
			// Copy and move need a destination directory, but the delete types do not. Any other
			// type (rename, new folder, unknown) skips all work and only sends the end command.
			boolean enableExecute = false;
			switch( mOperationType ){
			case OPERATIONTYPE_COPY:
			case OPERATIONTYPE_MOVE:
				if( pathDstDir2 != null ){
					enableExecute = true;
				}
				break;
			case OPERATIONTYPE_DELETE:
				enableExecute = true;
				break;
			case OPERATIONTYPE_SINGLE_DELETE:
				enableExecute = true;
				break;
			}
	
			ToolDbg.logout( "dstPath = " + pathDstDir2 );
			if( enableExecute ){
				boolean validSetting = false;
				switch( mOperationType ){
				case OPERATIONTYPE_DELETE:
					validSetting = true;
					break;
				case OPERATIONTYPE_SINGLE_DELETE:
					validSetting = true;
					break;

				case OPERATIONTYPE_COPY:
				case OPERATIONTYPE_MOVE:
					validSetting = true;
					// Every selected item is checked against the destination before any work
					// starts.
					int idxCheck = 0;
					// Walks the selection with getSelectedItemPath(idx), treating getPos as the
					// found item's index and resuming at the next index. The walk stops at the
					// first null item, negative position, null path or missing file. A folder that
					// fails the check does not stop the loop; validSetting simply stays false.
					while( mReqStop == false ){
						ViewFolder.ItemBean pathSrc2 = currentFolder.getSelectedItemPath( idxCheck );
						if( pathSrc2 == null ){
							break;
						}
						int search = pathSrc2.getPos();
						ToolDbg.logout( "---search " + search );
						ToolDbg.logout( "---pathDst " + pathSrc2.getPath() );
	
						if( search < 0 ){
							break;
						}else if( pathSrc2.getPath() == null ){
							break;
						}else if( pathSrc2.getPath().exists() == false ){
							break;
						}
						boolean isDir = pathSrc2.getPath().isDirectory();
						switch( pathSrc2.getPathType()){
						case AppStatic.PATHTYPE_FOLDER:
							if( isDir ){
								switch( mOperationType ){
								case OPERATIONTYPE_COPY:
								case OPERATIONTYPE_MOVE:
									// a folder cannot be copied or moved into its own subfolder
									if( pathSrc2.getPath().isSubFolder( pathDstDir2 ) ){
										validSetting = false;
									}
									break;
								}
							}
							break;
						}
						idxCheck = search + 1;
					}
					break;
				}					
				// Main pass. SINGLE_DELETE asks for getSingleSelectedItemPath only while idxSearch
				// is 0; the second pass gets null and ends the loop, so exactly one item is
				// handled. Every other type walks the selection in the same way as the check
				// above.
				if( validSetting ){
					int idxSearch = 0;			
					boolean fResult = false;
					for(;;){
						if( mReqStop ){
							break;
						}
						ViewFolder.ItemBean pathSrc = null;
						switch( mOperationType ){
						case OPERATIONTYPE_SINGLE_DELETE:
							if( idxSearch == 0 ){
								pathSrc = currentFolder.getSingleSelectedItemPath();
							}
							break;
						default:
							pathSrc = currentFolder.getSelectedItemPath( idxSearch );
							break;
						}
						if( pathSrc == null ){
							break;
						}
						// idxSearch jumps to the found item's position, and the increment below
						// moves past it. Example: selected items at positions 2 and 5 give
						// searches from 0, 3 and 6, which finds 2, then 5, then null.
						idxSearch = pathSrc.getPos();
						ToolDbg.logout( "---search " + idxSearch );
						ToolDbg.logout( "---pathDst " + pathSrc.getPath() );
	
						if( idxSearch < 0 ){
							fResult = false;
							break;
						}else if( pathSrc.getPath() == null ){
							fResult = false;
							break;
						}else if( pathSrc.getPath().exists() == false ){
							fResult = false;
							break;
						}
						boolean isDir = pathSrc.getPath().isDirectory();
						// The recorded path type must agree with isDirectory on disk; a FILE entry
						// that is now a directory, or the reverse, counts as a failure and stops
						// the loop.
						switch( pathSrc.getPathType()){
						case AppStatic.PATHTYPE_FILE:
							if( isDir == false ){
								switch( mOperationType ){
								case OPERATIONTYPE_COPY:
									try{
										fResult = copyFileBinary( pathSrc.getPath(), pathDstDir2, pathSrc.getName() );
									}catch( Exception e ){			
										fResult = false;
									}
									break;
								// A move is a copy followed by deleting the source, and the delete
								// is attempted only when the copy succeeded. The outcome of the
								// delete does not change fResult.
								case OPERATIONTYPE_MOVE:
									fResult = false;
									try{
										fResult = copyFileBinary( pathSrc.getPath(), pathDstDir2, pathSrc.getName() );
									}catch( Exception e ){
										;
									}
									if( fResult ){
										try{
											deleteDirOrFile( pathSrc.getPath() );
										}catch( Exception e ){
											;
										}
									}
									break;
								case OPERATIONTYPE_SINGLE_DELETE:
								case OPERATIONTYPE_DELETE:
									try{
										fResult = deleteDirOrFile( pathSrc.getPath() );
									}catch( Exception e ){
										fResult = false;
									}
									break;
								default:
									fResult = false;
									break;
								}
							}else{
								fResult = false;
							}
							break;
						case AppStatic.PATHTYPE_FOLDER:
							if( isDir ){
								switch( mOperationType ){
								case OPERATIONTYPE_COPY:
									try{
										fResult = copyDirectory( pathSrc.getPath(), pathDstDir2 );
									}catch( Exception e ){
										fResult = false;
									}
									break;
								case OPERATIONTYPE_MOVE:
									fResult = false;
									try{
										fResult = copyDirectory( pathSrc.getPath(), pathDstDir2 );
									}catch( Exception e ){
										;
									}
									if( fResult ){
										try{
											deleteDirOrFile( pathSrc.getPath() );
										}catch( Exception e ){
											;
										}
									}
									break;
								case OPERATIONTYPE_SINGLE_DELETE:
								case OPERATIONTYPE_DELETE:
									try{
										fResult = deleteDirOrFile( pathSrc.getPath() );
									}catch( Exception e ){
										fResult = false;
									}
									break;
								default:
									fResult = false;
									break;
								}
							}else{
								fResult = false;
							}
							break;
						default:
							fResult = false;
							break;
						}
						// The first failing item ends the loop, and the items after it are left
						// untouched.
						if( fResult == false ){
							break;
						}
						// The result goes negative only when the increment passes
						// Integer.MAX_VALUE, which also ends the loop.
						if( ++idxSearch < 0){
							break;
						}
					}
					// With an empty selection the loop breaks at once with fResult false, so
					// mLastError stays UNKNOWN and showResult reports a generic error.
					if( fResult && mLastError == ERRORCODE_UNKNOWN ){
						mLastError = ERRORCODE_SUCCESS;
					}
				}else{
					// When the subfolder check fails, nothing is copied or moved.
					mLastError = ERRORCODE_CANNOTCOPY_SUBFOLDER;
				}
			}
			// Sent whether or not any work was done, so the main activity always hears that the
			// thread's operation is over.
			mAppData.getMainActivity().sendCommand( MainActivity.COMMANDTYPE_END_THREAD_OPERATION, 0, 0 , 0 );		
		}
		return false;
	}

	/**
	 * Gives the progress dialog's text for copy, move and delete; it returns null for every other
	 * type, including SINGLE_DELETE.
	 */
	private String getOperationTypeStr( int type ) {
		String ret = null;
		if( mAppData != null ){
			MainActivity mainActivity = mAppData.getMainActivity();
			if( mainActivity != null ){
				switch( type ){
				case OPERATIONTYPE_COPY:
					ret = Tools.getResString( R.string.text_copy, mainActivity );
					break;
				case OPERATIONTYPE_MOVE:
					ret = Tools.getResString( R.string.text_move, mainActivity );
					break;
				case OPERATIONTYPE_DELETE:
					ret = Tools.getResString( R.string.text_delete, mainActivity );
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Joins two path strings through ToolFilePath.addStrIfNot with "/". When either argument is
	 * null, path1 is returned as it is.
	 */
	public String addPath( String path1, String path2 ){
		String ret = path1;
		if( path1 != null && path2 != null ){
			ret = ToolFilePath.addStrIfNot( path1, "/" ) + path2;
		}
		return ret;
	}

	/**
	 * Climbs from pathDstParent1 through getParent until its string id is no longer than the
	 * source's, and returns true when the two ids match ignoring case at equal length. Example:
	 * src "/a/b", dst "/a/b/c" (length 6) climbs to "/a/b" (length 4) and matches, giving true.
	 * Dst "/a/x" has the same length but differs, so the next step "/a" is shorter and the method
	 * returns false. A null or non-directory source gives false.
	 */
	public boolean isSubfolder( SAFile pathSrc, SAFile pathDstParent1 ){
		boolean fResult = false;
		SAFile pathDstParent2 = pathDstParent1;
		ToolDbg.logout( "=======================" );
		ToolDbg.logout( "pathSrc " + pathSrc );
		ToolDbg.logout( "pathDst " + pathDstParent2 );

		detect: {
			if( pathSrc == null || pathDstParent2 == null ){
				break detect;
			}else if( pathSrc.isDirectory() == false ){
				break detect;
			}

			String strPathSrc = pathSrc.getStringId();
			String strPathDstDir2 = pathDstParent2.getStringId();
			if( strPathSrc == null || strPathDstDir2 == null ){
				break detect;
			}

			int srcLen = strPathSrc.length();			
			int dstLen = strPathDstDir2.length();
			// A destination id shorter than the source's cannot lie inside it, and an empty source
			// id is never matched.
			if( dstLen >= srcLen && srcLen > 0 ){
				while( true ){
					if( srcLen == dstLen ){
						if( strPathSrc.compareToIgnoreCase( strPathDstDir2 ) == 0 ){
							fResult = true;
							break;
						}
					}else if( srcLen > dstLen ){
						break;
					}

					pathDstParent2 = pathDstParent2.getParent();
					if( pathDstParent2 == null ){
						break;
					}
					strPathDstDir2 = pathDstParent2.getStringId();
					if( strPathDstDir2 == null ){
						break;
					}
					dstLen = strPathDstDir2.length();			
				}
			}
		}

		ToolDbg.logout( "======================= " + fResult );
		return( fResult );	
	}

	/**
	 * Deletes depth-first: each child from listFiles(true, false) is removed before the entry
	 * itself, and the first child that fails makes the method return false, leaving the rest in
	 * place. A stop or cancel returns false without writing an error code. The cancel flag is
	 * checked only between children of a directory.
	 */
	public boolean deleteDirOrFile( SAFile pathSrc ){
		if( pathSrc == null ){
			return false;
		}
		if( mReqStop ){
			return false;
		}
		if( pathSrc.isDirectory() ){
			ArrayList<SAFile> filelist = pathSrc.listFiles( true, false );
			if( filelist != null ){
				for( SAFile f : filelist ){
					if( mAppData.getProgressMgr().getCancelFlag() ){
						mReqStop = true;
					}
					if( mReqStop ){
						break;
					}
					if( deleteDirOrFile( f ) == false ){
						return false;
					}
				}
			}
		}
		if( mReqStop ){
			return false;
		}

		// The posted runnable reads mCurrentOperateFile when it runs, not when it is posted, so
		// the message shows whichever file the worker reached by then.
		mCurrentOperateFile = pathSrc;
		if( mHandler != null ){
			mHandler.post( new Runnable(){
				@Override
				public void run(){
					if( mCurrentOperateFile != null ){
						mAppData.getProgressMgr().setMessage( mCurrentOperateFile.getName() );
					}
				}
			});
		}

		try{
			// Only entries backed by a plain File are removed from the media store. A false result
			// or an exception falls through and records ERRORCODE_DELETE.
			if( pathSrc.delete() ){
				if( pathSrc.getFile() != null ){
					MediaScan.deleteMedia( mAppData.getMainActivity(), pathSrc.getStringId() );
				}
				mDeleteCount++;
				return true;
			}
		}catch( Exception e ){
			;
		}

		mLastError = ERRORCODE_DELETE;
		return false;
	}
	
	/**
	 * Copies one file into pathDstDir under newName. An existing entry of that name fails with
	 * ERRORCODE_ALREADY_EXIST_FILE, so nothing is overwritten. Synchronized, like copyDirectory,
	 * which calls it recursively.
	 */
	public synchronized boolean copyFileBinary( SAFile pathSrcFile, SAFile pathDstDir, String newName ){
		boolean fResult = false;
		if( pathSrcFile != null && pathDstDir != null && newName != null ){
			mCurrentOperateFile = pathSrcFile;
			if( mHandler != null ){
				mHandler.post( new Runnable(){
					@Override
					public void run(){
						if( mCurrentOperateFile != null ){
							mAppData.getProgressMgr().setMessage( mCurrentOperateFile.getName() );
						}
					}
				});
			}
	
			MainActivity mainActivity = mAppData.getMainActivity();
			// A missing source or activity returns false without writing an error code.
			if( mainActivity != null && pathSrcFile.exists()){
				// A non-null getSubPath result means an entry with that name already exists in the
				// destination.
				if( pathDstDir.getSubPath( newName ) != null ){
					mLastError = ERRORCODE_ALREADY_EXIST_FILE;
					return false;
				}
				fResult = true;
				int iSize;
				// The copy moves data in 1024-byte chunks, and the cancel flag is checked once per
				// chunk.
				byte[] buffer = new byte[ 1024 ];			
				SAFile newDstFile = pathDstDir.createFile( newName );
				if( newDstFile == null ){
					mLastError = ERRORCODE_COPYFILE;
					return false;
				}
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					bis = new BufferedInputStream( pathSrcFile.openInputStream( mainActivity ));
					bos = new BufferedOutputStream( newDstFile.openOutputStream( mainActivity ));
					while( ( iSize = bis.read( buffer, 0, buffer.length )) != -1 ){
						if( mAppData.getProgressMgr().getCancelFlag() ){
							mReqStop = true;
						}
						if( mReqStop ){
							break;
						}
						bos.write( buffer, 0, iSize );
					}
					bos.close();
					bis.close();
					// A cancelled copy deletes the partial destination and leaves mReqStop set, so
					// the calling loops stop as well.
					if( mReqStop ){
						fResult = false;
						newDstFile.delete();
					}else{
						mCopyCount++;
						// The media scan runs only for results backed by a plain File.
						if( newDstFile.getFile() != null ){
							MediaScan.mediaScan( mainActivity, newDstFile.getStringId() );
						}
					}
				} catch (Exception e) {
					fResult = false;
					mLastError = ERRORCODE_COPYFILE;
					// A failed copy closes both streams and leaves no partial file behind.
					try{ if( bos != null ) bos.close(); }catch( Exception e2 ){}
					try{ if( bis != null ) bis.close(); }catch( Exception e2 ){}
					newDstFile.delete();
				}
			}
		}
		return fResult;
	}

	/**
	 * Recreates the source folder by name inside pathDstDir and copies its contents recursively.
	 * The return value is false when the folder could not be created or listed, or when any child
	 * copy failed; the child's error code reaches mLastError.
	 */
	public synchronized boolean copyDirectory( SAFile pathSrcDir, SAFile pathDstDir ) throws IOException {
		boolean fResult = false;
		if( mReqStop == false ){
			if( pathSrcDir.exists() && pathSrcDir.isDirectory() ){
				if( pathDstDir.exists() && pathDstDir.isDirectory() ){
					// createFolders gives the folder in the destination that will hold the copied
					// contents; a null result fails the whole directory.
					SAFile dstDir = pathDstDir.createFolders( pathSrcDir.getName() );
					if( dstDir != null ){
						ArrayList<SAFile> list = pathSrcDir.listFiles( true,  false );
						if( list != null ){
							fResult = true;
							// Unlike deleteDirOrFile, this loop keeps going after a child fails
							// and only marks the result false. Entries that are neither directory
							// nor file are skipped.
							for( SAFile file : list ) {
								if( mAppData.getProgressMgr().getCancelFlag() ){
									mReqStop = true;
								}
								if( mReqStop ){
									break;
								}else if( file.isDirectory() ){
									if( copyDirectory( file, dstDir ) == false ){
										fResult = false;
									}
								}else if( file.isFile() ){
									if( copyFileBinary( file, dstDir, file.getName() ) == false ){
										fResult = false;
									}
								}
							}
						}
					}
				}
			}
		}
		return fResult;
	}

	public ConfirmDlgMgr getConfirmDlgMgr(){
		return mConfirmDlgMgr;
	}
	
	/**
	 * This is the entry point for the UI; it delegates to the inner dialog manager.
	 */
	public void showConfirmDlg( int type ){
		if( mConfirmDlgMgr != null ){
			mConfirmDlgMgr.showDialog( type );
		}
	}

	/**
	 * Loads the current op file's lastModified into mFileTimeInfo and shows six labelled numeric
	 * fields for year, month, day, hour, minute and second. Year takes up to 4 digits and the
	 * others up to 2. On Ok the fields are read back in that order, and the file time is written
	 * only after all six are applied.
	 */
	public void changeTimeStamp(){
		MainActivity mainActivity = mAppData.getMainActivity(); 
		if( mainActivity == null ){
			return;
		}
		mFileTimeInfo.setFileTime( getCurrentOpFile() );
		AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper( mainActivity, R.style.AppDialogTheme ));
		builder.setTitle( mAppData.getResStr( R.string.text_changetimestamp) );

		LayoutParams scrollParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ScrollView scroller = new ScrollView( mainActivity );
		scroller.setLayoutParams(scrollParams);
		builder.setView( scroller );

		LinearLayout layoutParent = new LinearLayout( mainActivity );
		layoutParent.setOrientation( LinearLayout.VERTICAL );
		layoutParent.setGravity(Gravity.LEFT );
		LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
		params.setMargins( 3, 0, 0, 0 );
		layoutParent.setLayoutParams( params );
		scroller.addView( layoutParent );

		// The margins are 3 and 7 scaled by the screen's scaled density, so the spacing keeps the
		// same visual size across densities.
		int gap = (int)( mAppData.getScaledDensity() * 3.0f );
		int gap2 = (int)( mAppData.getScaledDensity() * 7.0f );
		LayoutParams layoutParam = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		InputFilter[] filters2 = new InputFilter[ 1 ];
		filters2[ 0 ] = new InputFilter.LengthFilter( 2 ); 
		InputFilter[] filters4 = new InputFilter[ 1 ];
		filters4[ 0 ] = new InputFilter.LengthFilter( 4 ); 
		for( int i = 0; i < 6; i++ ){
			InputFilter[] filters = null;
			String modeStr = "";
			int idMode = 0;
			switch( i ){
			case 0:
				modeStr = mFileTimeInfo.getYear() + "";
				idMode = R.string.text_year;
				filters = filters4;
				break;
			case 1:
				modeStr = mFileTimeInfo.getMonth() + "";
				idMode = R.string.text_month;
				filters = filters2;
				break;
			case 2:
				modeStr = mFileTimeInfo.getDay() + "";
				idMode = R.string.text_date;
				filters = filters2;
				break;
			case 3:
				modeStr = mFileTimeInfo.getHour() + "";
				idMode = R.string.text_hour;
				filters = filters2;
				break;
			case 4:
				modeStr = mFileTimeInfo.getMinute() + "";
				idMode = R.string.text_minut;
				filters = filters2;
				break;
			case 5:
				modeStr = mFileTimeInfo.getSec() + "";
				idMode = R.string.text_second;
				filters = filters2;
				break;
			}

			LayoutParams params2 = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			params2.setMargins( gap, gap2, gap, 0 );
			TextView textView2 = new TextView( mainActivity );
			textView2.setLayoutParams( params2 );
			layoutParent.addView( textView2 );
			textView2.setText( mAppData.getResStr( idMode ) );

			LayoutParams param2 = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			param2.setMargins( gap, 0, gap, gap2 );
			EditText editText2 = new EditText( mainActivity );
			editText2.setLayoutParams( param2 );
			editText2.setInputType( InputType.TYPE_CLASS_NUMBER );
			editText2.setFilters( filters );
			editText2.setText( modeStr );
			// The ids 1000 to 1005 let the Ok handler find each field inside mClient by its order.
			editText2.setId( 1000+ i );
			layoutParent.addView( editText2 );
		}
		mClient = layoutParent;
		builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean fResult = false;
				int i;
				for( i = 0; i < 6; i++ ){
					EditText editText = (EditText)mClient.findViewById( 1000 + i );
					if( editText == null ){
						break;
					}
					// Empty or non-numeric text gives -1, which stops the loop before the file is
					// touched.
					int val = getCtrlInt( editText, -1 );
					if( val < 0 ){
						break;
					}
					boolean fConvert = true;
					switch( i ){
					case 0:
						try{
							// Calendar.getInstance gives a lenient calendar, so out-of-range
							// values roll over instead of throwing; for example, month 13 moves
							// into the next year.
							mFileTimeInfo.setYear( val );
						}catch( Exception e ){
							fConvert = false;
						}
						break;
					case 1:
						try{
							mFileTimeInfo.setMonth( val );
						}catch( Exception e ){
							fConvert = false;
						}
						break;
					case 2:
						try{
							mFileTimeInfo.setDay( val );
						}catch( Exception e ){
							fConvert = false;
						}
						break;
					case 3:
						try{
							mFileTimeInfo.setHour( val );
						}catch( Exception e ){
							fConvert = false;
						}
						break;
					case 4:
						try{
							mFileTimeInfo.setMinute( val );
						}catch( Exception e ){
							fConvert = false;
						}
						break;
					case 5:
						try{
							mFileTimeInfo.setSec( val );
						}catch( Exception e ){
							fConvert = false;
						}
						break;
					}
					if( fConvert == false ){
						break;
					}
					// The time is written only after the sixth field; any earlier break leaves
					// fResult false and shows the error toast.
					if( i == 5 ){
						fResult = mFileTimeInfo.updateFileTime( getCurrentOpFile() );
					}
				}
				ToolDbg.logout( "fResult=" + fResult );
				int idToastStr = R.string.text_result_success; 
				if( fResult ){
					mAppData.getMainActivity().sendCommand( MainActivity.COMMANDTYPE_UPDATE_FOLDERLIST, -1, 1, 100 );
				}else{
					idToastStr = R.string.text_result_error;
				}
				Toast.makeText( mAppData.getMainActivity(), idToastStr, Toast.LENGTH_SHORT ).show();
			}
        });
		builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
        });
		builder.create().show();
	}

	/**
	 * An inner class, so it reads and writes the outer operation state directly; mDlg holds the
	 * most recently shown dialog.
	 */
	public class ConfirmDlgMgr {
		private AlertDialog mDlg = null;
		public boolean isShow(){
			if( mDlg != null ){
				try{
					return mDlg.isShowing();
				}catch( Exception e ){
					;
				}
			}
			return false;
		}

		/**
		 * Clears mReqStop before routing the type to one of the two dialog builders; types not
		 * listed show nothing.
		 */
		public void showDialog( int type ){
			mReqStop = false;
			switch( type ){
			case OPERATIONTYPE_COPY:
			case OPERATIONTYPE_MOVE:
			case OPERATIONTYPE_DELETE:
				showDialog_multi( type );			
				break;
			case OPERATIONTYPE_SINGLE_RENAME:
			case OPERATIONTYPE_SINGLE_DELETE:
			case OPERATIONTYPE_SINGLE_NEW_FOLDER:
				showDialog_single( type );			
				break;
			}
		}

		/**
		 * Builds the single-item dialog for mCurrentOpFile and returns early if the activity, the
		 * file or its name is missing. The Ok handler switches on mOperationType as it stands at
		 * click time, not on the type argument. Rename calls renameTo only when the new name
		 * differs. Single delete goes through start, so its result comes from showResult. New
		 * folder needs a directory target and a non-empty name.
		 */
		public void showDialog_single( int type ){
			if( mAppData == null ){
				return;
			}
			MainActivity mainActivity = mAppData.getMainActivity();
			if( mainActivity == null ){
				return;
			}
			if( mCurrentOpFile == null ){
				return;
			}

			boolean isFile = mCurrentOpFile.isFile();
			String currentOpFileName = mCurrentOpFile.getName();
			if( currentOpFileName == null ){
				return;
			}

			String title = null;
			String message = null;
			switch( type ){
			case OPERATIONTYPE_SINGLE_RENAME:
				title = Tools.getResString( R.string.text_rename, mainActivity );
				message = Tools.getResString( R.string.text_doyourename, mainActivity )
						+ "\n";
				break;
			case OPERATIONTYPE_SINGLE_DELETE:
				title = Tools.getResString( R.string.text_delete, mainActivity );
				message = Tools.getResString( R.string.text_doyoudelete, mainActivity )
						+ "\n\n"
						+ currentOpFileName;
				break;
			case OPERATIONTYPE_SINGLE_NEW_FOLDER:
				title = Tools.getResString( R.string.text_create_folder, mainActivity );
				message = Tools.getResString( R.string.text_doyoucreatefolder, mainActivity )
						+ "\n";
				break;

			default:
				title = null;
				message = null;
				break;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper( mainActivity, R.style.AppDialogTheme ));
			if( title != null ){
				builder.setTitle( title );
			}

			LinearLayout layoutParent = new LinearLayout( mainActivity );
			layoutParent.setOrientation( LinearLayout.VERTICAL );
			layoutParent.setGravity(Gravity.LEFT );
			LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			params.setMargins( 3, 0, 0, 0 );
			layoutParent.setLayoutParams( params );
			builder.setView( layoutParent );
			if( message != null ){
				TextView textView = new TextView( mainActivity );
				textView.setText( message );
				LayoutParams textParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
				textParams.setMargins( (int)( textView.getTextSize() / 2), 0, (int)( textView.getTextSize() / 2  ), 0 );
				textView.setLayoutParams( textParams );
				layoutParent.addView( textView );
			}

			switch( type ){
			case OPERATIONTYPE_SINGLE_NEW_FOLDER:
				{
					EditText editText = new EditText( mainActivity );
					LayoutParams layoutParam = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
					editText.setLayoutParams( layoutParam );
					// The margins are set after setLayoutParams, but they still apply because the
					// same params object is modified.
					layoutParam.setMargins( 3, 0, 3, 0 );
					editText.setInputType( InputType.TYPE_CLASS_TEXT );
					editText.setMaxLines( 1 );
					editText.setText( "" );
					layoutParent.addView( editText );
					mEditText = editText;
				}
				break;
			case OPERATIONTYPE_SINGLE_RENAME:
				{
					EditText editText = new EditText( mainActivity );
					LayoutParams layoutParam = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
					editText.setLayoutParams( layoutParam );
					layoutParam.setMargins( 3, 0, 3, 0 );
					editText.setInputType( InputType.TYPE_CLASS_TEXT );
					editText.setMaxLines( 1 );
					editText.setText( currentOpFileName );
					layoutParent.addView( editText );
					mEditText = editText;
				}
				break;
			case OPERATIONTYPE_SINGLE_DELETE:
				mEditText = null;
				break;
			default:
				mEditText = null;
				break;
			}

			builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ToolDbg.logout( "onClick  " + mOperationType );
					boolean fResult = false;
					boolean fShowResult = false;
					switch( mOperationType ){
					case OPERATIONTYPE_SINGLE_RENAME:
						{
							ToolDbg.logout( "execute rename!" );
							if( mCurrentOpFile != null ){
								String currentOpFileName = mCurrentOpFile.getName();
								if( currentOpFileName != null && mEditText != null ){
									String newName = null;
									try{
										newName = mEditText.getText().toString();
									}catch( Exception e ){
										;
									}
									if( newName != null && currentOpFileName.equals( newName ) == false ){
										if( mCurrentOpFile != null ){
											fResult = mCurrentOpFile.renameTo( newName );
										}
									}
								}
							}
							ToolDbg.logout( "rename result=" + fResult );
							fShowResult = true;
							if( fResult ){
								mAppData.getMainActivity().sendCommand( MainActivity.COMMANDTYPE_UPDATE_FOLDERLIST, -1, 1, 100 );
							}
						}
						break;
					case OPERATIONTYPE_SINGLE_DELETE:
						ToolDbg.logout( "execute delete!" );
						start( mOperationType, DIRECTION_UNKNOWN );
						break;									
					case OPERATIONTYPE_SINGLE_NEW_FOLDER:
						fShowResult = true;
						ToolDbg.logout( "execute createing new folder!" );
						if( mCurrentOpFile != null && mCurrentOpFile.isDirectory() ){
							if( mEditText != null ){
								String newName = null;
								try{
									newName = mEditText.getText().toString();
								}catch( Exception e ){
									break;
								}
								if( newName != null && newName.length() > 0 && 
										mCurrentOpFile.createFolders( newName ) != null ){
									fResult = true;
									mAppData.getMainActivity().sendCommand( MainActivity.COMMANDTYPE_UPDATE_FOLDERLIST, -1, 1, 100 );
								}
							}
						}
						break;
					default:
						fShowResult = true;
						break;
					}

					if( fShowResult ){
						String resultStr = null;

						if( fResult ){
							resultStr= Tools.getResString( R.string.text_result_success, mAppData.mMainActivity );
						}else{
							resultStr= Tools.getResString( R.string.text_result_error, mAppData.mMainActivity );
						}
						if( resultStr != null ){
							try{
								Toast.makeText(mAppData.mMainActivity,resultStr, Toast.LENGTH_LONG ).show();
							}catch( Exception e ){
								;
							}
						}
					}
				}
			});
			builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Resetting to UNKNOWN makes showResult return without a toast.
					mOperationType = OPERATIONTYPE_UNKNOWN;
				}
			});
			// Set before show because the Ok handler reads this field rather than the type
			// argument.
			mOperationType = type;
			mDlg = builder.create();
			mDlg.show();
		}

		/**
		 * Builds the multi-item confirmation and returns without a dialog when a pane or its
		 * current dir is missing, or when neither pane has a selection. resultDialog 0 means an
		 * unsupported type and no dialog. 1 means a confirmation with a direction choice. 3 means
		 * copy or move between identical directories: a notice with no radios and no Cancel, whose
		 * Ok does nothing because mOperationType is UNKNOWN.
		 */
		public void showDialog_multi( int type ){
			String title = null;
			String message = null;
			String optStr1 = null;
			String optStr2 = null;
			int resultDialog = 0;
			if( mAppData == null ){
				return;
			}
			MainActivity mainActivity = mAppData.getMainActivity();
			if( mainActivity == null ){
				return;
			}
			if( mRadioList == null ){
				return;
			}
			mRadioList[ 0 ] = null;
			mRadioList[ 1 ] = null;
			int currentFolderIndex = mAppData.getSettings().getCurrentFolderIndex();

			ViewFolder viewFolder0 = mAppData.mViewAppFrame.getViewFolder( 0 );
			ViewFolder viewFolder1 = mAppData.mViewAppFrame.getViewFolder( 1 );
			if( viewFolder0 == null || viewFolder1 == null ){
				return;				
			}
			SAFile currentDir1 = viewFolder0.getCurrentDir();
			SAFile currentDir2 = viewFolder1.getCurrentDir();
			if( currentDir1 == null || currentDir2 == null ){
				return;				
			}
			boolean enable01 = viewFolder0.getSelectedItemPath( 0 ) != null;
			boolean enable02 = viewFolder1.getSelectedItemPath( 0 ) != null;
			if( enable01 == false && enable02 == false ){
				return;
			}

			title = Tools.getResString( R.string.text_confirm, mainActivity );
			switch( type ){
			case OPERATIONTYPE_COPY:
				resultDialog = 1;
				if( currentDir1.equals( currentDir2 ) ){
					resultDialog = 3;
					message = Tools.getResString( R.string.text_cannot_copy_same_dir, mainActivity );
				}else{
					message = Tools.getResString( R.string.text_doyoucopy, mainActivity );
					optStr1 = Tools.getResString(R.string.text_radio_copy_1to2, mainActivity );
					optStr2 = Tools.getResString(R.string.text_radio_copy_2to1, mainActivity );
				}
				break;
			case OPERATIONTYPE_MOVE:
				resultDialog = 1;
				if( currentDir1.equals( currentDir2 ) ){
					resultDialog = 3;
					message = Tools.getResString( R.string.text_cannot_move_same_dir, mainActivity );
				}else{
					message = Tools.getResString( R.string.text_doyoumove, mainActivity );
					optStr1 = Tools.getResString(R.string.text_radio_move_1to2, mainActivity );
					optStr2 = Tools.getResString(R.string.text_radio_move_2to1, mainActivity );
				}
				break;
			case OPERATIONTYPE_DELETE:
				message = Tools.getResString( R.string.text_doyoudelete, mainActivity );
				optStr1 = Tools.getResString(R.string.text_radio_delete_1, mainActivity );
				optStr2 = Tools.getResString(R.string.text_radio_delete_2, mainActivity );
				resultDialog = 1;
				break;
			}
			if( resultDialog == 0 ){
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper( mainActivity, R.style.AppDialogTheme ));
			if( title != null ){
				builder.setTitle( title );
			}

			LinearLayout layoutParent = new LinearLayout( mainActivity );
			layoutParent.setOrientation( LinearLayout.VERTICAL );
			layoutParent.setGravity(Gravity.LEFT );
			LayoutParams params = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
			params.setMargins( 3, 0, 0, 0 );
			layoutParent.setLayoutParams( params );
			builder.setView( layoutParent );

			if( resultDialog == 1 ){
				RadioGroup viewGroup = new RadioGroup( mainActivity );
				RadioButton radioButton0 = new RadioButton( mainActivity );
				RadioButton radioButton1 = new RadioButton( mainActivity );
				radioButton0.setId(DIRECTION_1TO2);
				radioButton1.setId(DIRECTION_2TO1);
				radioButton0.setText( optStr1 );
				radioButton1.setText( optStr2 );
				int cmdCheckRadioButton = -1;
				// When both panes have selections, the radio matching the current folder index is
				// checked (an index other than 0 or 1 checks none). When only one pane has a
				// selection, its radio is checked and the other is disabled. Example: only pane 2
				// selected checks radioButton1, so Ok gives DIRECTION_2TO1.
				if( enable01 && enable02 ){
					cmdCheckRadioButton = currentFolderIndex;
				}else{
					if( enable01 ){
						cmdCheckRadioButton = 0;
						radioButton1.setEnabled( false );
					}else if( enable02 ){
						cmdCheckRadioButton = 1;
						radioButton0.setEnabled( false );
					}
				}
				switch( cmdCheckRadioButton ){
				case 0:
					radioButton0.setChecked( true );
					break;
				case 1:
					radioButton1.setChecked( true );
					break;
				}
				viewGroup.addView( radioButton0 );
				viewGroup.addView( radioButton1 );
				layoutParent.addView( viewGroup );
				mRadioList[ 0 ] = radioButton0;
				mRadioList[ 1 ] = radioButton1;
			}
			if( resultDialog != 3 ){
				mOperationType = type;
			}else{
				mOperationType = OPERATIONTYPE_UNKNOWN;
			}

			if( message != null ){
				TextView textView = new TextView( mainActivity );
				textView.setText( message );
				LayoutParams textParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
				textParams.setMargins( (int)( textView.getTextSize() / 2), 0, (int)( textView.getTextSize() / 2  ), 0 );
				textView.setLayoutParams( textParams );
				layoutParent.addView( textView );
			}

			builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The direction comes from whichever radio is checked. With none checked,
					// DIRECTION_UNKNOWN reaches execute, which then uses the current pane as the
					// source.
					if( mOperationType != OPERATIONTYPE_UNKNOWN ){
						int direction = DIRECTION_UNKNOWN;
						if( mRadioList[ 0 ] != null && mRadioList[ 0 ].isChecked() ){
							direction =  DIRECTION_1TO2;
						}else if( mRadioList[ 1 ] != null && mRadioList[ 1 ].isChecked() ){
							direction = DIRECTION_2TO1;
						}
						start( mOperationType,  direction );
					}
				}
			});
			if( resultDialog != 3 ){
				builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			mDlg = builder.create();
			mDlg.show();
		}

		/**
		 * Chooses the toast text in this order: cancelled first; then success, shown briefly; then
		 * the subfolder error with its explanation. Any other error names mCurrentOperateFile and,
		 * for an existing file, adds a note. Nothing is shown when mOperationType is UNKNOWN.
		 */
		public void showResult(){
			if( mAppData == null ){
				return;
			}
			MainActivity mainActivity = mAppData.getMainActivity(); 
			if( mainActivity == null ){
				return;
			}
			if( mOperationType == OPERATIONTYPE_UNKNOWN ){
				return;
			}
			String resultStr = null;
			int duration = Toast.LENGTH_LONG;

			if( mReqStop ){
				resultStr = Tools.getResString( R.string.text_result_canceled, mainActivity );					
			}else{
				switch( mLastError ){
				case ERRORCODE_SUCCESS:
					resultStr = Tools.getResString( R.string.text_result_success, mainActivity );					
					duration = Toast.LENGTH_SHORT;
					break;
				case ERRORCODE_CANNOTCOPY_SUBFOLDER:
					resultStr = Tools.getResString( R.string.text_result_error, mainActivity );
					if( resultStr != null ){
						String resultStr2 = Tools.getResString( R.string.text_result_error_cannotcopysubfolder, mainActivity );
						if( resultStr2 != null ){
							resultStr = resultStr +  "\n\n" +
									resultStr2;
						}
					}
					break;
				default:
					resultStr = Tools.getResString( R.string.text_result_error, mainActivity );
					if( resultStr != null && mCurrentOperateFile != null ){
						resultStr = resultStr +
								"  " +
								mCurrentOperateFile.getName();
						if( mLastError == ERRORCODE_ALREADY_EXIST_FILE ){
							resultStr = resultStr +  "\n\n" +
									Tools.getResString( R.string.text_result_error_existfile, mainActivity );
						}
					}
					break;
				}
			}
			try{
				Toast.makeText(mainActivity,resultStr, duration ).show();
			}catch( Exception e ){
				;
			}
		}
	}

	/**
	 * Returns iDefault when the text does not parse as an int; for example, "" with a default of
	 * -1 gives -1.
	 */
	private int getCtrlInt( EditText obj, int iDefault ){
		int iResult = iDefault;
		try{
			String strBuf = obj.getText().toString();
			iResult = Integer.parseInt( strBuf );
		}catch( Exception e ){
			;
		}
		return iResult;		
	}
		
	/**
	 * Wraps a Calendar in the default time zone and exposes months as 1 to 12, while Calendar
	 * stores them as 0 to 11.
	 */
	private class FileTimeInfo{
		private Calendar mCal = null;
		public FileTimeInfo(){
			mCal = Calendar.getInstance();
		}
		
		/**
		 * Converts the 1-based month to Calendar's 0-based field; the seconds field keeps its
		 * previous value.
		 */
		public void set( int year, int month, int date, int hour, int minute ){
			mCal.set( year, month - 1, date, hour, minute );
		}

		/**
		 * Returns false when reading lastModified throws, for example on a null file, and leaves
		 * the calendar unchanged.
		 */
		public boolean setFileTime( SAFile file ){
			boolean fResult = false;
			try{
				mCal.setTimeInMillis( file.lastModified() );
				fResult = true;
			}catch( Exception e ){
				;
			}
			return fResult;
		}

		public int getYear(){
			return mCal.get( Calendar.YEAR );
		}

		public void setYear( int val ){
			mCal.set( Calendar.YEAR, val );
		}

		public int getMonth(){
			return mCal.get( Calendar.MONTH ) + 1;
		}

		public void setMonth( int val ){
			mCal.set( Calendar.MONTH, val-1 );
		}

		public int getDay(){
			return mCal.get( Calendar.DATE );
		}

		public void setDay( int val ){
			mCal.set( Calendar.DATE, val );
		}

		public int getHour(){
			return mCal.get( Calendar.HOUR_OF_DAY );
		}

		public void setHour( int val ){
			mCal.set( Calendar.HOUR_OF_DAY, val );
		}

		public int getMinute(){
			return mCal.get( Calendar.MINUTE );
		}

		public void setMinute( int val ){
			mCal.set( Calendar.MINUTE, val );
		}

		public int getSec(){
			return mCal.get( Calendar.SECOND );
		}

		public void setSec( int val ){
			mCal.set( Calendar.SECOND, val );
		}

		/**
		 * Writes the calendar's millis as the file's modification time; true means the call
		 * returned without an exception.
		 */
		public boolean updateFileTime( SAFile file ){
			boolean fResult = false;
			try{
				ToolDbg.logout( "updateFileTime( " + file + " )" );
				ToolDbg.logout( "" + getYear() + getMonth() + getDay() +" " + 
						getHour() + ":" + getMinute() +"." + getSec() );
				file.setLastModified( mCal.getTimeInMillis() );
				fResult = true;
			}catch( Exception e ){
				;
			}
			return fResult;
		}
	}
}
