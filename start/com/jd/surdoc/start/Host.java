// The app's host: under Robolectric it does what Android would do with what the app asks for.
package com.jd.surdoc.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.surdoc.services.ServiceContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Holds only static helpers: the tests use them to build activities and services from the intents
 * the app fires and to drain the main looper between steps.
 */
public class Host {
	/**
	 * The server from the latest prepare call.
	 */
	public static StandInServer server;

	/** Starts the stand-in server, points the app at it and clears the app's singletons. */
	public static StandInServer prepare() throws Exception {
		ClassLoader loader = Host.class.getClassLoader();
		// These classes are loaded through the test's class loader without running their static
		// initialisers, before the server starts.
		for (String name : new String[] { "android.webkit.WebView", "android.view.View", "android.widget.TextView",
				"android.support.v4.view.ViewPager", "org.holoeverywhere.widget.TextView" }) {
			Class.forName(name, false, loader);
		}
		server = StandInServer.start();
		// The address is published as the system property surdoc.server.
		System.setProperty("surdoc.server", server.address());
		Field instance = ServiceContainer.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		// Setting the private static INSTANCE to null drops the container an earlier test built,
		// so no state reaches this test through that field.
		instance.set(null, null);
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the activity the intent names, as the launcher or another screen starts it. */
	public static Activity start(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		// An intent with no component, such as the launcher intent or an implicit action, is
		// resolved through the package manager.
		if (component == null) {
			ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		// setup takes the activity through creation, start and resume, as showing it would.
		controller.setup();
		// the screen the host shows is the foreground task
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = component;
		// Only one task is ever reported, and each start replaces it.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		settle();
		return controller.get();
	}

	public static Activity launch() throws Exception {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Runs the services the app started; returns the next activity it started, created, or null. */
	public static Activity follow() throws Exception {
		// Settling first lets the current screen fire its services and activities. Every queued
		// service is then run to completion, but only one activity is taken per call.
		settle();
		Intent service;
		while ((service = shadowOf(app()).getNextStartedService()) != null) {
			runService(service);
		}
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	public static Service runService(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
			component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
		// The service is created and sent one start command with flags 0 and start id 1; the
		// println marks which service ran.
		Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
		System.out.println("service: " + cls.getName());
		settle();
		return service;
	}

	/** Runs the main looper until the app's own threads have had time to answer. */
	public static void settle() throws InterruptedException {
		// Five rounds of idling and 40 ms sleeps give the app's threads about 200 ms of real time,
		// and the last idle runs whatever they posted.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 50 ms and idles the main looper before each check; on timeout it returns false
	 * instead of throwing, so callers assert on the result.
	 */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The visible texts of a screen, and of the dialog it shows. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		// The latest dialog is global to Robolectric, so a showing dialog from another activity is
		// collected too.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Same walk as in UploadTest: invisible views end the branch, and empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
