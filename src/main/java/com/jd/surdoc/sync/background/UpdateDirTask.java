/*
 * Asks the server which directories under the root folder changed since the saved lsmt, keeps
 * those the controller reports as needing an update, and merges them into the controller's folder
 * set. start builds and sends the request. The callback's onRequestResult streams the JSON array
 * into needUpdateFolderList. onRequestComplete then adds unknown folders, updates known ones and
 * calls onTaskComplete. onTaskComplete saves the current time as the next lsmt and passes control
 * to the controller's leaf-directory step.
 */
package com.jd.surdoc.sync.background;

import android.content.Context;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.JsonStreamResult;
import com.jd.surdoc.dmv.services.NeedUpdateDirListParameters;
import com.jd.surdoc.dmv.services.NeedUpdateDirListRequest;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.util.JsonUtil;
import com.jd.util.SurdocLog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 获取需要更新的目录列表
 *
 */
public class UpdateDirTask extends BackgroundTask {

	/**
	 * Filled only by onRequestResult and read by onRequestComplete; it is created once per task
	 * and never cleared, so starting the same task twice would keep the first run's entries.
	 */
	private ArrayList<FolderInfo> needUpdateFolderList;

	public UpdateDirTask(Context context, BackgroundSyncController controller) {
		super(context, controller);
		needUpdateFolderList = new ArrayList<FolderInfo>();
	}

	@Override
	public void start() {

		long lsmt = 0;
		// The value stored by the last onTaskComplete; it becomes the request's lmt.
		lsmt = ServiceContainer.getInstance().getAppStateService().getLsmt(context);
		
		NeedUpdateDirListParameters param = new NeedUpdateDirListParameters(
				context);
		param.setDirId(controller.getRootFolder().getDirId());
		// Sent as a decimal string, e.g. 5000 becomes "5000".
		param.setLmt(Long.valueOf(lsmt).toString());

		NeedUpdateDirListRequest request = new NeedUpdateDirListRequest(
				ServiceContainer.getInstance().getAppStateService()
						.getServerName(context), param);
		// onRequestResult casts the result to JsonStreamResult and reads its stream, which depends
		// on this flag.
		request.setJsonResult(true);

		DefaultHttpConfig config = new DefaultHttpConfig();

		ServiceContainer.getInstance().getHttpHandler(config)
				.doRequest(request, new CallBack(null) {
			@Override
			public void onRequestError(Exception e) {
				super.onRequestError(e);
			}

			@Override
			public void onRequestComplete() {
				// Runs only after the whole array has been read; a dirId the controller does not
				// know is added, while any other is passed to updateFolder.
				for (FolderInfo info : needUpdateFolderList) {
					FolderInfo curFolder = controller
							.getFolderByDirId(info.getDirId());
					if (curFolder == null) {
						controller.addFolder(info);
					} else {
						controller.updateFolder(info);
					}

				}
				// Calls the task's own override, which records the new lsmt and starts the
				// leaf-directory step.
				UpdateDirTask.this.onTaskComplete();
			}

			@Override
			public void onRequestResult(HttpResult result) {
				JsonStreamResult jsonresult = (JsonStreamResult) result;
				JsonReader reader = jsonresult.getReader();
				try {
					// The body must be a top-level JSON array of folder objects; each is parsed
					// into a FolderInfo and kept only if isFolderNeedUpdate returns true.
					reader.beginArray();
					while (reader.hasNext()) {
						FolderInfo info = (FolderInfo) JsonUtil.parseJSON(reader,
								FolderInfo.class);
						SurdocLog.w("UpdateDirTask",
								"[onRequestResult] info.getDirName():"
										+ info.getDirName());
						if (controller.isFolderNeedUpdate(info)) {
							SurdocLog
									.w("UpdateDirTask",
											"[onRequestResult] NeedUpdate DirName():"
													+ info.getDirName());
							needUpdateFolderList.add(info);
						}
					}
					SurdocLog.w("UpdateDirTask",
							"[onRequestResult] end needUpdateFolderList size:"
									+ needUpdateFolderList.size());
					// Reached only when the loop ends normally, so the reader is closed only on
					// success, not when an IOException is thrown.
					reader.endArray();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					SurdocLog.e(".onRequestResult(): IOException",
							e.getMessage());
					// As the request's error, so a partial list does not reach onRequestComplete.
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	protected void onTaskComplete() {
		SurdocLog.w("UpdateDirTask", "[onTaskComplete] save lsmt:" + System.currentTimeMillis());
		// Stores the wall-clock time in milliseconds as the lsmt for the next run.
		ServiceContainer
				.getInstance()
				.getAppStateService()
				.setLsmt(context, System.currentTimeMillis());
		Log.i("update", "update_complete");
		// one hour in milliseconds
		controller.getNeedUpdateLeafDirList(3600000);
	}
}
