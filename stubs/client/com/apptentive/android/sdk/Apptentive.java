// Local stand-in for the Apptentive SDK, which is not served: it keeps what it is told.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

public class Apptentive {
    private static Activity startedActivity;
    private static int messageCenterShown;
    private static boolean loggedOut;

    /**
     * Only counts the call; the Apptentive SDK opens its Message Center screen.
     */
    public static synchronized void showMessageCenter(Activity activity) {
        messageCenterShown++;
    }

    public static synchronized void onStart(Activity activity) {
        startedActivity = activity;
    }

    public static synchronized void onStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }

    public static synchronized void logout(Context context) {
        loggedOut = true;
    }
}
