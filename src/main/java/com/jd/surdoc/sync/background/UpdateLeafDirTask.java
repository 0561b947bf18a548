/*
 * Asks the server for the NeedUpdateLeafDirList under the root since the saved lsmt, queues the
 * folders the controller says need an update, then hands that queue to a
 * FetchAllFoldersAndFilesTask. start records the lsmt it used and sends the request.
 * onRequestResult streams the JSON array into needUpdateFolderQueue. onRequestComplete runs
 * onTaskComplete. Unlike UpdateDirTask, this task never writes lsmt back and never adds or updates
 * folders in the controller itself.
 */
package com.jd.surdoc.sync.background;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.JsonStreamResult;
import com.jd.surdoc.dmv.services.NeedUpdateLeafDirListParameters;
import com.jd.surdoc.dmv.services.NeedUpdateLeafDirListRequest;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.util.JsonUtil;
import com.jd.util.SurdocLog;

import java.io.IOException;

/**
 * 获取需要更新的叶子目录列表
 *
 */
public class UpdateLeafDirTask extends BackgroundTask {

	private String logTag = "UpdateLeafDirTask";
	/**
	 * The lsmt sent with this run's request. onTaskComplete checks it for 0 to decide whether to
	 * log the directory count.
	 */
	private long startLsmt;

	/**
	 * Filled in response order by onRequestResult; the same instance, not a copy made here, is
	 * passed to the fetch task.
	 */
	private FolderQueue<FolderInfo> needUpdateFolderQueue;

	public UpdateLeafDirTask(Context context,
			BackgroundSyncController controller) {
		super(context, controller);
		needUpdateFolderQueue = new FolderQueue<FolderInfo>();
	}

	@Override
	public void start() {

		long lsmt = 0;
		lsmt = ServiceContainer.getInstance().getAppStateService()
				.getLsmt(context);
		startLsmt = lsmt;
		SurdocLog.w(logTag, "[start] lsmt:" + lsmt);
		SurdocLog.f("BACK", "获取目录结构开始");
		NeedUpdateLeafDirListParameters param = new NeedUpdateLeafDirListParameters(
				context);
		param.setDirId(controller.getRootFolder().getDirId());
		// Same decimal-string form as UpdateDirTask's lmt, but set through setLsmt.
		param.setLsmt(Long.valueOf(lsmt).toString());

		NeedUpdateLeafDirListRequest request = new NeedUpdateLeafDirListRequest(
				ServiceContainer.getInstance().getAppStateService()
						.getServerName(context), param);
		// Needed for the JsonStreamResult cast in onRequestResult.
		request.setJsonResult(true);

		DefaultHttpConfig config = new DefaultHttpConfig();

		ServiceContainer.getInstance().getHttpHandler(config)
				.doRequest(request, new CallBack(null) {
			@Override
			public void onRequestError(Exception e) {
				// Only adds a BACK log entry before the inherited error handling.
				SurdocLog.f("BACK", "获取目录结构失败");
				super.onRequestError(e);
			}

			@Override
			public void onRequestComplete() {
				// Starts the next stage even when no folder was queued.
				UpdateLeafDirTask.this.onTaskComplete();
			}

			@Override
			public void onRequestResult(HttpResult result) {
				JsonStreamResult jsonresult = (JsonStreamResult) result;
				JsonReader reader = jsonresult.getReader();
				try {
					// Each array element becomes a FolderInfo and is enqueued only if
					// isFolderNeedUpdate returns true.
					reader.beginArray();
					while (reader.hasNext()) {
						FolderInfo info = (FolderInfo) JsonUtil.parseJSON(reader,
								FolderInfo.class);
						SurdocLog.w(logTag, "[onRequestResult] check folder:"
								+ info.getDirName());
						if (controller.isFolderNeedUpdate(info)) {
							SurdocLog.w(logTag,
									"[onRequestResult]needUpdateFolder:"
											+ info.getDirName());
							// Queued in response order, e.g. for a response [A, B, C] where only A
							// and C need an update, the queue holds A then C.
							needUpdateFolderQueue.enqueue(info);
							SurdocLog.f(
									"BACK",
									"要加载folder" + info.getDirName() + "&ID="
											+ info.getDirId());
						}
					}
					SurdocLog
							.w(logTag,
									"[onRequestResult] needUpdateFolderList size:"
											+ needUpdateFolderQueue.size());
					// Runs only after a complete read, so the reader is not closed when an
					// IOException is thrown.
					reader.endArray();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					SurdocLog.e("UpdateLeafDirTask onRequestResult(): IOException",
							e.getMessage());
					// As the request's error, so a partial list does not reach onRequestComplete.
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	protected void onTaskComplete() {
		SurdocLog.w(logTag, "[onTaskComplete]");
		SurdocLog.f("BACK", "获取目录结构结束");
		// Built only here, after the whole response has been read, so the fetch task receives the
		// complete queue.
		FetchAllFoldersAndFilesTask task = new FetchAllFoldersAndFilesTask(
				context, controller, needUpdateFolderQueue);
		// The queue size is logged to BACK only when the request went out with lsmt 0.
		if (startLsmt == 0)
			SurdocLog.f("BACK",
					"目录数：" + needUpdateFolderQueue.size());
		task.start();
	}
}
