/*
 * Collects an account and password, checks them locally, and sends a login request through the
 * shared HTTP handler with LoginListener as its callback. On success the listener stores the
 * account, password, server names, private key and stay-signed-in flag in the app state service.
 * gotoMainScreen then sends a settings request, and its result supplies the root folder that
 * FileListActivity opens with. Callbacks reach the UI through handler, which is created in
 * onCreate. The field exception carries an error from where it is set to the error dialog that
 * reads it. The field control holds the latest request, so cancelling the progress dialog can
 * cancel it.
 */
package com.jd.surdoc.login.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.SettingInfo;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.login.LoginParameters;
import com.jd.surdoc.login.LoginRequest;
import com.jd.surdoc.login.LoginResult;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.settings.services.SettingsParameters;
import com.jd.surdoc.settings.services.SettingsRequest;
import com.jd.surdoc.signup.QuickSignupActivity;
import com.jd.util.StringUtil;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

/**
 * Sign in page UI interface
 * 
 */
public class LoginActivity extends BaseActivity {
	// dialog number of progress
	private static final int DIALOG_PROGRESS = 1000001;
	// dialog number of error information
	private static final int DIALOG_ERROR = 1000002;

	// progress bar dialog box
	private ProgressDialog pd;
	// error information dialog box
	private AlertDialog errordia;
	// request control class
	private RequestControl control;
	// get handler of UI thread
	private Handler handler;
	// Http request listener
	private LoginListener listener;
	// Login parameter
	private LoginParameters lp;
	// An exception occurred
	private SurdocException exception;

	// accounts
	private EditText username;
	// password
	private EditText password;
	// login button
	private Button signInBtn;
	// quick register button
	private Button signUpBtn;
	// forget password button
	private TextView forgotPwd;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set it no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//set content view
		setContentView(R.layout.login_box_2);
		// pan the window when the input method is shown
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
        // The bottom image fills the screen width and keeps a 480:213 height ratio. A 720 px wide
        // screen gives 720*213/480 = 319 px after integer division.
        int mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        ImageView  iv_bottom=(ImageView)findViewById(R.id.iv_login_box_bottom);  
        RelativeLayout.LayoutParams layoutParams 
        = new RelativeLayout.LayoutParams(mScreenWidth, (mScreenWidth*213)/480);  
        // The new LayoutParams replace those from the layout XML, including alignment rules, so
        // the bottom alignment must be added again here.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iv_bottom.setLayoutParams(layoutParams); 
		
		// find the account text
		username = (EditText) findViewById(R.id.login_username);
		// Lookup password text
		password = (EditText) findViewById(R.id.login_password);
		// find the login button
		signInBtn = (Button) findViewById(R.id.login_signin);
		// find the quick register button
		signUpBtn = (Button) findViewById(R.id.login_signup);
		// find the forget password button
		forgotPwd = (TextView) findViewById(R.id.login_forgot);
		// register listener for the login button
		signInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSignIn();
			}
		});
		// register the listener for the quick register button
		signUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSignUp();
			}
		});
		// register the listener for the forget password button
		forgotPwd.setText(Html.fromHtml("<u>"+getString(R.string.login_forgort_pw)+"</u>"));
		forgotPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doForgotPwd();
			}
		});
		// init Http request listening object
		listener = new LoginListener();
		// init handler
		handler = new Handler();
	}

	/**
	 * The operating methods of forget password button
	 */
	protected void doForgotPwd() {
		// Opens the password-reset web page in whatever app handles a VIEW intent for that URI.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("https://client.cloudfiles.example/forgetpwd");
		intent.setData(content_url);
		startActivity(intent);

	}

	/**
	 * The operating methods of quick register button
	 */
	protected void doSignUp() {
		// jump to quick register page
		Intent i = new Intent(this, QuickSignupActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Finishing straight after the start takes the login screen off the back stack, so leaving
		// sign-up does not return here.
		startActivityForResult(i, 0);
		this.finish();
	}

	/**
	 * The operating methods of the login button
	 */
	protected void doSignIn() {
		// A new LoginParameters is built for each press and kept in lp, because
		// LoginListener.onRequestResult reads the account and password from it to store them. The
		// account is trimmed but the password is not, so spaces inside a password are kept.
		lp = new LoginParameters();
		// get account and password
		lp.setAccount(username.getText().toString().trim());
		lp.setApwd(password.getText().toString());

		// The checks run in order: empty account, then an account that is neither a phone number
		// nor an email, then an empty password. The first failure sets exception and shows the
		// error dialog, and no request is sent. For example, an account "abc" with any password
		// fails the second check.
		if (lp.getAccount().equals("")) {
			exception = new SurdocException(
					R.string.error_message_invalid_email_headline,
					R.string.error_message_require_email_text);
			// pop up mistaken dialog box
			this.showDialog(DIALOG_ERROR);
		} else if (!StringUtil.isPhoneNumber(lp.getAccount()) 
				&& !StringUtil.isEmail(lp.getAccount())) {
			exception = new SurdocException(
					R.string.error_message_invalid_email_headline,
					R.string.error_message_invalid_email_text);
			this.showDialog(DIALOG_ERROR);
		} else if (lp.getApwd().equals("")) {
			exception = new SurdocException(
					R.string.error_message_invalid_pwd_headline,
					R.string.error_message_require_pwd_text);
			this.showDialog(DIALOG_ERROR);
		}else{
			// The request is sent only when all three checks pass.
			LoginRequest lr = new LoginRequest(lp, this);
			ServiceContainer
			.getInstance()
			.getHttpHandler(new DefaultHttpConfig())
			.doRequest(lr, listener);		
		}
	}

	/**
	 * Logs in with the given parameters, the same way as a manual sign in.
	 * @param lp Account number and password
	 */
	protected void doAutoSignIn(LoginParameters lp) {
		// login request object
		LoginRequest lr = new LoginRequest(lp, this);
		// Unlike doSignIn, no validation is done here. The parameters are still stored so the
		// result listener saves the same credentials.
		this.lp = lp;
		ServiceContainer
		.getInstance()
		.getHttpHandler(new DefaultHttpConfig())
		.doRequest(lr, listener);

	}

	/**
	 * When calling showDialog during activity execution, call up dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this only the first time an id is shown, or again after
		// removeDialog. The dialogs it builds are kept in pd and errordia for later reuse.
		Dialog dialog = null;
		if (id == DIALOG_PROGRESS) {
			this.pd = new ProgressDialog(this);
			this.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.pd.setMessage(getString(R.string.login_signing));
			this.pd.setCanceledOnTouchOutside(false);
			this.pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// The cancel can only reach a request whose control has already been delivered
					// through onRequestGetControl.
					if (control != null) {
						control.cancel();
					}
				}
			});
			dialog = this.pd;
		} else if (id == DIALOG_ERROR) {
			// With no exception set, code 0 is used, so the title and message always come from a
			// SurdocException.
			if (exception == null) {
				exception = new SurdocException(0);
			}
			// The ContextThemeWrapper applies the ErrorDialog style to the dialog built here.
			errordia = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ErrorDialog))
					.setTitle(exception.getErrorName())
					.setMessage(exception.getErrorMsgId())
					.setPositiveButton(R.string.Close,
							null).create();
			errordia.setIcon(R.drawable.ic_dialog_alert);
			dialog = errordia;
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Removes the other dialog and updates the error message before a dialog is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		// Runs before every show. Removing the other dialog keeps at most one of the two on
		// screen, and a removed error dialog is rebuilt later with a fresh title.
		if (id == DIALOG_PROGRESS) {
			removeDialog(DIALOG_ERROR);
		} else if (id == DIALOG_ERROR) {
			
			// The message is read again on each show because a reused errordia would otherwise
			// keep the text of an earlier exception.
			String s = exception == null ? getString(R.string.login_wrong_other)
					: getString(exception.getErrorMsgId());
			removeDialog(DIALOG_PROGRESS);
			errordia.setMessage(s);

		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Access to Root directory ID, the return to the main interface
	 */
	private void gotoMainScreen() {
		// building backgroud request
		SettingsRequest request = new SettingsRequest(
				ServiceContainer.getInstance().getAppStateService()
						.getServerName(this), new SettingsParameters(this));
		// send request
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(request, new IHttpListener() {

					@Override
					public void onRequestStart() {
						// get UI Thread Handler to open the progress dialog box
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The progress dialog is usually still open from the login
								// request, so it is shown only when it is missing or hidden.
								if (pd == null || !pd.isShowing()) {
									showDialog(DIALOG_PROGRESS);
								}
							}
						});
					}

					@Override
					public void onRequestResult(HttpResult result) {
						// background request success, the result is stored in the persistent storage
						((SettingInfo) result).persistent(LoginActivity.this);
						// start the main program
						Intent i = new Intent(LoginActivity.this,
								FileListActivity.class);
						// initialize the root directory folder object
						FolderInfo folder = new FolderInfo();
						// set the root folder object
						folder.setDirId(((SettingInfo) result).getRootDirID());
						// The root folder is built from the settings result: its id, modify time,
						// a fixed parent path "1" and a string resource for its display name.
						folder.setTmodifyTime(((SettingInfo) result)
								.getRootDirModifyTime());
						folder.setAllParentid("1");
						folder.setDirNameId(R.string.dmv_root_folder_name);
						// put the root folder object into the Intent
						i.putExtra("BUNDLE_KEY_FOLDER", folder);
						// Marks the folder list as the first page opened after login.
						i.putExtra("BUNDLE_KEY_FIRST_PAGE", true);
						// FLAG_ACTIVITY_CLEAR_TOP
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);

						// Login finishes once the main screen has started, so back from the file
						// list does not return to the login form.
						LoginActivity.this.finish();
					}

					@Override
					public void onRequestGetControl(RequestControl control) {
						// This replaces the login request's control, so cancelling the progress
						// dialog now stops the settings request.
						LoginActivity.this.control = control;
					}

					@Override
					public void onRequestError(Exception e) {
						// Any other exception type becomes the generic code 0 error.
						if (e instanceof SurdocException) {
							exception = (SurdocException) e;
						} else {
							exception = new SurdocException(0);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								showDialog(DIALOG_ERROR);
							}
						});
					}

					@Override
					public void onRequestComplete() {
						handler.post(new Runnable() {						
							@Override
							public void run() {
								// Hides the progress dialog, which the login request left open,
								// once the settings request ends.
								if(pd.isShowing())
									removeDialog(DIALOG_PROGRESS);
							}
						});
					}

					@Override
					public void onRequestCancelled() {

					}

					@Override
					public void onRequestUpdateProgress(int num) {
					
					}

				});
	}

	/**
	 * Request listener
	 */
	private class LoginListener implements IHttpListener {

		/**
		 * request sent
		 */
		@Override
		public void onRequestStart() {
			// get the Handler of main UI
			handler.post(new Runnable() {
				@Override
				public void run() {
                  // The login listener never closes this dialog. It stays up through the settings
                  // request and is closed there or replaced by the error dialog through
                  // onPrepareDialog.
                  showDialog(DIALOG_PROGRESS);
				}
			});
		}

		/**
		 * request cancelled
		 */
		@Override
		public void onRequestCancelled() {
			
		}

		/**
		 * Error
		 */
		@Override
		public void onRequestError(Exception e) {

			handler.post(new Runnable() {
				@Override
				public void run() {
                    // The exception is assigned inside the posted runnable, on the same thread and
                    // just before showDialog reads it in onPrepareDialog.
                    if (e instanceof SurdocException) {
                        exception = (SurdocException) e;
                    } else {
                        exception = new SurdocException(0);
                    }
                    // error dialog box
                    showDialog(DIALOG_ERROR);
                }

            });
        }

        /**
         * request result
         */
        @Override
        public void onRequestResult(HttpResult result) {
            // The result is cast to LoginResult, the type this listener expects from a
            // LoginRequest.
            LoginResult lr = (LoginResult) result;
            // Credentials come from lp, the parameters of the request that just succeeded. Server
            // names and the private key come from the server's answer.
            ServiceContainer.getInstance().getAppStateService()
                    .setUserAccount(LoginActivity.this, lp.getAccount());
            ServiceContainer.getInstance().getAppStateService()
                    .setPassword(LoginActivity.this, lp.getApwd());
            ServiceContainer.getInstance().getAppStateService()
                    .setServerName(LoginActivity.this, lr.getServername());
            ServiceContainer.getInstance().getAppStateService()
                    .setSvgServerName(LoginActivity.this, lr.getSvgservername());
            ServiceContainer.getInstance().getAppStateService()
                    .setWebServerName(LoginActivity.this, lr.getWebservername());
            ServiceContainer.getInstance().getAppStateService()
                    .setPrivateKey(LoginActivity.this, lr.getPrivatekey());
            // Setting stay-signed-in here, after all other values are stored, marks the stored
            // session as complete.
            ServiceContainer.getInstance().getAppStateService()
            		.setStaySignIn(LoginActivity.this, true);
            // get the root folder ID, automatically return to the main interface after completion
            gotoMainScreen();
        }

        /**
         * request complete
         */
        @Override
        public void onRequestComplete() {
			
		}

		@Override
		public void onRequestGetControl(RequestControl control) {
			// Kept so the progress dialog's cancel listener can stop this request.
			LoginActivity.this.control = control;
		}

		@Override
		public void onRequestUpdateProgress(int num) {
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from any started child activity closes the login screen, whatever the
		// request code.
		if (resultCode == 1) {
			this.finish();
		}
	}

	/**
	 * Handle keypress events
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so the login screen is
		// still there when the app is resumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// when you press the return key, use background running instead of exiting the program
			moveTaskToBack(true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
