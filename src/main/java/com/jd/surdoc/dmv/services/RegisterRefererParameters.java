/*
 * Pairs the new account with the referrer it was installed from. Both fields are set through
 * setters, and RegisterRefererRequest sends them to the server the caller names.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for RegisterRefererRequest: the new account and the install referrer it came from.
 */
public class RegisterRefererParameters extends HttpParameter {
	private String account;

	private String referrer;

	public RegisterRefererParameters(Context context) {
		super(context);
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}
}
