/*
 * Reports a finished transfer to the server. begin sends the account, password, document id,
 * remote dir, file size and error code 0. A reply code of 1 completes the task; any other code or
 * a request error breaks it.
 */
package com.jd.surdoc.sync.task;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.addtrans.AddTransParameters;
import com.jd.surdoc.sync.addtrans.AddTransRequest;
import com.jd.surdoc.sync.addtrans.AddTransResult;

public class SyncTaskAddTransState extends AbsSyncTaskState {

	public static final int SUCCESS = 1;

	SyncTaskAddTransState(SyncTask task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();
		AddTransParameters para = new AddTransParameters();
		para.setAccount(task.getAccount());
		para.setApwd(task.getPassword());
		// The id comes from an earlier step's reply; if none set it, null is sent.
		para.setDocId(task.getId());
		para.setDirPath(task.getRemoteDirPath());
		para.setErrCode(0);
		para.setSize(task.getFile().length());

		AddTransRequest atr = new AddTransRequest(ServiceContainer
				.getInstance().getAppStateService()
				.getServerName(task.getContext()), para);
		task.sendHttpRequest(atr);
	}

	@Override
	protected void handleResult(HttpResult result) {
		// The cast assumes the reply was parsed into an AddTransResult; any other type throws
		// ClassCastException, which SyncTask turns into a break.
		AddTransResult atr = (AddTransResult) result;
		if (atr.getCode() == SUCCESS) {
			task.complete();
		} else {
			task.breaked("SyncTaskAddTransState end with error. " + atr.getCode(), null);
		}
	}

	@Override
	protected void handleError(Exception e) {
		task.breaked("SyncTaskAddTransState end with error. " + e.toString(), e);
	}
}
