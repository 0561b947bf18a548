/*
 * Asks the server whether a newer app version exists, downloads the package into external app
 * storage, shows progress and starts installation. checkVersion sends the request with this object
 * as listener, and onRequestResult stores the reply in upgradeInfo; forceUpgrade,
 * sendNotification, install and getInstallIntent all read that reply. forceUpgrade reports to a
 * caller's Handler. sendNotification drives a notification bar from a Runnable that loops on a
 * private HandlerThread and reads the count field, which the download callbacks write.
 */
package com.jd.surdoc.upgrade;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jd.hardware.FileMonitorService;
import com.jd.surdoc.AppConfig;
import com.jd.surdoc.R;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.DownloadAsyncTask;
import com.jd.surdoc.services.http.DownloadListener;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.upgrade.check.CheckUpgradeParameters;
import com.jd.surdoc.upgrade.check.CheckUpgradeRequest;
import com.jd.surdoc.upgrade.check.CheckUpgradeResult;
import com.jd.surdoc.upgrade.ui.StartInstallActivity;
import com.jd.util.SurdocLog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class UpgradController implements IHttpListener {
	public static final String TAG="UC";
	/**
	 * Message codes sent to the Handler passed to forceUpgrade: wait when the download starts,
	 * error on failure, complete when the file is finished or already present.
	 */
	public static final int MSG_SHOW_WAIT = 1000;
	public static final int MSG_SHOW_ERROR = 1001;
	public static final int MSG_FORCE_DOWNLOAD_COMPLETE = 1002;
	
	
	
	
	private Context context;
	/**
	 * Reply to the last version check; it stays null until onRequestResult runs, and the download
	 * and install methods dereference it.
	 */
	private CheckUpgradeResult upgradeInfo;
	
	/**
	 * The background thread whose looper backs upgradeHandler, so the progress Runnable runs there
	 * and not on the caller's thread.
	 */
	private UpgradeProcessor processor;
	private UpgradeHandler upgradeHandler;
	
	/**
	 * 通知管理器
	 */
	private NotificationManager mNotificationManager;
	/**
	 * notification 
	 */
	private Notification notification;
	/**
	 * RemoteViews 是放置GUI的地方
	 */
	private RemoteViews remoteviews;
	
	/**
	 * Shared progress percent: download callbacks set it and mrun reads it once per second; a
	 * value of 98 or more ends the loop.
	 */
	private int count;
	private Runnable mrun;
	public UpgradController(Context context) {
		this.context=context;
		processor=new UpgradeProcessor();
		// The thread has to be started before getLooper is called, because HandlerThread returns
		// no looper for a thread that is not running.
		processor.start();
		upgradeHandler=new UpgradeHandler(processor.getLooper());
	}

	@SuppressLint("HandlerLeak")
	private class UpgradeHandler extends Handler{
		public UpgradeHandler(Looper looper) {
			super(looper);
		}
	}

	private class UpgradeProcessor extends HandlerThread{
		UpgradeProcessor() {
			super("UPGRADE_PROCESSOR");
		}
	}
	/**
	 * 检查版本
	 */
	public void checkVersion(){
		PackageManager nPackageManager = context.getPackageManager();
		try {
			PackageInfo nPackageInfo = nPackageManager.getPackageInfo(context
					.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// The request reports the installed versionName with type surdoc; the answer arrives
			// later in onRequestResult.
			CheckUpgradeParameters p = new CheckUpgradeParameters(context);
			p.setType("surdoc");
			p.setVersion(nPackageInfo.versionName);
			ServiceContainer.getInstance()
					.getHttpHandler(new DefaultHttpConfig()).doRequest(
							new CheckUpgradeRequest(p),this);
			SurdocLog.i(TAG,"Current version is "+nPackageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			// If the package info cannot be read, the error is only logged and no request is sent.
			SurdocLog.e("UC", e1.getMessage());
			e1.printStackTrace();
		}
		
	}
	/**
	 * 强制更新
	 */
	public void forceUpgrade(final Handler handler){
		// download new version
		
		File file = new File(context.getExternalFilesDir(null), upgradeInfo
				.getFile());
		// Existence alone decides whether to download; an existing file makes the caller get the
		// complete message at once.
		if (!file.exists()) {
			DownloadAsyncTask updateAsyncTask = new DownloadAsyncTask(file,
					new DownloadListener() {

						@Override
						public void onStart() {
							handler.sendEmptyMessage(UpgradController.MSG_SHOW_WAIT);
						}

						@Override
						public void onProcessUpdate(int size) {

						}

						@Override
						public void onComplete(
								File file) {
							handler.sendEmptyMessage(UpgradController.MSG_FORCE_DOWNLOAD_COMPLETE);
						}

						@Override
						public void onException(Exception ne) {
							handler.sendEmptyMessage(UpgradController.MSG_SHOW_ERROR);
						}

						@Override
						public void onCanncel() {

						}
					});

			try {
				SurdocLog.i(TAG,"versionInfo getPackageName"+ upgradeInfo.getFile());
				// The download URL is the scheme, the post domain, /surclient/ and the file name
				// taken from the check reply.
				updateAsyncTask.execute(new URL(AppConfig.HTTP_SCHEME
						+ AppConfig.HTTP_POST_DOMAIN + "/surclient/"
						+ upgradeInfo.getFile()));
			} catch (MalformedURLException e) {
				// A malformed URL is only logged, so the handler receives no message at all.
				SurdocLog.e(TAG, e.getMessage());
			}
		} else {
			handler.sendEmptyMessage(MSG_FORCE_DOWNLOAD_COMPLETE);
		}

		
	}
	/**
	 * 状态添加进度
	 */
	public void sendNotification(){
		// 通知管理器
		mNotificationManager =(NotificationManager)context. getSystemService(Context.NOTIFICATION_SERVICE);
		
		/**
		 * 将要推送的通知
		 * 参数一 icon 图标,通知栏图标
		 * 参数二 status,在通知栏处显示***
		 * 参数三 currentTime 发出的时间
		 */
		notification=new Notification(R.drawable.icon_72,context.getText(R.string.app_name),System.currentTimeMillis());
		
		//点击后通知自动清除
		notification.flags = notification.flags|Notification.FLAG_AUTO_CANCEL;
		
		// remoteviews 影射xml布局文件,生成界面
		
		remoteviews = new RemoteViews(context.getPackageName(),R.layout.upgrade_download_bar);
		
		//设置通知的自定义布局
		notification.contentView = remoteviews;
		
		
		//低于 API 14 时预先设置点击后安装
		if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			//PendingIntent 可理解为延迟的Intent
			PendingIntent pendingintent = PendingIntent.getActivity(context, 0, getInstallIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			// On API 14 and later the click intent stays unset until mrun reaches its finished
			// branch.
			notification.contentIntent = pendingintent;
		}

		
		// The reset comes before mrun is posted, so a 98 or 100 left from an earlier call cannot
		// end the loop on its first tick.
		count = 0;
		mrun = new  Runnable(){
			public void run(){
				//如果进度没到98，循环更新数据
				if(count<98){
					/**
					 * 更新进度
					 * 参数一 id
					 * 参数二 总进度
					 * 参数三 当前进度
					 * 最后一个为是否设置不确定进度
					 */
					remoteviews.setProgressBar(R.id.upgrade_download_process_bar, 100, count, false);
					//更新进度文字
					remoteviews.setTextViewText(R.id.upgrade_download_percent_text, count + "%");
					//通过通知管理器来发起通知。参数一 id,如果相同,前一个被覆盖. 参数二封装了通知的一些属性 
					mNotificationManager.notify(8888,  notification);
					// The Runnable re-posts itself every second on upgradeHandler until count
					// reaches 98 or onException removes it.
					upgradeHandler.postDelayed(mrun, 1000); 
				  }else{
					  // Reached when count is 98 (download done) or 100 (file already present):
					  // the bar is filled, a click installs, and because nothing is re-posted the
					  // loop stops.
					  remoteviews.setProgressBar(R.id.upgrade_download_process_bar, 100, 100, false);
					  remoteviews.setTextViewText(R.id.upgrade_download_percent_text, "100%");
					  PendingIntent pendingintent = PendingIntent.getActivity(context, 0, getInstallIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
					  notification.contentIntent=pendingintent;
					  mNotificationManager.notify(8888, notification);
					  Toast.makeText(context, R.string.upgrade_download_over,
								Toast.LENGTH_SHORT).show();
				  	}
			};
		};
		// 开始循环事件
		upgradeHandler.postDelayed(mrun, 1000); 
		
		
		// download new version
		
		File file = new File(context.getExternalFilesDir(null), upgradeInfo
				.getFile());
		if (!file.exists()) {
			DownloadAsyncTask updateAsyncTask = new DownloadAsyncTask(file,
					new DownloadListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onProcessUpdate(int size) {
							// Maps the size value to a coarse percent against a fixed 4 MiB
							// estimate. For example, 1,500,000 is not below 0.3 × 4,194,304 =
							// 1,258,291.2 but is below 0.4 × 4,194,304 = 1,677,721.6, giving 30.
							// At 0.9 of the estimate or more, count is left unchanged, so it holds
							// at 80 until onComplete.
							int _maxfile = 4*1024*1024;
							if(size < _maxfile*0.1){
								count=1;
							}
							else if(size < _maxfile*0.2){
								count=10;
							}
							else if(size < _maxfile*0.3){
								count=20;
							}
							else if(size < _maxfile*0.4){
								count=30;
							}
							else if(size < _maxfile*0.5){
								count=40;
							}
							else if(size < _maxfile*0.6){
								count=50;
							}
							else if(size < _maxfile*0.7){
								count=60;
							}
							else if(size < _maxfile*0.8){
								count=70;
							}
							else if(size < _maxfile*0.9){
								count=80;
							}
						}

						@Override
						public void onComplete(
								File file) {
							// 98 is enough to finish because mrun's final branch starts at 98.
							count = 98;
						}

						@Override
						public void onException(Exception ne) {
							// ends the progress loop on its own thread, so it posts no more
							upgradeHandler.post(new Runnable() {
								public void run() {
									upgradeHandler.removeCallbacks(mrun);
									// This removes the progress notification, which uses the same
									// id 8888 as the notify calls in mrun.
									mNotificationManager.cancel(8888);
								}
							});
						}

						@Override
						public void onCanncel() {

						}
					});

			try {
				SurdocLog.i(TAG,"versionInfo getPackageName"+ upgradeInfo.getFile());
				// This uses the same download URL as forceUpgrade.
				updateAsyncTask.execute(new URL(AppConfig.HTTP_SCHEME
						+ AppConfig.HTTP_POST_DOMAIN + "/surclient/"
						+ upgradeInfo.getFile()));
			} catch (MalformedURLException e) {
				// On a malformed URL no download starts and count stays at 0.
				SurdocLog.e(TAG, e.getMessage());
			}
		} else {
			// With the file already present, the first tick of mrun goes straight to the finished
			// state.
			count = 100;
		}

		
		
	}
	
	@Override
	public void onRequestStart() {

	}

	
	@Override
	public void onRequestGetControl(RequestControl control) {

	}

	
	@Override
	public void onRequestCancelled() {

	}

	
	/**
	 * A failed version check is dropped; upgradeInfo keeps its previous value.
	 */
	@Override
	public void onRequestError(Exception e) {

	}

	
	@Override
	public void onRequestResult(HttpResult result) {
		// The cast relies on the reply belonging to the CheckUpgradeRequest sent by checkVersion,
		// which is the only request this class sends.
		upgradeInfo=(CheckUpgradeResult)result;
		SurdocLog.i(TAG,"upgrade info  code= "+upgradeInfo.getCode()+" pakage name ="+upgradeInfo.getFile());
		int code=upgradeInfo.getCode();
		Log.d("upgrade", "upgrade"+code);
		// Code 70 opens nothing. Any other code starts StartInstallActivity with the code as
		// UPGRAGE_TYPE, and SINGLE_TOP reuses that activity if it is already on top.
		if (code!=70) {
			Intent intent = new Intent(context, StartInstallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("UPGRAGE_TYPE", code);
			context.startActivity(intent);
		}
		
	}

	
	@Override
	public void onRequestComplete() {

	}
	/**
	 * 更新
	 */
	public void install(){
		
		// Opens the downloaded package for installation, then stops FileMonitorService.
		context.startActivity(getInstallIntent());
		// 更新后,关闭监听服务
		Intent service = new Intent(context, FileMonitorService.class);
		context.stopService(service);
	}
	/**
	 * Points ACTION_VIEW at the same external-files path the download writes to, typed as an
	 * Android package archive so the system installer handles it.
	 */
	private Intent getInstallIntent(){
		Intent notifyIntent=new Intent(Intent.ACTION_VIEW);
		notifyIntent.setDataAndType(Uri.fromFile(new File(context.getExternalFilesDir(null), upgradeInfo
				.getFile())), "application/vnd.android.package-archive");
		return notifyIntent;
	}
	@Override
	public void onRequestUpdateProgress(int num) {

	}

}
