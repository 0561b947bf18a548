/*
 * Holds the database access and root-folder state that the background sync tasks share, and starts
 * their chain through getNeedUpdateLeafDirList. UpdateLeafDirTask receives this controller, and
 * tasks such as FetchAllFoldersAndFilesTask use its package-private helpers. They look up folders,
 * decide whether a folder changed, and add, update or clear folders and files through the one
 * DMVDAO. The fetch tasks stamp lastBackupTime after each step, and BackgroundSyncService's idle
 * check reads it. isFolderNeedUpdate reads the rootFolder field directly, so getRootFolder must
 * have run first.
 */
package com.jd.surdoc.sync.background;

import android.content.Context;
import android.util.Log;

import com.jd.surdoc.R;
import com.jd.surdoc.dmv.beans.FileInfo;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.dao.DMVDAO;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.util.SurdocLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundSyncController {
	public static final String TAG = "BackgroundSyncController";
	private Context context;
	private DMVDAO dmvDAO;
	private FolderInfo rootFolder;
	/**
	 * Time in milliseconds of the last finished fetch step. It stays 0 until first set, so the
	 * 30-minute idle check treats a fresh controller as long idle.
	 */
	private long lastBackupTime = 0;
	public BackgroundSyncController(Context context) {
		this.context = context;
		if(dmvDAO != null){
			dmvDAO.closeDB();
		}
		// Opened once per controller; every helper below reuses this DAO.
		dmvDAO = new DMVDAO(context);
	}
	public void setLastBackupTime(long time){
		this.lastBackupTime = time;
	}
	public long getLastBackupTime(){
		return this.lastBackupTime;
	}
	
	public DMVDAO getDmvDAO(){
		return dmvDAO;
	}
	/**
	 * Starts the sync chain after time milliseconds on a Timer thread. Each call creates its own
	 * Timer, so repeated calls run separate syncs; each Timer ends after its one run.
	 */
	public void getNeedUpdateLeafDirList(int time) {
		SurdocLog.w(TAG, "[getNeedUpdateLeafDirList]");
		//get a background task
		final Timer timmer=new Timer("BackgroundSyncTask");
		timmer.schedule(new TimerTask(){
			@Override
			public void run() {
				timmer.cancel();
				Log.i("update", "update_update");
				SurdocLog.w(TAG, "[getNeedUpdateLeafDirList]*******>>>>>>Start Background Sync<<<<<<***********");
				UpdateLeafDirTask updateLeafDirTask = new UpdateLeafDirTask(context, BackgroundSyncController.this);
				updateLeafDirTask.start();				
			}},time);
	}
	FolderInfo getFolderByDirId(String dirId){
		return this.dmvDAO.queryFolderByDirId(dirId);
	}
	/**
	 * Compares a folder as given with the local row of the same dirId. A null folder, or any
	 * folder whose allParentid equals the root's, gives false, and a folder with no local row
	 * gives true. Otherwise lsmt values are compared as longs, with tmodifyTime used instead when
	 * either lsmt is null. For example, remote 1700 against local 1650 gives true, while equal
	 * values or a null on either side give false.
	 */
	boolean isFolderNeedUpdate(FolderInfo folder){
		boolean isNeedUpdate = false;
		// The lookup is skipped for a null folder so the DAO is never queried with a missing
		// dirId.
		FolderInfo currentFolder = folder == null ? null : getFolderByDirId(folder.getDirId());
		if(folder == null){
			SurdocLog.w(TAG, "[isFolderNeedUpdate]folder is null");
		}else if(folder.getAllParentid().equals(this.rootFolder.getAllParentid())){
			SurdocLog.w(TAG, "[isFolderNeedUpdate]Root folder!");
		}else if(currentFolder == null){
			SurdocLog.w(TAG, "[isFolderNeedUpdate]currentFolder is null");
			isNeedUpdate = true;
		}else{
			String remoteLsmt = folder.getLsmt();
			String localLsmt = currentFolder.getLsmt();
			SurdocLog.w(TAG, "[isFolderNeedUpdate]remoteLsmt:" + remoteLsmt + "|localLsmt:" + localLsmt);
			if(currentFolder.getLsmt()==null||folder.getLsmt()==null){
				SurdocLog.w(TAG, "[isFolderNeedUpdate]LSMT is null");
				remoteLsmt = folder.getTmodifyTime();
				localLsmt = currentFolder.getTmodifyTime();
			}
			SurdocLog.w(TAG, "[isFolderNeedUpdate]remoteLsmt:" + remoteLsmt + "|localLsmt:" + localLsmt);
			// Long.parseLong throws NumberFormatException on non-numeric text, and nothing here
			// catches it.
			if(remoteLsmt != null && localLsmt != null && Long.parseLong(remoteLsmt)>Long.parseLong(localLsmt)){
				isNeedUpdate = true;
			}
		}
		return isNeedUpdate;
	}
	void addFolder(FolderInfo folder){
		SurdocLog.w(TAG, "[addFolder]add" + folder.getDirName());
		dmvDAO.addFolder(folder);
	}
	void addFolders(List<FolderInfo> folders){
		SurdocLog.w(TAG, "[addFolders]");
		dmvDAO.addFolders(folders);
	}
	void updateFolder(FolderInfo folder){
		SurdocLog.w(TAG, "[updateFolder]update:" + folder.getDirName());
		dmvDAO.updateFolderInfo(folder);
	}
	void addFile(FileInfo file){
		SurdocLog.w(TAG, "[addFile]" + file.getDocName());
		dmvDAO.addFile(file);
	}
	/**
	 * Built once, on first call, from the stored root dir id and modify time. Later calls return
	 * the same object even if the stored values change. Its allParentid of "1" is what
	 * isFolderNeedUpdate compares against.
	 */
	public FolderInfo getRootFolder(){
		if(this.rootFolder == null){
			rootFolder = new FolderInfo();
			rootFolder.setDirId(ServiceContainer.getInstance().getAppStateService().getRootDirId(context));
			rootFolder.setTmodifyTime(ServiceContainer.getInstance().getAppStateService().getRootDirMTime(context));
			rootFolder.setAllParentid("1");
			rootFolder.setDirNameId(R.string.dmv_root_folder_name);			
		}
		return rootFolder;
	}
	/**
	 * 清除文件夹下的所有子文档
	 * @param currentFolder
	 */
	public void deleteFordersFile(FolderInfo currentFolder) {
		SurdocLog.w(TAG, "[deleteFordersFile]" + currentFolder.getDirName());
		// The key is the folder's full path id, which is its allParentid and dirId joined by a
		// comma. For example, allParentid "1,5" and dirId "9" give "1,5,9".
		dmvDAO.clearDirLikeFullPathId(currentFolder.getAllParentid()+","+currentFolder.getDirId());	
	}
	/**
	 * 清除文件夹和隶属于该文件夹的文件
	 * @param folderInfo
	 */
	public void deleteForderByFullPathId(FolderInfo folderInfo){
		SurdocLog.w(TAG, "[deleteForderByFullPathId]" + folderInfo.getDirName());
		// Passes only the dirId, not the comma-joined path used by deleteFordersFile.
		dmvDAO.deleteDirByFullPathId(folderInfo.getDirId());		
	}
}
