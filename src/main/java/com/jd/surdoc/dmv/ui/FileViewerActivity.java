/*
 * Opens the server's rendered preview of one document in a WebView. onCreate sets up the action
 * bar with an up arrow and reads DOC_ID from the launching Intent. It then builds the printdoc.do
 * URL from the scheme, the SVG server name and the account and MD5 password held by
 * AppStateService. onOptionsItemSelected closes the screen when the up arrow is tapped.
 */
package com.jd.surdoc.dmv.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.jd.surdoc.AppConfig;
import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.services.AppStateService;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.util.SurdocLog;

/**
 * Shows the server's preview of one document, given by the extra DOC_ID.
 */
public class FileViewerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_viewer);
		getSupportActionBar().setLogo(R.drawable.icon_72);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AppStateService state = ServiceContainer.getInstance().getAppStateService();
		// A missing extra gives null, which the concatenation below writes into doc_id as the text
		// "null".
		String docId = getIntent().getStringExtra("DOC_ID");
		String url = AppConfig.HTTP_SCHEME + state.getSvgServerName(this)
				+ "/protect/printdoc.do?doc_id=" + docId
				+ "&account=" + state.getUserAccount(this)
				+ "&apwd=" + state.getMD5Password(this);
		SurdocLog.i("FileViewerActivity", "preview doc_id=" + docId);
		WebView web = (WebView) findViewById(R.id.file_viewer_web);
		// Setting a plain WebViewClient keeps followed links inside this WebView instead of
		// handing them to another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// The super call still runs after finish(), so the base class also sees the item.
		return super.onOptionsItemSelected(item);
	}
}
