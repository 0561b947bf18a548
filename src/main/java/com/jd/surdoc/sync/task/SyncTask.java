/*
 * Syncs one local file or folder to a remote directory as a chain of states. run either completes
 * early from the local listing or computes a digest and enters the file-exist check. Each state
 * sends its HTTP request through getBacupHttpHandler with this task as the listener, and replies
 * are posted to the handler and passed to the current state. The task ends through complete or
 * breaked, and both hand a message with arg1 MESSAGE_TASK_COMPLETE directly to the handler.
 * Status, progress and the stop flag are shared between the states and the callbacks.
 */
package com.jd.surdoc.sync.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.sync.SyncFileUtils;
import com.jd.surdoc.sync.createfile.CreateFileException;
import com.jd.util.StringUtil;
import com.jd.util.SurdocLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SyncTask implements Runnable,IHttpListener {

	/**
	 * Message codes; this class sets only MESSAGE_TASK_COMPLETE, as arg1 of the completion and
	 * break messages.
	 */
	public static final int MESSAGE_START_SYNC = 0;

	public static final int MESSAGE_FILE_CHANGE = 1;

	public static final int MESSAGE_NETWORK_CHANGE = 2;

	public static final int MESSAGE_SETTING_CHANGE = 3;
	
	public static final int MESSAGE_TASK_COMPLETE = 4;
	
	public static final int TASK_STATUS_START = 0;
	
	public static final int TASK_STATUS_READAY = 1;
	
	public static final int TASK_STATUS_PAUSE = 2;
	public static final int TASK_STATUS_ERROR = 3;
	public static final int TASK_STATUS_CANCEL = 4;
	
	public static final int TASK_STATUS_COMPLETE = 5;
	
	
	/**
	 * Entry type codes sent when creating a remote entry.
	 */
	public static final int FOLDER = 1;
	public static final int FILE = 2;

	/**
	 * The current step, replaced by gotoState and used by the posted result and error callbacks.
	 */
	private AbsSyncTaskState state;

	private File file;

	private Context context;

	/**
	 * Completion, break and progress messages reach this handler through direct handleMessage
	 * calls on the caller's thread, while HTTP replies arrive as posted runnables.
	 */
	private Handler handler;

	/**
	 * Content digest from SyncFileUtils; when it is null after run's lookups, the task breaks with
	 * "no digest".
	 */
	private String digest;

	/**
	 * Remote directory path; an empty string places the file at the remote root (see
	 * getFileFullPath).
	 */
	private String remoteDirPath;

	private String remoteRootPath;
	/**
	 * Server document id, set from the create-file or file-exist reply and read by later steps.
	 */
	private String id;

	private String createdName;
	
	/**
	 * Starts READAY. Progress sets START unless the task is COMPLETE or CANCEL, complete sets
	 * COMPLETE, and breaked sets ERROR unless the task is already CANCEL.
	 */
	private int status = TASK_STATUS_READAY;
	
	private int progress = 0;

	
	/**
	 * Set by stop and checked only when a request is about to be sent.
	 */
	private boolean isStop=false;
	
	/**
	 * Local time of the last completion, formatted yyyy-MM-dd HH:mm:ss; null until complete runs.
	 */
	private String completeTime=null;
	
	/**
	 * Handle for the request in flight, supplied by the HTTP layer through onRequestGetControl.
	 */
	private RequestControl control;
	
	private boolean uploadPaused = false;
	
	/**
	 * Remote parent folder id; the empty string skips the local listing lookup in run.
	 */
	private String folderId = "";
	
	private String account;
	
	private String password;
	
	public SyncTask(Context context, File file, Handler handler,String remoteDirPath) {
		super();
		this.context = context;
		this.file = file;
		this.handler = handler;
		this.remoteDirPath = remoteDirPath;
		
		// Credentials are read once here, so later changes in the app-state service don't reach an
		// existing task.
		account=ServiceContainer.getInstance().getAppStateService().getUserAccount(context);
		password =ServiceContainer.getInstance().getAppStateService().getMD5Password(context);
		
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getDigest() {
		return digest;
	}

	public String getRemoteDirPath() {
		return remoteDirPath;
	}

	public String getRemoteRootPath() {
		return remoteRootPath;
	}

	public void setRemoteRootPath(String remoteRootPath) {
		this.remoteRootPath = remoteRootPath;
	}

	/**
	 * The new state starts only if the local file still exists; a file that has vanished ends the
	 * task as complete, not broken.
	 */
	void gotoState(AbsSyncTaskState state) {
		this.state = state;
		if (file.exists()) {
			state.begin();
		} else {
			complete();
		}
	}

	public File getFile() {
		return file;
	}

	public Context getContext() {
		return context;
	}

	void sendHttpRequest(HttpRequest request) {
		// A stopped task breaks here instead of sending, so stop takes effect between steps, not
		// mid-request.
		if(isStop){
			breaked("stop!", null);
		}else{
			// This task is passed for both listener arguments of doRequest.
			ServiceContainer.getInstance().getBacupHttpHandler().doRequest(request, this, this);
		}
	}
	
	void sendUpLoadHttpRequest(HttpRequest request) {
		if(isStop){
			breaked("stop!", null);
		}else{
			// Same as sendHttpRequest but through doUpLoadRequest.
			ServiceContainer.getInstance().getBacupHttpHandler().doUpLoadRequest(request, this, this);
		}
	}

	void complete() {
		complete(false);
	}

	/**
	 * Sets COMPLETE, records the time, and sends BUNDLE_KEY_IF_STATISTIC from statisticable; the
	 * no-argument form passes false.
	 */
	void complete(boolean statisticable) {
		SurdocLog.i("SYNC", "[" + file.getName() + "] complete.");
		updateCompleteTime();
		Message complete = Message.obtain();
		status = TASK_STATUS_COMPLETE;
		complete.arg1 = MESSAGE_TASK_COMPLETE;
		Bundle b = new Bundle();
		b.putBoolean("BUNDLE_KEY_IF_STATISTIC", statisticable);
		complete.setData(b);
		complete.obj = this;
		handler.handleMessage(complete);
	}
	
	private void updateCompleteTime(){
		Date nowTime = new Date();
		// Uses the device's default time zone and locale.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		completeTime = timeFormat.format(nowTime);
	}

	/**
	 * Sends the same arg1 as completion but with what 105 and no statistics flag. A CANCEL status
	 * is kept; any other status becomes ERROR.
	 */
	void breaked(String reason, Exception e) {
		SurdocLog.e("SYNC", "[" + file.getName() + "] breaked for " + reason);
		Message complete = Message.obtain();
		complete.arg1 = MESSAGE_TASK_COMPLETE;
		complete.what = 105;
		
		if (status != TASK_STATUS_CANCEL) {
			status = TASK_STATUS_ERROR;
		}
		
		complete.obj = this;
		// Only a CreateFileException is attached, under the key "error"; the message carries no
		// other exception.
		if (e != null && e instanceof CreateFileException) {
			Bundle data = new Bundle();
			data.putSerializable("error", e);
			complete.setData(data);
		}
		handler.handleMessage(complete);
	}

	protected String getId() {
		return id;
	}

	protected void setId(String id) {
		this.id = id;
	}
	 
	protected String getCreatedName() {
		return createdName;
	}

	protected void setCreatedName(String createdName) {
		this.createdName = createdName;
	}

	@Override
	public void run() {
	    // With a known folder, the local listing is checked first: one entry whose UTC modify time
	    // matches the file's lastModified ends the task as complete without any request.
	    if (!folderId.equals("")) {
	        try {
                String file_name = "";
                String file_ex = "";
                // Splits at the last dot, so "a.b.txt" gives name "a.b" and extension ".txt"; a
                // name with no dot keeps an empty extension.
                int index = file.getName().lastIndexOf(".");
                if (index != -1) {
                    file_name = file.getName().substring(0, index);
                    file_ex = file.getName().substring(index);
                } else {
                    file_name = file.getName();
                }
                List<FileInfo> fileInfos = ServiceContainer.getInstance().getDMVController(context)
                        .queryFileByFolderIdFileName(folderId, file_name, file_ex);
                // Zero matches or several matches can't decide, so the digest path runs.
                if (fileInfos.size() == 1) {
                    FileInfo fileInfo = fileInfos.get(0);
                    if (StringUtil.utcIsLocalsDate(fileInfo.getUTCModifyTimeStr(), file.lastModified())) {
                        complete();
                        return;
                    }else{
                        // If no digest can be computed, no state starts, and the check at the
                        // end breaks the task.
                        digest = SyncFileUtils.calculateDigest(file);
                        if (digest != null) {
                            gotoState(new SyncTaskCheckFileExistState(this));
                        }
                    }
                }else{
                    digest = SyncFileUtils.calculateDigest(file);
                    if (digest != null) {
                        gotoState(new SyncTaskCheckFileExistState(this));
                    }
                }
            } catch (Exception e) {
                digest = SyncFileUtils.calculateDigest(file);
                if (digest != null) {
                    gotoState(new SyncTaskCheckFileExistState(this));
                }
            }
	    }else{
	        digest = SyncFileUtils.calculateDigest(file);
	        if (digest != null) {
	            gotoState(new SyncTaskCheckFileExistState(this));
	        }
	    }
	    // Without a digest (e.g. an unreadable file) and not completed, the task ends as broken.
	    if (digest == null && status != TASK_STATUS_COMPLETE) {
	        breaked("no digest", null);
	    }
	}
	
	public void onRequestStart() {
		
	}

	public void onRequestCancelled() {
		
	}

	public void onRequestError(final Exception e) {
		// The state runs on the handler's thread; an exception thrown by the state breaks the task
		// with that exception attached.
		handler.post(new Runnable() {
			public void run() {
				try {
					state.handleError(e);
				} catch (Exception ee) {
					SurdocLog.e("SYNC",  ee.toString(), ee);
					breaked("task break for exception " + ee.toString(), ee);
				}
			}
		});

	}

	public void onRequestResult(final HttpResult result) {
		// A wrong result type or any other throw inside a state's handleResult is caught here and
		// turned into a break.
		handler.post(new Runnable() {
			public void run() {
				try {
					state.handleResult(result);
				} catch (Exception e) {
					SurdocLog.e("SYNCE",  e.toString(), e);
					breaked("task break for exception " + e.toString(), e);
				}
			}
		});
		
	}
	
	public  void onRequestComplete() {
		
	}

	/**
	 * Kept for cancel; until it arrives, cancel does nothing.
	 */
	public void onRequestGetControl(RequestControl control) {
		this.control = control;
	}

	public String getAccount(){
		return account;
	}
	
	public String getPassword(){
		return password;
	}

    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if(obj instanceof SyncTask){
            SyncTask task = (SyncTask)obj;
            if(this.getFile().getName().equalsIgnoreCase(task.getFile().getName()) && this.getRemoteDirPath().equalsIgnoreCase(task.getRemoteDirPath()) && this.getStatus() == task.getStatus()){
                flag = true;
            }
        }
        return flag;
    }
	
	/**
	 * Affects only the next request send; a request already in flight continues (see cancel).
	 */
	public void stop(){
		isStop = true;
	}

    public boolean isUploadPaused() {
        return uploadPaused;
    }

    public void setUploadPaused(boolean uploadPaused) {
        this.uploadPaused = uploadPaused;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

	/**
	 * The stored value follows p while the previous value is below 100; once it reaches 100 it
	 * stays there. For example, calls with 40, 100, 30 store 40, 100, 100.
	 */
	public void updateProgress(int p) {
		if(progress < 100){
			progress = p;
		}else{
			progress = 100;
		}
		Message m =Message.obtain();
		m.arg1 = 106;
		// After completion or cancel, late progress callbacks neither change the status nor notify
		// the handler. Message arg1 106 signals a progress update.
		if(status != TASK_STATUS_COMPLETE && status != TASK_STATUS_CANCEL){
			status = TASK_STATUS_START;
			handler.handleMessage(m);
		}
	}

	public int getProgress() {
		return progress;
	}

	public String getFileFullPath(){
		// Remote dir "docs" and file "a.txt" give "docs/a.txt"; an empty dir gives "a.txt".
		return "".equals(getRemoteDirPath()) ? file.getName() : getRemoteDirPath() + "/" + file.getName();
	}

	public String getCompleteTime() {
		return completeTime;
	}
	/**
	 * Cancels only the request in flight; status and the stop flag are left unchanged.
	 */
	public void cancel(){
		if(control != null){
			control.cancel();
		}
	}
	
	/**
	 * Upload progress from the HTTP layer goes through updateProgress, so it obeys the same cap
	 * and status rules.
	 */
	public void onRequestUpdateProgress(int progress) {
		updateProgress(progress);
	}
}
