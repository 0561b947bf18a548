/*
 * Lets the user replace the stored password shown on screen with a new one, plus a security
 * question and answer. onCreate shows the account and the stored password and wires the send
 * button to a chain of checks. The first failing check sets the shared exception field and calls
 * showErrorDialog. If all checks pass, the form becomes a SetPwdParameters passed to send. send
 * posts a SetPwdRequest whose listener shows and removes the wait dialog and, on success, saves
 * the new password and sets the password flag before finishing.
 */
package com.jd.surdoc.changepwd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.util.NotificationUtil;
import com.jd.util.StringUtil;
import com.jd.util.SurdocLog;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class SetPwdActivity extends BaseActivity {
	public static final String TAG = "SetPwdActivity";
	public static final int DIALOG_WAIT = 1;
	/**
	 * Created in onCreateDialog for DIALOG_WAIT; showErrorDialog checks it so an error never
	 * appears behind a live spinner.
	 */
	private ProgressDialog pd;
	private RequestControl control;
	private EditText newPwd;
	/**
	 * Error that showErrorDialog displays; each failed check and onRequestError must set it before
	 * calling showErrorDialog, and a null value falls back to SurdocException(0).
	 */
	private SurdocException exception;

	/**
	 * Built with no Looper argument, so it posts to the thread that created the activity;
	 * onRequestStart relies on this to open the wait dialog there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1000) {

			}
			if (msg.arg1 == 1001) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar()
				.setNavigationMode(8);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.settings_set_password);
		getSupportActionBar().setLogo(R.drawable.icon_72);

		setContentView(R.layout.set_pwd);

		TextView accountText = (TextView) findViewById(R.id.set_pwd_text_account);
		String userAccount = ServiceContainer.getInstance()
				.getAppStateService().getUserAccount(SetPwdActivity.this);
		// The account is wrapped in <B> tags and passed through Html.fromHtml so it renders bold
		// after the headline text.
		accountText.setText(Html.fromHtml(getString(R.string.set_pwd_headline2)
				+ " " + "<B>" + userAccount + "</B>"));

		TextView tempPwdText = (TextView) findViewById(R.id.set_pwd_text_temp_password);
		// Final so the click listener can send it as the old password; it is the same value
		// displayed in bold above.
		final String tempPwd = ServiceContainer.getInstance()
				.getAppStateService().getPassword(SetPwdActivity.this);
		tempPwdText.setText(Html.fromHtml(getString(R.string.set_pwd_headline3)
				+ " " + "<B>" + tempPwd + "</B>"));

		newPwd = (EditText) findViewById(R.id.set_pwd_new);
		final EditText confirm = (EditText) findViewById(R.id.set_pwd_confirm);
		final EditText question = (EditText) findViewById(R.id.set_pwd_question);
		final EditText answer = (EditText) findViewById(R.id.set_pwd_answer);

		Button send = (Button) findViewById(R.id.set_pwd_button_send);
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in a fixed order and stop at the first failure, so only one error
				// is ever shown; an empty new password is reported before any format rule.
				if (newPwd.getText().toString().equals("")) {
					exception = new SurdocException(
							R.string.error_message_invalid_pwd_headline,
							R.string.error_message_new_pwd_require);
					showErrorDialog();
					return;
				}

				if (!StringUtil.isPassword(newPwd.getText().toString())) {
					exception = new SurdocException(
							R.string.error_message_invalid_pwd_headline,
							R.string.error_message_invalid_pwd_text1);
					showErrorDialog();
					return;
				}

				if (!StringUtil.isValiadPassword(newPwd.getText().toString())) {
					exception = new SurdocException(
							R.string.error_message_invalid_pwd_headline,
							R.string.error_message_invalid_pwd_text2);
					showErrorDialog();
					return;
				}

				// Bounds are inclusive: 7 characters fails, 8 and 64 pass, 65 fails; this runs
				// only after both StringUtil format checks have passed.
				if (!(newPwd.getText().toString().length() >= 8 && newPwd
						.getText().toString().length() <= 64)) {
					exception = new SurdocException(
							R.string.error_message_invalid_pwd_headline,
							R.string.error_message_invalid_pwd_text);
					showErrorDialog();
					return;
				}

				if (confirm.getText().toString().equals("")) {
					exception = new SurdocException(
							R.string.error_message_invalid_pwd_headline,
							R.string.error_message_confirm_pwd_require);
					showErrorDialog();
					return;
				}

				// Exact, case-sensitive comparison, checked only after confirm is known to be
				// non-empty so an empty field gets its own message.
				if (!confirm.getText().toString()
						.equals(newPwd.getText().toString())) {
					exception = new SurdocException(
							R.string.error_message_pwd_mismath_headline,
							R.string.error_message_pwd_mismath_text);
					showErrorDialog();
					return;
				}

				if (question.getText().toString().equals("")) {
					exception = new SurdocException(
							R.string.error_message_headline_invalid_question,
							R.string.error_message_require_question);
					showErrorDialog();
					return;
				}

				if (answer.getText().toString().equals("")) {
					exception = new SurdocException(
							R.string.error_message_headline_invalid_answer,
							R.string.error_message_require_answer);
					showErrorDialog();
					return;
				}

				// Both the new password and its confirmation are sent, and the stored password
				// read in onCreate goes in as the old one.
				SetPwdParameters param = new SetPwdParameters(SetPwdActivity.this);
				param.setOldpwd(tempPwd);
				param.setNewpwd2(confirm.getText().toString());
				param.setNewpwd(newPwd.getText().toString());
				param.setQuestion(question.getText().toString());
				param.setAnswer(answer.getText().toString());

				send(param);

			}
		});

		Button cancel = (Button) findViewById(R.id.set_pwd_button_canel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Runs the request through the shared HTTP handler against the stored server name; the
	 * listener below reacts to its lifecycle.
	 */
	private void send(SetPwdParameters param) {
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new SetPwdRequest(ServiceContainer.getInstance()
								.getAppStateService()
								.getServerName(SetPwdActivity.this), param),
						new IHttpListener() {

							@Override
							public void onRequestStart() {
								// Routed through handler rather than called directly so showDialog
								// runs on the handler's thread.
								handler.post(new Runnable() {

									@Override
									public void run() {
										showDialog(DIALOG_WAIT);
									}
								});
							}

							@Override
							public void onRequestResult(HttpResult result) {
								// The wait dialog and the change-password notification are cleared
								// whatever the outcome.
								removeDialog(DIALOG_WAIT);
								NotificationUtil.cancelNotification(
										SetPwdActivity.this,
										NotificationUtil.CHANGE_PWD_NOTIFICATION_ID);
								// A null success value counts as failure; on failure this method
								// shows nothing and the activity stays open.
								if (((ChangePwdResult) result).getSuccess() != null
										&& ((ChangePwdResult) result)
												.getSuccess()) {
									// The password is read from the field at result time, so
									// stored state matches what the user typed.
									ServiceContainer
											.getInstance()
											.getAppStateService()
											.setPassword(
													SetPwdActivity.this,
													newPwd.getText().toString());
									ServiceContainer.getInstance()
											.getAppStateService()
											.setPwdFlag(SetPwdActivity.this, true);
									finish();
								}

							}

							@Override
							public void onRequestUpdateProgress(int num) {
							}

							@Override
							public void onRequestGetControl(RequestControl c) {

							}

							@Override
							public void onRequestError(Exception e) {
								// A SurdocException keeps its own title and message; any other
								// exception is logged and replaced by the generic
								// SurdocException(0).
								if (e instanceof SurdocException) {
									exception = (SurdocException) e;
									SurdocLog.e(
											"",
											getText(
													((SurdocException) e)
															.getErrorMsgId())
													.toString());

								} else {
									exception = new SurdocException(0);
									SurdocLog.e(SetPwdActivity.TAG,
											e.getMessage());
								}

								// Posted with runOnUiThread because building and showing the
								// AlertDialog must happen on the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showErrorDialog();
									}
								});
							}

							@Override
							public void onRequestComplete() {
								// Also removes the wait dialog here, so it is cleared even when no
								// result callback arrives.
								removeDialog(DIALOG_WAIT);
							}

							@Override
							public void onRequestCancelled() {
							}
						});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Show error dialog
	 */
	protected void showErrorDialog() {
		if (pd != null && pd.isShowing())
			removeDialog(DIALOG_WAIT);

		if (exception == null)
			exception = new SurdocException(0);

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.ErrorDialog));
		// Title comes from getErrorName and the message from the resource id in getErrorMsgId,
		// inside the ErrorDialog theme.
		dialog.setTitle(exception.getErrorName());
		dialog.setIcon(R.drawable.ic_dialog_alert);
		dialog.setMessage(exception.getErrorMsgId());
		dialog.setPositiveButton(R.string.Close, null);
		dialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WAIT:
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.please_wait));
			// Touches outside do not dismiss the spinner; the back key still cancels it and
			// triggers the listener below.
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (control != null)
						control.cancel();
				}
			});
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar home button closes the screen, and the item still reaches the superclass
		// afterwards.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
