/*
 * Base for the steps of a SyncTask. A state starts its work in begin, then receives the HTTP
 * outcome through handleResult or handleError, and usually moves the task on or ends it.
 */
package com.jd.surdoc.sync.task;

import com.jd.surdoc.services.http.HttpResult;
import com.jd.util.SurdocLog;

public abstract class AbsSyncTaskState {
    protected final String TAG="SurdocApp";

    protected SyncTask task;
    
    /**
     * The task is shared by all its states; states use it to send requests, switch state, complete
     * or break.
     */
    AbsSyncTaskState(SyncTask task){
        this.task = task;
    }
    
    /**
     * Logs at warning level the state class and file name as the step starts.
     */
    protected void begin(){
        SurdocLog.w("SyncTask", this.getClass().getSimpleName()+" begin for ["+task.getFile().getName()+"]");
    }
    
    protected abstract void handleResult(HttpResult result);
    
    protected abstract void handleError(Exception e);
}
