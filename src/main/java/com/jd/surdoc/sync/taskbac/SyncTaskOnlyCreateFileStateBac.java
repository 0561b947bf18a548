/*
 * Registers the local file or folder on the server without uploading content, then finishes the
 * task. It sends the same create request as the full create state, built from the same fields
 * except the private key, which is not set here. On success it records the returned parent id for
 * the local and remote paths and completes the task with true. Any error breaks the task. The
 * check-file-exist state moves here on reply code 3.
 */
package com.jd.surdoc.sync.taskbac;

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

public class SyncTaskOnlyCreateFileStateBac extends AbsSyncTaskStateBac {
	SyncTaskOnlyCreateFileStateBac(SyncTaskBac task) {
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
		para.setType(task.getFile().isDirectory() ? SyncTaskBac.FOLDER : SyncTaskBac.FILE);
		para.setCreateTime(SyncFileUtils.getUTCTimeString(task.getFile()
				.lastModified()));
		para.setRsrv1(task.getDigest());
		para.setSize(task.getFile().length());
		para.setRsrv2(0);
		para.setCanConvert(0);
		// The same colon-free Wi-Fi MAC is sent as both mac and host name.
		para.setMac(NetworkUtil.getWifiMacAddress(task.getContext()).replaceAll(
				":", ""));		
		para.setHostName(NetworkUtil.getWifiMacAddress(task.getContext())
				.replaceAll(":", ""));
		para.setRootpath(task.getRemoteRootPath());

		// data digest: second and fourth quarters of the file's SHA-512 string
		try {
			// With a 128-character hash string the quarter length is 32, giving characters 32 to
			// 63 plus 96 to 127, 64 in all. A hashing failure only prints the stack trace, and the
			// request goes out without a data digest.
			String sha = EncryptUtil.getLargeFileSha512String(task.getFile());
			para.setDataDigest(sha.substring(sha.length() / 4,
					sha.length() / 4 * 2)
					+ sha.substring(sha.length() / 4 * 3));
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

		ServiceContainer.getInstance().getDMVController(task.getContext())
				.addParentId(result.getParentid(),
						task.getFile().getAbsolutePath(), task.getFileFullPath());
		// The task completes with true right after registration, with no upload step, as the
		// replace state also does on success.
		task.complete(true);
	}

	@Override
	protected void handleError(Exception e) {
		String msg;
		// Server-side errors are reported by their error code, and anything else by the
		// exception's text.
		if (e instanceof SurdocException) {
			msg = "error code  " + ((SurdocException) e).getErrorCode();
		} else {
			msg = e.toString();
		}
		task.breaked("SyncTaskCreatFileState get wrong result " + msg, e);
	}
}
