/*
 * Exercises the settings screen and the password and feedback screens against the local server
 * returned by Host.prepare. Each test begins with one account whose credentials and server
 * addresses are already stored in AppStateService, so the screens act as a signed-in user. The
 * helpers tap preferences through the list adapter and press dialog buttons, then let Host.settle
 * run the pending work; waitFor polls for up to 10 seconds where a server call completes in the
 * background. Results are checked in three places: the stored app state, the server's account
 * record, and the activities or notifications the app starts.
 */
package com.jd.surdoc;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jd.surdoc.changepwd.ChangePwdActivity;
import com.jd.surdoc.changepwd.SetPwdActivity;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.dao.DMVDAO;
import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.feedback.FeedbackActivity;
import com.jd.surdoc.login.ui.LoginActivity;
import com.jd.surdoc.services.AppStateService;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.settings.SettingsActivity;
import com.jd.surdoc.start.Host;
import com.jd.surdoc.start.HostApplication;
import com.jd.util.NotificationUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.CheckBoxPreference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.Account;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, log out, change and set password, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StandInServer server;
	/**
	 * The account created in setUp; tests read its password, question and feedback as the server
	 * holds them, and change its password to make the server refuse.
	 */
	private Account anna;
	/**
	 * The app state that the screens read and write; checks go through it rather than through the
	 * widgets.
	 */
	private AppStateService state;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		anna = server.addAccount("anna@example.com", "secret12");
		state = ServiceContainer.getInstance().getAppStateService();
		// Both server names point at the local server, so every request the screens make reaches
		// it.
		state.setServerName(Host.app(), server.address());
		state.setWebServerName(Host.app(), server.address());
		state.setUserAccount(Host.app(), "anna@example.com");
		state.setPassword(Host.app(), "secret12");
	}

	/**
	 * Starts a new SettingsActivity through Host; each call makes a fresh instance.
	 */
	private static Activity settings() throws Exception {
		return Host.start(new Intent(Host.app(), SettingsActivity.class));
	}

	/** Taps the preference with this key in the settings list, as a user does. */
	private static void tap(SettingsActivity activity, String key) throws Exception {
		// Preferences are matched by identity against findPreference, so a key that is absent from
		// the list ends in an AssertionError instead of a silent pass.
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == activity.findPreference(key)) {
				// performItemClick gets the row's view, position and id as a real tap would
				// deliver them; Host.settle then runs what the click queued, such as a dialog.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				Host.settle();
				return;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/**
	 * Returns the latest dialog shown anywhere in the app; a test that needs an earlier one must
	 * keep its own reference, as the path test does.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The cast works only for HoloEverywhere AlertDialogs; button is one of the DialogInterface
	 * BUTTON_ constants.
	 */
	private static void click(Dialog dialog, int button) throws Exception {
		((AlertDialog) dialog).getButton(button).performClick();
		Host.settle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The 10-second limit is shared by all tests for work the app does off the main thread.
	 */
	private static boolean waitFor(Callable<Boolean> c) throws Exception {
		return Host.waitFor(c, 10000);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only activities
	 * started since the last call. Action, data and component are joined so that one contains
	 * check can match any of them, and null means nothing was started.
	 */
	private static String nextAction() {
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		return i == null ? null : i.getAction() + " " + i.getDataString() + " " + i.getComponent();
	}

	@Test
	public void settingsShowAccountStorageAndLinksAndLockSyncWhileOpen() throws Exception {
		// SettingsActivity is cast directly because Host.start returns the activity it created.
		final SettingsActivity s = (SettingsActivity) settings();
		assertTrue(Host.texts(s).contains("anna@example.com"));
		// File sync stays locked while settings is open; the test checks at the end that the lock
		// is released only after back finishes the screen.
		assertTrue(ServiceContainer.getInstance().getFileSyncController(s).isLocked());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The used-storage summary is filled in later, so the test waits until it holds a
				// percentage followed by a space.
				return s.findPreference("PREFERENCE_KEY_USED_STORAGE").getSummary().toString().contains("% ");
			}
		}));
		tap(s, "PREFERENCE_KEY_USED_STORAGE");
		// The storage link carries the account URL-encoded, with "@" written as "%40".
		assertTrue(nextAction().contains(server.address() + "/iframe/inviteindexApp.do?account=anna%40example.com"));
		tap(s, "PREFERENCE_KEY_SERVICE");
		assertTrue(nextAction().contains("/tos/"));
		tap(s, "PREFERENCE_KEY_PRIVACY");
		assertTrue(nextAction().contains("/privacy/"));
		tap(s, "PREFERENCE_KEY_CHAGE_PASSWORD");
		assertTrue(nextAction().contains(ChangePwdActivity.class.getName()));
		assertTrue(s.findPreference("PREFERENCE_KEY_VERSION").getSummary().length() > 0);
		// feedback goes to the message center client, no screen of the app
		tap(s, "PREFERENCE_KEY_FEEDBACK");
		assertNull(nextAction());

		// The back key goes straight to onKeyDown; the unlock happens in the background, so it is
		// polled.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ServiceContainer.getInstance().getFileSyncController(s).isLocked();
			}
		}));
	}

	@Test
	public void backupSwitchesAndWifiOnlyAreStoredWhereTheAppReadsThem() throws Exception {
		SettingsActivity s = (SettingsActivity) settings();
		// The backup switches start on, so one tap turns camera upload off, as the assertion after
		// it shows.
		tap(s, "PREFERENCE_KEY_BACKUP_PHOTO");
		assertFalse(state.isCameraUpload(s));
		tap(s, "PREFERENCE_KEY_BACKUP_IMPORTANCE");
		assertFalse(state.isImportantUpload(s));
		// both off: Wi-Fi only is off and cannot be used
		assertFalse(state.isUseWifiOnly(s));
		assertFalse(s.findPreference("PREFERENCE_KEY_BACKUP_USE_WIFI").isEnabled());
		// Turning photo backup on again also turns Wi-Fi only back on.
		tap(s, "PREFERENCE_KEY_BACKUP_PHOTO");
		assertTrue(state.isCameraUpload(s));
		assertTrue(state.isUseWifiOnly(s));

		// turning Wi-Fi only off asks first: Cancel keeps it, OK stores it
		CheckBoxPreference wifi = (CheckBoxPreference) s.findPreference("PREFERENCE_KEY_BACKUP_USE_WIFI");
		tap(s, "PREFERENCE_KEY_BACKUP_USE_WIFI");
		assertTrue(Host.texts(s).contains(s.getString(R.string.settings_backup_turnoff_wifi_message)));
		// Cancel leaves both the check mark and the stored value unchanged.
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(wifi.isChecked());
		assertTrue(state.isUseWifiOnly(s));
		tap(s, "PREFERENCE_KEY_BACKUP_USE_WIFI");
		// A second tap shows the question again; OK stores Wi-Fi only as off.
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(state.isUseWifiOnly(s));
	}

	@Test
	public void backupPathsAreStoredAndABadOneIsReported() throws Exception {
		final SettingsActivity s = (SettingsActivity) settings();
		// The music folder is created under the cache so its path exists, while the video entry
		// points to a folder that does not.
		File music = new File(Host.app().getCacheDir(), "music");
		music.mkdirs();
		s.showPathSettingDialog();
		Host.settle();
		Dialog paths = dialog();
		// the form opens with the default paths; the user clears them and types two
		ViewGroup form = (ViewGroup) paths.getWindow().getDecorView()
				.findViewWithTag(s.getString(R.string.settings_backup_path_music)).getParent();
		// The fields are found by tag, with each path's label string as the tag, and their parent
		// holds the whole form; every field is cleared first so only the two typed paths are
		// submitted.
		for (int i = 0; i < form.getChildCount(); i++) {
			if (form.getChildAt(i) instanceof EditText) {
				((EditText) form.getChildAt(i)).setText("");
			}
		}
		((EditText) form.findViewWithTag(s.getString(R.string.settings_backup_path_music))).setText(music.getPath());
		((EditText) form.findViewWithTag(s.getString(R.string.settings_backup_path_video))).setText("/no/such/folder");
		click(paths, DialogInterface.BUTTON_POSITIVE);

		Map<String, String> stored = state.getBackPathMap(s);
		// Only the existing folder is stored; the bad video path is left out, so the map has one
		// entry.
		assertEquals(1, stored.size());
		assertEquals(music.getPath(), stored.get(s.getString(R.string.settings_backup_path_music)));
		Dialog invalid = dialog();
		// The report names each bad entry by its label in brackets after the invalid-path message.
		assertTrue(Host.texts(s).contains(s.getString(R.string.error_message_invalid_path) + ": ["
				+ s.getString(R.string.settings_backup_path_video) + "]"));
		// Revise opens the form again with the stored path; Reset goes back to the default paths
		click(invalid, DialogInterface.BUTTON_NEGATIVE);
		// Revise replaces the error dialog with the form again, now showing the stored music path.
		assertTrue(dialog() != invalid && Host.texts(s).contains(music.getPath()));
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);
		// Reset stores the default path again.
		assertEquals(state.getDefaultPath(s), state.getBackPath(s));
	}

	@Test
	public void logOutEmptiesTheLocalStoreAndShowsSignIn() throws Exception {
		// A root folder is put in the local store first, so its removal can be checked after log
		// out.
		FolderInfo folder = new FolderInfo();
		folder.setDirId(anna.root.id);
		folder.setDirName("Root");
		folder.setAllParentid("1");
		DMVDAO dao = new DMVDAO(Host.app());
		dao.addFolder(folder);
		dao.closeDB();
		// A non-zero refresh time, 1234, is set so that the reset to 0 can be seen.
		state.setLsmt(Host.app(), 1234L);
		// The exit counter is read before log out, so exactly one more exit is expected
		// afterwards.
		int exits = HostApplication.exits;
		// An open file list that log out must close as well.
		Activity files = Host.start(new Intent(Host.app(), FileListActivity.class).putExtra("BUNDLE_KEY_FOLDER", folder));

		SettingsActivity s = (SettingsActivity) settings();
		tap(s, "PREFERENCE_KEY_LOGOUT");
		assertTrue(Host.texts(s).contains(s.getString(R.string.settings_logout_message)));
		click(dialog(), DialogInterface.BUTTON_POSITIVE);

		// Log out finishes every open screen, not only settings.
		assertTrue(s.isFinishing() && files.isFinishing());
		assertEquals(exits + 1, HostApplication.exits);
		// The account and password are emptied to "", not removed.
		assertEquals("", state.getUserAccount(s));
		assertEquals("", state.getPassword(s));
		dao = new DMVDAO(Host.app());
		assertNull(dao.queryFolderByDirId(anna.root.id));
		dao.closeDB();
		assertTrue(Host.follow() instanceof LoginActivity);
		// the account's refresh time is reset too, so its next sign-in fetches the whole tree again
		state.setUserAccount(Host.app(), "anna@example.com");
		// The account is stored again before this read because getLsmt is read for the current
		// account.
		assertEquals(0L, state.getLsmt(Host.app()));
	}

	@Test
	public void changePasswordStoresTheNewOneOnTheServerAndHere() throws Exception {
		// The screen closes itself on success, and the test waits for that.
		final Activity a = Host.start(new Intent(Host.app(), ChangePwdActivity.class));
		type(a, R.id.change_pwd_old, "secret12");
		type(a, R.id.change_pwd_new, "better123");
		type(a, R.id.change_pwd_confirm, "better123");
		a.findViewById(R.id.change_pwd_button_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		// The new password reaches both the server account and the local state.
		assertEquals("better123", anna.password);
		assertEquals("better123", state.getPassword(a));
	}

	@Test
	public void changePasswordChecksShowTheirDialogs() throws Exception {
		final Activity a = Host.start(new Intent(Host.app(), ChangePwdActivity.class));
		// Each row holds the old, new and confirm input plus the expected message: empty old
		// password, wrong old password, "abc12" failing the password rule, and a confirm that
		// differs in its last digit.
		String[][] cases = {
				{ "", "better123", "better123", a.getString(R.string.error_message_old_pwd_require) },
				{ "wrong", "better123", "better123", a.getString(R.string.error_message_old_pwd_incorrect_text) },
				{ "secret12", "abc12", "abc12", a.getString(R.string.error_message_invalid_pwd_text) },
				{ "secret12", "better123", "better124", a.getString(R.string.error_message_pwd_mismath_text) } };
		for (String[] c : cases) {
			type(a, R.id.change_pwd_old, c[0]);
			type(a, R.id.change_pwd_new, c[1]);
			type(a, R.id.change_pwd_confirm, c[2]);
			a.findViewById(R.id.change_pwd_button_send).performClick();
			Host.settle();
			// The message is the assertion label so a failing case names itself; the dialog is
			// dismissed so dialog() finds the next case's dialog.
			assertTrue(c[3], Host.texts(a).contains(c[3]));
			dialog().dismiss();
		}
		// the server refuses when its password is no longer the one stored here
		anna.password = "changed99";
		// The local copy still holds "secret12", so the old-password check in the app passes and
		// the request reaches the server, which then rejects it.
		state.setPassword(a, "secret12");
		type(a, R.id.change_pwd_old, "secret12");
		type(a, R.id.change_pwd_new, "better123");
		type(a, R.id.change_pwd_confirm, "better123");
		a.findViewById(R.id.change_pwd_button_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The refusal appears as a dialog with a Close button; the server password stays
				// as it was and the screen stays open.
				return dialog() != null && dialog().isShowing() && Host.texts(a).contains(a.getString(R.string.Close));
			}
		}));
		assertEquals("changed99", anna.password);
		assertFalse(a.isFinishing());
	}

	@Test
	public void setPasswordFromSettingsReplacesTheGeneratedOne() throws Exception {
		// With this flag false, settings shows the set-password entry under the same key that
		// otherwise opens change password.
		state.setPwdFlag(Host.app(), false);
		// The reminder notification opens SetPwdActivity when tapped; its pending intent is read
		// back through the shadow.
		NotificationUtil.sendChangePasswordNotify(Host.app());
		ShadowNotificationManager notes = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(SetPwdActivity.class.getName(), shadowOf(notes.getNotification(NotificationUtil.CHANGE_PWD_NOTIFICATION_ID)
				.contentIntent).getSavedIntent().getComponent().getClassName());
		SettingsActivity s = (SettingsActivity) settings();
		assertTrue(Host.texts(s).contains(s.getString(R.string.set_pwd)));
		tap(s, "PREFERENCE_KEY_CHAGE_PASSWORD");
		final Activity a = Host.follow();
		assertTrue(a instanceof SetPwdActivity);
		// The set-password screen shows the stored password, here "secret12".
		assertTrue(Host.texts(a).toString().contains("secret12"));
		type(a, R.id.set_pwd_new, "better123");
		// The confirm differs in its last digit, so the mismatch dialog comes first and nothing is
		// sent.
		type(a, R.id.set_pwd_confirm, "better124");
		a.findViewById(R.id.set_pwd_button_send).performClick();
		Host.settle();
		assertTrue(Host.texts(a).contains(a.getString(R.string.error_message_pwd_mismath_text)));
		dialog().dismiss();

		type(a, R.id.set_pwd_confirm, "better123");
		// The question and answer are sent together with the new password; the server keeps the
		// question.
		type(a, R.id.set_pwd_question, "Pet?");
		type(a, R.id.set_pwd_answer, "Rex");
		a.findViewById(R.id.set_pwd_button_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		assertEquals("better123", anna.password);
		assertEquals("Pet?", anna.question);
		assertEquals("better123", state.getPassword(a));
		// After a successful set the flag reads true and the reminder notification is removed.
		assertTrue(state.isSettPwd(a));
		assertNull(notes.getNotification(NotificationUtil.CHANGE_PWD_NOTIFICATION_ID));
	}

	@Test
	public void feedbackFormReachesTheServer() throws Exception {
		final Activity a = Host.start(new Intent(Host.app(), FeedbackActivity.class));
		// Sending with nothing filled in stops at the missing-subject check.
		a.findViewById(R.id.feedback_button_send).performClick();
		Host.settle();
		assertTrue(Host.texts(a).contains(a.getString(R.string.error_message_require_subject)));
		dialog().dismiss();

		type(a, R.id.feedback_subject, "Hello");
		type(a, R.id.feedback_content, "It works.");
		// refused by the server (the password was changed elsewhere): the error is shown
		anna.password = "changed1";
		// The server refuses because its password no longer matches the stored one, and the
		// wrong-password message is shown.
		a.findViewById(R.id.feedback_button_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(a).contains(a.getString(R.string.login_wrong_password));
			}
		}));
		dialog().dismiss();
		// Restoring the server password lets the same form be sent again unchanged.
		anna.password = "secret12";
		a.findViewById(R.id.feedback_button_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
		// The server records each submission; the reply address is the signed-in account, not
		// something typed into the form.
		Map<String, String> sent = anna.feedback.get(0);
		assertEquals("Hello", sent.get("subject"));
		assertEquals("anna@example.com", sent.get("replyEmail"));
		assertEquals("It works.", sent.get("message"));
	}
}
