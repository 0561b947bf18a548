/*
 * Base for the background sync steps. Each subclass gets the context and the shared controller, is
 * begun with start, and decides in onTaskComplete what follows; FetchAllFoldersAndFilesTask, for
 * example, starts UpdateDirTask there. CallBack is the default HTTP listener that subclasses
 * extend for each request. It keeps the request control and logs errors, and its other callbacks
 * do nothing.
 */
package com.jd.surdoc.sync.background;

import android.content.Context;
import android.os.Handler;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.util.SurdocLog;

public abstract class BackgroundTask {
	protected Context context;
	protected BackgroundSyncController controller;
	public static final String TAG = "BackgroundTask";
	public BackgroundTask(Context context, BackgroundSyncController controller) {
		super();
		this.context = context;
		this.controller = controller;
	}

	public abstract void start();	
	protected abstract void onTaskComplete();
	/**
	 * Set by CallBack.onRequestGetControl, so only the latest request's control is kept.
	 */
	private RequestControl control;
	class CallBack implements IHttpListener{
		private Handler handler;

		public CallBack(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onRequestStart() {
		}

		@Override
		public void onRequestUpdateProgress(int percent) {
		}

		@Override
		public void onRequestGetControl(RequestControl control) {
			BackgroundTask.this.control = control;
		}

		@Override
		public void onRequestCancelled() {
		}
		
		@Override
		public void onRequestComplete() {
		}

		@Override
		public void onRequestError(Exception e) {
			// SurdocException errors are logged with their message resource text. Any other
			// exception is replaced by SurdocException(0) before logging, so its own message is
			// not logged.
			if(e instanceof SurdocException){
				SurdocLog.e(TAG, context.getText(
						((SurdocException)e).getErrorMsgId()).toString());
			}else{
				e = new SurdocException(0);
				SurdocLog.e(TAG, e.getMessage() + "");
			}
		}

		@Override
		public void onRequestResult(HttpResult result) {
		}
	}	
}
