/*
 * Lets a signed-in user change their password. On Send, the three fields are checked locally in a
 * fixed order, and the first failed rule is shown in an error dialog. Once all checks pass, a
 * change request goes to the stored server. A spinner dialog, DIALOG_WAIT, shows while the request
 * runs. On success the new password is saved in app state and the screen closes. The validation
 * code and the request callbacks write the shared exception field, and showErrorDialog reads it.
 */
package com.jd.surdoc.changepwd;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.jd.util.SurdocLog;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class ChangePwdActivity extends BaseActivity {
	public static final String TAG = "ChangePwdActivity";
	public static final int DIALOG_WAIT = 1;

	/**
	 * Written by validation and by onRequestError, read by showErrorDialog; when it is null, a
	 * generic SurdocException(0) is used.
	 */
	private SurdocException exception;
	/**
	 * Created while the activity is constructed, so posts to it run on the main thread.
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
	
	private RequestControl control;
	private ProgressDialog pd;
	
	private EditText newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setNavigationMode(8);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.settings_password);
		getSupportActionBar().setLogo(R.drawable.icon_72);
		setContentView(R.layout.change_pwd);

		final EditText oldPwd = (EditText) findViewById(R.id.change_pwd_old);
		newPwd = (EditText) findViewById(R.id.change_pwd_new);
		final EditText confirm = (EditText) findViewById(R.id.change_pwd_confirm);
		
		Button send = (Button) findViewById(R.id.change_pwd_button_send);
		send.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The checks run in order, and the first failure stops the rest. The old password
				// is compared with the locally stored copy, not with the server. For example, a
				// 7-character new password that passes both StringUtil checks reaches the length
				// rule and gets that rule's message.
				if (oldPwd.getText().toString().equals("")) {
					exception = new SurdocException(R.string.error_message_invalid_pwd_headline, R.string.error_message_old_pwd_require);
					showErrorDialog();
				} 
				else if (!oldPwd.getText().toString().equals(ServiceContainer.getInstance().getAppStateService()
						.getPassword(ChangePwdActivity.this))) 
				{
					exception = new SurdocException(R.string.error_message_old_pwd_incorrect_headline, R.string.error_message_old_pwd_incorrect_text);
					showErrorDialog();
				} 
				else if (newPwd.getText().toString().equals("")) 
				{
					exception = new SurdocException(R.string.error_message_invalid_pwd_headline, R.string.error_message_new_pwd_require);
					showErrorDialog();
				}
				else if(!StringUtil.isPassword(newPwd.getText().toString()))
				{
					exception = new SurdocException(R.string.error_message_invalid_pwd_headline, R.string.error_message_invalid_pwd_text1);
					showErrorDialog();
				}
				else if(!StringUtil.isValiadPassword(newPwd.getText().toString()))
				{
					exception = new SurdocException(R.string.error_message_invalid_pwd_headline, R.string.error_message_invalid_pwd_text2);
					showErrorDialog();
				}
				else if(newPwd.getText().toString().length()  < 8 || newPwd.getText().toString().length() > 64)
				{
					exception = new SurdocException(R.string.error_message_invalid_pwd_headline, R.string.error_message_invalid_pwd_text);
					showErrorDialog();
				}
				else if (confirm.getText().toString().equals("")) 
				{
					exception = new SurdocException(R.string.error_message_invalid_pwd_headline, R.string.error_message_confirm_pwd_require);
					showErrorDialog();
				} 
				else if (!confirm.getText().toString().equals( newPwd.getText().toString()))
				{
					exception = new SurdocException(R.string.error_message_pwd_mismath_headline, R.string.error_message_pwd_mismath_text);
					showErrorDialog();
				}
				else 
				{
					ChangePwdParameters param = new ChangePwdParameters(ChangePwdActivity.this);
					param.setOldpwd(oldPwd.getText().toString());
					// Both new-password parameters are sent, and they are equal at this point.
					param.setNewpwd2(confirm.getText().toString());
					param.setNewpwd(newPwd.getText().toString());
					send(param);
				}
			}
		});
		
		Button cancel = (Button) findViewById(R.id.change_pwd_button_canel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				finish();
			}
		});
	}

	/**
	 * The request goes to the server name held by the app state service.
	 */
	private void send(ChangePwdParameters param) {
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(new ChangePwdRequest(ServiceContainer.getInstance()
				.getAppStateService().getServerName(ChangePwdActivity.this), param), new IHttpListener()
		{
			@Override
			public void onRequestStart() {
				// The spinner is shown through the main-thread handler rather than called
				// directly.
				ChangePwdActivity.this.handler.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						ChangePwdActivity.this.showDialog(DIALOG_WAIT);
					}
				});
			}

			@Override
			public void onRequestResult(HttpResult result) {
				removeDialog(DIALOG_WAIT);
				ChangePwdResult res = (ChangePwdResult)result;
				// Success is judged only by a non-null getSuccess; any other result removes the
				// spinner and leaves the screen open with no message.
				if(res.getSuccess() != null){
					ServiceContainer.getInstance()
					.getAppStateService().setPassword(ChangePwdActivity.this, newPwd.getText().toString());
					finish();
				}
			}

			@Override
			public void onRequestGetControl(RequestControl control) {
			}

			@Override
			public void onRequestError(Exception e) {
				// A SurdocException is kept as it is; any other exception becomes the generic code
				// 0.
				if (e instanceof SurdocException) {
					exception = (SurdocException) e;
					SurdocLog.e("", ChangePwdActivity.this.getText(((SurdocException) e).getErrorMsgId())
							.toString());
				} else {
					exception = new SurdocException(0);
					SurdocLog.e(TAG, e.getMessage());
				}		
			
				// The error dialog is built on the UI thread.
				ChangePwdActivity.this.runOnUiThread( new Runnable(){
					@Override
					public void run() {
						showErrorDialog();
					}}
				);
			}

			@Override
			public void onRequestComplete() {
				// Removes the spinner whichever of the result or error callbacks came first.
				removeDialog(DIALOG_WAIT);
			}

			@Override
			public void onRequestCancelled() {
			}

			@Override
			public void onRequestUpdateProgress(int percent) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	protected void showErrorDialog() {
		// Any visible spinner is removed first, so the alert does not stack on top of it.
		if (pd != null && pd.isShowing())
			removeDialog(DIALOG_WAIT);
		if (exception == null)
			exception = new SurdocException(0);
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.ErrorDialog));
		dialog.setTitle(exception.getErrorName());
		dialog.setIcon(R.drawable.ic_dialog_alert);
		dialog.setMessage(exception.getErrorMsgId());
		dialog.setPositiveButton(R.string.Close, null);
		dialog.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DIALOG_WAIT:
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.please_wait));
			// Touching outside does not close the spinner; the Back key cancels it, and cancelling
			// calls control.cancel() when a control is set.
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (control != null) {
						control.cancel();
					}
				}
			});
			d = pd;
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar Up button closes the screen, like Cancel.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
