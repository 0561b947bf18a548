/*
 * First network step of a sync: asks the server whether the file already exists, then picks the
 * next step from the reply code. The request carries the name, full remote path, size, parent
 * folder id, digest, root path and type. Codes 0, 1 and 4 go to file creation, 2 completes, 3 goes
 * to the create-only step, 9 goes to replacement with the returned id, and 5, 6 and 11 break the
 * task.
 */
package com.jd.surdoc.sync.task;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.fileexist.FileExistParameters;
import com.jd.surdoc.sync.fileexist.FileExistRequest;
import com.jd.surdoc.sync.fileexist.FileExistResult;
import com.jd.util.NetworkUtil;
import com.jd.util.SurdocLog;

public class SyncTaskCheckFileExistState extends AbsSyncTaskState {
    
    private static final String TAG = "SyncTaskCheckFileExistState";

    SyncTaskCheckFileExistState(SyncTask task) {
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
        // With a Wi-Fi MAC, colons are stripped, so "aa:bb:cc" becomes "aabbcc" for both mac and
        // host name; without one, both fields stay unset.
        String macAddress = NetworkUtil.getWifiMacAddress(task.getContext());
        if (macAddress != null) {
            para.setMac(macAddress.replaceAll(":", ""));
            para.setHostName(macAddress.replaceAll(":", ""));
        }
        para.setDigest(task.getDigest());
        para.setRootpath(task.getRemoteRootPath());
        // Type here is 0 for a directory and 1 otherwise, not the FOLDER/FILE codes used by
        // create-file.
        para.setType(task.getFile().isDirectory() ? 0 : 1);
        FileExistRequest feq = new FileExistRequest(ServiceContainer
                .getInstance().getAppStateService()
                .getServerName(task.getContext()), para);
        task.sendHttpRequest(feq);
    }

    @Override
    protected void handleResult(HttpResult result) {
        FileExistResult fer = (FileExistResult) result;
        int code = fer.getResultCode();
        SurdocLog.i(TAG,"[" + task.getFile().getName() + "] code " + code);
        switch (code) {
        // Cases 0 and 1 fall through into case 4.
        case 0:

        case 1:
        
        case 4:
            task.gotoState(new SyncTaskCreateFileState(task));
            break;
        case 2:
            task.complete(false);
            break;
        case 3:
            task.gotoState(new SyncTaskOnlyCreateFileState(task));
            break;
        case 5:
        case 6:
        case 11:
            task.breaked("code " + code, null);
            break;
        case 9:
            // The replace step gets the server's id for the existing document before it starts.
            task.setId(fer.getId());
            task.gotoState(new SyncTaskReplaceDocState(task));
            
        // Any other code leaves the task in this state with no further request and no completion
        // message.
        default:
        }
    }

    @Override
    protected void handleError(Exception e) {
        // A request error breaks the task and passes the exception along with it.
        task.breaked("exception " + e.toString(), e);
    }
}
