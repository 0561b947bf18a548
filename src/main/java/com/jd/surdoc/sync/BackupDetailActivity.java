/*
 * Shows a summary of the latest camera and automatic backups from the sync controller's
 * StatisticInfo, with buttons to invite, rate in the store, open settings or close. onCreate
 * builds two sentences, each starting with the last backup time and listing only the nonzero
 * counts joined by the localized "and". A TextView is set only when its counts are nonzero. After
 * they are read, the counters are cleared.
 */
package com.jd.surdoc.sync;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.settings.SettingsActivity;
import com.jd.util.ActionUtil;
import com.jd.util.StringUtil;

public class BackupDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setNavigationMode(8);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon_72);
		setContentView(R.layout.backup_detail);

		Button purchase = (Button) findViewById(R.id.backup_detail_button1);
		purchase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionUtil.invinte(BackupDetailActivity.this);
			}
		});

		Button close = (Button) findViewById(R.id.backup_detail_button2);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView rating = (TextView) findViewById(R.id.backup_detail_star_rating);
		rating.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the app's store listing through a plain VIEW intent.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://play.google.com/store/apps/details?id=com.jd.surdoc");
				intent.setData(content_url);
				BackupDetailActivity.this.startActivity(intent);
			}

		});

		// Both change-settings links open SettingsActivity and finish, so back from settings does
		// not return here.
		TextView changeSettings1 = (TextView) findViewById(R.id.backup_detail_change_settings1);
		changeSettings1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BackupDetailActivity.this.startActivity(new Intent(
						BackupDetailActivity.this, SettingsActivity.class));
				BackupDetailActivity.this.finish();
			}

		});

		TextView changeSettings2 = (TextView) findViewById(R.id.backup_detail_change_settings2);
		changeSettings2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				BackupDetailActivity.this.startActivity(new Intent(
						BackupDetailActivity.this, SettingsActivity.class));
				BackupDetailActivity.this.finish();
			}

		});

		TextView detail1 = (TextView) findViewById(R.id.backup_detail1);
		// info.clear() at the end of onCreate resets these counts once they have been shown.
		StatisticInfo info = ServiceContainer.getInstance()
				.getFileSyncController(BackupDetailActivity.this)
				.getStatisticInfo();
		String time = StringUtil.localDate2Str(info.getCameraBackupLastTime());
		StringBuilder detail = new StringBuilder();
		// Each sentence starts with "<time>-<has_updated> ", and the nonzero counts are appended
		// after it.
		detail.append(time + "-");
		detail.append(BackupDetailActivity.this.getString(R.string.has_updated)
				+ " ");
		// After photos, a comma follows when videos and records are both nonzero, because "and"
		// will join those two; if exactly one of them is nonzero, "and" follows. E.g. counts 3, 2,
		// 1 give "3 <photos>,2 <videos> <and> 1 <audio_recordings>", while 3, 2, 0 give "3
		// <photos> <and> 2 <videos>".
		if (info.getPhotos() > 0) {
			detail.append(info.getPhotos() + " "
					+ BackupDetailActivity.this.getString(R.string.photos));
			if (info.getVideos() > 0 && info.getRecords() > 0) {
				detail.append(",");
			}
			if ((info.getVideos() + info.getRecords()) > 0
					&& (info.getVideos() == 0 || info.getRecords() == 0)) {
				detail.append(" "
						+ BackupDetailActivity.this.getString(R.string.and)
						+ " ");
			}
		}
		// Videos are followed by "and" only when records come next.
		if (info.getVideos() > 0) {
			detail.append(info.getVideos() + " "
					+ BackupDetailActivity.this.getString(R.string.videos));
			if (info.getRecords() > 0) {
				detail.append(" "
						+ BackupDetailActivity.this.getString(R.string.and)
						+ " ");
			}
		}
		if (info.getRecords() > 0) {
			detail.append(info.getRecords() + " "
					+ BackupDetailActivity.this
							.getString(R.string.audio_recordings));
		}
		// When all three counts are zero, the TextView keeps its layout text instead of a bare
		// time prefix.
		if((info.getRecords()+info.getVideos()+info.getPhotos())>0){
			detail1.setText(detail.toString());
		}

		TextView detail2 = (TextView) findViewById(R.id.backup_detail2);
		// The second sentence uses the automatic backup time with the audio and other counts,
		// joined the same way: 4 audios and 0 others gives only the audio part.
		time = StringUtil.localDate2Str(info.getAutoBackupLastTime());
		detail = new StringBuilder();
		detail.append(time + "-");
		detail.append(BackupDetailActivity.this.getString(R.string.has_updated)
				+ " ");
		if (info.getAudios() > 0) {
			detail.append(info.getAudios() + " "
					+ BackupDetailActivity.this.getString(R.string.audio_files));
			if (info.getOthers() > 0) {
				detail.append(" "
						+ BackupDetailActivity.this.getString(R.string.and)
						+ " ");
			}
		}
		if (info.getOthers() > 0) {
			detail.append(info.getOthers() + " "
					+ BackupDetailActivity.this.getString(R.string.other_files));
		}
		if((info.getAudios()+info.getOthers())>0){
			detail2.setText(detail.toString());
		}
		// Only the counters are reset; both last-backup times keep their values.
		info.clear();
	}

	/**
	 * The action bar home item closes this screen; the event still goes on to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
