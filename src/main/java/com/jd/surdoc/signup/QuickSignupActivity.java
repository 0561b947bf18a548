/*
 * Runs the one-screen sign-up flow: the user enters an email or phone number, a random password is
 * generated, and a sign-up request goes through the shared HTTP handler. On success, the server
 * names, key, account and password are stored in the app state, and follow-up notification,
 * analysis and referrer requests are fired before the splash screen starts. Request callbacks
 * reach the UI through the Handler, which shows the wait dialog or an error dialog built from the
 * shared surdocException field. The data-center code lives in str_datacenter; it is set from the
 * locale in onCreate, by the spinner, and again in onResume from the send button's label.
 */
package com.jd.surdoc.signup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.google.gson.stream.JsonReader;
import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.analysis.PurchaseGuideParameters;
import com.jd.surdoc.analysis.PurchaseGuideRequest;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.JsonStreamResult;
import com.jd.surdoc.dmv.beans.SettingInfo;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.dmv.services.ReferrerResult;
import com.jd.surdoc.dmv.services.RegisterRefererParameters;
import com.jd.surdoc.dmv.services.RegisterRefererRequest;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.login.LoginResult;
import com.jd.surdoc.login.ui.LoginActivity;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.settings.services.SettingsParameters;
import com.jd.surdoc.settings.services.SettingsRequest;
import com.jd.util.EncryptUtil;
import com.jd.util.JsonUtil;
import com.jd.util.NotificationUtil;
import com.jd.util.PhoneUtil;
import com.jd.util.StringUtil;
import com.jd.util.SurdocLog;

import java.io.IOException;
import java.util.Locale;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.holoeverywhere.widget.AdapterView;
import org.holoeverywhere.widget.Spinner;

public class QuickSignupActivity extends BaseActivity {

	/**
	 * Values put in Message.arg1 to tell the handler which dialog action to take.
	 */
	private static final int MSG_SHOW_WAIT = 0;
	private static final int MSG_REMOVE_WAIT = 1;
	private static final int MSG_SHOW_ERROR = 2;

	/**
	 * Dialog ids passed to showDialog and removeDialog, and switched on in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DIALOG_WAIT = 0;
	private static final int DIALOG_ERROR = 1;
	/**
	 * Error shown by the error dialog. It is set by the validation branches or by handleException
	 * before DIALOG_ERROR is shown, and onPrepareDialog reads it again on every later showing.
	 */
	private SurdocException surdocException;
	private AlertDialog alert;

	private ProgressDialog pd;

	/**
	 * Rebuilt on each send tap; the success callback reads the account and the generated password
	 * back from it.
	 */
	private SignupParameters param;

	private Button send;
	private ArrayAdapter adapter;
	private LinearLayout ll_data_center;
	/**
	 * Data-center code sent with the sign-up: "cn", "us", or empty when the picker is hidden.
	 */
	private String str_datacenter;
	/**
	 * Returning false here and in onPrepareOptionsMenu keeps this screen without an options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	private Spinner spinner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Title removal has to be requested before setContentView below, or the window rejects
			// the feature request.
			requestWindowFeature((long) Window.FEATURE_NO_TITLE);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setContentView(R.layout.quick_signup2);
			int mScreenWidth;
			// Width in pixels of the default display; a 720-pixel screen gives a bottom image
			// height of 720*213/480 = 319 after integer division.
			mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			ImageView iv_bottom = (ImageView) findViewById(R.id.iv_quick_signup_bottom);
			// bottom image keeps a 480:213 aspect ratio at full screen width
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
					mScreenWidth, mScreenWidth * 213
							/ 480);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iv_bottom.setLayoutParams(layoutParams);
			final EditText email = (EditText) findViewById(R.id.signup_email);
			// Pre-fills the field with the device's default account; the send handler later
			// compares the input with this value to pick user type "1".
			email.setText(PhoneUtil.getDefaultAccount(QuickSignupActivity.this));

			TextView tv_signup_2 = (TextView) findViewById(R.id.tv_signup_2);
			tv_signup_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			tv_signup_2.setTextColor(Color.TRANSPARENT);
			TextView service = (TextView) findViewById(R.id.signup_service_link);
			TextView login = (TextView) findViewById(R.id.signup_user_login);
			// Opens the terms page in whichever app handles ACTION_VIEW for a web address.
			service.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://www.docs-service.example/tos/");
					intent.setData(content_url);
					startActivity(intent);
				}
			});
			// Underlines the login link by wrapping the string resource in HTML u tags before
			// Html.fromHtml parses it.
			login.setText(Html.fromHtml("<u>" + getString(R.string.signup_4)
					+ "</u>"));
			login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// CLEAR_TOP drops activities above an existing login screen in the task, and
					// this screen finishes so Back does not return to sign-up.
					Intent i = new Intent(QuickSignupActivity.this,
							LoginActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					QuickSignupActivity.this.finish();
				}
			});

			send = (Button) findViewById(R.id.quick_signup);
			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A fresh parameter object per tap, so values such as the user type or coupon
					// from an earlier attempt do not carry over.
					param = new SignupParameters();
					param.setRegemail(email.getText().toString().trim());
					// The user never types a password; one random value fills both password fields
					// and is saved as the account password on success.
					String regpassword = EncryptUtil.randomPassword();
					param.setRegpassword(regpassword);
					param.setRegpassword2(regpassword);
					String account = email.getText().toString();
					// 用户名默认是邮箱或者手机号的@前的字符串
					param.setName(account.split("@")[0]);

					String phoneNumber = PhoneUtil
							.getPhoneNumber(QuickSignupActivity.this);

					SurdocLog.i("Signup", "Language:"
							+ Locale.getDefault().getLanguage().toLowerCase());
					// Sends the default locale's language code in lower case, such as "en" or
					// "zh".
					param.setLanguage(Locale.getDefault().getLanguage()
							.toLowerCase());
					param.setDataCenter(str_datacenter);

					// Checks run in order: empty input first, then input that is neither a valid
					// email nor equal to the device phone number. Each failure stores the error
					// and shows DIALOG_ERROR without sending.
					if (param.getRegemail().equals("")) {
						surdocException = new SurdocException(
								R.string.error_message_invalid_email_headline,
								R.string.error_message_require_email_text);
						QuickSignupActivity.this.showDialog(DIALOG_ERROR);
					} else if (!StringUtil.isEmail(param.getRegemail())
							&& !account.equals(phoneNumber)) {
						surdocException = new SurdocException(
								R.string.error_message_invalid_email_headline,
								R.string.error_message_invalid_email_text);
						QuickSignupActivity.this.showDialog(DIALOG_ERROR);
					} else {
						// Both checks below can match; if the phone number equals the default
						// account, the later check wins and the type ends as "1". If neither
						// matches, no user type is set here.
						if (account.equals(phoneNumber)) {
							// 注册时，如果输入手机号或默认邮箱时，需要上传登录类型，0-邮箱，1-默认邮箱，2-手机
							param.setUserType("2");
						}

						if (account.equals(PhoneUtil
								.getDefaultAccount(QuickSignupActivity.this))) {
							// 注册时，如果输入手机号或默认邮箱时，需要上传登录类型，0-邮箱，1-默认邮箱，2-手机
							param.setUserType("1");
						}

						// Sign-ups from this one statistics channel also carry a fixed coupon
						// code.
						if (ServiceContainer.getInstance()
 								.getAppStateService()
 								.getStatisticsChannel(QuickSignupActivity.this)
 								.equals("ACIPControlKft")) {
							param.setCoupon_code("AC&IP");
 						}
						send();
					}
				}
			});
			// The same channel swaps three labels; onResume later reads the send button's label to
			// pick its display mode.
			if (ServiceContainer.getInstance().getAppStateService()
					.getStatisticsChannel(this).equals("ACIPControlKft")) {
				((TextView) findViewById(R.id.tv_signup_1))
						.setText(R.string.signup_ACIP_1);
				send.setText(R.string.signup_ACIP_2);
				((TextView) findViewById(R.id.tv_signup_3))
						.setText(R.string.signup_ACIP_3);
			}

			spinner = (Spinner) findViewById(R.id.spinner_signup);
			// The listener below maps spinner positions to codes: 0 gives "us" and 1 gives "cn".
			// Any other position leaves str_datacenter unchanged.
			adapter = ArrayAdapter.createFromResource(this,
					R.array.sign_up_data_center, R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (arg2 == 1) {
						str_datacenter = "cn";
						Log.d("datacenter", "cn");
					} else if (arg2 == 0) {
						str_datacenter = "us";
						Log.d("datacenter", "us");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			ll_data_center = (LinearLayout) findViewById(R.id.ll_data_center);
			// The initial choice comes from the locale country: a CN locale preselects "cn" at
			// position 1, and any other country hides the picker and sends no data center.
			if (getResources().getConfiguration().locale.getCountry().equals(
					"CN")) {
				str_datacenter = "cn";
				spinner.setSelection(1, true);
			} else {
				ll_data_center.setVisibility(View.GONE);
				str_datacenter = "";
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to the screen, so the label-based branch below
		// overrides the locale-based setup from onCreate. For example, a non-CN locale with the
		// Chinese label still shows the picker and sets "cn".
		TextView service = (TextView) findViewById(R.id.signup_service_link);
		
		// The mode here is decided by the send button's label, not the locale. The Chinese branch
		// selects "cn" only while no data center is set, so the user's spinner choice is kept.
		if (send.getText().toString().trim().contains("接受并注册")) {
			// The two messages differ only in the offered size, "150GB" versus "100GB", so the
			// fixed span offsets fit both. End offset 33 equals the string length, so the black
			// underlined span covers the final four characters.
			SpannableString msp;
			if (ServiceContainer.getInstance().getAppStateService()
					.getStatisticsChannel(this).equals("ACIPControlKft")) {
				msp = new SpannableString(
						"点击“接受并注册150GB免费账户”表明您同意SurDoc服务条款");
			} else {
				msp = new SpannableString(
						"点击“接受并注册100GB免费账户”表明您同意SurDoc服务条款");

			}
			msp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 28,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.BLACK), 29, 33,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new StyleSpan(Typeface.BOLD), 11, 15,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new UnderlineSpan(), 29, 33,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			service.setText(msp);

			ll_data_center.setVisibility(View.VISIBLE);
			if (str_datacenter.length() == 0) {
				str_datacenter = "cn";
				spinner.setSelection(1, true);
			}
		} else {
			// The English message is 96 characters long. Offsets 80 to 96 cover the closing "Terms
			// of Service" phrase, shown black, bold and underlined after the white lead-in.
			SpannableString msp;
			if (ServiceContainer.getInstance().getAppStateService()
					.getStatisticsChannel(this).equals("ACIPControlKft")) {
				msp = new SpannableString(
						"By clicking on 'Accept and Sign Up for FREE 150GB' you are agreeing to SurDoc's Terms of Service");
			} else {
				msp = new SpannableString(
						"By clicking on 'Accept and Sign Up for FREE 100GB' you are agreeing to SurDoc's Terms of Service");
			}

			msp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 79,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.BLACK), 80, 96,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new StyleSpan(Typeface.BOLD), 80, 96,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new UnderlineSpan(), 80, 96,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			service.setText(msp);
			// English mode always hides the picker and clears the data center, even when onCreate
			// chose "cn" from a CN locale.
			ll_data_center.setVisibility(View.GONE);
			str_datacenter = "";
		}

	}

	/**
	 * Submits the current param. Start posts MSG_SHOW_WAIT to the handler, errors go through
	 * handleException, and the result path stores the new session and moves on to the splash
	 * screen.
	 */
	private void send() {
		ServiceContainer.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(new SignupRequest(param), new IHttpListener() {

					@Override
					public void onRequestStart() {
						Message msg = new Message();
						msg.arg1 = MSG_SHOW_WAIT;
						handler.sendMessage(msg);
					}

					@Override
					public void onRequestGetControl(RequestControl control) {

					}

					@Override
					public void onRequestResult(HttpResult result) {
						// 发送更新密码notification
						NotificationUtil
								.sendChangePasswordNotify(QuickSignupActivity.this);
						// 发送购买提示通知
						doSendPurchaseGuideNotify();
						// The reply is read as a LoginResult; its server names and private key are
						// saved so later calls, such as the referrer request below, use the
						// assigned server.
						ServiceContainer.getInstance()
								.getAppStateService()
								.setServerName(QuickSignupActivity.this,
										((LoginResult) result).getServername());
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setSvgServerName(
										QuickSignupActivity.this,
										((LoginResult) result).getSvgservername());
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setWebServerName(
										QuickSignupActivity.this,
										((LoginResult) result).getWebservername());
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setPrivateKey(QuickSignupActivity.this,
										((LoginResult) result).getPrivatekey());
						// save account and password
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setUserAccount(QuickSignupActivity.this,
										param.getRegemail());
						// Saves the generated random password from param, which the user did not
						// enter.
						ServiceContainer
								.getInstance()
								.getAppStateService()
								.setPassword(QuickSignupActivity.this,
										param.getRegpassword());
						ServiceContainer.getInstance().getAppStateService()
								.setShowSettingsConfirm(QuickSignupActivity.this, true);
						
						ServiceContainer.getInstance().getAppStateService()
								.setPwdFlag(QuickSignupActivity.this, false);
						

						ServiceContainer
								.getInstance()
								.getDeviceSpreadService(QuickSignupActivity.this)
								.doAnalysis("1");

						// 设置注册成功的activity结果
						setResult(1);
						// 注册成功后 发送注册时的referrer
						try {
							 doSendRegisterRefererNotify(param.getRegemail());
						} catch (Exception e) {
							SurdocLog.i("SurdocApp",
									"[doSendRegisterRefererNotify]fail!");
							e.printStackTrace();
						}

						Intent intent = new Intent(QuickSignupActivity.this,
								SplashActivity.class);
						startActivity(intent);
						finish();
					}

					@Override
					public void onRequestError(Exception e) {
						handleException(e);

					}

					@Override
					public void onRequestComplete() {

					}

					@Override
					public void onRequestCancelled() {

					}

					@Override
					public void onRequestUpdateProgress(int progress) {

					}
				});
	}

	/**
	 * Fetches the user's settings from the stored server name and persists them. It then opens the
	 * file list at a root folder built from the reply's root directory id and modify time.
	 */
	private void gotoMainScreen() {
		ServiceContainer.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new SettingsRequest(ServiceContainer.getInstance()
								.getAppStateService()
								.getServerName(QuickSignupActivity.this),
								new SettingsParameters(QuickSignupActivity.this)), new IHttpListener() {

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onRequestGetControl(RequestControl control) {

					}

					@Override
					public void onRequestResult(HttpResult result) {
						((SettingInfo) result).persistent(QuickSignupActivity.this);

						Intent i = new Intent(QuickSignupActivity.this,
								FileListActivity.class);
						FolderInfo folder = new FolderInfo();
						folder.setDirId(((SettingInfo) result).getRootDirID());
						folder.setTmodifyTime(((SettingInfo) result)
								.getRootDirModifyTime());
						// The root folder gets parent path "1" and a string-resource name, and the
						// intent marks it as the first page; CLEAR_TOP drops screens above an
						// existing file list.
						folder.setAllParentid("1");
						folder.setDirNameId(R.string.dmv_root_folder_name);
						i.putExtra("BUNDLE_KEY_FOLDER", folder);
						i.putExtra("BUNDLE_KEY_FIRST_PAGE", true);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();

					}

					@Override
					public void onRequestError(Exception e) {
						handleException(e);

					}

					@Override
					public void onRequestComplete() {

					}

					@Override
					public void onRequestCancelled() {

					}

					@Override
					public void onRequestUpdateProgress(int progress) {

					}
				});
	}

	/**
	 * Asks the server whether to show a purchase prompt and posts a local notification only when
	 * the reply's success flag is true. Errors are ignored.
	 */
	private void doSendPurchaseGuideNotify() {
		ServiceContainer
				.getInstance()
				.getHttpHandler(new DefaultHttpConfig())
				.doRequest(
						new PurchaseGuideRequest(new PurchaseGuideParameters()),
						new IHttpListener() {

							@Override
							public void onRequestStart() {
							}

							@Override
							public void onRequestGetControl(
									RequestControl control) {

							}

							@Override
							public void onRequestResult(HttpResult result) {
								if (((SuccessResult) result)
												.getSuccess()) {
									// 发送购买提示的通知
									NotificationUtil
											.sendPurchaseNotify(
													QuickSignupActivity.this,
													getString(R.string.purchase_guide_notify_title),
													getString(R.string.purchase_guide_notify_content));
								}
							}

							@Override
							public void onRequestError(Exception e) {
							}

							@Override
							public void onRequestComplete() {

							}

							@Override
							public void onRequestCancelled() {

							}

							@Override
							public void onRequestUpdateProgress(int progress) {

							}
						});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reports the stored referrer together with the new account through the backup HTTP handler.
	 * The referrer comes from the "pref_referrer" preferences file and is null if none was stored.
	 * The reply is read as a JSON stream holding an array whose items are only logged.
	 */
	private void doSendRegisterRefererNotify(String account) {
		SurdocLog.i("SurdocApp", "[doSendRegisterRefererNotify]account:"
				+ account);

		SharedPreferences sp = getSharedPreferences(
				"pref_referrer",
				Context.MODE_PRIVATE);
		String referer = sp.getString(
				"pref_referrer_param", null);

		RegisterRefererParameters rrParameters = new RegisterRefererParameters(
				QuickSignupActivity.this);
		rrParameters.setAccount(account);
		rrParameters.setReferrer(referer);
		RegisterRefererRequest request = new RegisterRefererRequest(
				ServiceContainer.getInstance().getAppStateService()
						.getServerName(QuickSignupActivity.this),
				rrParameters);
		request.setJsonResult(true);

		ServiceContainer.getInstance().getBacupHttpHandler()
				.doRequest(request, new IHttpListener() {

					@Override
					public void onRequestComplete() {
						SurdocLog
								.i("SurdocApp",
										"[QuickSignupActivity][storeReferralParams]onRequestComplete");
					}

					@Override
					public void onRequestCancelled() {
						SurdocLog
								.i("SurdocApp",
										"[QuickSignupActivity][storeReferralParams]onRequestCancelled");
					}

					@Override
					public void onRequestError(Exception e) {
						SurdocLog
								.i("SurdocApp",
										"[QuickSignupActivity][storeReferralParams]onRequestError");
					}

					@Override
					public void onRequestGetControl(RequestControl control) {
						SurdocLog
								.i("SurdocApp",
										"[QuickSignupActivity][storeReferralParams]onRequestGetControl");
					}

					@Override
					public void onRequestResult(HttpResult result) {
						SurdocLog
								.i("SurdocApp",
										"[QuickSignupActivity][storeReferralParams]onRequestResult");
						JsonReader reader = ((JsonStreamResult) result)
								.getReader();
						// Each array element is parsed in turn so the reader advances through the
						// stream; the results are logged and not acted on.
						try {
							reader.beginArray();
							while (reader.hasNext()) {
								ReferrerResult referrerResult = (ReferrerResult) JsonUtil
										.parseJSON(reader, ReferrerResult.class);
								SurdocLog
										.i("SurdocApp",
												"[QuickSignupActivity][storeReferralParams]referrerResult.getResult:"
														+ referrerResult
																.getResult());
							}
							reader.endArray();
							reader.close();

						} catch (IOException e) {
							e.printStackTrace();
							SurdocLog.i(
									"UpdateLeafDirTask onRequestResult(): IOException",
									e.getMessage());
						}
					}

					@Override
					public void onRequestStart() {
						SurdocLog
								.i("SurdocApp",
										"[QuickSignupActivity][storeReferralParams]onRequestStart");
					}

					@Override
					public void onRequestUpdateProgress(int progress) {

					}

				}, null);
	}

	/**
	 * Each dialog id is built once and reused by later showDialog calls until removeDialog drops
	 * it, which is why onPrepareDialog refreshes the error text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DIALOG_WAIT:
			pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString((R.string.please_wait)));
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
				}
			});

			return pd;
		case DIALOG_ERROR:
			// Falls back to a code-0 error so the builder always has a title and a message id.
			if (surdocException == null) {
				surdocException = new SurdocException(0);
			}
			alert = new org.holoeverywhere.app.AlertDialog.Builder(
				    new ContextThemeWrapper(this, R.style.ErrorDialog))
					.setIcon(R.drawable.ic_dialog_alert)
					.setTitle(surdocException.getErrorName())
					.setMessage(surdocException.getErrorMsgId())
					.setPositiveButton(R.string.Close, null).create();

			return alert;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DIALOG_ERROR:
			// Reloads the title and message from the current surdocException; without this, the
			// cached alert would keep showing the first error.
			alert.setMessage(getText(surdocException.getErrorMsgId()));
			alert.setTitle(surdocException.getErrorName());
			break;
		default:
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Exceptions that are not SurdocException become a generic code-0 error. The dialog work is
	 * posted to the handler, so callbacks from any thread hand it to the thread that created the
	 * handler.
	 */
	private void handleException(Exception e) {

		if (e instanceof SurdocException) {
			surdocException = (SurdocException) e;
		} else {
			surdocException = new SurdocException(0);
		}
		Message msg = new Message();
		msg.arg1 = MSG_SHOW_ERROR;
		handler.sendMessage(msg);
	}

	/**
	 * Dispatches on msg.arg1 and does nothing once the activity is finishing, so no dialog opens
	 * on a closing window. For an error, it first removes a showing wait dialog and then shows the
	 * error dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!QuickSignupActivity.this.isFinishing()) {
				if (msg.arg1 == MSG_SHOW_WAIT) {
					QuickSignupActivity.this.showDialog(DIALOG_WAIT);
				}
				if (msg.arg1 == MSG_REMOVE_WAIT) {
					QuickSignupActivity.this.removeDialog(DIALOG_WAIT);
				}
				if (msg.arg1 == MSG_SHOW_ERROR) {
					if (pd != null) {
						if (pd.isShowing()) {
							QuickSignupActivity.this.removeDialog(DIALOG_WAIT);
						}
					}

					QuickSignupActivity.this.showDialog(DIALOG_ERROR);
				}

			}

		};
	};
}
