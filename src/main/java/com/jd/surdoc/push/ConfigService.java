/*
 * A started Android service that keeps background sync running over wifi and stops it when wifi is
 * lost. onCreate registers a connectivity receiver, then begins a repeating timer check. Both the
 * receiver and the timer task stop any running BackgroundSyncService before re-enabling and
 * starting sync through the DMV controller. The receiver stores the connectivity manager and wifi
 * info in fields. onDestroy unregisters the receiver and cancels the timer.
 */
package com.jd.surdoc.push;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.sync.background.BackgroundSyncService;
import com.jd.util.NetworkUtil;
import com.jd.util.SurdocLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigService extends Service {
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	private Timer timmer;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Registering here is paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, mFilter);
		checktask();
	}

	// Every 10 minutes, restarts background sync on wifi if it has been idle for 30 minutes, then reschedules itself
	private void checktask() {
		SurdocLog.f("BACK", "开始检测");
		// A timer is created only when getLsmt returns 0; otherwise no check is ever scheduled for
		// this service instance.
		if (ServiceContainer.getInstance().getAppStateService().getLsmt(getApplicationContext()) == 0) {
			SurdocLog.f("BACK", "检测符合条件1");
			timmer = new Timer("checklastbackuptime");
			timmer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The comparison is strict: a last backup 31 minutes ago gives 1,860,000 >
					// 1,800,000 and continues, while exactly 30 minutes ago does not.
					if (System.currentTimeMillis()
							- ServiceContainer.getInstance().getBackgroundSyncController(getApplicationContext())
									.getLastBackupTime() > 30 * 60 * 1000) {
						SurdocLog.f("BACK", "检测符合条件2缓存工作已有30分钟未工作");
						if (NetworkUtil.getCurrentNetworkType(getApplicationContext()) == NetworkUtil.NETWORK_TYPE.WIFI) {
							SurdocLog.f("BACK", "检测符合条件3可用的wifi网络");
							// Stop-then-start is the same order the connectivity receiver uses.
							if (serviceIsStart(BackgroundSyncService.class.getName())) {
								Intent intent = new Intent(BackgroundSyncService.class.getName());
								stopService(intent);
							}
							SurdocLog.f("BACK", "重新开始");
							ServiceContainer.getInstance().getDMVController(getApplicationContext())
									.setBackgroundSyncEnabled(true);
							ServiceContainer.getInstance().getDMVController(getApplicationContext())
									.startBackgroundSync();
						}
					}
					// Rescheduling happens whether or not a restart ran, so the check repeats
					// every 600,000 ms while getLsmt stays 0, until onDestroy cancels it.
					checktask();
				}
			} , 10 * 60 * 1000);
		}

	}

	/**
	 * Compares full class names against every running service; an empty list yields false.
	 */
	private boolean serviceIsStart(String serviceName) {
		boolean mServiceIsStart = false;
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = mActivityManager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningServices.size(); i++) {
			if (serviceName.equals(runningServices.get(i).service.getClassName())) {
				mServiceIsStart = true;
				break;
			}
		}
		return mServiceIsStart;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Any connectivity change is handled, but only the wifi network's state is examined
			// below.
			if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				// getNetworkInfo returns null on devices without wifi, which falls through to the
				// stop branch.
				if (info != null && info.isAvailable() && info.isConnected()) {
					// Sync restarts on wifi only if the user stays signed in; otherwise nothing is
					// done.
					if (ServiceContainer.getInstance().getAppStateService()
							.isStaySignIn(getApplicationContext())) {
						if (serviceIsStart(BackgroundSyncService.class.getName())) {
							Intent intent2 = new Intent(BackgroundSyncService.class.getName());
							stopService(intent2);
						}
						SurdocLog.f("BACK", "重新连接网络");
						ServiceContainer.getInstance().getDMVController(getApplicationContext())
								.setBackgroundSyncEnabled(true);
						ServiceContainer.getInstance().getDMVController(getApplicationContext())
								.startBackgroundSync();
					}
				} else {
					SurdocLog.f("BACK", "非可用wifi网络");
					// Unlike the wifi branch, stopService is called without first checking whether
					// the sync service is running.
					Intent intent2 = new Intent(BackgroundSyncService.class.getName());
					stopService(intent2);
				}
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// timmer holds the most recently created Timer, or null if getLsmt was nonzero at
		// creation.
		if (timmer != null) {
			timmer.cancel();
		}
	}
}
