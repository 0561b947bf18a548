/*
 * Holds the three password fields for one ChangePwdRequest, each filled through its setter.
 * newpwd2 is the new password as typed a second time, and nothing in this class compares it with
 * newpwd.
 */
package com.jd.surdoc.changepwd;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for ChangePwdRequest: the old password, the new one and its confirmation.
 */
public class ChangePwdParameters extends HttpParameter {
	private String oldpwd;

	private String newpwd;

	private String newpwd2;

	public ChangePwdParameters(Context context) {
		super(context);
	}

	public String getOldpwd() {
		return oldpwd;
	}

	public void setOldpwd(String oldpwd) {
		this.oldpwd = oldpwd;
	}

	public String getNewpwd() {
		return newpwd;
	}

	public void setNewpwd(String newpwd) {
		this.newpwd = newpwd;
	}

	public String getNewpwd2() {
		return newpwd2;
	}

	public void setNewpwd2(String newpwd2) {
		this.newpwd2 = newpwd2;
	}
}
