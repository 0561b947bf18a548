/*
 * Registers a file or folder entry on the server without sending its content. begin builds
 * create-file parameters from the owning task and sends one HTTP request. The task then passes the
 * reply to handleResult, or the failure to handleError. On success, the server's parent id is
 * recorded against the local absolute path and the remote full path, and the task completes with
 * true. Any error breaks the task, with the error code for a SurdocException and the exception
 * text otherwise.
 */
package com.jd.surdoc.sync.task;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.SyncFileUtils;
import com.jd.surdoc.sync.createfile.CreateFileParameters;
import com.jd.surdoc.sync.createfile.CreateFileRequest;
import com.jd.surdoc.sync.createfile.CreateFileResult;
import com.jd.util.EncryptUtil;
import com.jd.util.NetworkUtil;
import com.jd.util.SurdocLog;

public class SyncTaskOnlyCreateFileState extends AbsSyncTaskState {

	SyncTaskOnlyCreateFileState(SyncTask task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();
		CreateFileParameters para = new CreateFileParameters();
		para.setAccount(task.getAccount());
		para.setApwd(task.getPassword());
		para.setName(task.getFile().getName());
		para.setParentdirid(task.getFolderId());
		para.setPath(task.getFileFullPath());
		// The type is SyncTask.FOLDER for a directory and SyncTask.FILE for anything else.
		para.setType(task.getFile().isDirectory() ? SyncTask.FOLDER : SyncTask.FILE);
		para.setCreateTime(SyncFileUtils.getUTCTimeString(task.getFile()
				.lastModified()));
		para.setRsrv1(task.getDigest());
		para.setSize(task.getFile().length());
		para.setRsrv2(0);
		para.setCanConvert(0);
		// The same Wi-Fi MAC string, with colons stripped, is sent as both the mac and the host
		// name.
		para.setMac(NetworkUtil.getWifiMacAddress(task.getContext()).replaceAll(":",""));
		para.setHostName(NetworkUtil.getWifiMacAddress(task.getContext()).replaceAll(":",""));
		para.setRootpath(task.getRemoteRootPath());
		try {
			String sha = EncryptUtil.getLargeFileSha512String(task.getFile());
			// The data digest is the second quarter of the SHA-512 string followed by its last
			// quarter. For a 128-character string, that is characters 32–63 and then 96–127, 64
			// characters in all. If hashing throws, the trace is printed and the request is still
			// sent, without a data digest.
			para.setDataDigest(sha.substring(sha.length() / 4, sha.length() / 4 * 2)+ sha.substring(sha.length() / 4 * 3));
		} catch (Exception e) {
			e.printStackTrace();
		}

		task.sendHttpRequest(new CreateFileRequest(ServiceContainer
				.getInstance().getAppStateService()
				.getServerName(task.getContext()), para));
	}

	@Override
	protected void handleResult(HttpResult hr) {
		CreateFileResult result = (CreateFileResult) hr;
		SurdocLog.d("CREATE", "file [" + task.getFile().getName()
				+ "]  result.getId() " + result.getId() + " result.getName() "
				+ result.getName());

		// The server's parentid is stored for this local path and remote full path before the task
		// is completed.
		ServiceContainer
				.getInstance()
				.getDMVController(task.getContext())
				.addParentId(result.getParentid(),
						task.getFile().getAbsolutePath(),
						task.getFileFullPath());
		task.complete(true);
	}

	@Override
	protected void handleError(Exception e) {
		String msg = "";
		if (e instanceof SurdocException) {
			msg = "error code  " + ((SurdocException) e).getErrorCode();
		} else {
			msg = e.toString();
		}
		task.breaked("SyncTaskCreatFileState get wrong result " + msg, e);
	}
}
