/*
 * Drives the launcher through Host, which prepares a local server, starts the app and follows the
 * activity it opens. On a first start the launcher goes to quick sign-up and reports an upgrade
 * check and the install channel in the background. With the first-start flag cleared it goes to
 * sign-in instead, and after a sign-in the next start opens the file list filled from the server.
 */
package com.jd.surdoc;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jd.surdoc.dmv.ui.FileListActivity;
import com.jd.surdoc.login.ui.LoginActivity;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.signup.QuickSignupActivity;
import com.jd.surdoc.start.Host;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's three routes, and what it reports on the way. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Host.prepare();
		server.reset();
	}

	@Test
	public void firstStartGoesToQuickSignupAndReports() throws Exception {
		Host.launch();
		// The launch starts a service with the ConfigService action before any screen is followed.
		Intent service = shadowOf(Host.app()).peekNextStartedService();
		assertEquals("com.jd.surdoc.push.ConfigService", service.getAction());
		Activity next = Host.follow();
		assertTrue(next instanceof QuickSignupActivity);
		// The reports are sent in the background, so the test polls for up to 10 seconds until
		// both an upgrade check and a channel report have arrived.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.upgradeChecks.isEmpty() && !server.channelReports.isEmpty();
			}
		}, 10000));
		assertEquals("official", server.channelReports.get(0).get("channel"));
	}

	@Test
	public void returningUserSignsInAndThenLandsOnTheRootFolder() throws Exception {
		server.addAccount("anna@example.com", "secret12");
		server.account("anna@example.com").addFolder(server.account("anna@example.com").root.id, "Reports");
		// Clearing the first-start flag makes the launcher choose sign-in instead of quick
		// sign-up.
		ServiceContainer.getInstance().getAppStateService().destroyFirstStart(Host.app());
		Host.launch();
		final Activity login = Host.follow();
		assertTrue(login instanceof LoginActivity);

		((EditText) login.findViewById(R.id.login_username)).setText("anna@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("secret12");
		login.findViewById(R.id.login_signin).performClick();
		// Sign-in completes in the background; success shows up as a new activity started by the
		// login screen.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(Host.app()).peekNextStartedActivity() != null;
			}
		}, 10000));
		login.finish();

		// the next start of the app goes straight to the root folder, listed from the server
		Host.launch();
		final Activity main = Host.follow();
		assertTrue(main instanceof FileListActivity);
		// The "Reports" folder was added only on the server, so its name appearing shows that the
		// list was fetched after this launch.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.texts(main).contains("Reports");
			}
		}, 10000));
		assertFalse(((ListView) main.findViewById(R.id.file_list_view)).getAdapter().isEmpty());
	}
}
