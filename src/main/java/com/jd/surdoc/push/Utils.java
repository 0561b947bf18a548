/*
 * Reads one string meta-data entry from the application's own manifest entry.
 */
package com.jd.surdoc.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jd.util.SurdocLog;

/**
 * Push helpers.
 */
public class Utils {
	/**
	 * The value of the application's &lt;meta-data&gt; named key in the manifest, or null.
	 */
	public static String getMetaValue(Context context, String key) {
		String value = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data, so the key is looked up
			// only when it exists. A missing key or a non-string value also leaves null.
			if (info.metaData != null) {
				value = info.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A lookup failure is only logged, and the method then returns null.
			SurdocLog.e("Utils", e.toString());
		}
		return value;
	}
}
