/*
 * Deletes the task's remote document by id. begin sends the account, password and file id. A reply
 * code of 1 completes the task; any other code or a request error breaks it.
 */
package com.jd.surdoc.sync.task;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.delete.DeleteParameters;
import com.jd.surdoc.sync.delete.DeleteRequest;
import com.jd.surdoc.sync.delete.DeleteResult;

public class SyncTaskDeleteState extends AbsSyncTaskState {

	public static final int SUCCESS = 1;

	SyncTaskDeleteState(SyncTask task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();


		DeleteParameters para = new DeleteParameters();
		para.setAccount(task.getAccount());
		para.setApwd(task.getPassword());
		para.setFileId(task.getId());

		DeleteRequest dr = new DeleteRequest(ServiceContainer.getInstance()
				.getAppStateService().getServerName(task.getContext()), para);
		task.sendHttpRequest(dr);
	}

	@Override
	protected void handleResult(HttpResult result) {
		// The cast assumes a DeleteResult reply; a mismatch throws, and SyncTask turns that into a
		// break.
		DeleteResult deleteResult = (DeleteResult) result;
		if (deleteResult.getCode() == SUCCESS) {
			task.complete();
		} else {
			// The break reason names SyncTaskAddTransState, so delete failures appear in the log
			// under that text.
			task.breaked("SyncTaskAddTransState end with error. " + deleteResult.getCode(), null);
		}
	}

	@Override
	protected void handleError(Exception e) {
		task.breaked("SyncTaskAddTransState end with error. " + e.toString(), e);
	}
}
