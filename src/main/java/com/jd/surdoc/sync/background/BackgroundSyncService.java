/*
 * Android service that drives background sync. Each start command asks the shared controller to
 * begin a sync at once, and creation starts a self-rescheduling idle check. The check is set up
 * only while the app state's lsmt reads 0. Every ten minutes it re-enables background sync and
 * restarts it if the controller's lastBackupTime is over thirty minutes old and the network is
 * Wi-Fi, and then it schedules the next check. Binding is not offered, since onBind returns null.
 */
package com.jd.surdoc.sync.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.util.NetworkUtil;
import com.jd.util.SurdocLog;

import java.util.Timer;
import java.util.TimerTask;

public class BackgroundSyncService extends Service {
	@Override
	public IBinder onBind(Intent arg0) {
		SurdocLog.i("BackgroundSyncService", "[onBind]");
		return null;
	}

	@Override
	public void onCreate() {
		SurdocLog.i("BackgroundSyncService", "[onCreate]");
		checktask(this);
	}
	@Override
	public int onStartCommand(Intent intent,int flags,int startId){
		Log.d("bacstart", "bacserverstart222222");
		onSyncStart();
		// Returns whatever start mode the superclass gives.
		return super.onStartCommand(intent, flags, startId);
	}
	private void onSyncStart() {
		SurdocLog.i("BackgroundSyncService", "[onSyncStart]");
		Log.i("update", "update_server");
		ServiceContainer.getInstance().getBackgroundSyncController(
				this).getNeedUpdateLeafDirList(0);
	}
	
	@Override
	public void onDestroy() {
		SurdocLog.i("BackgroundSyncService", "[onDestroy]");
		super.onDestroy();
		SurdocLog.i("BackgroundSyncService", "[onDestroy]onTerminate");
	}
	//每10分钟检测一次，同步已空闲超过30分钟且为wifi网络时重新开始同步
	private void checktask(final Context context)
	 {
		 SurdocLog.f("BACK", "开始检测");
		 // The first check is scheduled only when lsmt is 0; any other value leaves the service
		 // with no periodic check.
		 if(ServiceContainer.getInstance().getAppStateService().getLsmt(context.getApplicationContext())==0)
		 {
			 SurdocLog.f("BACK", "检测符合条件1");
			 final Timer timmer=new Timer("checklastbackuptime");
			 // The delay is 10 x 60 x 1000 = 600,000 ms.
			 timmer.schedule(new TimerTask(){
				 @Override
				 public void run() {
					 // Each check ends its own Timer; the rescheduling below makes a new one.
					 timmer.cancel();
					 // Rechecked on every run, so once lsmt turns nonzero the chain of checks
					 // stops and is not resumed here.
					 if(ServiceContainer.getInstance().getAppStateService().getLsmt(BackgroundSyncService.this)==0)
					 {
					 // The limit is 30 x 60 x 1000 = 1,800,000 ms, and a lastBackupTime of 0
					 // always passes.
					 if((System.currentTimeMillis()-ServiceContainer.getInstance().getBackgroundSyncController(
								context.getApplicationContext()).getLastBackupTime())>(30l*60l*1000l)) 
					 {
						 SurdocLog.f("BACK", "检测符合条件2缓存工作已有30分钟未工作");
						 if(NetworkUtil.getCurrentNetworkType(context)==NetworkUtil.NETWORK_TYPE.WIFI)
						 {
							 SurdocLog.f("BACK", "检测符合条件3可用的wifi网络");
							 SurdocLog.f("BACK", "重新开始");
							 ServiceContainer.getInstance().getDMVController(context).setBackgroundSyncEnabled(true);
							 ServiceContainer.getInstance().getBackgroundSyncController(
										context).getNeedUpdateLeafDirList(0);
						 }
					 }
					 	// Reached whether or not sync was restarted, so checking continues every
					 	// ten minutes while lsmt stays 0.
					 	checktask(context);
					 }
				 }},10l*60l*1000l);
		 }
	 }

}
