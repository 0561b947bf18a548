/*
 * Posts the password set to protect/setPwd.do on the server the caller names. The anonymous parser
 * wraps error codes in DMVException and maps a JSON answer to ChangePwdResult, the same result
 * type the password change uses.
 */
package com.jd.surdoc.changepwd;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.services.DMVException;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * Replaces the generated password of a quick sign-up, with a security question, through
 * protect/setPwd.do; the answer is a ChangePwdResult, a bare number a DMVException code.
 */
public class SetPwdRequest extends HttpRequest {
	private static final String REQUEST_URL = "protect/setPwd.do";

	public SetPwdRequest(String serverName, SetPwdParameters param) {
		this.param = param;
		this.serverName = serverName;
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
		return sb.toString();
	}

	@Override
	protected void initParser() {
		parser = new HttpResultParser() {
			@Override
			public SurdocException parseExceptions(int code) {
				return new DMVException(code);
			}

			@Override
			public HttpResult parseJSONResult(JSONObject object) {
				// Because this reuses ChangePwdResult, a caller checks both password calls through
				// the same nullable success flag.
				return (ChangePwdResult) parseJSON(object, ChangePwdResult.class);
			}
		};
	}
}
