/*
 * Deletes the remote document whose id the task holds, then ends the task. The replace state moves
 * here when its reply is not successful. A reply code of 1 completes the task, while any other
 * code or an exception breaks it.
 */
package com.jd.surdoc.sync.taskbac;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.delete.DeleteParameters;
import com.jd.surdoc.sync.delete.DeleteRequest;
import com.jd.surdoc.sync.delete.DeleteResult;

public class SyncTaskDeleteStateBac extends AbsSyncTaskStateBac {
	/**
	 * Success for this request is 1, unlike the replace state, where success is 0.
	 */
	public static final int SUCCESS = 1;

	SyncTaskDeleteStateBac(SyncTaskBac task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();
		DeleteParameters para = new DeleteParameters();
		para.setAccount(task.getAccount());
		para.setApwd(task.getPassword());
		para.setFileId(task.getId());
		task.sendHttpRequest(new DeleteRequest(ServiceContainer.getInstance()
				.getAppStateService().getServerName(task.getContext()), para));
	}

	@Override
	protected void handleResult(HttpResult hr) {
		DeleteResult result = (DeleteResult) hr;
		if (result.getCode() == SUCCESS) {
			task.complete();
		} else {
			task.breaked("SyncTaskAddTransState end with error. "
					+ result.getCode(), null);
		}
	}

	@Override
	protected void handleError(Exception e) {
		task.breaked("SyncTaskAddTransState end with error. " + e.toString(), e);
	}
}
