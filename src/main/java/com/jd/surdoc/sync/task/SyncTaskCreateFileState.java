/*
 * Creates the remote entry for the file. begin sends the file's metadata, content digest, private
 * key and part of a SHA-512 of its contents. A reply stores the server's parent id in the local
 * store, saves the new id and name on the task, and moves to the upload step. A request error
 * breaks the task, naming the server error code when there is one.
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

public class SyncTaskCreateFileState extends AbsSyncTaskState {

	SyncTaskCreateFileState(SyncTask task) {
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
		// FOLDER (1) for a directory, FILE (2) otherwise.
		para.setType(task.getFile().isDirectory() ? SyncTask.FOLDER : SyncTask.FILE);
		// Creation time is the file's last-modified time converted to UTC text by SyncFileUtils.
		para.setCreateTime(SyncFileUtils.getUTCTimeString(task.getFile().lastModified()));
		para.setRsrv1(task.getDigest());
		para.setSize(task.getFile().length());
        para.setRsrv2(0);
        para.setCanConvert(0);
		String macAddress = NetworkUtil.getWifiMacAddress(task.getContext());
		if (macAddress != null) {
			para.setMac(macAddress.replaceAll(":", ""));
			para.setHostName(macAddress.replaceAll(":", ""));
		}
		para.setRootpath(task.getRemoteRootPath());
		para.setPrivatekey(ServiceContainer.getInstance().getAppStateService()
				.getPrivateKey(task.getContext()));
		String sha;
		try {
			// The data digest keeps the second and fourth quarters of the SHA-512 string; for 128
			// characters that is characters 32 to 63 and 96 to 127, 64 in all.
			sha = EncryptUtil
					.getLargeFileSha512String(task.getFile());
			para.setDataDigest(sha.substring(sha.length() / 4,
					sha.length() / 4 * 2)
					+ sha.substring(sha.length() / 4 * 3));
		} catch (Exception e1) {
			// If hashing fails, the request is still sent, without a data digest.
			e1.printStackTrace();
		}
		CreateFileRequest cfr = new CreateFileRequest(ServiceContainer
				.getInstance().getAppStateService()
				.getServerName(task.getContext()), para);
		task.sendHttpRequest(cfr);
	}

	@Override
	protected void handleResult(HttpResult result) {
		CreateFileResult cfr = (CreateFileResult) result;
		SurdocLog.d("CREATE","file [" + task.getFile().getName() + "]  result.getId() "
				+ cfr.getId() + " result.getName() " + cfr.getName());

		// The server's parent id is stored against both the local absolute path and the remote
		// full path.
		ServiceContainer
				.getInstance()
				.getDMVController(task.getContext())
				.addParentId(cfr.getParentid(),
						task.getFile().getAbsolutePath(), task.getFileFullPath());

		task.setId(cfr.getId());
		task.setCreatedName(cfr.getName());
		// Id and created name are set first, so they are already on the task when the upload
		// state's begin runs.
		task.gotoState(new SyncTaskUploadState(task));
	}

	@Override
	protected void handleError(Exception e) {
		String msg = "";
		// A SurdocException gives its code, for example "error code  7"; any other exception gives
		// its toString.
		if (e instanceof SurdocException) {
			msg = msg + ("error code  " + ((SurdocException) e).getErrorCode());
		} else {
			msg = e.toString();
		}
		task.breaked("SyncTaskCreatFileState get wrong result " + msg, e);
	}
}
