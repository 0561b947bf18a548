/*
 * Runs the account sign-up screen: it reads the form fields, checks them locally in a fixed order,
 * and only when all checks pass sends a SignupRequest through the shared HTTP handler. Failures,
 * local or from the server, are stored in surdocException and shown through the managed error
 * dialog, whose text is refreshed in onPrepareDialog. Request callbacks reach the dialogs by
 * posting Messages to the handler field, with arg1 naming the action. On success the returned
 * server names and the sent credentials are saved in the app state service, then SplashActivity is
 * started and this activity finishes.
 */
package com.jd.surdoc.signup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.login.LoginResult;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.util.StringUtil;
import com.jd.util.SurdocLog;

import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class SignupActivity extends BaseActivity {

	/**
	 * Dialog ids for showDialog and removeDialog; the MSG_ values below reuse the same numbers but
	 * travel in Message.arg1, so they are a separate set.
	 */
	private static final int DIALOG_WAIT = 0;
	private static final int DIALOG_ERROR = 1;
	private static final int MSG_SHOW_WAIT = 0;
	private static final int MSG_REMOVE_WAIT = 1;
	private static final int MSG_SHOW_ERROR = 2;

	/**
	 * Built once by onCreateDialog, then given fresh title and message by onPrepareDialog each
	 * time the error dialog is shown.
	 */
	private AlertDialog alert;
	/**
	 * Stays null until the wait dialog is first created, which is why the handler tests it before
	 * removing that dialog.
	 */
	private ProgressDialog pd;
	// Exception object for error dialog, since it used by onPrepareDialog
	// dynamically
	private SurdocException surdocException;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setNavigationMode(8);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon_72);

		setContentView(R.layout.signup);

		final EditText email = (EditText) findViewById(R.id.signup_email);
		final EditText password = (EditText) findViewById(R.id.signup_password);
		final EditText confirm = (EditText) findViewById(R.id.signup_confirm_password);
		final EditText yourName = (EditText) findViewById(R.id.signup_your_name);

		final EditText pcode = (EditText) findViewById(R.id.signup_promotion_code);

		TextView service = (TextView) findViewById(R.id.signup_service_link);

		final CheckBox check = (CheckBox) findViewById(R.id.signup_agree_check);

		email.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Suggest the local part of the e-mail as the user's name
				if (StringUtil.isEmail(email.getText().toString())) {
					yourName.setText(email.getText().toString().split("@")[0]);
				}

				return false;
			}
		});

		// Repeats the suggestion when the field loses focus, covering text that may arrive without
		// key events, such as pasted text or soft keyboard input.
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (StringUtil.isEmail(email.getText().toString())) {
						yourName.setText(email.getText().toString()
								.split("@")[0]);
					}
				}
			}
		});

		// Opens the terms of service in whichever app handles ACTION_VIEW for the link.
		service.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://www.docservice.example/tos/");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		Button send = (Button) findViewById(R.id.signup_button_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// All fields are copied into the parameters before any check, so validation and
				// send() see the same values.
				SignupParameters param = new SignupParameters();
				param.setRegemail(email.getText().toString());
				param.setRegpassword(password.getText().toString());
				param.setRegpassword2(confirm.getText().toString());
				param.setName(yourName.getText().toString());
				param.setCoupon_code(pcode.getText().toString());
				
				SurdocLog.i("Signup", "Language:"+ Locale.getDefault().getLanguage().toLowerCase());

				// The lower-cased language of the default locale, for example "en", goes with the
				// request.
				param.setLanguage(Locale.getDefault().getLanguage().toLowerCase());

				// Checks run in this order and only the first failure is reported. An empty e-mail
				// gives the required-email text, "abc" gives the invalid-email text, and a
				// mismatch is only tested once both password fields are non-empty. surdocException
				// must be set before showDialog, since onCreateDialog and onPrepareDialog read it.
				if (param.getRegemail().equals("")) {
					surdocException = new SurdocException(
							R.string.error_message_invalid_email_headline,
							R.string.error_message_require_email_text);

					showDialog(DIALOG_ERROR);
				} else if (!StringUtil.isEmail(param.getRegemail())) {
					surdocException = new SurdocException(
							R.string.error_message_invalid_email_headline,
							R.string.error_message_invalid_email_text);

					showDialog(DIALOG_ERROR);
				} else if (param.getRegpassword().equals("")) {
					surdocException = new SurdocException(
							R.string.error_message_invalid_pwd_headline,
							R.string.error_message_require_pwd_text);

					showDialog(DIALOG_ERROR);
				} else if (!StringUtil.isPassword(param.getRegpassword())) {
					surdocException = new SurdocException(
							R.string.error_message_invalid_pwd_headline,
							R.string.error_message_invalid_pwd_text1);

					showDialog(DIALOG_ERROR);
				} else if (param.getRegpassword2().equals("")) {
					surdocException = new SurdocException(
							R.string.error_message_invalid_pwd_headline,
							R.string.error_message_confirm_pwd_require);

					showDialog(DIALOG_ERROR);
				} else if (!param.getRegpassword2().equals(param.getRegpassword())) {
					surdocException = new SurdocException(
							R.string.error_message_pwd_mismath_headline,
							R.string.error_message_pwd_mismath_text);

					showDialog(DIALOG_ERROR);
				} else if (!check.isChecked()) {
					surdocException = new SurdocException(
							R.string.error_message_service_headline,
							R.string.error_message_service_text);

					showDialog(DIALOG_ERROR);
				} else {
					// Reached only when every check above passed.
					send(param);
				}

			}
		});
	}

	/**
	 * Sends the sign-up and handles its callbacks; param is final so the success path can store
	 * the exact e-mail and password that were sent.
	 */
	private void send(final SignupParameters param) {

		SignupRequest req = new SignupRequest(param);

		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(req, new IHttpListener() {

					@Override
					public void onRequestStart() {
						// Dialog work is posted to the handler instead of being done here, so it
						// runs on the thread the handler is bound to.
						Message msg = new Message();
						msg.arg1 = MSG_SHOW_WAIT;
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestUpdateProgress(int number) {
					}

					@Override
					public void onRequestResult(HttpResult result) {

						ServiceContainer.getInstance().getDeviceSpreadService(
								SignupActivity.this).doAnalysis("1");

						// The result is cast to LoginResult; any other HttpResult subtype would
						// throw ClassCastException here.
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setServerName(SignupActivity.this,
										((LoginResult) result).getServername());
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setSvgServerName(
										SignupActivity.this,
										((LoginResult) result)
												.getSvgservername());

						// Account and password are the ones the request registered, whatever the
						// fields hold by the time the response arrives.
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setUserAccount(
										SignupActivity.this,
										param.getRegemail());
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setPassword(
										SignupActivity.this,
										param.getRegpassword());

						ServiceContainer.getInstance().getAppStateService()
								.setShowSettingsConfirm(SignupActivity.this,
										true);

						// The result code is set before finish() so the calling activity receives
						// it.
						SignupActivity.this.setResult(1);

						Intent intent = new Intent(SignupActivity.this,
								SplashActivity.class);
						SignupActivity.this.startActivity(intent);
						
						SignupActivity.this.finish();
					}

					@Override
					public void onRequestError(Exception e) {
						// A SurdocException, including subclasses such as SignupException, keeps
						// its own code and messages. Any other exception is wrapped as code 0 so
						// the error dialog can still read string ids from it.
						if (e instanceof SurdocException) {
							surdocException = (SurdocException) e;
						} else {
							surdocException = new SurdocException(0);
						}

						Message msg = new Message();
						msg.arg1 = MSG_SHOW_ERROR;
						handler.sendMessage(msg);

					}

					@Override
					public void onRequestComplete() {
					}

					@Override
					public void onRequestGetControl(RequestControl control) {
					}

					@Override
					public void onRequestCancelled() {
					}

				});

	}

	/**
	 * Created as a field while the activity is constructed, so the no-argument Handler binds to
	 * the main looper and handleMessage runs on the UI thread. The action comes from arg1, not
	 * from what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Skips dialog work once the activity is finishing, for example after the success path
			// has called finish().
			if (!SignupActivity.this.isFinishing()) {

				if (msg.arg1 == MSG_SHOW_WAIT) {
					showDialog(DIALOG_WAIT);
				}

				if (msg.arg1 == MSG_REMOVE_WAIT) {
					removeDialog(DIALOG_WAIT);
				}

				if (msg.arg1 == MSG_SHOW_ERROR) {

					// pd is null if the wait dialog was never created, so it is tested before
					// removal.
					if (pd != null && pd.isShowing()) {
						removeDialog(DIALOG_WAIT);
					}

					showDialog(DIALOG_ERROR);
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The framework calls this once per id for managed dialogs. Later showDialog calls reuse the
	 * result until removeDialog discards it, which is why the error text is also set in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {

		case DIALOG_WAIT:
			// process dialog
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCanceledOnTouchOutside(false);
			// Cancelling only closes the dialog, because the listener does nothing further.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog = pd;
			break;
		// Reads surdocException, so that field must be set before the first
		// showDialog(DIALOG_ERROR). The Close button has no listener and only dismisses the
		// dialog.
		case DIALOG_ERROR:
			// error dialog
			alert = new AlertDialog.Builder(new ContextThemeWrapper(this,
					R.style.ErrorDialog)).setIcon(R.drawable.ic_dialog_alert)
					.setTitle(surdocException.getErrorName())
					.setMessage(surdocException.getErrorMsgId())
					.setPositiveButton(R.string.Close, null).create();
			dialog = alert;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_ERROR:
			// Runs before every showing, so a reused error dialog picks up the latest exception;
			// getText resolves the message id to its text.
			alert.setMessage(getText(surdocException.getErrorMsgId()));
			alert.setTitle(surdocException.getErrorName());
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog);
	}
}
