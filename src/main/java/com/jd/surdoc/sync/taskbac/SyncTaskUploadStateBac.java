/*
 * Uploads a task's file in one request and ends or redirects the task from the result. begin fills
 * UploadParameters with the task's account, password, created name, id, size, digest, file and the
 * app's private key, using type 0. Unlike the big-file states, it creates no client and hands the
 * UploadRequest to task.sendHttpRequest. A result code of 1 completes the task, and any other code
 * moves to SyncTaskDeleteStateBac.
 */
package com.jd.surdoc.sync.taskbac;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.upload.UploadParameters;
import com.jd.surdoc.sync.upload.UploadRequest;
import com.jd.surdoc.sync.upload.UploadResult;
import com.jd.util.SurdocLog;

public class SyncTaskUploadStateBac extends AbsSyncTaskStateBac {

	/**
	 * Only code 1 counts as success; e.g. code 0 or 2 leads to the delete state.
	 */
	private static final int SUCCESS = 1;

	SyncTaskUploadStateBac(SyncTaskBac task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();

		UploadParameters para = new UploadParameters();
		para.setAccount(task.getAccount());
		para.setApwd(task.getPassword());
		// The task's created name, not the file's own name, is sent as srcFileName.
		para.setSrcFileName(task.getCreatedName());
		para.setId(task.getId());
		para.setType(0);
		para.setSize(task.getFile().length());
		para.setDigest(task.getDigest());

		para.setFile(task.getFile());
		para.setPrivatekey(ServiceContainer.getInstance().getAppStateService()
				.getPrivateKey(task.getContext()));

		UploadRequest request = new UploadRequest(ServiceContainer
				.getInstance().getAppStateService()
				.getServerName(task.getContext()), para);
		task.sendHttpRequest(request);
		SurdocLog.f("SurdocApp", request.toString() + " " + para.toString());
	}

	@Override
	protected void handleResult(HttpResult httpResult) {
		UploadResult result = (UploadResult) httpResult;
		if (result.getCode() == SUCCESS) {
			task.complete(true);
		} else {
			task.gotoState(new SyncTaskDeleteStateBac(task));
		}
	}

	@Override
	protected void handleError(Exception e) {
		task.breaked("SyncTaskUploadState end with error " + e.toString(), e);
	}
}
