/*
 * Decides where the app opens and starts its background setup, then finishes itself. A worker
 * thread registers with the push service. The upgrade check runs, and a one-time channel
 * statistics report is sent. The DMV controller is set up. The screen then routes to the root file
 * list, quick signup or login, based on the stay-signed-in and first-start flags held by the app
 * state service. The report repeats on every launch until AnalysisChannelController marks it
 * acknowledged.
 */
package com.jd.surdoc;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.jd.surdoc.analysis.AnalysisChannelController;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.login.ui.LoginActivity;
import com.jd.surdoc.push.Utils;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.signup.QuickSignupActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class SurdocActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, and this activity
		// never sets one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Register with the push service off the UI thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				SurdocActivity.this.bindbaidupush();
			}
		}).start();
		getApplicationContext();
		
		// Both flags are read before any routing, because the first-start flag can be cleared
		// further down.
		boolean stayIn = ServiceContainer.getInstance().getAppStateService().isStaySignIn(this);
		boolean isFirstStart = ServiceContainer.getInstance().getAppStateService().isFirstStart(this);
		
    //update
		ServiceContainer.getInstance().getUpgradeController(this).checkVersion();
		
		
		
		//statistics
		if(!ServiceContainer.getInstance().getAppStateService().getStatisticsState(this)){
			String channel = ServiceContainer.getInstance().getAppStateService().getStatisticsChannel(this);
			// An empty channel skips the report entirely, leaving the state unset.
			if(!channel.equals("")){
				ServiceContainer.getInstance().getAppStateService().setStatisticsChannel(this, channel);
				String uuid = UUID.randomUUID().toString();
				String[] uuids = uuid.split("-");
				// The id is "a" followed by the UUID's five hex groups with the hyphens removed:
				// 36 characters minus 4 hyphens gives 32 hex digits, so the id is 33 characters
				// long.
				StringBuilder uuid_builder = new StringBuilder("a");
				for(String temp:uuids){
					uuid_builder.append(temp);
				}
				// The id is stored before the request so the persisted value matches the one sent;
				// a repeat on a later launch generates and stores a new one.
				ServiceContainer.getInstance().getAppStateService().setStatisticsUUID(this, uuid_builder.toString());
				AnalysisChannelController analysisChannelController = ServiceContainer.getInstance().getAnalysisChannelController(this);
				analysisChannelController.send_Channel(uuid_builder.toString(), channel);
				}
		}

		// System init
		ServiceContainer.getInstance().getDMVController(this);

		// Stay-signed-in takes priority over first start, and the first-start flag is cleared only
		// on this path.
		if (stayIn) {
			if(isFirstStart)
				ServiceContainer.getInstance().getAppStateService().destroyFirstStart(this);
			gotoMainView();
		} else if (isFirstStart) {
			gotoQuickSignupView();
		} else {
			gotoLoginView();
		}

		// Any exception here is dropped, so it cannot disturb the navigation that has already been
		// started.
		try{
			ServiceContainer.getInstance().getDeviceSpreadService(this);
		}catch(Exception e){}
		
	}

	/**
	 * Each route starts its target with CLEAR_TOP and NEW_TASK, then finishes this activity so
	 * Back does not return to it.
	 */
	private void gotoQuickSignupView() {
		Intent i = new Intent(this, QuickSignupActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	private void gotoLoginView() {
		Intent i = new Intent(this, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	private void gotoMainView()
	{
		Intent i = new Intent(this, FileListActivity.class);
		FolderInfo folder = new FolderInfo();
		folder.setDirId( ServiceContainer.getInstance()
				.getAppStateService().getRootDirId(this) );
		folder.setTmodifyTime(ServiceContainer.getInstance()
				.getAppStateService().getRootDirMTime(this) );
		// The value "1" marks the root folder; SurdocApplication.goHome checks getAllParentid()
		// for "1" to recognise root-level lists.
		folder.setAllParentid("1");
		folder.setDirNameId(R.string.dmv_root_folder_name);
		i.putExtra("BUNDLE_KEY_FOLDER", folder);
		i.putExtra("BUNDLE_KEY_FIRST_PAGE", true);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
	 
	 /**
	  * Runs on the worker thread started in onCreate.
	  */
	 private void bindbaidupush(){
		  // push
		  PushManager.init(getApplicationContext(), Utils.getMetaValue(this, "api_key"));
		  // 0: log in with the api key
		  PushManager.startWork(getApplicationContext(),
		    0, 
		    Utils.getMetaValue(this, "api_key"));
		  CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
			  R.layout.bpush_media_list_item, R.id.bpush_media_list_img, R.id.bpush_media_list_title, R.id.bpush_media_list_from_text);
		  cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		  cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		  cBuilder.setStatusbarIcon(R.drawable.icon_72); 
		
		  // The custom layout builder is registered under builder id 3.
		  PushManager.setNotificationBuilder(this, 3, cBuilder);
		  String language = Locale.getDefault().getLanguage();
		  // Exactly one language tag stays set: the one for the current locale is added and the
		  // other is deleted, so a device that changes language moves to the other group on its
		  // next launch.
		  if ("zh".equals(language)) {
			  ArrayList<String> li = new ArrayList<String>();
			  li.add("zh");
			  PushManager.setTags(this, li);
			  li.clear();
			  li.add("en");
			  PushManager.delTags(this, li);
		  }
		  else {
			  ArrayList<String> li = new ArrayList<String>();
			  li.add("en");
			  PushManager.setTags(this, li);
			  li.clear();
			  li.add("zh");
			  PushManager.delTags(this, li);
		  }
	 }
}
