/*
 * Reports a finished transfer to the server. begin sends the document id, the remote directory
 * path, an error code of 0 and the file size. A reply code of 1 completes the task. Any other
 * code, or any request exception, breaks the task, with the code or the exception text in the
 * message.
 */
package com.jd.surdoc.sync.taskbac;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.sync.addtrans.AddTransParameters;
import com.jd.surdoc.sync.addtrans.AddTransRequest;
import com.jd.surdoc.sync.addtrans.AddTransResult;

public class SyncTaskAddTransStateBac extends AbsSyncTaskStateBac {
    public static final int SUCCESS = 1;

    SyncTaskAddTransStateBac(SyncTaskBac task) {
        super(task);
    }

    @Override
    protected void begin() {
        super.begin();
        AddTransParameters para = new AddTransParameters();
        para.setAccount(task.getAccount());
        para.setApwd(task.getPassword());
        para.setDocId(task.getId());
        para.setDirPath(task.getRemoteDirPath());
        // The error code is always 0 here.
        para.setErrCode(0);
        para.setSize(task.getFile().length());
        task.sendHttpRequest(new AddTransRequest(ServiceContainer.getInstance()
                .getAppStateService().getServerName(task.getContext()), para));
    }

    @Override
    protected void handleResult(HttpResult hr) {
        AddTransResult result = (AddTransResult) hr;
        if (result.getCode() == SUCCESS) {
            task.complete();
        } else {
            // No exception is passed, so breaked attaches no error bundle to its message.
            task.breaked("SyncTaskAddTransState end with error. "+result.getCode(), null);
        }
    }

    @Override
    protected void handleError(Exception e) {
        task.breaked("SyncTaskAddTransState end with error. " + e.toString(),
                e);
    }
}
