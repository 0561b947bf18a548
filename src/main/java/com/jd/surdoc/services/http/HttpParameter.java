/*
 * Reads the account and MD5 password once, in the constructor. A parameter object built before a
 * sign-in change therefore keeps the old values, and subclasses add their own fields beside these
 * two.
 */
package com.jd.surdoc.services.http;

import android.content.Context;

import com.jd.surdoc.services.AppStateService;
import com.jd.surdoc.services.ServiceContainer;

/**
 * Base of request parameters: adds the signed-in account and its MD5 password to every request.
 */
public class HttpParameter {
	private String account;
	private String apwd;

	public HttpParameter(Context context) {
		AppStateService state = ServiceContainer.getInstance().getAppStateService();
		account = state.getUserAccount(context);
		apwd = state.getMD5Password(context);
	}

	public String getAccount() {
		return account;
	}

	public String getApwd() {
		return apwd;
	}
}
