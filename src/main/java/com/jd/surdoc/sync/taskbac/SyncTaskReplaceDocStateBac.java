/*
 * Overwrites an existing remote document, whose id the task already holds, with the local file.
 * begin() sends the file itself with its size, name and digest. It uses the last-modified time for
 * both the create and the modify time, and adds the private key. A reply code of 0 completes the
 * task with true. Any other code hands the task to the delete state, and an exception breaks it.
 */
package com.jd.surdoc.sync.taskbac;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.SyncFileUtils;
import com.jd.surdoc.sync.replace.ReplaceParameters;
import com.jd.surdoc.sync.replace.ReplaceRequest;
import com.jd.surdoc.sync.replace.ReplaceResult;
import com.jd.util.SurdocLog;

public class SyncTaskReplaceDocStateBac extends AbsSyncTaskStateBac {
	/**
	 * Success here is 0, whereas the delete state treats 1 as success.
	 */
	public static final int SUCCESS = 0;

	SyncTaskReplaceDocStateBac(SyncTaskBac task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();
		ReplaceParameters para = new ReplaceParameters();
		para.setAccount(task.getAccount());
		para.setApwd(task.getPassword());
		para.setDocId(task.getId());
		para.setSize(task.getFile().length());
		para.setFileName(task.getFile().getName());
		para.setCreateTime(SyncFileUtils.getUTCTimeString(task.getFile()
				.lastModified()));
		para.setModifyTime(SyncFileUtils.getUTCTimeString(task.getFile()
				.lastModified()));
		para.setDigest(task.getDigest());
		para.setFile(task.getFile());
		para.setPrivatekey(ServiceContainer.getInstance().getAppStateService()
				.getPrivateKey(task.getContext()));
		ReplaceRequest request = new ReplaceRequest(ServiceContainer
				.getInstance().getAppStateService()
				.getServerName(task.getContext()), para);
		task.sendHttpRequest(request);
		// Logs the request and its parameters once the request has been handed to the task.
		SurdocLog.f("SurdocApp", request.toString() + " " + para.toString());
	}

	@Override
	protected void handleResult(HttpResult hr) {
		ReplaceResult result = (ReplaceResult) hr;
		if (result.getCode() == SUCCESS) {
			task.complete(true);
		} else {
			// replace failed, delete the remote file
			task.gotoState(new SyncTaskDeleteStateBac(task));
		}
	}

	@Override
	protected void handleError(Exception e) {
		task.breaked("SyncTaskReplaceDocState end with error " + e.toString(),
				e);
	}
}
