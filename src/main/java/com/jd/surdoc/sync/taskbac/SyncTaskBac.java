/*
 * Backs up one local file through a chain of request steps. run resolves the remote folder from
 * locally stored DMV data. A file whose single matching record has the same modify time is
 * completed at once. Otherwise the digest is computed and the chain starts with
 * SyncTaskCheckFileExistStateBac. Each step sends requests through sendHttpRequest. The HTTP
 * callbacks post to the handler, so the current state's handler runs on the handler's thread.
 * Steps end through complete or breaked, which call handler.handleMessage directly with arg1 set
 * to MESSAGE_TASK_COMPLETE and the task as obj.
 */
package com.jd.surdoc.sync.taskbac;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.sync.SyncFileUtils;
import com.jd.surdoc.sync.createfile.CreateFileException;
import com.jd.util.StringUtil;
import com.jd.util.SurdocLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SyncTaskBac implements Runnable, IHttpListener {
    /**
     * Of these codes, only MESSAGE_TASK_COMPLETE is sent by this class, as arg1; progress messages
     * use arg1 106.
     */
    public static final int MESSAGE_START_SYNC = 0;
    public static final int MESSAGE_START_IMMEDIATELLY = 5;
    public static final int MESSAGE_FILE_CHANGE = 1;
    public static final int MESSAGE_NETWORK_CHANGE = 2;
    public static final int MESSAGE_SETTING_CHANGE = 3;
    public static final int MESSAGE_TASK_COMPLETE = 4;
    private Context context;
    private File file;
    private Handler handler;
    private String remoteDirPath;
    private AbsSyncTaskStateBac state;
    private boolean uploadPaused = false;
    private String account;
    private String password;
    /**
     * status starts at TASK_STATUS_READAY. updateProgress sets START, complete sets COMPLETE, and
     * breaked sets ERROR unless the status is already CANCEL.
     */
    public static final int TASK_STATUS_START = 0;
    public static final int TASK_STATUS_READAY = 1;
    public static final int TASK_STATUS_PAUSE = 2;
    public static final int TASK_STATUS_ERROR = 3;
    public static final int TASK_STATUS_CANCEL = 4;
    public static final int TASK_STATUS_COMPLETE = 5;
    private int status = TASK_STATUS_READAY;
    private int progress = 0;
    /**
     * Set by stop() and checked only when a new request is about to be sent, so a request already
     * in flight runs on.
     */
    private boolean isStop = false;
    private String digest;
    private String remoteRootPath;
    private String id;
    private String createdName;
    public static final int FOLDER = 1;
    public static final int FILE = 2;
    private String upload_id;
    private String type;
    private String lang;
    private String dirPath;
    private Long offset;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * folderId stays empty unless run finds exactly one folder match, either through the create
     * lookup or through the device lookup.
     */
    private String folderId = "";

    private RequestControl control;

    public SyncTaskBac(Context context, File file, Handler handler,
                       String remoteDirPath) {
        this.context = context;
        this.file = file;
        this.handler = handler;
        this.remoteDirPath = remoteDirPath;
        // The account and MD5 password are read once, at construction.
        this.account = ServiceContainer.getInstance().getAppStateService()
                .getUserAccount(context);
        this.password = ServiceContainer.getInstance().getAppStateService()
                .getMD5Password(context);
    }


    public String getDigest() {
        return digest;
    }

    public String getRemoteDirPath() {
        return remoteDirPath;
    }

    public String getRemoteRootPath() {
        return remoteRootPath;
    }

    public void setRemoteRootPath(String remoteRootPath) {
        this.remoteRootPath = remoteRootPath;
    }

    /**
     * The state is stored before begin so that later HTTP callbacks reach it. If the file no
     * longer exists, the task completes without running the step, and the completion is not
     * counted.
     */
    void gotoState(AbsSyncTaskStateBac state) {
        this.state = state;
        if (file.exists()) {
            state.begin();
        } else {
            complete();
        }
    }

    public File getFile() {
        return file;
    }

    public String getUpload_id() {
        return upload_id;
    }

    public void setUpload_id(String upload_id) {
        this.upload_id = upload_id;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getOffset() {
        return offset;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    Context getContext() {
        return context;
    }

    /**
     * Once stopped, the task breaks instead of sending. Otherwise the request goes to the backup
     * HTTP handler, with this task as the listener.
     */
    void sendHttpRequest(HttpRequest request) {
        if (isStop) {
            breaked("stop!", null);
        } else {
            ServiceContainer.getInstance().getBacupHttpHandler()
                    .doRequestBac(request, this);
        }
    }

    void complete() {
        complete(false);
    }

    /**
     * The message goes out synchronously through handleMessage on the calling thread; it is not
     * queued. The statisticable flag travels in the bundle under BUNDLE_KEY_IF_STATISTIC.
     */
    void complete(boolean statisticable) {
        SurdocLog.i("SYNC", "[" + file.getName() + "]" + " complete.");
        updateCompleteTime();
        Message msg = Message.obtain();
        status = TASK_STATUS_COMPLETE;
        msg.arg1 = MESSAGE_TASK_COMPLETE;
        Bundle data = new Bundle();
        data.putBoolean("BUNDLE_KEY_IF_STATISTIC", statisticable);
        msg.setData(data);
        msg.obj = this;
        handler.handleMessage(msg);
    }

    /**
     * set the complete finished time
     */
    private void updateCompleteTime() {
        Date nowTime = new Date();
        // Uses a new formatter on each call, in the device's default time zone.
        SimpleDateFormat timeFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        completeTime = timeFormat.format(nowTime);
    }

    void breaked(String msg, Exception e) {
        SurdocLog.e("SYNC", "[" + file.getName() + "]" + " breaked for " + msg);
        Message m = Message.obtain();
        m.arg1 = MESSAGE_TASK_COMPLETE;
        // what 105 marks a failure, while arg1 is still MESSAGE_TASK_COMPLETE. complete leaves
        // what at 0, so receivers can tell the two apart by what.
        m.what = 105;
        if (status != TASK_STATUS_CANCEL) {
            status = TASK_STATUS_ERROR;
        }
        m.obj = this;
        // Only a CreateFileException is attached, under the key "error"; other exceptions are only
        // logged.
        if (e != null && e instanceof CreateFileException) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("error", e);
            m.setData(bundle);
        }

        handler.handleMessage(m);
    }

    protected String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    protected String getCreatedName() {
        return createdName;
    }

    protected void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    @Override
    public void run() {
        // Asks the DMV store which folder ids were recorded for this file's local path and remote
        // full path.
        List<String> folderIds = ServiceContainer.getInstance().getDMVController(context).queryFolderIdFromCreate(getFile().getAbsolutePath(), getFileFullPath());
        if (folderIds.size() == 1) {
            // Splits the name at its last dot: "photo.v2.jpg" gives "photo.v2" and ".jpg", and a
            // name with no dot gives the whole name and "".
            int index = file.getName().lastIndexOf(".");
            String file_name;
            String file_ex;
            if (index != -1) {
                file_name = file.getName().substring(0, index);
                file_ex = file.getName().substring(index);
            } else {
                file_name = file.getName();
                file_ex = "";
            }
            List<FileInfo> fileInfos = ServiceContainer.getInstance().getDMVController(context).queryFileByFolderIdFileName(folderIds.get(0).toString(), file_name, file_ex);
            // With exactly one server record whose modify time matches the local lastModified, the
            // file counts as unchanged and completes without a digest or any request.
            if (fileInfos.size() == 1) {
                FileInfo fileInfo = fileInfos.get(0);
                if (!StringUtil.utcIsLocalsDate(fileInfo.getUTCModifyTimeStr(), file.lastModified())) {//上次修改时间不一样可能是更新了
                    this.digest = SyncFileUtils.calculateDigest(this.file);
                    if (digest != null) {
                        setFolderId(folderIds.get(0));
                        gotoState(new SyncTaskCheckFileExistStateBac(this));
                    }
                } else {
                    complete();
                }
            } else {
                // With zero records, or more than one, the file is hashed and checked without
                // comparing times.
                this.digest = SyncFileUtils.calculateDigest(this.file);
                if (digest != null) {
                    setFolderId(folderIds.get(0));
                    gotoState(new SyncTaskCheckFileExistStateBac(this));
                }
            }
        } else {
            // With no single folder match, the remote directory path is split at its last slash.
            // For example, "Mobile/Phone1" gives the parent "Mobile", looked up under the root
            // directory id, and the device folder "Phone1", looked up under that parent. A path
            // with no slash skips both lookups.
            int index = getRemoteDirPath().lastIndexOf("/");
            if (index != -1) {
                String name_device = getRemoteDirPath().substring(index + 1);
                String name_mobile = getRemoteDirPath().substring(0, index);
                List<String> folderIds_mobile = ServiceContainer.getInstance().getDMVController(context).queryFolderId(name_mobile, ServiceContainer.getInstance().getAppStateService().getRootDirId(getContext()));
                if (folderIds_mobile.size() == 1) {
                    List<String> folderIds_devices = ServiceContainer.getInstance().getDMVController(context).queryFolderId(name_device, folderIds_mobile.get(0));
                    if (folderIds_devices.size() == 1) {
                        int indexs = file.getName().lastIndexOf(".");
                        String file_name;
                        String file_ex;
                        if (indexs != -1) {
                            file_name = file.getName().substring(0, indexs);
                            file_ex = file.getName().substring(indexs);
                        } else {
                            file_name = file.getName();
                            file_ex = "";
                        }
                        List<FileInfo> fileInfos_backup = ServiceContainer.getInstance().getDMVController(context).queryFileByFolderIdFileName(folderIds_devices.get(0), file_name, file_ex);
                        if (fileInfos_backup.size() == 1) {
                            FileInfo fileInfo = fileInfos_backup.get(0);
                            if (!StringUtil.utcIsLocalsDate(fileInfo.getUTCModifyTimeStr(), file.lastModified())) {//上次修改时间不一样可能是更新了
                                this.digest = SyncFileUtils.calculateDigest(this.file);
                                if (digest != null) {
                                    setFolderId(folderIds_devices.get(0));
                                    gotoState(new SyncTaskCheckFileExistStateBac(this));
                                }
                            } else {
                                complete();
                            }
                        } else {
                            this.digest = SyncFileUtils.calculateDigest(this.file);
                            if (digest != null) {
                                setFolderId(folderIds_devices.get(0));
                                gotoState(new SyncTaskCheckFileExistStateBac(this));
                            }
                        }
                    } else {
                        // When the device folder or its parent is not found exactly once, the
                        // check starts with folderId still empty.
                        this.digest = SyncFileUtils.calculateDigest(this.file);
                        if (digest != null) {
                            gotoState(new SyncTaskCheckFileExistStateBac(this));
                        }
                    }
                } else {
                    this.digest = SyncFileUtils.calculateDigest(this.file);
                    if (digest != null) {
                        gotoState(new SyncTaskCheckFileExistStateBac(this));
                    }
                }
            } else {
                this.digest = SyncFileUtils.calculateDigest(this.file);
                if (digest != null) {
                    gotoState(new SyncTaskCheckFileExistStateBac(this));
                }
            }
        }
        // A file that cannot be read gives no digest and enters no state; the task ends unsent.
        if (digest == null && status != TASK_STATUS_COMPLETE) {
            complete();
        }
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestCancelled() {

    }

    @Override
    public void onRequestError(final Exception e) {
        // Callbacks may arrive off the handler's thread, so the state's handler is posted there.
        // Any exception it throws becomes breaked rather than escaping the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    state.handleError(e);
                } catch (Exception e1) {
                    SurdocLog.e("SYNC", e1.toString(), e1);
                    breaked("task break for exception " + e1.toString(), e1);
                }
            }
        });
    }

    @Override
    public void onRequestResult(final HttpResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    state.handleResult(result);
                } catch (Exception e) {
                    SurdocLog.e("SYNCE", e.toString(), e);
                    breaked("task break for exception " + e.toString(), e);
                }
            }
        });
    }

    @Override
    public void onRequestComplete() {

    }

    @Override
    public void onRequestGetControl(RequestControl control) {
        // The control is kept so that cancel can stop the request it belongs to.
        this.control = control;

    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Two tasks are equal when their file names and remote directory paths match, ignoring case,
     * and their status is the same. Equality can therefore change as the status moves.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SyncTaskBac) {
            SyncTaskBac st = (SyncTaskBac) o;
            return getFile().getName().equalsIgnoreCase(st.getFile().getName())
                    && getRemoteDirPath().equalsIgnoreCase(
                    st.getRemoteDirPath())
                    && getStatus() == st.getStatus();
        }
        return false;
    }

    public void stop() {
        isStop = true;
    }

    public boolean isUploadPaused() {
        return uploadPaused;
    }

    public void setUploadPaused(boolean uploadPaused) {
        this.uploadPaused = uploadPaused;

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;

    }

    /**
     * While progress is below 100, the new value is stored as given. Once it reaches 100, later
     * calls pin it at 100. For example, 40 then 120 stores 120, and the next call stores 100.
     */
    public void updateProgress(int p) {
        Message m;
        if (progress < 100) {
            progress = p;
        } else {
            progress = 100;
        }
        m = Message.obtain();
        m.arg1 = 106;
        // Each call on a task that is not complete sets the status to START and sends arg1 106.
        if (status != TASK_STATUS_COMPLETE) {// a completed task keeps its status
            status = TASK_STATUS_START;
            handler.handleMessage(m);
        }
    }

    public int getProgress() {
        return progress;
    }

    public String getFileFullPath() {
        // An empty remote directory gives just the file name. "Backup/Phone" with "a.jpg" gives
        // "Backup/Phone/a.jpg".
        return "".equals(getRemoteDirPath()) ? file.getName() : getRemoteDirPath() + "/" + file.getName();
    }

    private String completeTime = null;

    public String getCompleteTime() {
        return completeTime;
    }

    /**
     * Cancel does nothing until the HTTP layer has handed over a control, and it does not change
     * the status.
     */
    public void cancel() {
        if (control != null) {
            control.cancel();
        }
    }

    @Override
    public void onRequestUpdateProgress(int num) {
        // Progress reported by the HTTP layer goes through updateProgress, so the 100 cap and the
        // status change apply.
        updateProgress(num);
    }
}
