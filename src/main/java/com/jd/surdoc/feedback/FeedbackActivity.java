/*
 * Collects a feedback subject, reply email and message, checks them when Send is pressed, and
 * submits them as a FeedbackRequest through the shared HTTP handler. A valid form goes to send(),
 * whose listener shows a wait dialog when the request starts, closes the activity once a result
 * arrives, and shows an error dialog on failure. Errors reach the dialogs through the exception
 * field, which must be set before showDialog(DIALOG_ERROR) because onCreateDialog and
 * onPrepareDialog read it. onPrepareDialog removes the other dialog whenever one is shown, so the
 * wait and error dialogs never appear together.
 */
package com.jd.surdoc.feedback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jd.util.StringUtil;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class FeedbackActivity extends BaseActivity {
	private static final int DIALOG_WAIT = 1;
	private static final int DIALOG_ERROR = 2;
	/**
	 * Created with the activity on the main thread; the request listener posts dialog work through
	 * it.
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
	/**
	 * Kept so that onPrepareDialog can replace the message of the cached error dialog on later
	 * showings.
	 */
	private AlertDialog alert;
	private ProgressDialog pd;
	/**
	 * Read by the wait dialog's cancel listener; the request is cancelled through it only when it
	 * is non-null.
	 */
	private RequestControl control;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setNavigationMode(8);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon_72);

		getSupportActionBar().setTitle("  " + getString(R.string.settings_send_feedback));

		setContentView(R.layout.feedback_view);
		final EditText subject = (EditText) findViewById(R.id.feedback_subject);
		final EditText reply = (EditText) findViewById(R.id.feedback_reply);
		final TextView tv_reply = (TextView) findViewById(R.id.tv_feedback_reply);
		// When the signed-in account is itself an email, it becomes the reply address and the
		// reply label and field are hidden; the send check still reads the hidden field, so that
		// value passes.
		String account = ServiceContainer.getInstance().getAppStateService().getUserAccount(this);
		if (StringUtil.isEmail(account)) {
			reply.setText(account);
			tv_reply.setVisibility(View.GONE);
			reply.setVisibility(View.GONE);
		}
		final EditText content = (EditText) findViewById(R.id.feedback_content);
		Button send = (Button) findViewById(R.id.feedback_button_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackParameters param = new FeedbackParameters(FeedbackActivity.this);
				param.setSubject(subject.getText().toString());
				param.setReplyEmail(reply.getText().toString().trim());
				param.setMessage(content.getText().toString());
				// Checks run in the order subject, reply, message, and only the first failure is
				// shown. Subject and message are not trimmed, so a subject of two spaces passes,
				// while the reply is trimmed and must also look like an email.
				if (param.getSubject().equals("")) {
					exception = new SurdocException(R.string.default_error_name, R.string.error_message_require_subject);
					showDialog(DIALOG_ERROR);
				} else if (param.getReplyEmail().equals("") || !StringUtil.isEmail(param.getReplyEmail())) {
					exception = new SurdocException(R.string.default_error_name, R.string.error_message_require_reply);
					showDialog(DIALOG_ERROR);
				} else if (param.getMessage().equals("")) {
					exception = new SurdocException(R.string.default_error_name, R.string.error_message_require_message);
					showDialog(DIALOG_ERROR);
				} else {
					send(param);
				}

			}

		});
		Button cancel = (Button) findViewById(R.id.feedback_button_canel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
	}

	private SurdocException exception;

	private void send(FeedbackParameters param) {
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(new FeedbackRequest(ServiceContainer.getInstance().getAppStateService().getServerName(this), param), new IHttpListener() {

					@Override
					public void onRequestStart() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showDialog(DIALOG_WAIT);
							}
						});
					}

					@Override
					public void onRequestUpdateProgress(int progress) {

					}

					@Override
					public void onRequestGetControl(RequestControl c) {

					}

					@Override
					public void onRequestCancelled() {

					}

					@Override
					public void onRequestError(final Exception e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Exceptions other than SurdocException become null, which makes
								// the dialog fall back to the login_wrong_other text and the
								// default_error_name title.
								exception = e instanceof SurdocException ? (SurdocException) e : null;
								if (!isFinishing()) {
									showDialog(DIALOG_ERROR);
								}
							}
						});
					}

					@Override
					public void onRequestResult(HttpResult result) {
						// A result closes the wait dialog and then the whole activity.
						FeedbackActivity.this.removeDialog(DIALOG_WAIT);
						FeedbackActivity.this.finish();
					}

					@Override
					public void onRequestComplete() {
						FeedbackActivity.this.removeDialog(DIALOG_WAIT);
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_WAIT:
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCanceledOnTouchOutside(false);
			// Touching outside does not dismiss the spinner, but cancelling it with the back key
			// reaches control.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (control != null) {
						control.cancel();
					}

				}
			});
			return pd;

		case DIALOG_ERROR:
			String errorMsg = exception == null ? getString(R.string.login_wrong_other)
					: getString(exception.getErrorMsgId());
			// the exception is not restored when the dialog is recreated
			int errorName = exception == null ? R.string.default_error_name : exception.getErrorName();
			// Built only when no cached instance exists. Showing the wait dialog removes this one,
			// so a request error after a send rebuilds it with a fresh title. Validation errors
			// reuse the cached dialog and get only a new message.
			alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ErrorDialog)).setTitle(errorName).setMessage(errorMsg)
					.setPositiveButton(R.string.Close, null).create();
			alert.setIcon(R.drawable.ic_dialog_alert);
			return alert;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Showing either dialog removes the other, so an old error never stays under the spinner
		// and the spinner is gone once an error appears.
		if (id == DIALOG_WAIT) {
			this.removeDialog(DIALOG_ERROR);
		}
		else if (id == DIALOG_ERROR) {
			String errorMsg = exception == null ? getString(R.string.login_wrong_other)
					: getString(exception.getErrorMsgId());
			this.removeDialog(DIALOG_WAIT);
			alert.setMessage(errorMsg);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button closes the screen; the item is still passed on to the
		// superclass.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
