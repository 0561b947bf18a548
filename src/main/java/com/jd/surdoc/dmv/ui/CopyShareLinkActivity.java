/*
 * Copies the "share_link" string extra of the launching intent to the clipboard, shows a short
 * toast and finishes at once. The activity does no other work and never stays on screen.
 */
package com.jd.surdoc.dmv.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.jd.surdoc.R;

/**
 * copy share link
 */
public class CopyShareLinkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copysharelinkactivity);
		// getActionBar exists only from API 11 (Honeycomb), so older devices skip hiding the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			actionBar.hide();
		}
		ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(getIntent().getStringExtra("share_link"));
		Toast.makeText(this, R.string.dmv_share_action_get_link_toast,
				Toast.LENGTH_SHORT).show();
		finish();
	}

}
