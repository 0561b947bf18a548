/*
 * Lists a local folder so the user can tick files to upload, and then shows the progress of the
 * upload list. It can also take files shared from other apps and upload them to a fixed remote
 * folder. Opening a subfolder starts a new instance of this screen. Each instance registers its
 * Handler with the upload controller, which reports back through message codes in arg1. The field
 * viewMode decides which of those messages this screen acts on. When more than one storage volume
 * exists, the path "/" stands for a pseudo-root whose entries are the volumes themselves.
 */
package com.jd.surdoc.dmv.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.SurdocApplication;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.sync.SyncFileConfig;
import com.jd.surdoc.sync.createfile.CreateFileException;
import com.jd.surdoc.sync.task.SyncTask;
import com.jd.surdoc.upload.UploadFileController;
import com.jd.util.Environment;
import com.jd.util.SurdocLog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;

public class LocalFileListActivity extends BaseActivity {

    private static final String TAG = "[LocalFileListActivity]";

    /**
     * The folder being listed. It stays null until onCreate resolves it, and it stays null there
     * when no storage is found. The value "/" means the multi-volume root, not the real
     * file-system root.
     */
    private String currentPath = null;
    private ListView dmvListView;
    private UploadFileController uploadController;
    /**
     * Created once in onCreate. It also holds the storage volume list that showFileBroswer uses
     * for the "/" root.
     */
    private LocalFileListAdapter localFilesAdapter;
    private LocalFileUploadListAdapter uploadAdapter;
    private View fileListView;
    private View uploadView;
    /**
     * The current listing after hidden entries are filtered out. Select-all, deselect-all and the
     * menu's file check all read it.
     */
    private List<File> filesList = new ArrayList<File>();
    private Handler handler;
    private Button uploadBtn;
    private Button cancelBtn;

    private static final int DIALOG_CANCEL = 10000;
    private static final int DIALOG_WARNNING = 20000;
    private static final int DIALOG_NOSPACE = 30000;
    private static int VIEW_MODE_FILELIST = 0;
    private static int VIEW_MODE_UPLOAD = 1;
    private ActionBar actionBar;
    private AlertDialog errorDialog;
    private MenuItem menuItemSelectAll;
    private MenuItem menuItemDisSelectAll;
    /**
     * VIEW_MODE_FILELIST or VIEW_MODE_UPLOAD. Handler cases test it so that list refreshes only
     * touch views of the layout currently on screen.
     */
    private int viewMode = VIEW_MODE_FILELIST;
    boolean showUploadList;
    
    /**
     * True when the screen was opened for files shared from another app. In that mode the screen
     * finishes in onPause and skips the folder browser.
     */
    boolean showShareUpload;
    String str_share_file;
    /**
     * The banner naming the remote share folder. It is non-null only in share mode, so every use
     * checks for null.
     */
    private RelativeLayout rr_update_toast;

    /**
     * The share parked while signed out, handed on after sign-up or sign-in: the intent that opens
     * this screen's share upload. Clearing the share flag makes later runs of these paths open the
     * cloud root folder.
     */
    public static Intent takeParkedShare(Context context) {
        ServiceContainer.getInstance().getAppStateService().setShareFlag(context, false);
        Intent intent = new Intent(context, LocalFileListActivity.class);

        // A parked single-file share carries one URI string. The second slot carries a list, so
        // its path extra is copied as a parcelable list and isMultiple is copied too.
        if (ServiceContainer.getInstance().getIntent_share_1() != null) {
            Intent intent2 = ServiceContainer.getInstance().getIntent_share_1();

            intent.putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", intent2.getBooleanExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", false));
            intent.putExtra("str_share_path", intent2.getStringExtra("str_share_path"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            Intent intent2 = ServiceContainer.getInstance().getIntent_share_2();
            intent.putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", intent2.getBooleanExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", false));
            intent.putExtra("isMultiple", intent2.getBooleanExtra("isMultiple", false));
            intent.putParcelableArrayListExtra("str_share_path", intent2.getParcelableArrayListExtra("str_share_path"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Both slots are cleared, so a parked share is handed on only once.
        ServiceContainer.getInstance().setIntent_share_1(null);
        ServiceContainer.getInstance().setIntent_share_2(null);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Both layouts are inflated up front, so switching with setContentView reuses the same
        // views and their adapters.
        fileListView = View.inflate(this, R.layout.local_dmv_list, null);
        uploadView = View.inflate(this, R.layout.local_dmv_upload, null);
        
        setContentView(fileListView);
        
        showShareUpload = getIntent().getBooleanExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", false);
        uploadController = ServiceContainer.getInstance().getUploadFileController(this);
        
        // A share launch ignores the folder extras and keeps the controller's remote folder as it
        // was. Its currentPath is filled in by the root lookup below.
        if(!showShareUpload){
        	currentPath = getIntent().getStringExtra("BUNDLE_KEY_LOCAL_FOLDER");
            FolderInfo remoteFolder = (FolderInfo) getIntent().getSerializableExtra("BUNDLE_KEY_FOLDER");
            uploadController.setRemoteFolder(remoteFolder);
            
        }
        
        dmvListView = (ListView) findViewById(R.id.local_dmv_list_view);
        
        handler = generateHandler();
        
        localFilesAdapter = new LocalFileListAdapter(this, new ArrayList<File>(), handler);
        dmvListView.setAdapter(localFilesAdapter);
        // This must come after the adapter is created, because getRootPath(true) writes the
        // storage list into localFilesAdapter.
        if (currentPath == null) {
            currentPath = getRootPath(true);
        }
        SurdocLog.w(TAG,"[onCreate]currentPath:"+currentPath);
        dmvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectItemView, int position, long id) {
                File file = (File) dmvListView.getItemAtPosition(position);
                if (file.isDirectory()) {
                    openFolder(file);
                }
            }
        });

        uploadBtn = (Button) findViewById(R.id.local_dmv_upload);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadView();
                uploadController.uploadFiles();
            }
        });

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.icon_72);
        actionBar.setDisplayHomeAsUpEnabled(true);

        showUploadList = getIntent().getBooleanExtra("BUNDLE_KEY_SHOW_UPLOAD_LIST", false);
        // Only screens below the root register with the application. The root screen's onDestroy
        // clears the controller's waiting list instead.
        if (currentPath != null && !currentPath.equals(getRootPath(false))) {
            ((SurdocApplication) getApplication()).addlocalFileActivity(this);
        }

        // The handler is set before uploadNext or uploadShareFiles runs, so their first progress
        // messages reach this screen.
        uploadController.setHandler(handler);
        if(!showShareUpload){
        	 if (showUploadList) {
                 showUploadView();
                 uploadController.uploadNext();

             } else {
                 showFileBroswer();
                 updateUploadButton();
                 viewMode = VIEW_MODE_FILELIST;
             }
        }else{
        	// A single share arrives as a URI string. A multiple share arrives as a parcelable
        	// list whose first element is itself the list of Uris.
        	if(!getIntent().getBooleanExtra("isMultiple", false)){
        		str_share_file = getIntent().getStringExtra("str_share_path");
        		File shareFile = new File(URI.create(str_share_file));
        		// Files that resolve inside the app's own data directory are never queued for
        		// upload.
        		if (!isInAppDataDir(shareFile)) {
        			ServiceContainer.getInstance().getUploadFileController(this).addFile(shareFile);
        		}
        	}else{
        		ArrayList<Parcelable> imagePath = getIntent().getParcelableArrayListExtra("str_share_path");
        		ArrayList<Uri> imagePaths = (ArrayList<Uri>)imagePath.get(0);
        		for (Object obj : imagePaths) {
        			File shareFile = new File(URI.create(obj.toString()));
        			if (!isInAppDataDir(shareFile)) {
        				ServiceContainer.getInstance().getUploadFileController(this).addFile(shareFile);
        			}
        		}
        		
        	}
        	showUploadView();
        	// Shared files always go to the same remote path, and the banner below names that path
        	// to the user.
        	uploadController.uploadShareFiles("Mobile Devices via SurDoc/" + SyncFileConfig.REMOTE_FOLDER_NAME_UPLOAD);
        	rr_update_toast = (RelativeLayout)findViewById(R.id.rr_update_toast);
    		TextView tv_update_toast = (TextView)findViewById(R.id.tv_update_toast);
    		tv_update_toast.setText(getString(R.string.dmv_share_location_alert)+" \"Mobile Devices via SurDoc/" + SyncFileConfig.REMOTE_FOLDER_NAME_UPLOAD + "/"+"\"");
    		rr_update_toast.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rr_update_toast.setVisibility(View.GONE);
				}
			});
    		rr_update_toast.setVisibility(View.VISIBLE);
        }
      
       
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// A share screen does not stay in the back stack once it leaves the foreground.
    	if(showShareUpload)
    		finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again because other screens created in the meantime set their own
        // handler on the controller.
        uploadController.setHandler(handler);
        if(!showShareUpload){
	        if (!showUploadList) {
	            updateUploadButton();
	        }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With a null currentPath the screen never registered, so nothing is undone.
        if (currentPath != null) {
            // The root screen owns the pending selection, so closing it drops the files that were
            // selected but not yet uploaded.
            if (currentPath.equals(getRootPath(false))) {
                uploadController.removeWaitUploadFileList();
            } else {
                ((SurdocApplication) getApplication()).removelocalFileActivity(this);
            }
            ((SurdocApplication) getApplication()).removeActivity(this);
        }
    }

    /** The activity leaves the application's list as it finishes, as ActivityStack expects. */
    @Override
    public void finish() {
        ((SurdocApplication) getApplication()).removelocalFileActivity(this);
        super.finish();
    }

    /**
     * Only regular files are added, and folders in the listing are skipped. The return value is
     * the number of files added, for example 3 for a folder holding 2 subfolders and 3 files.
     */
    private int selectAllFiles() {
        int i = 0;
        for (File file : filesList) {
            if (file.isFile()) {
                uploadController.addFile(file);
                i++;
            }
        }
        updateUploadButton();
        localFilesAdapter.notifyDataSetChanged();
        return i;
    }

    /**
     * Removes only the files of this listing from the controller. Selections made in other folders
     * stay.
     */
    private void disSelectAllFiles() {
        for (File file : filesList) {
            if (file.isFile()) {
                uploadController.removeFile(file);
            }
        }
        updateUploadButton();
        localFilesAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SurdocLog.i("onOptionsItemSelected", "onOptionsItemSelected");
        switch (item.getItemId()) {
            case android.R.id.home:
            	if(rr_update_toast != null)
            		rr_update_toast.setVisibility(View.GONE);
                // In upload mode Home leaves for the remote file list. Without a share it clears
                // the stack back to FileListActivity on the target folder, and with a share it
                // simply finishes.
                if (viewMode == VIEW_MODE_UPLOAD) {
                	if(!showShareUpload){
	                    Intent intent = new Intent(this, FileListActivity.class);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    intent.putExtra("BUNDLE_KEY_FOLDER", uploadController.getRemoteFolder());
	                    startActivity(intent);
                	}else{
                		finish();
                	}
                } else {
                    // In list mode the root screen finishes. A deeper screen asks the application
                    // to return to the file home instead of stepping up one level.
                    if (currentPath.equals(getRootPath(false))) {
                        finish();
                    } else {
                        ((SurdocApplication) getApplication()).goFileHome();
                    }
                }
                break;
            case R.id.action_select_all:
                // When the listing holds only folders nothing is added, so the menu keeps offering
                // select-all.
                if (selectAllFiles() > 0) {
                    menuItemSelectAll.setVisible(false);
                    menuItemDisSelectAll.setVisible(true);
                }
                break;
            case R.id.action_disselect_all:
                disSelectAllFiles();
                menuItemSelectAll.setVisible(true);
                menuItemDisSelectAll.setVisible(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SurdocLog.i("onCreateOptionsMenu", "onCreateOptionsMenu");
        getSupportMenuInflater().inflate(R.menu.local_dmv_menu, menu);
        menuItemSelectAll = menu.findItem(R.id.action_select_all);
        menuItemDisSelectAll = menu.findItem(R.id.action_disselect_all);

        // Deselect-all starts hidden and only appears after select-all succeeds.
        menuItemDisSelectAll.setVisible(false);

        // Select-all is offered only when the listing has at least one regular file and the upload
        // list is not showing.
        if (isContainsFile() && viewMode != VIEW_MODE_UPLOAD) {
            menuItemSelectAll.setVisible(true);
        } else {
            menuItemSelectAll.setVisible(false);
        }

        if (viewMode == VIEW_MODE_UPLOAD) {
            menuItemSelectAll.setVisible(false);
        }

        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Stops at the first regular file it finds. An empty listing or a listing of only folders
     * gives false.
     */
    private boolean isContainsFile() {
        boolean contains;
        for (File file : filesList) {
            if (file.isFile()) {
                contains = true;
                return contains;
            }
        }
        contains = false;

        return contains;
    }

    /**
     * Each folder opens in a new instance of this screen. The new instance also gets the remote
     * folder, so uploads from deeper folders go to the same destination.
     */
    protected void openFolder(File file) {
        Intent intent = new Intent(this, LocalFileListActivity.class);
        String destPath;
        // At the "/" pseudo-root the entry is a volume, so its own full path is used. Elsewhere
        // the name is appended, so "/mnt/card" plus "DCIM" gives "/mnt/card/DCIM".
        if (currentPath.equals(getRootDirectory().toString())) {
            destPath = file.getPath();
        } else {
            destPath = currentPath + File.separator + file.getName();
        }
        intent.putExtra("BUNDLE_KEY_LOCAL_FOLDER", destPath);
        intent.putExtra("BUNDLE_KEY_FOLDER", uploadController.getRemoteFolder());
        startActivity(intent);
    }

    /**
     * Returns the single volume's path when there is one, "/" when there are several, and null
     * with a toast when none is found. Only onCreate passes true, which stores the volume list in
     * the adapter.
     */
    private String getRootPath(boolean isShowChoiceDir) {
        String rootPath;
        File[] storageList;
        try {
            storageList = Environment.getExternalStorageList(this);
            SurdocLog.e(TAG,"[getRootPath]storageList:"+storageList);
            if(storageList!=null){
                SurdocLog.e(TAG,"[getRootPath]storageList.length:"+storageList.length);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            SurdocLog.e(TAG,"[getRootPath]getExternalStorageList failed:"+e);
            // If the volume lookup throws, the children of the primary external storage directory
            // are used as the volume list instead.
            storageList = Environment.getExternalStorageDirectory().listFiles();
        }

        if (storageList == null || storageList.length == 0) {
            Toast.makeText(LocalFileListActivity.this, R.string.your_device_has_no_sdcard, Toast.LENGTH_SHORT).show();

            Log.d("tagtag", "storageList" + "tagtag");
            rootPath = null;
        } else {
            if (isShowChoiceDir) {
                localFilesAdapter.setExternalStorageList(Arrays.asList(storageList));
            }
            if (storageList.length == 1) {
                SurdocLog.e(TAG,"[getRootPath]only Card is:"+storageList[0].toString());
                rootPath = storageList[0].toString();
            } else {
                rootPath = getRootDirectory().toString();
            }
        }

        return rootPath;
    }

    private File getRootDirectory() {
        return new File(File.separator);
    }

    /**
     * Canonical paths resolve symbolic links and ".." segments before the comparison. Adding the
     * separator keeps a sibling such as "/data/app1" from matching a data directory of
     * "/data/app".
     */
    private boolean isInAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            SurdocLog.e(TAG, "[isInAppDataDir]failed:" + e);
            // When a path cannot be resolved the file counts as inside, so it is not queued.
            return true;
        }
    }

    private void showFileBroswer() {
        SurdocLog.w(TAG,"[updateAdapterDate]currentPath:"+currentPath);
        if (currentPath != null) {
            // The "/" pseudo-root is never read from disk. Its entries are the storage volumes
            // saved in the adapter.
            if (currentPath.equals(getRootDirectory().toString())) {
                filesList = localFilesAdapter.getExternalStorageList();
            } else {
                File folder = new File(currentPath);
                File[] fileArray = folder.listFiles();
                // null when the folder cannot be read: it lists as empty
                filesList = fileArray == null ? new ArrayList<File>() : Arrays.asList(fileArray);
            }
            // Names starting with "." are dropped, and the adapter then sorts the filtered copy.
            filesList = filterFiles(filesList);

            localFilesAdapter.setFilesData(filesList);
            localFilesAdapter.notifyDataSetChanged();
        } else {
            // A null path means no storage was found, so the dialog lets the user close the
            // screen.
            showDialog(DIALOG_NOSPACE);
        }

    }

    private List<File> filterFiles(List<File> fileList) {
        List<File> tmpFileList = new ArrayList<File>();
        for (File file : fileList) {
            if (!file.getName().startsWith(".")) {
                tmpFileList.add(file);
            }
        }
        return tmpFileList;
    }

    private void showUploadView() {
        setContentView(uploadView);
        // The menu may not exist yet when this runs from onCreate, so the items are hidden only
        // when both are set.
        if (menuItemDisSelectAll != null && menuItemSelectAll != null) {
            menuItemDisSelectAll.setVisible(false);
            menuItemSelectAll.setVisible(false);
        }
        // The cancel button is looked up after setContentView, because it belongs to the upload
        // layout.
        cancelBtn = (Button) findViewById(R.id.local_dmv_cancel);
        cancelBtn.setText(R.string.cancel_upload);
        cancelBtn.setBackgroundColor(getResources().getColor(R.color.solid_dark_blue));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_CANCEL);
            }
        });
        updateCancelButton();

        // viewMode is switched before the 106 refresh below, so the handler accepts that refresh.
        viewMode = VIEW_MODE_UPLOAD;
        actionBar.setDisplayHomeAsUpEnabled(true);

        setUploadAdapter();
        uploadController.notifyUi(106);
    }

    private void setUploadAdapter() {
        // The upload adapter is created only once and kept for later switches back to the upload
        // view.
        if (uploadAdapter == null) {
            ListView uploadListView = (ListView) findViewById(R.id.local_upload_list_view);
            uploadAdapter = new LocalFileUploadListAdapter(this, handler);
            uploadListView.setAdapter(uploadAdapter);
        }
        
    }

    private Handler generateHandler() {
    	// Messages are handled on the main looper, so the handler can touch views even when a
    	// message is sent from a worker thread.
    	return new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
            	SurdocLog.w(TAG,"[mainHandler]msg.arg1:"+msg.arg1);
                switch (msg.arg1) {
                case SyncTask.MESSAGE_TASK_COMPLETE: // upload task complete
                    if (viewMode != VIEW_MODE_UPLOAD||isFinishing()) {
                        break;
                    }
                    SurdocLog.w(TAG,"[MESSAGE_TASK_COMPLETE]");
                    uploadAdapter.notifyDataSetChanged();
                    updateCancelButton();

                    break;
                case 106: // refresh the upload list
                    if (viewMode != VIEW_MODE_UPLOAD||isFinishing()) {
                        break;
                    }
                    uploadAdapter.notifyDataSetChanged();
                    updateCancelButton();
                    
                    break;
                case 103: // file selection changed
                    // Code 103 comes from ticking a checkbox in LocalFileListAdapter, and only the
                    // file browser shows the upload button.
                    if (viewMode != VIEW_MODE_FILELIST||isFinishing()) {
                        break;
                    }
                    updateUploadButton();

                    break;
                case 105: // upload failed
                    // At most one error dialog is shown at a time. Further failures are dropped
                    // while it is open, or once the screen is finishing.
                    if (isFinishing() || (errorDialog != null && errorDialog.isShowing())) {
                        break;
                    }
                    Log.d("9090", "9090");
                    // For code 105, msg.obj has to be a CreateFileException, or this cast throws.
                    CreateFileException ex = (CreateFileException) msg.obj;
                    errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(LocalFileListActivity.this,
                            R.style.ErrorDialog)).setTitle("123").setMessage("456")
                            .setPositiveButton(R.string.Close, null).create();
                    errorDialog.setIcon(R.drawable.ic_dialog_alert);
                    errorDialog.show();

                    break;
                default:
                    break;
                }
            }

        };
    }

    /**
     * The label shows the count of selected files, for example the upload text followed by "(3)".
     * With no selection the button is disabled and drawn light blue.
     */
    private void updateUploadButton() {
        int checkedFilesSize = uploadController.getUploadFiles().size();
        if (checkedFilesSize != 0) {
            uploadBtn.setText(getString(R.string.upload) + "(" + checkedFilesSize + ")");
            uploadBtn.setBackgroundColor(getResources().getColor(R.color.solid_dark_blue));
            uploadBtn.setEnabled(true);
        } else {
            uploadBtn.setText(getString(R.string.upload));
            uploadBtn.setBackgroundColor(getResources().getColor(R.color.solid_light_blue));

            uploadBtn.setEnabled(false);
        }
    }

    private void updateCancelButton() {
        // The cancel button shows only while the controller reports an upload in progress.
        if (!uploadController.isUploading()) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These dialogs are built through the showDialog mechanism, which creates each id once and
     * then reuses it.
     */
    protected Dialog onCreateDialog(int dialogId) {
        Dialog ad;
        switch (dialogId) {
            case DIALOG_CANCEL:
                ad = new AlertDialog.Builder(this).setIcon(R.drawable.ic_menu_info_details)
                        .setTitle(getString(R.string.cancel_upload))
                        .setMessage(getString(R.string.cancel_ongoing_upload_ask))
                        .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	SurdocLog.w(TAG, "[DIALOG_CANCEL][onClick]");
                                // Cancelling clears the whole upload list. The 106 notice that
                                // follows refreshes the list and hides the cancel button.
                                uploadController.cancelAllUploadFiles();
                                uploadController.notifyUi(106);
                            }
                        }).setNegativeButton(getString(R.string.No), null).create();
                break;
            case DIALOG_WARNNING:
                ad = new AlertDialog.Builder(this).setIcon(R.drawable.ic_menu_info_details)
                        .setTitle(getString(R.string.cancel_upload))
                        .setMessage(getString(R.string.cancel_ongoing_upload_ask))
                        .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	SurdocLog.w(TAG, "[DIALOG_CANCEL][onClick]");
                                finish();
                            }
                        }).create();
                break;
            case DIALOG_NOSPACE:
                ad = new AlertDialog.Builder(this).setIcon(R.drawable.ic_menu_info_details)
                        .setTitle(getString(R.string.sdcard_problem_title))
                        .setMessage(getString(R.string.sdcard_problem))
                        .setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            	SurdocLog.w(TAG, "[DIALOG_CANCEL][onClick]");
                                // With no storage there is nothing to list, so confirming closes
                                // the screen.
                                finish();
                            }
                        }).create();
                break;
            default:
                ad = super.onCreateDialog(dialogId);
                break;
        }
        return ad;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the share banner and then goes on with the default back handling.
		if(keyCode == KeyEvent.KEYCODE_BACK&&rr_update_toast != null){
			rr_update_toast.setVisibility(View.GONE);
		}
		return super.onKeyDown(keyCode, event);
	}

}
