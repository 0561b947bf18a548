/*
 * Asks the server whether the task's file already exists remotely, then picks the task's next
 * backup state from the reply code. begin() builds the query from the task's account, name, path,
 * size, digest, parent folder, root path and Wi-Fi MAC, and sends it through the task. The task
 * later calls handleResult or handleError. These either move it to a create, create-only, replace
 * or big-file upload state, complete it, break it, or leave it as it is.
 */
package com.jd.surdoc.sync.taskbac;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.fileexist.FileExistParameters;
import com.jd.surdoc.sync.fileexist.FileExistRequest;
import com.jd.surdoc.sync.fileexist.FileExistResult;
import com.jd.util.NetworkUtil;
import com.jd.util.SurdocLog;

public class SyncTaskCheckFileExistStateBac extends AbsSyncTaskStateBac {
	private static final String TAG = "SyncTaskCheckFileExistState";

	SyncTaskCheckFileExistStateBac(SyncTaskBac task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();
		FileExistParameters para = new FileExistParameters();
		para.setAccount(task.getAccount());
		para.setName(task.getFile().getName());
		para.setDirPath(task.getFileFullPath());
		para.setSize(task.getFile().length());
		para.setParentdirid(task.getFolderId());
		// The MAC may be null. In that case mac and host name stay unset instead of failing.
		// Colons are removed, so "aa:bb" is sent as "aabb".
		String macAddress = NetworkUtil.getWifiMacAddress(task.getContext());
		if (macAddress != null) {
			para.setMac(macAddress.replaceAll(":", ""));
			para.setHostName(macAddress.replaceAll(":", ""));
		}
		para.setDigest(task.getDigest());
		para.setRootpath(task.getRemoteRootPath());
		// Here a folder is sent as type 0 and a file as type 1.
		para.setType(task.getFile().isDirectory() ? 0 : 1);
		FileExistRequest feq = new FileExistRequest(
				ServiceContainer.getInstance().getAppStateService()
						.getServerName(task.getContext()), para);
		task.sendHttpRequest(feq);
	}

	@Override
	protected void handleResult(HttpResult hr) {
		FileExistResult fer = (FileExistResult) hr;
		final int code = fer.getResultCode();
		SurdocLog.i(TAG, "[" + task.getFile().getName() + "] code " + code);
		// Codes 0, 1 and 4 lead to a full create and upload. Code 2 completes at once, 3 only
		// registers the file, and 5, 6 and 11 break the task. Code 9 keeps the returned id and
		// name to overwrite the remote copy. Any other code makes no transition at all.
		switch (code) {
		case 0:
		case 1:
		case 4:
			task.gotoState(new SyncTaskCreateFileStateBac(task));
			break;
		case 2:
			task.complete();
			break;
		case 3:
			task.gotoState(new SyncTaskOnlyCreateFileStateBac(task));
			break;
		case 5:
		case 6:
		case 11:
			task.breaked("code " + code, null);
			break;
		case 9:
			task.setId(fer.getId());
			task.setCreatedName(fer.getName());
			// files larger than 5 MB go through the big-file upload path
			if (task.getFile().length() > 5242880L) {
				task.gotoState(new SyncTaskUploadBIDStateBac(task));
			} else {
				task.gotoState(new SyncTaskReplaceDocStateBac(task));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleError(Exception e) {
		task.breaked("exception " + e.toString(), null);
	}
}
