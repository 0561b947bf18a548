/*
 * Keeps one process-wide list of SyncTask objects for uploads and answers questions about it by
 * task status. Producers add tasks, poll returns the first ready task without removing it, the UI
 * builds list items from generateAdapterItems, and cancelAll marks or stops waiting, paused and
 * running tasks. Scans hold the vector's own monitor, the same lock Vector's methods use, so a
 * scan does not interleave with single adds or removes.
 */
package com.jd.surdoc.upload;

import com.jd.surdoc.dmv.ui.UpdateAdapterItem;
import com.jd.surdoc.sync.task.SyncTask;
import com.jd.util.SurdocLog;

import java.util.ArrayList;
import java.util.Vector;

public class UpdateTaskQueue implements Cloneable {

    /**
     * Created lazily by the first getInstance call and kept for the rest of the process.
     */
    private static UpdateTaskQueue taskQueue;

    /**
     * Task order is insertion order; positions here are the indexes used by getTask and the
     * adapter items.
     */
    private Vector<SyncTask> tasklist = new Vector<SyncTask>();

    public static UpdateTaskQueue getInstance(){
        SurdocLog.w("[UpdateTaskQueue]", "[getInstance]");
        if(taskQueue==null){
            taskQueue=new UpdateTaskQueue();
        }
        return taskQueue;
    }
    
    public void setTasklist(Vector<SyncTask> tasklist) {
        this.tasklist = tasklist;
    }

    public Vector<SyncTask> getTasklist() {
        SurdocLog.w("[UpdateTaskQueue]", "[getTasklist]"); 
        return tasklist;
    }
     
    public synchronized void addTask(SyncTask task) {
        SurdocLog.w("[UpdateTaskQueue]", "[addTask]"); 
        // Locking the list, not only this object, is what keeps the add out of a scan running in
        // another method.
        synchronized (tasklist) {
            
            this.tasklist.add(task);
        }

    }

    public synchronized SyncTask getTask(int position) {
        SurdocLog.w("[UpdateTaskQueue]", "[getTask]"); 
        // A position outside 0 to size-1 makes Vector throw ArrayIndexOutOfBoundsException.
        return tasklist.get(position);
    }

    public int taskSize() {
        SurdocLog.w("[UpdateTaskQueue]", "[taskSize]"); 
        return this.tasklist.size();
    }

    /**
     * Example: statuses 1, 0, 1 asked for status 1 give 2; an empty list gives 0.
     */
    public int getTaskSizeByStatus(int status) {
        SurdocLog.w("[UpdateTaskQueue]", "[getTaskSizeByStatus]"); 
        int count = 0;
        synchronized (tasklist) {
            for (SyncTask task : tasklist) {
                if (task.getStatus() == status) {
                    count++;
                }
            }
        }
        return count;

    }

    /**
     * The task stays in the list and keeps its status, so calling poll again before the status
     * changes returns the same task; null means none is ready. Example: statuses 0, 1, 1 return
     * the task at index 1.
     */
    public SyncTask poll() {
        SurdocLog.w("[UpdateTaskQueue]", "[poll]"); 
        SyncTask task = null;
        synchronized (tasklist) {
            for (SyncTask temp : tasklist) {
                // status 1: waiting
                if (temp.getStatus() == SyncTask.TASK_STATUS_READAY) {
                    task = temp;
                    break;
                }
            }
        }
        return task;
    }

    public boolean isComplete() {
        SurdocLog.w("[UpdateTaskQueue]", "[isComplete]"); 
        boolean complete = true;
        Vector<SyncTask> tasklist2=new Vector<SyncTask>(); 
        // The scan runs over a copy taken by Vector's synchronized clone, so adds during the loop
        // cannot throw ConcurrentModificationException; an empty list counts as complete.
        tasklist2 =( Vector<SyncTask>)tasklist.clone();
        for (SyncTask temp : tasklist2) {
            // status 1: waiting, status 0: running
            if (temp.getStatus() == SyncTask.TASK_STATUS_READAY
                    || temp.getStatus() == SyncTask.TASK_STATUS_START) {
                complete = false;
                break;
            }
        }
        return complete;
    }

    public void clear() {
        SurdocLog.w("[UpdateTaskQueue]", "[clear]"); 
        synchronized (tasklist) {
            tasklist.clear();
        }
    }
    
    public ArrayList<UpdateAdapterItem> generateAdapterItems(){
        SurdocLog.w("[UpdateTaskQueue]", "[clone]"); 
        ArrayList<UpdateAdapterItem> items=new ArrayList<UpdateAdapterItem>();
        synchronized (tasklist) {
            for(int i=0;i<tasklist.size();i++){
                SyncTask task=tasklist.get(i);
                UpdateAdapterItem item=new UpdateAdapterItem();
                item.setFile(task.getFile());
                item.setStatus(task.getStatus());
                item.setCompleteTime(task.getCompleteTime());
                item.setProgress(task.getProgress());
                // The index is the task's current list position, valid for getTask until the list
                // changes.
                item.setTaskIndex(i);
                items.add(item);
                SurdocLog.w("[UpdateTaskQueue]", "[clone]Task:"+task.getFile().getName()+"||Status:"+task.getStatus()+"||index:"+i);
            }
            
            return items;
        }
    }
    /**
     * @param task
     * @return the index of the specific syncTask
     */
    public int getTaskIndex(SyncTask task){
        SurdocLog.w("[UpdateTaskQueue]", "[getTaskIndex]"); 
        // Matches with equals and returns -1 when the task is not in the list.
        return tasklist.indexOf(task);
    }
    /**
     * Waiting and paused tasks are only marked cancelled. A running task is marked first, then
     * stop() keeps it from sending its next request and cancel() aborts the one in flight. Tasks in
     * any other status are left alone.
     */
    public void cancelAll(){
        synchronized (tasklist){
            SurdocLog.w("[UpdateTaskQueue]", "[cancelAll]"); 
            for(SyncTask task:tasklist){
                // 1: waiting, 2: paused, 0: running, 4: cancelled
                if(task.getStatus()==SyncTask.TASK_STATUS_READAY||task.getStatus()==SyncTask.TASK_STATUS_PAUSE){
                    SurdocLog.w("[UpdateTaskQueue]", "[cancelAll]cancel:"+task.getFile().getName()); 
                    task.setStatus(SyncTask.TASK_STATUS_CANCEL);
                }else if(task.getStatus()==SyncTask.TASK_STATUS_START){
                    task.setStatus(SyncTask.TASK_STATUS_CANCEL);
                    task.stop();
                    task.cancel();
                    SurdocLog.w("[UpdateTaskQueue]", "[cancelAll]cancel running:"+task.getFile().getName()); 
                }
            }
        }
    }
}
