// The host's view of the app's process: SurdocApplication.onTerminate ends the process with
// System.exit, which under Robolectric would end the whole test JVM; here the host records it.
package com.jd.surdoc.start;

import com.jd.surdoc.SurdocApplication;

import java.security.Permission;

public class HostApplication extends SurdocApplication {
	/** how many times the app asked to end its process */
	public static int exits;

	static {
		// The static block installs the JVM-wide security manager once, when the class loads; the
		// empty checkPermission overrides let every other check pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Exit is refused only when SurdocApplication.onTerminate is on the stack, so any
				// other System.exit still ends the JVM.
				for (StackTraceElement frame : new Throwable().getStackTrace()) {
					if (frame.getClassName().equals(SurdocApplication.class.getName())
							&& frame.getMethodName().equals("onTerminate")) {
						throw new SecurityException("process end " + status);
					}
				}
			}
		});
	}

	@Override
	public void onTerminate() {
		try {
			super.onTerminate();
		} catch (SecurityException e) {
			// System.exit inside super throws the SecurityException instead of returning, so
			// anything onTerminate would do after that call never runs.
			exits++;
		}
	}
}
