/*
 * Shows a welcome screen and, when the user taps close or presses back, fetches account settings
 * from the server before opening the root folder list. gotoMainScreen sends a SettingsRequest
 * whose listener posts its UI work through the shared handler. The listener saves the request
 * control and any error in fields that the dialogs read later: the progress dialog's cancel
 * listener uses control, and the error dialog reads exception. On success the settings are
 * persisted, FileListActivity opens on the root folder, and this activity finishes.
 */
package com.jd.surdoc.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.SettingInfo;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.settings.services.SettingsParameters;
import com.jd.surdoc.settings.services.SettingsRequest;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog once per id, and onPrepareDialog
	 * refreshes it on every show.
	 */
	private static final int DIALOG_PROGRESS = 1000001;
	private static final int DIALOG_ERROR = 1000002;

	/**
	 * Created with the activity, so posted runnables run on the thread that built it; the request
	 * callbacks use it to touch dialogs.
	 */
	private Handler handler = new Handler();
	private AlertDialog alert;
	private ProgressDialog pd;
	/**
	 * Handle for the in-flight settings request, set by onRequestGetControl; it is null until
	 * then, so cancelling before that has no effect.
	 */
	private RequestControl control;
	/**
	 * Last request failure, read by the error dialog, which falls back to SurdocException(0) when
	 * this is null.
	 */
	private SurdocException exception;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setNavigationMode(8);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon_72);
		setContentView(R.layout.welcome_view);

		// Stay-signed-in is switched on as soon as the screen opens, before any settings request
		// is made.
		ServiceContainer.getInstance().getAppStateService().setStaySignIn(this, true);

		Button close = (Button) findViewById(R.id.welcome_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoMainScreen();
			}
		});
	}
	
	/**
	 * Back does not close the screen directly; it runs the same settings fetch as the close button
	 * and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoMainScreen();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Each call sends a new SettingsRequest for the current server name; onRequestStart shows the
	 * progress dialog only if it is not already up.
	 */
	private void gotoMainScreen() {
		ServiceContainer.getInstance().getHttpHandler(
				new DefaultHttpConfig()).doRequest(
				new SettingsRequest(ServiceContainer.getInstance()
						.getAppStateService()
						.getServerName(WelcomeActivity.this),
						new SettingsParameters(WelcomeActivity.this)),
				new IHttpListener() {
					@Override
					public void onRequestGetControl(RequestControl control) {
						WelcomeActivity.this.control = control;
					}

					@Override
					public void onRequestComplete() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Finishes only while the progress dialog is still showing; once
								// the user has cancelled it, the welcome screen stays open.
								if (WelcomeActivity.this.pd.isShowing()) {
									finish();
								}
							}
						});
					}

					@Override
					public void onRequestCancelled() {
					}

					@Override
					public void onRequestError(Exception e) {
						// Other exception types are wrapped as SurdocException(0), so the error
						// dialog has an exception to read.
						if (e instanceof SurdocException) {
							WelcomeActivity.this.exception = (SurdocException) e;
						} else {
							WelcomeActivity.this.exception = new SurdocException(0);
						}

						handler.post(new Runnable() {
							public void run() {
								showDialog(DIALOG_ERROR);
							}
						});
					}

					// The casts require the result to be a SettingInfo; it is persisted first,
					// then its root dir id and modify time build the folder passed to
					// FileListActivity.
					@Override
					public void onRequestResult(HttpResult result) {
						((SettingInfo) result)
								.persistent(WelcomeActivity.this);

						Intent i = new Intent(WelcomeActivity.this,
								FileListActivity.class);
						FolderInfo folder = new FolderInfo();
						folder.setDirId(((SettingInfo) result).getRootDirID());
						folder.setTmodifyTime(((SettingInfo) result)
								.getRootDirModifyTime());
						// The root folder gets the parent path "1" and a name resource id instead
						// of a literal name.
						folder.setAllParentid("1");
						folder.setDirNameId(R.string.dmv_root_folder_name);
						i.putExtra("BUNDLE_KEY_FOLDER", folder);
						i.putExtra("BUNDLE_KEY_FIRST_PAGE", true);
						// If a FileListActivity is already in the task, the activities above it
						// are closed; finishing here keeps the welcome screen out of back
						// navigation.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						WelcomeActivity.this.finish();
					}

					@Override
					public void onRequestStart() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (pd == null || !pd.isShowing()) {
									showDialog(DIALOG_PROGRESS);
								}
							}
						});
					}

					@Override
					public void onRequestUpdateProgress(int len) {

					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIALOG_PROGRESS) {
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.login_signing));
			pd.setCanceledOnTouchOutside(false);
			// Only the back key can cancel, since outside touches are disabled; cancelling stops
			// the request through the stored control.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (control != null) {
						control.cancel();
					}
				}
			});

			dialog = pd;
		} else if (id == DIALOG_ERROR) {

			// Covers showing the error dialog before any failure has been recorded.
			if (exception == null) {
				WelcomeActivity.this.exception = new SurdocException(0);
			}

			alert = new AlertDialog.Builder(new ContextThemeWrapper(this,
					R.style.ErrorDialog))
					.setTitle(exception.getErrorName())
					.setMessage(exception.getErrorMsgId())
					.setPositiveButton(R.string.Close, null).create();
			alert.setIcon(R.drawable.ic_dialog_alert);

			dialog = alert;
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIALOG_PROGRESS) {
			// Showing either dialog removes the other, so the spinner and the error never appear
			// together, and the removed one is rebuilt the next time it is shown.
			removeDialog(DIALOG_ERROR);
		} else if (id == DIALOG_ERROR) {
			// Cached dialogs skip onCreateDialog, so the message is reset here from the latest
			// exception on each show; with no exception the login_wrong_other string is used.
			String msg = exception == null ? getString(R.string.login_wrong_other) : getString(exception.getErrorMsgId());
			removeDialog(DIALOG_PROGRESS);
			alert.setMessage(msg);
		}

		super.onPrepareDialog(id, dialog);
	}

}
