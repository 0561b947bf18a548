/*
 * Backs up camera files and other files on external storage by turning system events into numbered
 * messages and running upload tasks on one background looper thread. Network, setting and
 * file-change callbacks build a Message and pass it straight to SyncHandler.handleMessage, so each
 * branch runs on the caller's thread. SyncTaskBac runnables are posted to the processor's looper.
 * A full pass runs on a separate BackupWorker thread, which walks folders and hands tasks out
 * through an UpdateTaskListener. These threads share onGoingTasks, syncState, fileQueue and
 * statisticInfo. The constructor sets up the looper and monitors before any callback can arrive,
 * and destroy shuts them down.
 */
package com.jd.surdoc.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jd.hardware.OsStatusMonitor;
import com.jd.surdoc.R;
import com.jd.surdoc.dmv.services.DMVException;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.sync.SyncFileConfig.BACKUP_FILE_TYPE;
import com.jd.surdoc.sync.createfile.CreateFileException;
import com.jd.surdoc.sync.taskbac.SyncTaskBac;
import com.jd.util.FileUtil;
import com.jd.util.NetworkUtil;
import com.jd.util.NetworkUtil.NETWORK_TYPE;
import com.jd.util.NotificationUtil;
import com.jd.util.SurdocLog;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Receives file and network callbacks from the OsStatusMonitor that the constructor creates and
 * registers with.
 */
public class SyncFileController implements OsStatusMonitor.IFileChangeListener, OsStatusMonitor.INetworkChangeListener {

    public static final String TAG = "PSC";

    /**
     * Stop means no pass is wanted, and walks abort at their next check. Start means a pass was
     * requested, and beginSync ignores repeats. Complete is set when a worker finishes both walks;
     * it makes stopSync skip task teardown and lets the timed restart start the next pass.
     */
    enum SyncState {
        Stop, Start, Complete
    }

    private SyncProcessor processor;
    private SyncHandler handler;
    private OsStatusMonitor monitor;
    /**
     * Holds tasks handed to the looper but not yet reported complete. The worker, the looper
     * thread and the completion thread all read or change it, and its size drives the waits in
     * goThroughFolderStructure and onCompletion.
     */
    private Vector<SyncTaskBac> onGoingTasks;
    private Thread backupWorkerThread;
    private Thread backupPhotoThread;
    private Context context;
    private SyncFileConfig config;
    /**
     * Fires the delayed restart after a pass. stopSync cancels it and sets it to null because a
     * cancelled Timer cannot take new tasks, and onCompletion creates a fresh one when it is null.
     */
    private Timer restartTime = new Timer();

    private SyncState syncState = SyncState.Stop;
    private IntentFilter intentFilter;
    private StatisticInfo statisticInfo = new StatisticInfo();

    /**
     * While true, a START_SYNC message does not launch a BackupWorker; other messages are handled
     * as usual.
     */
    private boolean locked = false;
    public boolean isLocked() {
        return locked;
    }

    public void lock() {
        locked = true;
    }
 
    public void unlock() {
        locked = false;
    }

    /**
     * Holds camera file paths seen while camera upload was on but checkSyncConditions failed.
     * uploadPreviousPhotoVideo drains it later in arrival order.
     */
    private Queue<String> fileQueue = new LinkedList<String>();
    public Queue<String> getFileQueue(){

        return fileQueue;
    }

    /**
     * Exists only for its looper; the SyncHandler and every posted SyncTaskBac run on it.
     */
    private class SyncProcessor extends HandlerThread{
        
        SyncProcessor() {
            super("SYNC_PROCESSOR");
        }
       
    }   
        
    /**
     * Dispatches on msg.arg1, not msg.what, and reads controller state directly as a non-static
     * inner class.
     */
    @SuppressLint("HandlerLeak")
    private class SyncHandler extends Handler{

        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // 开始同步
                if(msg.arg1==SyncTaskBac.MESSAGE_START_SYNC){
                    // When conditions hold and the controller is not locked, a new BackupWorker
                    // thread walks storage. Its listener records each task in onGoingTasks before
                    // posting it, so the task's completion message finds it there.
                    if(!checkSyncConditions()){
                        return;
                    }

                    // 启动上传线程
                    if(!isLocked()){
                        BackupWorker worker = new BackupWorker(new UpdateTaskListener() {

                            @Override
                            public void onUpdated(SyncTaskBac task) {
                                onGoingTasks.add(task);
                                handler.post(task);
                            }
                        });

                        // Only the latest worker is kept, and it is the one stopSync interrupts.
                        backupWorkerThread = new Thread(worker);
                        backupWorkerThread.start();
                    }

                  // 网络变化
                }else if(msg.arg1==SyncTaskBac.MESSAGE_NETWORK_CHANGE){

                    // Network and setting changes share this logic: a failed check stops
                    // everything; otherwise beginSync is called, which does nothing while the
                    // state is already Start.
                    if(!checkSyncConditions()){
                        stopSync();
                        return;
                    }

                    beginSync();

                }
                // 新文件生成
                else if(msg.arg1==SyncTaskBac.MESSAGE_FILE_CHANGE){
                    // obj carries {remotePath, localPath}. With camera upload on and conditions
                    // met, the file is uploaded at once. With camera upload on but conditions
                    // failing, it is stored in fileQueue. With camera upload off, it is dropped.
                    boolean isCameraUpload = ServiceContainer.getInstance()
                            .getAppStateService().isCameraUpload(context);

                    // 此时上传
                    if(isCameraUpload && checkSyncConditions()){

                        if(msg.obj == null || !(msg.obj instanceof String[])){
                            return;
                        }

                        String[] rootAndPath = (String[])msg.obj;

                        // 文件名不符合
                        if(!checkFilePath(rootAndPath[1])){
                            SurdocLog.i("File", "ignore syncing file " + rootAndPath[1]);
                            return;
                        }

                        // Files deleted before the event is handled are skipped.
                        File file = new File(rootAndPath[1]);
                        if(file.exists()){

                            SyncTaskBac st = new SyncTaskBac(context, new BackupFile(file.getParentFile(),
                                    file.getName()), handler,rootAndPath[0]);
                            // A task equal to one already pending is not added again, for example
                            // when the same file is reported twice.
                            if(checkTaskOngoing(st)) return;
                            onGoingTasks.add(st);
                            // Posting at the front lets a new camera file run ahead of tasks
                            // already queued by a full walk.
                            postAtFrontOfQueue(st);
                        }

                    }
                    // 仅仅存储
                    else if (isCameraUpload && msg.obj != null && msg.obj instanceof String[]) {
                        // Uses the same hidden-name filter as the upload path, so only files that
                        // could later be uploaded are queued.
                        String[] rootAndPath = (String[])msg.obj;

                        if(checkFilePath(rootAndPath[1])){
                            fileQueue.offer(rootAndPath[1]);
                            Log.d("uploads","have add!");
                        }

                    }
                }
                // 设置改变
                else if(msg.arg1==SyncTaskBac.MESSAGE_SETTING_CHANGE){

                    if(!checkSyncConditions()){
                        stopSync();
                        return;
                    }

                    beginSync();

                    // 任务完成
                }else if(msg.arg1==SyncTaskBac.MESSAGE_TASK_COMPLETE){

                    // The task leaves onGoingTasks, which releases the worker's wait loop and the
                    // completion thread. It is counted in the statistics only when the bundle flag
                    // is set.
                    if(msg.obj != null && msg.obj instanceof SyncTaskBac){

                        SyncTaskBac st = (SyncTaskBac) msg.obj;
                        onGoingTasks.remove(st);

                        // 判断是否进入统计
                        if (msg.getData().getBoolean(
                                "BUNDLE_KEY_IF_STATISTIC"))
                            statistics(st.getFile());
                    }
                    // When msg.what is 105, the CreateFileException stored in the bundle is
                    // rebroadcast with the error_password action.
                    if (msg.what == 105) {
    					CreateFileException error = (CreateFileException) msg.getData().getSerializable("error");
                    	Intent intent = new Intent("com.jd.surdoc.upload.error_password");
                    	intent.putExtra("error", error);
                        context.sendBroadcast(intent);
					}
                } else if(msg.arg1==SyncTaskBac.MESSAGE_START_IMMEDIATELLY){
                    // 重新上传队列中缓存的相机文件

                    boolean isCameraUpload = ServiceContainer.getInstance()
                            .getAppStateService().isCameraUpload(context);

                    // 此时上传
                    if (isCameraUpload && checkSyncConditions()) {

                        // Handles a path replayed from fileQueue. It passes the same checks as a
                        // new file but always uses CAMERA1's remote folder, since only the local
                        // path was stored.
                        if (msg.obj != null && msg.obj instanceof String) {
                            String filepath = (String) msg.obj;
                            if (!checkFilePath(filepath)) {
                                SurdocLog.i("File", "ignore syncing file " + filepath);
                            } else {
                                File file = new File(filepath);
                                if (file.exists()) {
                                	Log.d("uploads","again");
                                    SyncTaskBac st = new SyncTaskBac(context, new BackupFile(file.getParentFile(),
                                            file.getName()), handler,BACKUP_FILE_TYPE.CAMERA1.getRemoteFolder());
                                    if (checkTaskOngoing(st))
                                        return;
                                    onGoingTasks.add(st);
                                    postAtFrontOfQueue(st);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // handler can not throw exception.
                SurdocLog.e(TAG, e.toString(), e);
            }
        }
    }

    /**
     * Scans pending tasks linearly using equals. If iterating the Vector throws while another
     * thread changes it, the error is logged and the result is false, so the task may be added.
     */
    private boolean checkTaskOngoing(SyncTaskBac st){

        boolean isExisted = false;
        try{
            for (SyncTaskBac otask : onGoingTasks) {
                if(otask.equals(st)){
                    isExisted = true;
                    break;
                }
            }
        }catch (Exception e){
            SurdocLog.e(TAG, e.toString(), e);
        }
        return isExisted;

    }

    /**
     * Accepts a path only when neither the whole string nor its last segment starts with a dot.
     * "/sdcard/DCIM/IMG_1.jpg" splits into ["", "sdcard", "DCIM", "IMG_1.jpg"] and passes.
     * "/sdcard/DCIM/.thumb" fails. "a.jpg" has one segment and passes. null, "" and ".nomedia"
     * fail at the first test. Only the last segment is checked, so a file inside a dot folder
     * passes.
     */
    private boolean checkFilePath(String filepath){

        if(filepath == null || filepath.length() == 0 || filepath.startsWith(".")){
            return false;
        }

        String[] segs = filepath.split("/");
        if(segs.length == 1){
            return true;
        }

        return !segs[segs.length -1].startsWith(".");

    }

    /**
     * The processor is started before getLooper is called because getLooper returns null for a
     * thread that is not alive. The handler exists before monitoring begins because callbacks use
     * it. Each camera root and its direct non-hidden subfolders are watched; deeper folders are
     * not.
     */
    public SyncFileController(Context context){
        this.context = context.getApplicationContext();
        onGoingTasks = new Vector<SyncTaskBac>();
        processor = new SyncProcessor();
        processor.start();
        handler = new SyncHandler(processor.getLooper());
        config = new SyncFileConfig(context);

        monitor = new OsStatusMonitor();
        monitor.startMonitoringNetworkChanges(context, this);

        File file = new File(BACKUP_FILE_TYPE.CAMERA1.getLocalRootPath());
        if(file.exists()){
            monitor.startMonitoringFileChanges(BACKUP_FILE_TYPE.CAMERA1.getRemoteFolder(), file.getPath(), this);
            File[] files = file.listFiles();
            for(File f : files){
                if(!f.getName().startsWith(".")){

                    if(f.isDirectory()){

                        monitor.startMonitoringFileChanges(BACKUP_FILE_TYPE.CAMERA1.getRemoteFolder(), f.getPath(), this);
                    }

                }
            }
        }

        // The second root is registered with CAMERA1's remote folder, the same as the first.
        file = new File(BACKUP_FILE_TYPE.CAMERA2.getLocalRootPath());
        if(file.exists()){
            monitor.startMonitoringFileChanges(BACKUP_FILE_TYPE.CAMERA1.getRemoteFolder(), file.getPath(), this);
            File[] files = file.listFiles();
            for(File f : files){
                if(!f.getName().startsWith(".")){

                    if(f.isDirectory()){

                        monitor.startMonitoringFileChanges(BACKUP_FILE_TYPE.CAMERA1.getRemoteFolder(), f.getPath(), this);
                    }

                }
            }
        }

        // Used in onFileChanged with registerReceiver(null, ...) to read the sticky battery
        // broadcast without registering a receiver.
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * Synchronized so two callers cannot both see a non-Start state and both launch workers. The
     * message is handled on the caller's thread, so the checks run and the worker thread starts
     * before this returns.
     */
    public synchronized void beginSync() {
        SurdocLog.i(TAG, "SyncState beginSync" + syncState);
        if (syncState != SyncState.Start) {
            syncState = SyncState.Start;
            Message msg = Message.obtain();
            msg.arg1=SyncTaskBac.MESSAGE_START_SYNC;
            handler.handleMessage(msg);
        }
    }

    /**
     * Cancels the restart timer in every state. Pending tasks and the worker are torn down only
     * when the state is not Complete. Each task is stopped and its posted runnable removed from
     * the looper queue. The interrupt makes a sleep in the worker's wait loop throw, which ends
     * the walk.
     */
    public void stopSync() {
        try {
            SurdocLog.i(TAG, "SyncState stopSync" + syncState);
            if (restartTime != null) {
                restartTime.cancel();
                restartTime = null;
            }
            if (syncState != SyncState.Complete) {
                syncState = SyncState.Stop;
                Iterator<SyncTaskBac> iterator = onGoingTasks.iterator();
                while (iterator.hasNext()) {
                    SyncTaskBac st = iterator.next();
                    st.stop();
                    handler.removeCallbacks(st);
                    iterator.remove();
                }

                if(backupWorkerThread != null){
                    backupWorkerThread.interrupt();
                }
            }
        }catch (Exception e){
            SurdocLog.e(TAG, e.toString(), e);
        }
    }
 

    /**
     * canSync is the overall result. It is false with no server name, with
     * both upload settings off, or when the wifi-only setting (read into wifiOnly) is on and the
     * network is not WIFI. Any exception also gives false.
     */
    public boolean checkSyncConditions() {
        // All four settings are read before any test, so a failure in reading any of them gives
        // false through the catch.
        boolean canSync = true;
        try{
            boolean uploadOthers = ServiceContainer.getInstance()
                    .getAppStateService().isImportantUpload(context);
            boolean uploadCamera = ServiceContainer.getInstance()
                    .getAppStateService().isCameraUpload(context);
            boolean wifiOnly = ServiceContainer.getInstance()
                    .getAppStateService().isUseWifiOnly(context);
            NetworkUtil.NETWORK_TYPE type = NetworkUtil
                    .getCurrentNetworkType(context);

            if(ServiceContainer.getInstance().getAppStateService()
                    .getServerName(context)==null){
                canSync = false;
                SurdocLog.e(TAG, "[checkSyncConditions] return false, for no login result.");
            }else if (!(uploadOthers || uploadCamera)) {
                canSync = false;
                SurdocLog.e(TAG, "[checkSyncConditions] return false, for uploadCamera is off.");
            } else if ((wifiOnly && !(type == NETWORK_TYPE.WIFI))) {
                canSync = false;
                SurdocLog.e(TAG, "[checkSyncConditions] return false, for useMobile is off but it's mobile network.");
            }
        }catch (Exception e){
            canSync = false;
            SurdocLog.e(TAG, "[checkSyncConditions] return false, for exceptions");
            SurdocLog.e(TAG, e.toString(), e);
        }
        return canSync;
    }

    
    /**
     * Tests run top to bottom and the first match wins: camera file with a video suffix, camera
     * file with a photo suffix, then any file with an audio-record suffix, then any audio suffix,
     * else other. A photo suffix outside the camera folders falls through to the audio tests and,
     * if those fail, counts as other.
     */
    public void statistics(File file) {

        if ((config.getFileType(file) == BACKUP_FILE_TYPE.CAMERA1 || config
                .getFileType(file) == BACKUP_FILE_TYPE.CAMERA2)
                && FileUtil
                        .checkEndsWithInStringArray(
                                file.getName(),
                                context.getResources().getStringArray(
                                        R.array.backupStatisticTypeVideos))) {// 视频
            statisticInfo.addVideos();
        } else if ((config.getFileType(file) == BACKUP_FILE_TYPE.CAMERA1 || config
                .getFileType(file) == BACKUP_FILE_TYPE.CAMERA2)
                && FileUtil
                        .checkEndsWithInStringArray(
                                file.getName(),
                                context.getResources().getStringArray(
                                        R.array.backupStatisticTypePhotos))) {// 照片
            statisticInfo.addPhotos();
        } else if (FileUtil
                .checkEndsWithInStringArray(
                        file.getName(),
                        context.getResources().getStringArray(
                                R.array.backupStatisticTypeAudioRecord))) {// 录音
            statisticInfo.addRecords();
        } else if (FileUtil
                .checkEndsWithInStringArray(
                        file.getName(),
                        context.getResources().getStringArray(
                                R.array.backupStatisticTypeAudio))) {// 音频
            statisticInfo.addAudios();
        } else {// 其他
            statisticInfo.addOthers();
        }
    }
 
   /**
    * The network type argument is not used; checkSyncConditions reads the current type itself.
    */
   @Override
    public void onNetworkChange(NETWORK_TYPE type) {
        Message msg = Message.obtain();
        msg.arg1 = SyncTaskBac.MESSAGE_NETWORK_CHANGE;
        handler.handleMessage(msg);
    }

    /**
     * Drains the queue only when camera upload is on and conditions hold at the start. Each polled
     * path is handled synchronously through uploadPhotoVideo, and the loop ends when poll returns
     * null on an empty queue.
     */
    public void uploadPreviousPhotoVideo(){
    	if(fileQueue!=null&&fileQueue.size()>0){
    		boolean isCameraUpload = ServiceContainer.getInstance()
                    .getAppStateService().isCameraUpload(context);
            if(isCameraUpload&&checkSyncConditions()){
            	while(true){
            		String filePath = fileQueue.poll();
            		if(filePath==null)
            			return;
            		uploadPhotoVideo(filePath);
            	}
            }
    	}
    }
    
    
    /**
     * Handled on the caller's thread, so the checks and the posting of the task finish before this
     * returns.
     */
    public void uploadPhotoVideo(String filepath){
    	 Message msg = Message.obtain();
         msg.arg1 = SyncTaskBac.MESSAGE_START_IMMEDIATELLY;
         msg.obj = filepath;
         handler.handleMessage(msg);
    }
    
    /**
     * Because && binds tighter than ||, this reads as (camera type and video suffix) or (camera
     * type and photo suffix) or (audio-record suffix of any type). When it returns true, callers
     * wrap the file in a BackupFile before building its task.
     */
    public boolean isChangeFileName(File file) {
        return ((config.getFileType(file) == BACKUP_FILE_TYPE.CAMERA1 || config
                .getFileType(file) == BACKUP_FILE_TYPE.CAMERA2)
                && FileUtil
                        .checkEndsWithInStringArray(
                                file.getName(),
                                context.getResources().getStringArray(
                                        R.array.backupStatisticTypeVideos))
                || (config.getFileType(file) == BACKUP_FILE_TYPE.CAMERA1 || config
                        .getFileType(file) == BACKUP_FILE_TYPE.CAMERA2)
                && FileUtil
                        .checkEndsWithInStringArray(
                                file.getName(),
                                context.getResources().getStringArray(
                                        R.array.backupStatisticTypePhotos)) || FileUtil
                .checkEndsWithInStringArray(
                        file.getName(),
                        context.getResources().getStringArray(
                                R.array.backupStatisticTypeAudioRecord)));

    }

    /**
     * Runs on its own thread so the worker that calls it can finish. It polls onGoingTasks once a
     * second until it is empty, then schedules beginSync after 1,800,000 ms (30 × 60 × 1000,
     * thirty minutes). It then posts a notification if any file was counted. The counts are not
     * reset here; only destroy clears them, so later passes add to them.
     */
    private void onCompletion() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {

                	while(onGoingTasks.size()>0){
                		sleep(1000);
                	}             	

                    if (restartTime == null) {
                        restartTime = new Timer();
                    }
                    // 30分钟后重新同步
                    restartTime.schedule(new TimerTask() {
                        @Override
                        public void run() {
                        	beginSync();
                        }
                    }, 1800000L);

                    if (statisticInfo.sum() != 0) {
                        StatisticInfo info = (StatisticInfo) statisticInfo.clone();

                        SurdocLog.i(TAG, "statistic " + info.getPhotos() + " " + info.getVideos() + " " + info.getAudios() + " " + info.getRecords() + " " + info.getOthers());
                        String content = context
                                .getString(R.string.backup_notification_content);
                        MessageFormat format = new MessageFormat(content);
                        String formatedText = format
                                .format(new Object[] { info.getPhotos()+info.getVideos(), info.getAudios()+info.getRecords(), info.getOthers() });
                        NotificationUtil.sendBackupFinishNotify(context,
                                context.getString(R.string.backup_notification_title),
                                formatedText);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } 
            }
        };
        thread.start();
    }
    

    /**
     * The upload settings are read once when the worker is built, so a walk keeps the choices it
     * started with. Login and network are rechecked through checkSyncConditions at every folder
     * and file.
     */
    class BackupWorker implements Runnable {
        UpdateTaskListener listener;
        final boolean isImportantUpload;
        final boolean isCameraUpload;
        boolean ifUploadPhoto = false;
        String filepath;

        public BackupWorker(UpdateTaskListener listener) {
            this.listener = listener;
            isImportantUpload = ServiceContainer.getInstance()
                    .getAppStateService().isImportantUpload(context);
            isCameraUpload = ServiceContainer.getInstance()
                    .getAppStateService().isCameraUpload(context);
        }

        /**
         * Stores the flag and path only; run then just clears the flag, so uploading that path
         * depends on a call to uploadPhoto.
         */
        public BackupWorker(UpdateTaskListener listener,boolean ifUploadPhoto,String filepath){
            this.listener = listener;
            this.ifUploadPhoto = ifUploadPhoto;
            this.filepath = filepath;
            isImportantUpload = ServiceContainer.getInstance()
                    .getAppStateService().isImportantUpload(context);
            isCameraUpload = ServiceContainer.getInstance()
                    .getAppStateService().isCameraUpload(context);
            Log.d("uploads",filepath);
        }
        @Override
        public void run() {

            // The CAMERA2 root is walked first, then all of external storage. A DMVException from
            // a failed check, or an InterruptedException from stopSync, ends in the catch, so
            // Complete and onCompletion are reached only after both walks finish.
            try {                
            	 if (ifUploadPhoto){  
            		 ifUploadPhoto = false;
            	 }
            	else{
            		 SurdocLog.e(TAG, "is upload");
                     File file = new File(BACKUP_FILE_TYPE.CAMERA2.getLocalRootPath());
                     if(file.exists()) goThroughFolderStructure(file);

                     file = Environment.getExternalStorageDirectory();
                     if(file.exists()) goThroughFolderStructure(file);

                     syncState = SyncState.Complete;
                     onCompletion();
            	 }       
                        
            } catch (Exception e) {
                SurdocLog.e(TAG, e.toString(), e);
            } 
        }
        /**
         * Routes a single path the same way the walk does. The difference is that a camera file
         * failing the conditions is queued in fileQueue rather than dropped. An OTHERS file also
         * needs config.isUploadable on its name; any other non-camera type needs only the
         * important-upload setting.
         */
        public void uploadPhoto(String filepath){
        	File file = new File(filepath);
        	BACKUP_FILE_TYPE type = config.getFileType(file);
        	 if (isChangeFileName(file)) {
             	file = new BackupFile(file.getParentFile(), file.getName());
             }
        	 SyncTaskBac task = new SyncTaskBac(context, file, handler, type.getRemoteFolder());       
        	 if (type == BACKUP_FILE_TYPE.OTHERS) {
                 if (config.isUploadable(file.getName()) && isImportantUpload) {
                     listener.onUpdated(task);
                 }
             } else if (type == BACKUP_FILE_TYPE.CAMERA1
                     || type == BACKUP_FILE_TYPE.CAMERA2) {
                 if (isCameraUpload&&checkSyncConditions()) {
                     listener.onUpdated(task);
                     Log.d("uploads",task.getFile().getName());
                 }else if(isCameraUpload&&!checkSyncConditions()){
                	 fileQueue.offer(filepath);
                	 Log.d("uploads2", task.getFile().getName());
                 }
             } else {
                 if (isImportantUpload) {
                     listener.onUpdated(task);
                 }
             }
       
        }
        /**
         * Walks depth-first: entries are handled in listFiles order, and subfolders are recursed
         * into as they appear. Conditions and state are checked on entry and before each file. A
         * failure throws DMVException with BREAK_BACKUP, which ends the whole recursion.
         */
        private void goThroughFolderStructure(File file) throws DMVException,
        			InterruptedException {

            if (!checkSyncConditions() || syncState==SyncState.Stop) {
                throw new DMVException(DMVException.DMV_ERROR_CODE_BREAK_BACKUP);
            }

            // Hidden folders are skipped along with everything under them, and so is a folder
            // that cannot be listed (listFiles gives null).
            if (file != null && file.isDirectory() && !file.getName().startsWith(".")) {
                File[] children = file.listFiles();
                for (File child : children == null ? new File[0] : children) {
                    if (child.isFile() && child.exists()) {

                        // Waits in 5-second steps until no task is pending, so walk tasks are
                        // handed out one at a time. The wait comes before the hidden-name check,
                        // so dot files also wait.
                        while (onGoingTasks.size() > 0) {
                            Thread.sleep(5000);
                        }

                        if(!child.getName().startsWith(".")){

                            if (!checkSyncConditions() || syncState==SyncState.Stop) {
                                throw new DMVException(DMVException.DMV_ERROR_CODE_BREAK_BACKUP);
                            }

                            BACKUP_FILE_TYPE type = config.getFileType(child);

                            // The type was already taken from the plain File; only the object
                            // passed to SyncTaskBac is the BackupFile.
                            if (isChangeFileName(child)) {
                                child = new BackupFile(child.getParentFile(), child.getName());
                            }

                            SyncTaskBac task = new SyncTaskBac(context, child,
                                    handler, type.getRemoteFolder());
                            // OTHERS needs an uploadable name and the important-upload setting.
                            // Camera types need only camera upload, since conditions were just
                            // checked. Any other type needs the important-upload setting.
                            if (type == BACKUP_FILE_TYPE.OTHERS) {
                                if (config.isUploadable(child.getName()) && isImportantUpload) {
                                    listener.onUpdated(task);
                                }
                            } else if (type == BACKUP_FILE_TYPE.CAMERA1
                                    || type == BACKUP_FILE_TYPE.CAMERA2) {
                                if (isCameraUpload) {
                                    listener.onUpdated(task);
                                }
                            } else {
                                if (isImportantUpload) {
                                    listener.onUpdated(task);
                                }
                            }
                        }
                    } else {
                        // Any entry that is not an existing file recurses. The entry check drops
                        // it unless it is a non-hidden directory.
                        goThroughFolderStructure(child);
                    }
                }
            }
        }
    }

    /**
     * Called once per accepted task. The handler's implementation records the task in onGoingTasks
     * and posts it to the looper.
     */
    interface UpdateTaskListener {
        void onUpdated(SyncTaskBac task);
    }

    /**
     * level*100 is computed as an int and then divided by scale as a float. Level 45 with scale
     * 100 gives 45.0, and the file is handled. Level 20 gives 20.0 and the file is dropped, as is
     * anything lower. If both extras are missing, -100 / -1 gives 100.0 and the file is handled.
     */
    @Override
    public void onFileChanged(String remotePath, String localPath) {
        Intent batteryStatus = context.getApplicationContext()
                .registerReceiver(null, intentFilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float batteryPct = level * 100 / Float.valueOf(scale);

        if (batteryPct > 20) { // 电池在20%及以下时不上传
            Message msg = Message.obtain();
            msg.arg1=SyncTaskBac.MESSAGE_FILE_CHANGE;
            msg.obj = new String[] { remotePath, localPath };
            handler.handleMessage(msg);
        }
    }

    /**
     * Handled synchronously, like a network change: conditions are rechecked, then sync stops or
     * begins.
     */
    public void onSettingChange(){
        Message msg = Message.obtain();
        msg.arg1 = SyncTaskBac.MESSAGE_SETTING_CHANGE;
        handler.handleMessage(msg);
    }

    /**
     * Clears the notification and counts before stopping, so any later controller starts counting
     * from zero. All steps share one try, so an exception skips the steps after it.
     */
    public void destroy(){

        try {
            NotificationUtil.cancelNotification(context, NotificationUtil.FINISH_BACKUP_NOTIFICATION_ID);
            statisticInfo.clear();
            stopSync();
            // The controller is dropped after destroy, so its processor thread ends here.
            processor.quit();
            monitor.stopMonitoringNetworkChanges(context);
            monitor.stopMonitoringFileChanges();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

	/**
	 * Returns the live object, so callers see counts change as tasks complete.
	 */
	public StatisticInfo getStatisticInfo() {
		return statisticInfo;
	}
}
