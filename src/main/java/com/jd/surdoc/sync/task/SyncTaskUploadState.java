/*
 * Uploads a file's content for an id that the task already holds. begin fills upload parameters
 * from the task, using its created name, id, size, digest, file and private key. It sends them
 * through the upload request path and logs the request. A reply code of 1 completes the task; any
 * other code moves the task to SyncTaskDeleteState. Transport errors break the task with the
 * exception text.
 */
package com.jd.surdoc.sync.task;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.upload.UploadParameters;
import com.jd.surdoc.sync.upload.UploadRequest;
import com.jd.surdoc.sync.upload.UploadResult;
import com.jd.util.SurdocLog;

public class SyncTaskUploadState extends AbsSyncTaskState {
    /**
     * Upload reports success as 1, unlike the replace state, which treats 0 as success.
     */
    private static final int SUCCESS = 1;

    SyncTaskUploadState(SyncTask task) {
        super(task);
    }

    @Override
    protected void begin() {
        super.begin();
        UploadParameters para = new UploadParameters();
        para.setAccount(task.getAccount());
        para.setApwd(task.getPassword());
        // The source file name is the task's created name, not the local file name.
        para.setSrcFileName(task.getCreatedName());
        para.setId(task.getId());
        // The type is always 0 for this request.
        para.setType(0);
        para.setSize(task.getFile().length());
        para.setDigest(task.getDigest());
        para.setFile(task.getFile());
        para.setPrivatekey(ServiceContainer.getInstance()
                .getAppStateService().getPrivateKey(task.getContext()));
        UploadRequest request = new UploadRequest(ServiceContainer.getInstance()
                .getAppStateService().getServerName(task.getContext()), para);
        task.sendUpLoadHttpRequest(request);
        SurdocLog.f("SurdocApp", request.toString() + " " + para.toString());
    }

    @Override
    protected void handleResult(HttpResult hr) {
        UploadResult result = (UploadResult) hr;
        // upload success
        if (result.getCode() == SUCCESS) {
            task.complete(true);
        } else {// upload failed
            task.gotoState(new SyncTaskDeleteState(task));
        }
    }

    @Override
    protected void handleError(Exception e) {
        task.breaked("SyncTaskUploadState end with error " + e.toString(),
                e);
    }
}
