/*
 * Queues local files for upload and turns each one into a SyncTask in the shared UpdateTaskQueue,
 * running only one task at a time on a new thread. Files gather in waitUploadFileList through
 * addFile and removeFile; uploadFiles or uploadShareFiles then builds the tasks on a background
 * thread, empties the wait list and calls startUploadFiles. Each task reports back through the
 * handler from generateUploadHandler, which calls ontaskComplete or ontaskError; both clear
 * runningTask and call uploadNext, so the queue drains in order. Every step also rebuilds
 * uploadListWrapper and posts a code to the UI handler set by setHandler. tasksCanceled, set by
 * cancelAllUploadFiles, makes later callbacks do nothing until startUploadFiles resets it.
 */
package com.jd.surdoc.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.ui.UpdateAdapterItem;
import com.jd.surdoc.dmv.ui.UploadListWrapper;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.sync.createfile.CreateFileException;
import com.jd.surdoc.sync.task.SyncTask;
import com.jd.util.SurdocLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.app.AlertDialog;

public class UploadFileController
{

    /**
     * Tick interval in milliseconds for the progress timer in startUploadTimer.
     */
    private static final int UPLOAD_TIMER_PERIOD = 1000;

    private FolderInfo remoteFolder;

    private AlertDialog errorDialog;

    private Context ctx;

    private Handler handler;

    private Handler uploadHandler;

    /**
     * Files chosen but not yet made into tasks; addFile keeps each File at most once, by
     * File.equals.
     */
    private List<File> waitUploadFileList = new ArrayList<File>();

    private List<File> completeFileList = new ArrayList<File>();

    private UploadListWrapper uploadListWrapper;

    /**
     * Shared queue singleton, reassigned from the worker threads started by uploadFiles and
     * uploadShareFiles.
     */
    private volatile UpdateTaskQueue taskQueue = UpdateTaskQueue.getInstance();

    /**
     * Task now uploading; null means idle, and uploadNext starts a task only while it is null, so
     * at most one runs at once.
     */
    private SyncTask runningTask;

    /**
     * While true, completion and error callbacks return early and the progress timer stops
     * counting.
     */
    private boolean tasksCanceled = false;

    private Timer uploadTimer;

    public UploadFileController(Context ctx)
    {
        this.ctx = ctx;

        uploadListWrapper = new UploadListWrapper();
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public UpdateTaskQueue getTaskQueue()
    {
        return taskQueue;
    }

    /**
     * Rebuilds the adapter rows from the queue's current tasks so the upload list matches queue
     * state.
     */
    private void updateUploadListWrapper()
    {
        ArrayList<UpdateAdapterItem> adapterItems = taskQueue.generateAdapterItems();
        SurdocLog.w("[UploadFileController]", "[updateUploadListWrapper]adapterItems.size bffore add title:"
                + adapterItems.size());
        uploadListWrapper.setAdapterItems(adapterItems);
        uploadListWrapper.updateWrapper();
        SurdocLog.w("[UploadFileController]", "[updateUploadListWrapper]adapterItems.size after add title:"
                + adapterItems.size());
    }

    public void startUploadFiles()
    {
        SurdocLog.w("[UploadFileController]", "[startUploadFiles]");
        // Cleared here so that callbacks are honoured again after an earlier cancelAllUploadFiles.
        tasksCanceled = false;
        uploadNext();
    }

    /**
     * Synchronized because it is reached from worker threads and from the upload handler's thread;
     * the lock keeps two tasks from being taken at once.
     */
    public synchronized void uploadNext()
    {
        SurdocLog.w("[UploadFileController]", "[uploadNext]");
        if (runningTask != null)
        {
            SurdocLog.w("[UploadFileController]", "[uploadNext] already have running task");
            return;
        }
        // A null result means the queue has nothing left, and the controller stays idle.
        runningTask = taskQueue.poll();

        if (runningTask == null)
        {
            SurdocLog.w("[UploadFileController]", "[uploadNext] all complete");
        }
        else
        {
            // The status is set before the thread starts, so the UI sees the task as started once
            // the thread posts its refresh.
            runningTask.setStatus(SyncTask.TASK_STATUS_START);
            UploadFilesThread thread = new UploadFilesThread();
            thread.start();
        }
    }

    public void addFile(File f)
    {
        SurdocLog.w("[UploadFileController]", "[addFile]file:" + f.getName());
        if (!waitUploadFileList.contains(f))
        {
            waitUploadFileList.add(f);
        }
    }

    public void removeFile(File f)
    {
        SurdocLog.w("[UploadFileController]", "[removeFile]file:" + f.getName());
        waitUploadFileList.remove(f);
    }

    /**
     * Returns the live wait list, not a copy; callers that change it change what will be uploaded.
     */
    public List<File> getUploadFiles()
    {
        return waitUploadFileList;
    }

    public boolean isFileChecked(File f)
    {
        SurdocLog.w("[UploadFileController]", "[isFileChecked]file:" + f.getName());
        return waitUploadFileList.contains(f);
    }

    public List<File> getWaitUploadFileList()
    {
        return waitUploadFileList;
    }

    public void removeWaitUploadFileList()
    {
        waitUploadFileList.clear();
    }

    public List<File> getCompleteFileList()
    {
        return completeFileList;
    }

    /**
     * Marks the task at 100 percent, stops the progress timer, frees the slot and starts the next
     * task. After a cancel, or with no running task, a late completion leaves the queue alone.
     */
    public void ontaskComplete()
    {
        SurdocLog.w("[UploadFileController]", "[ontaskComplete]");
        if (tasksCanceled || runningTask == null)
        {
            return;
        }
        runningTask.updateProgress(100);
        if (uploadTimer != null)
        {
            uploadTimer.cancel();
        }
        runningTask = null;
        uploadNext();
    }

    /**
     * Variant for an error that carries a CreateFileException. It runs even with no running task,
     * still calling uploadNext.
     */
    public void ontaskError(CreateFileException cfe)
    {
        SurdocLog.w("[UploadFileController]", "[ontaskComplete]");
        if (tasksCanceled)
        {
            return;
        }

        if (runningTask != null)
        {
            // A task already marked cancelled keeps that status instead of being reported as an
            // error.
            if (runningTask.getStatus() != SyncTask.TASK_STATUS_CANCEL)
            {
                runningTask.setStatus(SyncTask.TASK_STATUS_ERROR);
            }
        }

        if (cfe != null && cfe instanceof CreateFileException)
        {
            // The exception is broadcast for receivers unless errorDialog is showing.
            if (errorDialog == null || !errorDialog.isShowing())
            {
                Intent it = new Intent("com.jd.surdoc.upload.error_password");
                it.putExtra("error", cfe);
                ctx.sendBroadcast(it);
            }
        }

        runningTask = null;
        uploadNext();
    }

    /**
     * Error variant without an exception; it does nothing after a cancel or with no running task.
     */
    public void ontaskError()
    {
        SurdocLog.w("[UploadFileController]", "[ontaskComplete]");
        if (tasksCanceled || runningTask == null)
        {
            return;
        }

        if (runningTask.getStatus() != SyncTask.TASK_STATUS_CANCEL)
        {
            runningTask.setStatus(SyncTask.TASK_STATUS_ERROR);
        }

        runningTask = null;
        uploadNext();
    }

    public void setRemoteFolder(FolderInfo folder)
    {
        remoteFolder = folder;
    }

    public FolderInfo getRemoteFolder()
    {
        return remoteFolder;
    }

    /**
     * Runs the current task on its own thread after posting 106 so the UI refreshes the list
     * first.
     */
    class UploadFilesThread extends Thread
    {
        @Override
        public void run()
        {
            SurdocLog.w("[UploadFilesThread]", "[run]");
            if (runningTask == null)
            {
                SurdocLog.w("[uoploadThreadHandler]", "Complete all task");
                return;
            }
            notifyUi(106);
            runningTask.run();
        }

    }

    /**
     * True while the queue reports it is not complete; a null queue counts as not uploading.
     */
    public boolean isUploading()
    {
        return taskQueue == null ? false : !taskQueue.isComplete();
    }

    public boolean isTaskQueueEmpty()
    {
        return taskQueue.getTasklist().isEmpty();
    }

    /**
     * Creates one handler on a dedicated HandlerThread on first call and returns that same
     * instance afterwards, so every task reports to one looper.
     */
    public Handler generateUploadHandler()
    {
        if (uploadHandler == null)
        {
            HandlerThread uploadHandlerThread = new HandlerThread("ddd");
            uploadHandlerThread.start();
            uploadHandler = new Handler(uploadHandlerThread.getLooper())
            {

                @Override
                public void handleMessage(android.os.Message msg)
                {
                    SurdocLog.w("[UploadFileController]", "[UploadHandler]msg.what:" + msg.what + "msg.arg1:" + msg.arg1);
                    // A message with what 105 gets arg1 105, so it takes the same error branch as
                    // one that carries 105 in arg1.
                    if (msg.what == 105)
                    {
                        msg.arg1 = 105;
                    }
                    switch (msg.arg1)
                    {
                        case SyncTask.MESSAGE_TASK_COMPLETE:
                            ontaskComplete();
                            notifyUi(SyncTask.MESSAGE_TASK_COMPLETE);
                            break;
                        case 105:
                            if (msg.getData() != null)
                            {
                                // If the bundle has no "error" entry this is null, and
                                // ontaskError(null) still marks the task failed and moves on.
                                CreateFileException e = (CreateFileException) msg.getData().getSerializable("error");
                                ontaskError(e);
                            }
                            else
                            {
                                ontaskError();
                            }

                            notifyUi(106);
                            break;
                        default:
                            // Any other code, such as a progress update, is passed to the UI
                            // unchanged.
                            notifyUi(msg.arg1);
                            break;
                    }
                }
            };
            return uploadHandler;
        }
        else
        {
            return uploadHandler;
        }
    }

    /**
     * On a new thread, builds one SyncTask per waiting file, each aimed at the current remote path
     * and directory id, then clears the wait list, refreshes the UI and starts the queue.
     */
    public void uploadFiles()
    {
        new Thread()
        {

            public void run()
            {
                SurdocLog.w("[UploadFileController]", "[uploadFiles]");
                List<File> uploadFileList = getUploadFiles();
                String remotePath = ServiceContainer.getInstance().getDMVController(ctx).getCurrentPath();
                taskQueue = UpdateTaskQueue.getInstance();
                Handler uploadHandler = generateUploadHandler();
                for (File file : uploadFileList)
                {
                    SyncTask st = new SyncTask(ctx, file, uploadHandler, remotePath);
                    st.setFolderId(ServiceContainer.getInstance().getDMVController(ctx).getCurrentDirId());
                    taskQueue.addTask(st);
                }
                // Cleared only after every file has become a task, so nothing chosen is lost.
                removeWaitUploadFileList();
                notifyUi(106);
                startUploadFiles();

            }

        }.start();
    }
    
    /**
     * Same as uploadFiles, but the remote path comes from the caller and no folder id is set on
     * the tasks.
     */
    public void uploadShareFiles(final String remotePath)
    {
        new Thread()
        {
            public void run()
            {
                SurdocLog.w("[UploadFileController]", "[uploadFiles]");
                List<File> uploadFileList = getUploadFiles();
                taskQueue = UpdateTaskQueue.getInstance();
                Handler uploadHandler = generateUploadHandler();
                for (File file : uploadFileList)
                {
                    SyncTask st = new SyncTask(ctx, file, uploadHandler, remotePath);
                    taskQueue.addTask(st);
                }
                removeWaitUploadFileList();
                notifyUi(106);
                startUploadFiles();

            }

        }.start();
    }

    /**
     * Empties the queue and both lists, stops the timer and frees the slot, but leaves
     * tasksCanceled as it was.
     */
    public void clear()
    {
        taskQueue.clear();
        waitUploadFileList.clear();
        completeFileList.clear();

        if (uploadTimer != null)
        {
            uploadTimer.cancel();
        }
        runningTask = null;
    }

    /**
     * Simulated progress: the timer fires at once and then every second, adding 10 each tick, so
     * ticks 1 to 9 show 10 to 90 and later ticks change nothing. The index check keeps a stale
     * timer from moving a later task's bar.
     */
    private void startUploadTimer(final int taskIndex)
    {
        uploadTimer = new Timer();
        uploadTimer.schedule(new TimerTask()
        {
            private int progress = 0;

            @Override
            public void run()
            {
                if (!tasksCanceled)
                {
                    progress += 10;
                    if (progress <= 90)
                    {
                        if (taskIndex == taskQueue.getTaskIndex(runningTask))
                        {
                            runningTask.updateProgress(progress);
                        }
                    }
                }
            }
        }, 0, UPLOAD_TIMER_PERIOD);

    }

    /**
     * The flag is set first so that callbacks arriving during cancellation return early.
     */
    public void cancelAllUploadFiles()
    {
        tasksCanceled = true;
        taskQueue.cancelAll();
        runningTask = null;
    }

    /**
     * Rebuilds the list wrapper, then posts msgId as arg1 to the UI handler with a one-second
     * delay. Any exception, such as no handler having been set yet, is printed and swallowed, so
     * the upload flow goes on.
     */
    public void notifyUi(int msgId)
    {
        SurdocLog.w("[UploadFileController]", "[notifyUi]msgId:" + msgId);

        SurdocLog.w("[UploadFileController]", "[notifyUi]handler:" + handler);
        try
        {
            updateUploadListWrapper();
            android.os.Message message = handler.obtainMessage();
            message.arg1 = msgId;
            handler.sendMessageDelayed(message, 1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public UploadListWrapper getUploadListWrapper()
    {
        return uploadListWrapper;
    }

}
