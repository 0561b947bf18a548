/*
 * Posts the sign-up fields to register.do on the fixed AppConfig.HTTP_DOMAIN rather than on a
 * per-user server. It reuses LoginResultParser and swaps only the mapping of error codes.
 */
package com.jd.surdoc.signup;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.login.LoginResultParser;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;

/**
 * Creates an account on the fixed server. The answer is the sign-in XML (a LoginResult); a bare
 * number is a SignupException code.
 */
public class SignupRequest extends HttpRequest {

	private static final String REQUEST_URL = "register.do";

	public SignupRequest(SignupParameters param) {
		this.param = param;
	}

	@Override
	public String getRequestURL() {
		return AppConfig.HTTP_SCHEME + AppConfig.HTTP_DOMAIN + "/" + REQUEST_URL;
	}

	@Override
	protected void initParser() {
		parser = new SignupResultParser();
	}

	/**
	 * Keeps the login answer parsing unchanged and overrides only parseExceptions, so numeric
	 * codes become SignupException.
	 */
	public class SignupResultParser extends LoginResultParser {
		@Override
		public SurdocException parseExceptions(int error) {
			return new SignupException(error);
		}
	}
}
