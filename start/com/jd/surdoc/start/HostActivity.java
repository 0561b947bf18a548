// The host's dialogs: Android calls onPrepareDialog each time a managed dialog is shown again, so
// a screen's second error dialog shows the second message; Robolectric calls it only on creation.
package com.jd.surdoc.start;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Replaces Activity.showDialog under Robolectric so that a managed dialog shown again is prepared
 * again.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle bundle) {
		// getDialogById finds only a dialog created earlier, so on a first showing the prepare is
		// left to the super call's creation path.
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			try {
				// onPrepareDialog is protected, so it is called through reflection, and any
				// failure is rethrown as IllegalStateException.
				Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
				prepare.setAccessible(true);
				prepare.invoke(real, id, dialog, bundle);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return super.showDialog(id, bundle);
	}
}
