/*
 * success is a Boolean, so a caller has to handle null as well as true and false before unboxing
 * it.
 */
package com.jd.surdoc.changepwd;

import com.jd.surdoc.services.http.HttpResult;

/**
 * The answer of a password change or set; success stays null when the server did not send it.
 */
public class ChangePwdResult extends HttpResult {
	private Boolean success;

	public Boolean getSuccess() {
		return success;
	}
}
