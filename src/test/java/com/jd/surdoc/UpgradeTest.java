/*
 * Drives the app's start-up upgrade check under Robolectric against a StandInServer whose
 * offeredVersion and forcedUpgrade fields decide the answer. Each test launches through
 * launchToPrompt, which gathers the activities the launcher start fires, creates them, and hands
 * back the StartInstallActivity prompt or null. click presses a button on the latest AlertDialog
 * and drains the main looper. The download is then judged by the apk file, the notification with
 * id 8888, and the ACTION_VIEW intent that nextInstallIntent takes from the started-activity
 * queue. Tests that break the download swap the static AppConfig.HTTP_POST_DOMAIN only around the
 * click and restore it in finally, because later tests share it.
 */
package com.jd.surdoc;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.services.AppStateService;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.start.Host;
import com.jd.surdoc.start.HostApplication;
import com.jd.surdoc.upgrade.ui.StartInstallActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.holoeverywhere.app.AlertDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.Account;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade check at start, the optional and forced prompts, the download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * Rebuilt by Host.prepare for every test; upgradeChecks holds one map of request values per
	 * check, and the tests read its "version" entry.
	 */
	private StandInServer server;

	/**
	 * The file the download must produce, in the app's external files directory, named update.apk.
	 */
	private File apk;

	/**
	 * The activity Host.launch created; the tests take the NotificationManager from its context.
	 */
	private Activity launcher;

	/**
	 * Set as a side effect of launchToPrompt to the non-prompt screen it created, so a test can
	 * check that screen after the prompt is answered.
	 */
	private Activity screen;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
		// Storage is marked mounted before the external files directory is asked for, and the
		// download writes there too.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk = new File(Host.app().getExternalFilesDir(null), "update.apk");
	}

	/** Launches the app: the screen it opens (from the launcher), then the upgrade prompt it opens after its check, or null. */
	private Activity launchToPrompt() throws Exception {
		launcher = Host.launch();
		// The list lives outside the Callable so intents drained on earlier polls are kept across
		// calls.
		final List<Intent> started = new ArrayList<Intent>();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				while ((next = shadowOf(Host.app()).getNextStartedActivity()) != null) {
					started.add(next);
				}
				// When no upgrade is offered only one intent arrives, waitFor runs out its 3000
				// ms, and its false result is ignored, so the loop below still creates the single
				// screen and returns null.
				return started.size() == 2;
			}
		}, 3000);
		// A launch must make exactly one upgrade check.
		assertEquals(1, server.upgradeChecks.size());
		Activity prompt = null;
		// The two intents can come in either order, so each is told apart by its component class.
		for (Intent i : started) {
			if (StartInstallActivity.class.getName().equals(i.getComponent().getClassName())) {
				prompt = Host.start(i);
			} else {
				screen = Host.start(i);
			}
		}
		return prompt;
	}

	private static void click(int button) throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling runs whatever the button's listener posted to the main thread before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Consumes the started-activity queue up to the first ACTION_VIEW intent; intents before it
	 * are dropped, and null means none was started.
	 */
	private Intent nextInstallIntent() {
		Intent next;
		while ((next = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void olderVersionGetsTheOptionalPromptAndDownloadsOnOk() throws Exception {
		// The app reports version 1.0 (checked below), so offering 1.1 gives the optional prompt.
		server.offeredVersion = "1.1";
		Activity prompt = launchToPrompt();
		assertEquals("1.0", server.upgradeChecks.get(0).get("version"));
		assertTrue(Host.texts(prompt).contains("A new version is available. Upgrade now?"));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(prompt.isFinishing());

		final NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		// the main thread keeps up with the download's progress reports, as on a device; time passes
		long end = System.currentTimeMillis() + 15000;
		// The download counts as done once notification 8888 carries a contentIntent; each turn
		// idles the looper and moves the clock 50 ms, and the loop fails after 15 s of wall time.
		while (shadowOf(nm).getNotification(8888) == null || shadowOf(nm).getNotification(8888).contentIntent == null) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		}
		assertArrayEquals(server.packageBytes, Files.readAllBytes(apk.toPath()));
		Notification n = shadowOf(nm).getNotification(8888);
		assertEquals(R.layout.upgrade_download_bar, n.contentView.getLayoutId());
		// The install intent is read from the PendingIntent the finished notification holds.
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedOptionalDownloadEndsItsProgressNotification() throws Exception {
		server.offeredVersion = "1.1";
		launchToPrompt();
		String domain = AppConfig.HTTP_POST_DOMAIN;
		// Loopback port 1 makes the download request fail.
		AppConfig.HTTP_POST_DOMAIN = "127.0.0.1:1";
		try {
			click(DialogInterface.BUTTON_POSITIVE);
		} finally {
			AppConfig.HTTP_POST_DOMAIN = domain;
		}
		NotificationManager nm = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sixty turns give the download thread about 3 s of real time and 6 s of shadow clock to
		// fail and remove its notification.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		}
		assertNull(shadowOf(nm).getNotification(8888));
		// A failed download leaves no file and starts no installer.
		assertTrue(!apk.exists() && nextInstallIntent() == null);
	}

	@Test
	public void forcedUpgradeDownloadsInstallsAndClosesTheScreens() throws Exception {
		server.offeredVersion = "2.0";
		server.forcedUpgrade = true;
		Account a = server.addAccount("anna@example.com", "secret12");
		AppStateService state = ServiceContainer.getInstance().getAppStateService();
		// Skipping first start and keeping the account signed in makes the screen under the prompt
		// the file list.
		state.destroyFirstStart(Host.app());
		state.setUserAccount(Host.app(), a.name);
		state.setStaySignIn(Host.app(), true);
		Activity prompt = launchToPrompt();
		Activity main = screen;
		assertTrue(main instanceof FileListActivity);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Any started activity counts here; nextInstallIntent below then searches the
				// queue for the ACTION_VIEW one.
				return apk.exists() && shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		}, 15000));
		assertArrayEquals(server.packageBytes, Files.readAllBytes(apk.toPath()));
		assertEquals(apk.getPath(), nextInstallIntent().getData().getPath());
		// A forced upgrade finishes the main screen as well as the prompt.
		assertTrue(main.isFinishing());
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void declinedForcedUpgradeEndsTheApp() throws Exception {
		server.offeredVersion = "2.0";
		server.forcedUpgrade = true;
		Activity prompt = launchToPrompt();
		// exits is static and keeps its value across tests, so the count is compared against a
		// snapshot.
		int exits = HostApplication.exits;
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prompt.isFinishing());
		assertEquals(exits + 1, HostApplication.exits);
	}

	@Test
	public void currentVersionGetsNoPrompt() throws Exception {
		// No offeredVersion is set, so the check reports version 1.0 and no prompt is returned.
		assertNull(launchToPrompt());
		assertEquals("1.0", server.upgradeChecks.get(0).get("version"));
	}

	@Test
	public void failedDownloadShowsTheErrorDialog() throws Exception {
		server.offeredVersion = "2.0";
		server.forcedUpgrade = true;
		final Activity prompt = launchToPrompt();
		String domain = AppConfig.HTTP_POST_DOMAIN;
		AppConfig.HTTP_POST_DOMAIN = "127.0.0.1:1";
		try {
			click(DialogInterface.BUTTON_POSITIVE);
			assertTrue(Host.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Dialog d = ShadowDialog.getLatestDialog();
					// The error dialog is known by a visible "Close" text on the prompt's screen
					// or its showing dialog.
					return d != null && d.isShowing() && Host.texts(prompt).contains("Close");
				}
			}, 15000));
		} finally {
			AppConfig.HTTP_POST_DOMAIN = domain;
		}
		assertTrue(!apk.exists() && nextInstallIntent() == null);
	}
}
