/*
 * Makes every screen that extends it react to the upload password-error broadcast while it is in
 * front. The receiver is registered in onResume and unregistered in onPause, so only the resumed
 * screen opens UploadErrorActivity and passes on the broadcast's "error" extra.
 */
package com.jd.surdoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jd.surdoc.upload.UploadErrorActivity;

import org.holoeverywhere.app.Activity;

/**
 * Base of the app's screens: a HoloEverywhere activity with ActionBarSherlock's action bar. While
 * shown, it opens UploadErrorActivity for the upload error broadcast.
 */
public abstract class BaseActivity extends Activity {

	private BroadcastReceiver uploadErrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent i = new Intent(BaseActivity.this, UploadErrorActivity.class);
			i.putExtra("error", intent.getSerializableExtra("error"));
			startActivity(i);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(uploadErrorReceiver, new IntentFilter("com.jd.surdoc.upload.error_password"));
	}

	@Override
	protected void onPause() {
		// This unregister pairs with the register in onResume. Unregistering a receiver that is
		// not registered throws IllegalArgumentException, so the two calls must stay balanced.
		unregisterReceiver(uploadErrorReceiver);
		super.onPause();
	}
}
