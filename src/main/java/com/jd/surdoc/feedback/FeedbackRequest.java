/*
 * Builds the feedback call from a server name and its parameters, and supplies a parser for the
 * answer. Through the HttpResultParser hooks, a JSON answer becomes a SuccessResult and a numeric
 * error code becomes a DMVException.
 */
package com.jd.surdoc.feedback;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.dmv.services.DMVException;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * Sends the feedback form to protect/feedback.do; the answer is a SuccessResult, a bare number a
 * DMVException code.
 */
public class FeedbackRequest extends HttpRequest {
	private static final String REQUEST_URL = "protect/feedback.do";

	public FeedbackRequest(String serverName, FeedbackParameters param) {
		this.param = param;
		this.serverName = serverName;
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		// For example, serverName "host" gives HTTP_SCHEME + "host/protect/feedback.do".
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
				// parseJSON is asked for SuccessResult.class; the cast only narrows the declared
				// type.
				return (SuccessResult) parseJSON(object, SuccessResult.class);
			}
		};
	}
}
