/*
 * Replaces the content of an existing server document with the local file. begin fills replace
 * parameters from the task, including the document id, digest, file and private key. It sends them
 * through the task's upload path and logs the request. A reply code equal to SUCCESS (0) completes
 * the task; any other code hands the task to SyncTaskDeleteState. A transport error breaks the
 * task.
 */
package com.jd.surdoc.sync.task;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.SyncFileUtils;
import com.jd.surdoc.sync.replace.ReplaceParameters;
import com.jd.surdoc.sync.replace.ReplaceRequest;
import com.jd.surdoc.sync.replace.ReplaceResult;
import com.jd.util.SurdocLog;

public class SyncTaskReplaceDocState extends AbsSyncTaskState {
	public static final int SUCCESS = 0;
	SyncTaskReplaceDocState(SyncTask task) {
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
		// Both the creation time and the modification time come from the file's last-modified
		// time, formatted as a UTC string.
		para.setCreateTime(SyncFileUtils.getUTCTimeString(task.getFile()
				.lastModified()));
		para.setModifyTime(SyncFileUtils.getUTCTimeString(task.getFile()
				.lastModified()));
		para.setDigest(task.getDigest());
		para.setFile(task.getFile());
		para.setPrivatekey(ServiceContainer.getInstance()
				.getAppStateService().getPrivateKey(task.getContext()));
		ReplaceRequest request = new ReplaceRequest(ServiceContainer.getInstance()
				.getAppStateService().getServerName(task.getContext()), para);
		// The upload request path is used here because the file itself is part of the parameters.
		task.sendUpLoadHttpRequest(request);
        SurdocLog.f("SurdocApp", request.toString()+" "+para.toString());
    }

	@Override
	protected void handleResult(HttpResult hr) {
		ReplaceResult result = (ReplaceResult) hr;
// replace success
		if (result.getCode() == SUCCESS) {
			task.complete(true);
		} else {// replace is failed
			// A non-zero code moves the task on to the delete state rather than ending it with an
			// error.
			task.gotoState(new SyncTaskDeleteState(task));
		}
	}

	@Override
	protected void handleError(Exception e) {
		task.breaked("SyncTaskReplaceDocState end with error " + e.toString(),
				e);
	}
}
