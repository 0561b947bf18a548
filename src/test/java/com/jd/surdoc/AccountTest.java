/*
 * Robolectric tests that drive the account screens end to end. Each test starts an activity
 * through Host, types into its fields and clicks, then checks the next started intent, the dialog
 * text, the notifications, the values kept by AppStateService and what the StandInServer recorded.
 * Server work finishes asynchronously, so results are polled through Host.waitFor instead of being
 * read right after a click. setUp resets the server before every test, and signedUp seeds the app
 * state for screens that expect a signed-in user.
 */
package com.jd.surdoc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.jd.surdoc.changepwd.SetPwdActivity;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.dmv.ui.LocalFileListActivity;
import com.jd.surdoc.login.ui.FirstSignInActivity;
import com.jd.surdoc.login.ui.LoginActivity;
import com.jd.surdoc.services.AppStateService;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.settings.SettingsActivity;
import com.jd.surdoc.signup.PurchaseGuideActivity;
import com.jd.surdoc.signup.QuickSignupActivity;
import com.jd.surdoc.signup.SignupActivity;
import com.jd.surdoc.signup.SplashActivity;
import com.jd.surdoc.signup.WelcomeActivity;
import com.jd.surdoc.start.Host;
import com.jd.util.NotificationUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Account;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, quick sign-up, the guide, the sign-up form, welcome, first sign-in, purchase guide. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Reset runs before every test, so each one starts from the server's reset state and not
		// from the previous test's accounts and reports.
		server = Host.prepare();
		server.reset();
	}

	private AppStateService state() {
		return ServiceContainer.getInstance().getAppStateService();
	}

	/** An account on the server whose servers and password the app already keeps, as after a sign-up. */
	private Account signedUp(String name, String password) {
		// Seeds the same values that sign-in stores: the account name, its password and the
		// server's address as both the server and the web server name.
		Account a = server.addAccount(name, password);
		state().setUserAccount(Host.app(), name);
		state().setPassword(Host.app(), password);
		state().setServerName(Host.app(), server.address());
		state().setWebServerName(Host.app(), server.address());
		return a;
	}

	/**
	 * Throws ClassCastException if the id names a view that is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Intent nextStarted() throws Exception {
		// Waits, up to the 10000 limit given to Host.waitFor, for any started activity. peek
		// leaves the intent queued and the get below removes it, so each call yields the next
		// intent exactly once.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		}, 10000));
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	private static boolean shows(final Activity a, int stringId) throws Exception {
		// The text is looked up before waiting. A timeout returns false instead of failing, so the
		// caller decides how to fail.
		final String text = a.getString(stringId);
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(a).contains(text);
			}
		}, 10000);
	}

	/** Clicks a view, expects the error dialog with that text, and closes it. */
	private static void clickShowsError(Activity a, int buttonId, int messageId) throws Exception {
		a.findViewById(buttonId).performClick();
		// The failure message adds everything on screen, so a failing run shows which text
		// appeared instead.
		assertTrue(a.getString(messageId) + Host.texts(a), shows(a, messageId));
		// Closing the dialog before the next click means the next click's dialog becomes the
		// latest one.
		ShadowDialog.getLatestDialog().dismiss();
	}

	private static void assertRootFolder(Intent i, Account a) {
		assertEquals(FileListActivity.class.getName(), i.getComponent().getClassName());
		// The folder extra must be a FolderInfo whose dir id is the account's root id; a missing
		// extra throws NullPointerException here.
		assertEquals(a.root.id, ((FolderInfo) i.getSerializableExtra("BUNDLE_KEY_FOLDER")).getDirId());
	}

	// ---- sign in ----

	@Test
	public void signInStoresTheServersAndLandsOnTheRootFolder() throws Exception {
		Account anna = server.addAccount("anna@example.com", "secret12");
		Activity login = Host.start(new Intent(Host.app(), LoginActivity.class));
		type(login, R.id.login_username, "anna@example.com");
		type(login, R.id.login_password, "secret12");
		login.findViewById(R.id.login_signin).performClick();
		assertRootFolder(nextStarted(), anna);
		assertEquals("anna@example.com", state().getUserAccount(Host.app()));
		assertEquals(server.address(), state().getServerName(Host.app()));
		assertEquals(anna.root.id, state().getRootDirId(Host.app()));
		assertTrue(login.isFinishing());
	}

	@Test
	public void signInErrorsOnTheDeviceAndFromTheServer() throws Exception {
		server.addAccount("anna@example.com", "secret12");
		Activity login = Host.start(new Intent(Host.app(), LoginActivity.class));
		// Each message needs the fields before it to be right, so the steps follow the screen's
		// order: empty email, malformed email, empty password, then the server's wrong-password
		// answer.
		clickShowsError(login, R.id.login_signin, R.string.error_message_require_email_text);
		type(login, R.id.login_username, "anna");
		clickShowsError(login, R.id.login_signin, R.string.error_message_invalid_email_text);
		type(login, R.id.login_username, "anna@example.com");
		clickShowsError(login, R.id.login_signin, R.string.error_message_require_pwd_text);
		type(login, R.id.login_password, "wrong");
		clickShowsError(login, R.id.login_signin, R.string.login_wrong_password);
		// A well-formed phone number with no account behind it gets the wrong-account answer from
		// the server.
		type(login, R.id.login_username, "+4915112345678");
		clickShowsError(login, R.id.login_signin, R.string.login_wrong_account);
		// None of these failures may start a screen.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void signInLinksOpenForgotPasswordAndQuickSignup() throws Exception {
		Activity login = Host.start(new Intent(Host.app(), LoginActivity.class));
		login.findViewById(R.id.login_forgot).performClick();
		// The forgot link opens a web address through a view intent, not an app screen.
		Intent forgot = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forgot.getAction());
		assertTrue(forgot.getData().toString().endsWith("/forgetpwd"));
		login.findViewById(R.id.login_signup).performClick();
		assertEquals(QuickSignupActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	// ---- quick sign-up, its notifications and reports ----

	@Test
	public void quickSignupCreatesTheAccountNotifiesReportsAndOpensTheGuide() throws Exception {
		Activity signup = Host.start(new Intent(Host.app(), QuickSignupActivity.class));
		type(signup, R.id.signup_email, "ben@example.com");
		// Only the email is typed; the password the app stores must equal the one the server
		// created for the account.
		signup.findViewById(R.id.quick_signup).performClick();
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
		Account ben = server.account("ben@example.com");
		assertNotNull(ben);
		assertEquals(ben.password, state().getPassword(Host.app()));
		assertNotNull(ben.sync);
		// The reports and the invite notification arrive after the guide has opened, so all three
		// are polled together.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.referrerReports.isEmpty() && !server.deviceReports.isEmpty()
						&& shadowOf(notifications()).getNotification(NotificationUtil.INVITE_ID) != null;
			}
		}, 10000));
		assertEquals("ben@example.com", server.referrerReports.get(0).get("account"));
		assertEquals("1", server.deviceReports.get(0).get("type"));
		assertEquals(1, server.purchaseGuides.size());
		// Tapping the change-password notification must lead to SetPwdActivity.
		Notification setPwd = shadowOf(notifications()).getNotification(NotificationUtil.CHANGE_PWD_NOTIFICATION_ID);
		assertEquals(SetPwdActivity.class.getName(),
				shadowOf(setPwd.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void quickSignupRejectsAnInvalidEmailAndAnExistingAccount() throws Exception {
		server.addAccount("anna@example.com", "secret12");
		Activity signup = Host.start(new Intent(Host.app(), QuickSignupActivity.class));
		type(signup, R.id.signup_email, "");
		clickShowsError(signup, R.id.quick_signup, R.string.error_message_require_email_text);
		type(signup, R.id.signup_email, "anna@");
		clickShowsError(signup, R.id.quick_signup, R.string.error_message_invalid_email_text);
		type(signup, R.id.signup_email, "anna@example.com");
		clickShowsError(signup, R.id.quick_signup, R.string.error_message_registered_text);
		// The unchanged password shows that the rejected attempt did not overwrite the existing
		// account.
		assertEquals("secret12", server.account("anna@example.com").password);
		signup.findViewById(R.id.signup_user_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// ---- the guide ----

	@Test
	public void guidePagesMoveTheDotsAndContinueLandsOnTheRootFolder() throws Exception {
		Account ben = signedUp("ben@example.com", "secret12");
		Activity splash = Host.start(new Intent(Host.app(), SplashActivity.class));
		// Six pages with indexes 0 to 5; moving one page at a time without animation lets the dots
		// follow each change.
		ViewPager pager = (ViewPager) splash.findViewById(R.id.daohang_viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		ImageView dot5 = (ImageView) splash.findViewById(R.id.page5);
		for (int i = 1; i <= 5; i++) {
			pager.setCurrentItem(i, false);
		}
		// Lets pending UI work run before the dot drawables are read.
		Host.settle();
		// Page 5 is the last page: its dot shows the selected drawable, while page 4's is back to
		// the normal one.
		assertEquals(R.drawable.iv_daohang_page_selected, shadowOf(dot5.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.iv_daohang_page_normal,
				shadowOf(((ImageView) splash.findViewById(R.id.page4)).getDrawable()).getCreatedFromResId());
		splash.findViewById(R.id.btn_continue).performClick();
		assertRootFolder(nextStarted(), ben);
	}

	@Test
	public void guideChangeSettingsThenContinuesAndHandsOnAParkedShare() throws Exception {
		signedUp("ben@example.com", "secret12");
		Activity splash = Host.start(new Intent(Host.app(), SplashActivity.class));
		((ViewPager) splash.findViewById(R.id.daohang_viewpager)).setCurrentItem(5, false);
		Host.settle();
		splash.findViewById(R.id.btn_change_settings).performClick();
		Intent settings = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("fromFirst", false));

		// a share parked while signed out is handed on instead of the root folder
		Intent share = new Intent().putExtra("BUNDLE_KEY_SHOW_SHARE_UPLOAD", true).putExtra("str_share_path", "/sdcard/a.txt");
		// The parked intent and the share flag are set before the settings result arrives, because
		// that result is what makes the guide move on.
		ServiceContainer.getInstance().setIntent_share_1(share);
		state().setShareFlag(Host.app(), true);
		shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
		Intent next = nextStarted();
		assertEquals(LocalFileListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/sdcard/a.txt", next.getStringExtra("str_share_path"));
		// The flag must be cleared once the share has been handed on.
		assertFalse(state().getShareFlag(Host.app()));
	}

	// ---- sign-up form, welcome, first sign-in ----

	@Test
	public void signupFormChecksItsFieldsThenCreatesTheAccount() throws Exception {
		Activity form = Host.start(new Intent(Host.app(), SignupActivity.class));
		// The form reports one problem per click, and each message appears only once the fields
		// before it are valid.
		clickShowsError(form, R.id.signup_button_send, R.string.error_message_require_email_text);
		type(form, R.id.signup_email, "carl@");
		clickShowsError(form, R.id.signup_button_send, R.string.error_message_invalid_email_text);
		type(form, R.id.signup_email, "carl@example.com");
		clickShowsError(form, R.id.signup_button_send, R.string.error_message_require_pwd_text);
		// The space in this password gives the first invalid-password message.
		type(form, R.id.signup_password, "pass word");
		clickShowsError(form, R.id.signup_button_send, R.string.error_message_invalid_pwd_text1);
		type(form, R.id.signup_password, "password1");
		clickShowsError(form, R.id.signup_button_send, R.string.error_message_confirm_pwd_require);
		type(form, R.id.signup_confirm_password, "password2");
		clickShowsError(form, R.id.signup_button_send, R.string.error_message_pwd_mismath_text);
		type(form, R.id.signup_confirm_password, "password1");
		// With matching passwords but the agree box unchecked, the form answers with the service
		// message.
		clickShowsError(form, R.id.signup_button_send, R.string.error_message_service_text);
		type(form, R.id.signup_password, "short");
		type(form, R.id.signup_confirm_password, "short");
		((CheckBox) form.findViewById(R.id.signup_agree_check)).setChecked(true);
		// Once the box is checked, a five-letter password with no digit gives the second
		// invalid-password message, and no account may exist yet.
		clickShowsError(form, R.id.signup_button_send, R.string.error_message_invalid_pwd_text);
		assertNull(server.account("carl@example.com"));

		type(form, R.id.signup_password, "password1");
		type(form, R.id.signup_confirm_password, "password1");
		// Only the fully valid form reaches the server; the account must carry the typed password,
		// and the app must store its name.
		form.findViewById(R.id.signup_button_send).performClick();
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("password1", server.account("carl@example.com").password);
		assertEquals("carl@example.com", state().getUserAccount(Host.app()));
	}

	@Test
	public void welcomeCloseLandsOnTheRootFolder() throws Exception {
		Account ben = signedUp("ben@example.com", "secret12");
		Activity welcome = Host.start(new Intent(Host.app(), WelcomeActivity.class));
		welcome.findViewById(R.id.welcome_close).performClick();
		assertRootFolder(nextStarted(), ben);
	}

	@Test
	public void firstSignInContinuesOrChangesSettings() throws Exception {
		signedUp("ben@example.com", "secret12");
		Activity first = Host.start(new Intent(Host.app(), FirstSignInActivity.class));
		first.findViewById(R.id.btn_change_settings).performClick();
		Intent settings = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		// Opening settings leaves the first-sign-in screen open; only the OK result closes it.
		assertFalse(first.isFinishing());
		shadowOf(first).receiveResult(settings, Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());

		// A new instance is started because the first one is already finishing.
		first = Host.start(new Intent(Host.app(), FirstSignInActivity.class));
		first.findViewById(R.id.btn_continue).performClick();
		assertTrue(first.isFinishing());
	}

	// ---- purchase guide ----

	@Test
	public void purchaseNotificationOpensTheGuideWhichLeadsToThePurchasePage() throws Exception {
		signedUp("ben@example.com", "secret12");
		// The notification is posted under INVITE_ID, the same id that quick sign-up's invite
		// uses, and its saved intent is started directly instead of tapped.
		NotificationUtil.sendPurchaseNotify(Host.app(), Host.app().getString(R.string.purchase_guide_notify_title),
				Host.app().getString(R.string.purchase_guide_notify_content));
		Notification n = shadowOf(notifications()).getNotification(NotificationUtil.INVITE_ID);
		Activity guide = Host.start(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(guide instanceof PurchaseGuideActivity);
		assertTrue(Host.texts(guide).contains(guide.getString(R.string.purchase_guide_notify_title)));
		assertTrue(Host.texts(guide).contains(guide.getString(R.string.purchase_guide_notify_content)));
		guide.findViewById(R.id.purchase_guide_button).performClick();
		Uri page = shadowOf(Host.app()).getNextStartedActivity().getData();
		// The purchase page must be on the server the app was seeded with and name the signed-in
		// account in its query.
		assertEquals(server.address(), page.getAuthority());
		assertEquals("/iframe/inviteindexApp.do", page.getPath());
		assertEquals("ben@example.com", page.getQueryParameter("account"));
		assertTrue(guide.isFinishing());
	}
}
