/*
 * Base for the steps of a backup task. Each step holds the SyncTaskBac it drives, and begin logs
 * the step's class and file name. Subclasses send their own request and supply the result and
 * error handlers that the task calls with the HTTP outcome.
 */
package com.jd.surdoc.sync.taskbac;

import com.jd.surdoc.services.http.HttpResult;
import com.jd.util.SurdocLog;

public abstract class AbsSyncTaskStateBac {
	protected final String TAG = "SurdocApp";
	protected SyncTaskBac task;

	AbsSyncTaskStateBac(SyncTaskBac task) {
		this.task = task;
	}

	protected void begin() {
		SurdocLog.w("SyncTaskBac", getClass().getSimpleName() + " begin for ["
				+ task.getFile().getName() + "]");
	}

	protected abstract void handleResult(HttpResult result);

	protected abstract void handleError(Exception e);
}
