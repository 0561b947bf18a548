/*
 * Works through a queue of folders that need refreshing, one at a time, in two HTTP steps per
 * folder. start dequeues a folder and calls fetchFolders, which asks the server for its
 * subfolders, deletes the local tree when the folder already has a row, and stores the returned
 * folders. fetchFiles then reads the folder's files as a JSON stream, clears the local file rows,
 * and stores each file. Its completion callback adds or updates the folder's own row and calls
 * start again. fetchFolder is the single cursor the callbacks share, so only one folder is in
 * flight; the error callbacks only log and never call fetchFiles or start. An empty queue hands
 * over to UpdateDirTask.
 */
package com.jd.surdoc.sync.background;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.JsonStreamResult;
import com.jd.surdoc.dmv.beans.ListResult;
import com.jd.surdoc.dmv.services.FetchFileParameters;
import com.jd.surdoc.dmv.services.FetchFileRequest;
import com.jd.surdoc.dmv.services.FetchFolderParameters;
import com.jd.surdoc.dmv.services.FetchFolderRequest;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.util.JsonUtil;
import com.jd.util.SurdocLog;

import java.io.IOException;
import java.util.List;

public class FetchAllFoldersAndFilesTask extends BackgroundTask {
	private String logTag = "FetchAllFoldersAndFilesTask";
	/**
	 * This initial queue is replaced by the constructor's queue, which the task consumes.
	 */
	private FolderQueue<FolderInfo> needUpdateFolderQueue = new FolderQueue<FolderInfo>();
	/**
	 * The folder being processed; only start assigns it.
	 */
	private FolderInfo fetchFolder = null;
		
	public FetchAllFoldersAndFilesTask(Context context,
			BackgroundSyncController controller, FolderQueue<FolderInfo> needUpdateFolderQueue) {
		super(context, controller);
		this.needUpdateFolderQueue = needUpdateFolderQueue;
	}

	@Override
	public void start() {
		if(needUpdateFolderQueue.isEmpty()){
			onTaskComplete();
		}else{
			// dequeue removes the folder, so it is not retried by this task if its requests fail.
			fetchFolder = needUpdateFolderQueue.dequeue();
			fetchFolders();
		}
	}
	//获取文件夹
	private void fetchFolders() {
		SurdocLog.w(this.logTag, "[fetchFolders]needUpdateFolder:" + 
				fetchFolder.getDirName());
		SurdocLog.f("BACK", "获取文件夹&ID:"+fetchFolder.getDirId()+"&Name:"+fetchFolder.getDirName()+"开始");
		FetchFolderParameters folderParam = new FetchFolderParameters(context);
		folderParam.setDirId(fetchFolder.getDirId());
		DefaultHttpConfig config = new DefaultHttpConfig();
		FetchFolderRequest req = new FetchFolderRequest(
				ServiceContainer.getInstance().getAppStateService().getServerName(this.context),
				folderParam);
		ServiceContainer.getInstance().getHttpHandler(config).doRequest(req, new CallBack(null){
			@Override
			public void onRequestError(Exception arg0) {
				SurdocLog.f("BACK",arg0.toString());
				super.onRequestError(arg0);
			}
			@Override
			public void onRequestResult(HttpResult httpResult) {
				// A local row means the folder was synced before, so its stored tree is removed
				// before the fresh subfolder list goes in.
				FolderInfo currentFolder = controller.getFolderByDirId(fetchFolder.getDirId());
				if (currentFolder != null) {
					SurdocLog.w(logTag, "[fetchFolders][onRequestResult]deleteForder:" + 
							fetchFolder.getAllParentid()+","+fetchFolder.getDirId());
					controller.deleteForderByFullPathId(fetchFolder);
				}
				//更新到数据库
				ListResult listResult = (ListResult)httpResult;
				// A null list stores nothing but still moves on to fetchFiles.
				List<FolderInfo> infos = listResult.getInfos();
				if(infos != null){
					controller.addFolders(infos);
				}
				SurdocLog.f("BACK", "获取文件夹结束");
				// Stamping lastBackupTime after each step keeps BackgroundSyncService's 30-minute
				// idle check from restarting sync while this chain is making progress.
				ServiceContainer.getInstance().getBackgroundSyncController(
						context).setLastBackupTime(System.currentTimeMillis());
				FetchAllFoldersAndFilesTask.this.fetchFiles();
			}
		});
	}
	//获取文件
	private void fetchFiles() {
		SurdocLog.w(logTag, "[fetchAllFiles]");
		SurdocLog.f("BACK", "获取文件&ID:"+fetchFolder.getDirId()+"&Name:"+fetchFolder.getDirName()+"开始");
		FetchFileParameters param = new FetchFileParameters(context);
		param.setDirId(fetchFolder.getDirId());
		FetchFileRequest request = new  FetchFileRequest(
				ServiceContainer.getInstance().getAppStateService().getServerName(context),param);
		// Points the request at the JSON endpoint and asks for a streamed result, which
		// onRequestResult then reads as a JsonStreamResult.
		request.setUrl("protect/getDocstoJSON.do");
		DefaultHttpConfig config = new DefaultHttpConfig();
		request.setJsonResult(true);
		ServiceContainer.getInstance().getHttpHandler(config).doRequest(request, new CallBack(null){
			@Override
			public void onRequestComplete() {
				// The folder's own row is added or updated only here, after its file list has been
				// handled.
				FolderInfo currentFolder = controller.getFolderByDirId(fetchFolder.getDirId());
				if (currentFolder == null) {
					controller.addFolder(fetchFolder);
				} else {
					controller.updateFolder(fetchFolder);
				}
				SurdocLog.f("BACK", "获取文件结束");
				ServiceContainer.getInstance().getBackgroundSyncController(
						context).setLastBackupTime(System.currentTimeMillis());
				// Each completed folder starts the next, so the whole queue is driven through
				// callbacks rather than a loop.
				FetchAllFoldersAndFilesTask.this.start();
			}

			@Override
			public void onRequestCancelled() {
				super.onRequestCancelled();
			}

			@Override
			public void onRequestError(Exception arg0) {
				SurdocLog.f("BACK",arg0.toString());
				super.onRequestError(arg0);
			}

			@Override
			public void onRequestResult(HttpResult httpResult) {
				// Old file rows are cleared only when the folder already has a local row.
				FolderInfo currentFolder = controller.getFolderByDirId(fetchFolder.getDirId());
				if(currentFolder != null){
					controller.deleteFordersFile(fetchFolder);
				}
				JsonStreamResult listResult = (JsonStreamResult)httpResult;
				JsonReader reader = listResult.getReader();
				try {
					// The response is a JSON array of file objects, read one at a time. Null
					// results from parseJSON are skipped. Files stored before an IOException stay
					// in the database; the IOException goes on as the request's error, so
					// onRequestComplete does not store the folder's new lsmt.
					reader.beginArray();
					while(reader.hasNext()) {
						FileInfo info = (FileInfo) JsonUtil.parseJSON(reader,FileInfo.class);
						if(info != null){
							controller.addFile(info);
							SurdocLog.f("BACK", "存入文件&ID:"+info.getDocId()+"&Name:"+info.getDocName());
						}
					}
					reader.endArray();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					SurdocLog.e(".onRequestResult(): IOException", e.getMessage());
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	protected void onTaskComplete() {
		SurdocLog.w("FetchAllFoldersAndFilesTask", "[onTaskComplete]");
		SurdocLog.f("BACK", "获取所有文件结束！");
		UpdateDirTask updateDirTask =
			new UpdateDirTask(context,controller);
		// Hands the same controller on to UpdateDirTask once every queued folder has been
		// processed.
		updateDirTask.start();
	}
}
