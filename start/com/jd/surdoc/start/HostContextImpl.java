// The host's rule for starting services: Android refuses a service intent without a component only
// to apps that target SDK 21 or later; this app targets 19 and starts its services by action name.
package com.jd.surdoc.start;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class HostContextImpl extends ShadowContextImpl {
	/**
	 * Replaces the parent's check with one that depends on the running app's target SDK.
	 */
	@Override
	protected void validateServiceIntent(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// With no application, the parent's check still runs; with an app targeting, say, 19, it
		// is skipped and any service intent passes.
		if (app == null || app.getApplicationInfo().targetSdkVersion >= 21) {
			super.validateServiceIntent(intent);
		}
	}
}
