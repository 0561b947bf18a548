/*
 * Shows a six-page swipeable introduction, then fetches account settings from the server and moves
 * on to the file list. onCreate inflates the pages, wires the last page's two buttons and the
 * pager, and onResume colours two page texts according to the language of the displayed welcome
 * text. gotoMainScreen is reached from the continue button, from returning out of settings, or
 * from the back key; it sends a settings request whose listener drives managed dialogs through
 * showDialog. The listener shares pd, alert, exception and control with onCreateDialog and
 * onPrepareDialog. On success the settings are persisted, then either the cloud file list at the
 * root folder or a parked local share is started and this activity finishes.
 */
package com.jd.surdoc.signup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.surdoc.BaseActivity;
import com.jd.surdoc.R;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.SettingInfo;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.dmv.ui.LocalFileListActivity;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.surdoc.settings.SettingsActivity;
import com.jd.surdoc.settings.services.SettingsParameters;
import com.jd.surdoc.settings.services.SettingsRequest;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;

public class SplashActivity extends BaseActivity {
	/**
	 * Ids for the managed dialogs built in onCreateDialog; the two values must stay distinct so
	 * each id maps to one dialog.
	 */
	private static final int DIALOG_PROGRESS = 1000001;
	private static final int DIALOG_ERROR = 1000002;
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run there
	 * and may touch views and dialogs.
	 */
	private Handler handler = new Handler();
	/**
	 * Set by onRequestError before the error dialog is shown; onCreateDialog and onPrepareDialog
	 * read it for the title and message.
	 */
	private SurdocException exception;
	/**
	 * Handle from the HTTP layer, kept so cancelling the progress dialog can cancel the running
	 * settings request.
	 */
	private RequestControl control;
	/**
	 * Created lazily by onCreateDialog for DIALOG_PROGRESS and reused until removeDialog drops it.
	 */
	private ProgressDialog pd;
	private AlertDialog alert;
	private String flag;
	private ViewPager mViewPager;
	private ImageView iv_bottom;
	/**
	 * Display width in pixels, the base for the bottom banner height and the page padding.
	 */
	private int mScreenWidth;
	private View view0, view1, view2, view3, view4, view5;
	private ImageView mPage0;// 展示页面的几个圆圈
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	private ImageView mPage4;
	private ImageView mPage5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);
		// Marks the user to stay signed in as soon as the introduction opens.
		ServiceContainer.getInstance().getAppStateService().setStaySignIn(this, true);
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mViewPager = (ViewPager) findViewById(R.id.daohang_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPage0 = (ImageView) findViewById(R.id.page0);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);
		mPage4 = (ImageView) findViewById(R.id.page4);
		mPage5 = (ImageView) findViewById(R.id.page5);
		iv_bottom = (ImageView) findViewById(R.id.iv_daohang_bottom);
		// Banner height is a quarter of the screen width by integer division, e.g. 480 px wide
		// gives 480 * 120 / 480 = 120 px and 720 px gives 180 px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth, mScreenWidth * 120 / 480);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		iv_bottom.setLayoutParams(layoutParams);
		LayoutInflater mLi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view0 = mLi.inflate(R.layout.daohang_page_0, null);
		view1 = mLi.inflate(R.layout.daohang_page_1, null);
		view2 = mLi.inflate(R.layout.daohang_page_2, null);
		view3 = mLi.inflate(R.layout.daohang_page_3, null);
		view4 = mLi.inflate(R.layout.daohang_page_4, null);
		view5 = mLi.inflate(R.layout.daohang_page_5, null);
		// Bottom padding equals the banner height so page content is not hidden behind the banner
		// aligned to the parent bottom.
		view0.setPadding(0, 0, 0, mScreenWidth * 120 / 480);
		view1.setPadding(0, 0, 0, mScreenWidth * 120 / 480);
		view2.setPadding(0, 0, 0, mScreenWidth * 120 / 480);
		view3.setPadding(0, 0, 0, mScreenWidth * 120 / 480);
		view4.setPadding(0, 0, 0, mScreenWidth * 120 / 480);
		view5.setPadding(0, 0, 0, mScreenWidth * 120 / 480);
		// 点击跳转
		Button btn_continue = (Button) view5.findViewById(R.id.btn_continue);
		// Only the last page carries the buttons that leave the introduction.
		btn_continue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				gotoMainScreen();
			}
		});
		TextView btn_change_settings = (TextView) view5.findViewById(R.id.btn_change_settings);
		// Underline markup makes the plain text view look like a link.
		btn_change_settings.setText(Html.fromHtml("<u>" + getString(R.string.change_default_settings) + "</u>"));
		btn_change_settings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this, SettingsActivity.class);
				// Request code 1500 is matched in onActivityResult to continue once settings
				// closes.
				intent.putExtra("fromFirst", true);
				startActivityForResult(intent, 1500);
			}
		});
		// 根据分发渠道来控制显示文案
		if (ServiceContainer.getInstance().getAppStateService().getStatisticsChannel(this).equals("ACIPControlKft")) {
			// Only builds distributed through that one channel get the alternate text on page 4.
			TextView tv_daohang52 = (TextView) view4.findViewById(R.id.tv_daohang52);
			tv_daohang52.setText(R.string.daohang_ACIP52);
		}
		// List order is page order; the pager and the dot indicator in onPageSelected both assume
		// exactly these six views.
		ArrayList<View> views = new ArrayList<View>();
		views.add(view0);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(views);
		mViewPager.setAdapter(myPagerAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from settings, whatever resultCode is, leads on to the main screen.
		if (requestCode == 1500) {
			gotoMainScreen();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looked up here rather than in onCreate, and the spans are rebuilt on every resume.
		TextView tView = (TextView) view0.findViewById(R.id.tv_daohang11);
		TextView tv_daohang2 = (TextView) view2.findViewById(R.id.tv_daohang2);
		TextView tv_daohang3 = (TextView) view3.findViewById(R.id.tv_daohang3);
		TextView view = (TextView) view1.findViewById(R.id.tv_daohang_1);
		TextView view1 = (TextView) view2.findViewById(R.id.tv_daohang_2);
		TextView view2 = (TextView) view4.findViewById(R.id.tv_daohang52);
		// Picks the language by comparing the page 0 welcome text, after trimming, with the
		// literal Chinese greeting; any other text takes the English branch.
		if (tView.getText().toString().trim().equals("欢迎来到SurDoc！")) {
			SpannableString text1 = new SpannableString("相对于其他云服务通过密钥来让您访问文件，SurDoc的独特之处在于，通过正在申请专利的 TruPrivacy™ 新式云安全技术为您提供更安全的保护。");
			// Span offsets are character indices into the literal above, end exclusive; editing
			// the wording means recounting them, and an end past the string length makes setSpan
			// throw.
			text1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text1.setSpan(new ForegroundColorSpan(Color.BLACK), 44, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 44, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text1.setSpan(new ForegroundColorSpan(Color.WHITE), 56, 74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_daohang2.setText(text1);

			SpannableString text2 = new SpannableString("源自SurDoc的VisiDoc™技术");
			text2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text2.setSpan(new ForegroundColorSpan(Color.BLACK), 9, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 9, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_daohang3.setText(text2);
		} else {
			SpannableString text1 = new SpannableString(
					"That's because all other clould services need to hold the encryption key to give you access to your files, but SurDoc's unique, patent pending TruPrivacy™ cloud security technology can provide you with full featured service access without holding the encryption key to your files.");
			// Same pattern as the Chinese branch: white text, a black bold run for the highlighted
			// term, then white again, with offsets counted in this English literal.
			text1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 143, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text1.setSpan(new ForegroundColorSpan(Color.BLACK), 143, 154, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 143, 154, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text1.setSpan(new ForegroundColorSpan(Color.WHITE), 155, 280, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_daohang2.setText(text1);

			SpannableString text2 = new SpannableString("Thanks to SurDoc's VisiDoc™ Technology:");
			text2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text2.setSpan(new ForegroundColorSpan(Color.BLACK), 19, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 19, 38, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text2.setSpan(new ForegroundColorSpan(Color.WHITE), 38, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_daohang3.setText(text2);
		}

	}

	private void gotoMainScreen() {
		// Builds the request from the stored server name and settings parameters; all UI reaction
		// happens in the listener callbacks below.
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
				.doRequest(new SettingsRequest(ServiceContainer.getInstance().getAppStateService().getServerName(SplashActivity.this), new SettingsParameters(SplashActivity.this)),
						new IHttpListener() {

							@Override
							public void onRequestUpdateProgress(int num) {
							}

							@Override
							public void onRequestStart() {

								// Shows the spinner on the handler's thread, skipping it if one is
								// already visible so repeated starts do not stack dialogs.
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
							public void onRequestResult(HttpResult result) {
								((SettingInfo) result).persistent(SplashActivity.this);
								// Without a share flag the user lands on the cloud file list at
								// the root folder; otherwise a parked local share is opened
								// instead.
								if (!ServiceContainer.getInstance().getAppStateService().getShareFlag(SplashActivity.this)) {
									Intent i = new Intent(SplashActivity.this, FileListActivity.class);
									FolderInfo folder = new FolderInfo();
									folder.setDirId(((SettingInfo) result).getRootDirID());
									folder.setTmodifyTime(((SettingInfo) result).getRootDirModifyTime());
									// The root folder is given parent path "1" and a string
									// resource for its name rather than a server-supplied name.
									folder.setAllParentid("1");
									folder.setDirNameId(R.string.dmv_root_folder_name);
									i.putExtra("BUNDLE_KEY_FOLDER", folder);
									i.putExtra("BUNDLE_KEY_FIRST_PAGE", true);
									i.putExtra("fromWelcome", true);
									// CLEAR_TOP removes activities above an existing
									// FileListActivity, and finish then takes this screen off the
									// back stack.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								} else {
									// The share path also turns off the settings confirmation
									// before opening the parked share.
									ServiceContainer.getInstance().getAppStateService().setStaySignIn(SplashActivity.this, true);
									ServiceContainer.getInstance().getAppStateService().setShowSettingsConfirm(SplashActivity.this, false);
									startActivity(LocalFileListActivity.takeParkedShare(SplashActivity.this));
									finish();
								}

							}

							@Override
							public void onRequestGetControl(RequestControl control) {
								// Stored on this activity so the progress dialog's cancel listener
								// can reach it.
								SplashActivity.this.control = control;
							}

							@Override
							public void onRequestError(Exception e) {
								// Any exception that is not the app's own type is wrapped as code
								// 0 so the error dialog always has a name and message to show.
								if (e instanceof SurdocException) {
									exception = (SurdocException) e;
								} else {
									exception = new SurdocException(0);
								}
								// The dialog is shown through the handler so it runs on the main
								// thread.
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
										// Finishes this screen when the request completes while
										// the spinner is still visible.
										if (pd.isShowing()) {
											finish();
										}
									}
								});

							}

							@Override
							public void onRequestCancelled() {
							}
						});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Managed dialogs are created once per id and cached; onPrepareDialog runs on every show
		// to refresh them.
		if (id == DIALOG_PROGRESS) {
			pd = new ProgressDialog(SplashActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(getString(R.string.login_signing));
			// Touches outside cannot dismiss it, but the back key can still cancel it, which
			// triggers the listener below.
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// control stays null until onRequestGetControl runs, so a cancel before then
					// does nothing.
					if (control != null) {
						control.cancel();
					}
				}
			});
			dialog = pd;
		} else if (id == DIALOG_ERROR) {
			// Guards the first show, when no request error has been recorded yet.
			if (exception == null) {
				exception = new SurdocException(0);
			}
			// Title and message come from the exception at creation time; onPrepareDialog replaces
			// the message on each later show.
			alert = new AlertDialog.Builder(new ContextThemeWrapper(SplashActivity.this, R.style.ErrorDialog)).setTitle(exception.getErrorName()).setMessage(exception.getErrorMsgId())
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

			// Dropping the cached error dialog makes the next error show build a fresh one, with a
			// title for the new exception.
			removeDialog(DIALOG_ERROR);
		} else if (id == DIALOG_ERROR) {
			// With no recorded exception a generic sign-in failure text is shown; the progress
			// dialog is also removed so both are never cached together.
			String s = exception == null ? getString(R.string.login_wrong_other) : getString(exception.getErrorMsgId());
			removeDialog(DIALOG_PROGRESS);
			alert.setMessage(s);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = true;
		// Back does not leave the introduction; it runs the same settings request as the continue
		// button, and the event counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoMainScreen();
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}

	class MyPagerAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public MyPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			// Six pages, the size of the list built in onCreate.
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, as returned by instantiateItem.
			return view == object;
		}

		/**
		 * Removes the cached view but keeps it in the list, so swiping back re-adds the same
		 * instance with its text and listeners.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * Adds the prebuilt view for this position to the pager and returns it as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			// Highlights the dot for the new page and resets only its immediate neighbours to the
			// normal image, which covers a one-page move.
			switch (page) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_selected));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				break;
			case 1:
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_selected));
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				break;
			case 2:
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_selected));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				break;
			case 3:
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_selected));
				mPage4.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				mPage2.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				break;
			case 4:
				mPage4.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_selected));
				mPage3.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				mPage5.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				break;
			case 5:
				mPage5.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_selected));
				mPage4.setImageDrawable(getResources().getDrawable(R.drawable.iv_daohang_page_normal));
				break;

			default:
				break;
			}
		}

	}
}
