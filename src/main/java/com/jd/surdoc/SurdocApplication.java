/*
 * Process-wide setup and bookkeeping for the app. onCreate configures log4j to write to a file
 * under the app's external files directory and creates the downloads folder on shared storage. It
 * also starts the push config service when a scan of running services does not find it. Activities
 * register themselves in two stacks, general and local-file, so that they can be finished together
 * or checked by goHome.
 */
package com.jd.surdoc;

import android.app.Activity;
import android.app.ActivityManager;
import org.holoeverywhere.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;

import com.jd.surdoc.dmv.ActivityStack;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.util.SurdocLog;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class SurdocApplication extends Application {
	
	/**
	 * goHome casts every entry to FileListActivity, so pushing any other activity type here makes
	 * that cast fail.
	 */
	private ActivityStack<Activity> activities = new ActivityStack<Activity>();
	private ActivityStack<Activity> localFileActivities = new ActivityStack<Activity>();
	
	public void addActivity(Activity activity){
		activities.push(activity);
	}
	public void removeActivity(Activity activity){
		activities.remove(activity);
	}
	
	public void addlocalFileActivity(Activity activity){
		localFileActivities.push(activity);
	}
	
	public void removelocalFileActivity(Activity activity){
		localFileActivities.remove(activity);
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		activities.removeAllElements();
		localFileActivities.removeAllElements();
		onDestroy();
		System.exit(0);
	}
	
	private void onDestroy() {
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			LogConfigurator logConfigurator = new LogConfigurator();
			
			String logPath = this.getExternalFilesDir(null) + File.separator + "logs";
			String logFilePath = logPath + File.separator + "surdoc.log";
			
			checkAndCreateLogFolder(logPath);
			logConfigurator.setFileName(logFilePath);
			logConfigurator.setRootLevel(Level.INFO);
			logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
			logConfigurator.setUseFileAppender(true);
			// The log file may grow to 576 MiB (1024 × 1024 × 576 = 603,979,776 bytes), with up to
			// 7 backups.
			logConfigurator.setMaxFileSize(1024 * 1024 * 576L);
			logConfigurator.setMaxBackupSize(7);
			logConfigurator.setImmediateFlush(true);
			logConfigurator.configure();
			
			createDownLoadsFolder();
			
			// The service is started only when the scan below does not find it already running.
			if(!isRunning()){
				this.startService(new Intent("com.jd.surdoc.push.ConfigService"));
			}
			
			SurdocLog.f("SurdocApp", "Surdoc App start...");
		} catch (Exception e) {
			SurdocLog.e("SurdocApp", "start-up failed", e);
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void checkAndCreateLogFolder(String logPath) {
		File logFolder = new File(logPath);
		
		if(!logFolder.exists()) {
			logFolder.mkdirs();
		}
	} 
	
	public void removeAllActivity(){
		if(!activities.isEmpty()){
			// Iterates over an array copy, so removals made while activities finish cannot change
			// the loop's collection.
			for(Activity activity:activities.toArray(new Activity[0])){
				activity.finish();
			}
		}
	}
	
	public void removeAllLocalActivity(){
		if(!localFileActivities.isEmpty()){
			for(Activity activity:localFileActivities.toArray(new Activity[0])){
				activity.finish();
			}
		}
	}

	public void createDownLoadsFolder()
	{	
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			 File rootPath = new File(Environment.getExternalStorageDirectory() + File.separator + "SurDocDownLoads");
			 if (!rootPath.exists()) 
			{
				 rootPath.mkdirs();
			 }
		 }
		
	}
	
	private boolean isRunning(){
		getApplicationContext();
		ActivityManager manager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for all running services and matches them by class name.
		for(ActivityManager.RunningServiceInfo service :manager.getRunningServices(Integer.MAX_VALUE)){
			if("com.jd.surdoc.push.ConfigService".equals(service.service.getClassName()))
				return true;
		}
		return false;
	}

	public void goFileHome(){
		Activity[] open = localFileActivities.toArray(new Activity[0]);
		for(int i=0; i<open.length; i++){
			open[i].finish();
		}
	}
	
	/**
	 * Returns false if any registered list is showing the root folder (allParentid "1"), otherwise
	 * true. The stack is emptied in both cases.
	 */
	public boolean goHome(){
		boolean change = true;
		for(int i=0; i<activities.size(); i++){
			FileListActivity activity = (FileListActivity) activities.get(i);
			if(activity.currnetFolder.getAllParentid().equals("1")){
				removeActivity(activity);
				change = false;
			}
		}
		activities.removeAllElements();
		return change;
	}


}
