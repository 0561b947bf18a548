/*
 * Maps login error codes to message and title string resources: -1 gives the wrong-password texts,
 * 0 the wrong-account texts, and any other code falls back to SurdocException. Both switches read
 * the inherited errorCode field.
 */
package com.jd.surdoc.login;

import com.jd.surdoc.R;
import com.jd.surdoc.services.SurdocException;

public class LoginException extends SurdocException {

	//登录出错码，密码错误
	private static final int LOGIN_ERROR_CODE_WRONG_PASSWORD = -1;
	//登录出错码，帐号错误
	private static final int LOGIN_ERROR_CODE_WRONG_ACCOUNT = 0;
	

	public LoginException(int error) {
		super(error);
	}

	@Override
	public int getErrorMsgId() {
		switch (errorCode) {
		case LOGIN_ERROR_CODE_WRONG_PASSWORD:
			return R.string.login_wrong_password;
		case LOGIN_ERROR_CODE_WRONG_ACCOUNT:
			return R.string.login_wrong_account;
		default:
			return super.getErrorMsgId();
		}
	}
	@Override
	public int getErrorName() {
		switch (errorCode) {
		case LOGIN_ERROR_CODE_WRONG_PASSWORD:
			return R.string.error_message_invalid_pwd_headline;
		case LOGIN_ERROR_CODE_WRONG_ACCOUNT:
			return R.string.error_message_invalid_email_headline;
		default:
			return super.getErrorName();
		}
	}
}
