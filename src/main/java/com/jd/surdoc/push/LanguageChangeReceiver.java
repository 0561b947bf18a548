/*
 * Keeps the push service's language tags in step with the device locale each time this receiver
 * fires. The tag for the current language is added and the other one removed, so the device stays
 * in only one of the two tag groups.
 */
package com.jd.surdoc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Switches the push tags between "zh" and "en" to follow the current locale.
 */
public class LanguageChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String language = Locale.getDefault().getLanguage();
		// Any language other than "zh", not only English, selects the "en" tag.
		if ("zh".equals(language)) {
			ArrayList<String> li = new ArrayList<String>();
			li.add("zh");
			PushManager.setTags(context, li);
			// The same list is reused after clearing, so each call gets exactly one tag.
			li.clear();
			li.add("en");
			PushManager.delTags(context, li);
		} else {
			ArrayList<String> li = new ArrayList<String>();
			li.add("en");
			PushManager.setTags(context, li);
			li.clear();
			li.add("zh");
			PushManager.delTags(context, li);
		}
	}

}
