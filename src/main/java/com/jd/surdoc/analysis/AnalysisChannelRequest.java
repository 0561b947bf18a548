/*
 * Sends the channel report to analysisChannel.do on the fixed domain from AppConfig, not on an
 * account's server, with parameters from AnalysisChannelParameters. The anonymous parser maps the
 * JSON answer to an AnalysisChannelResult, whose code the caller compares with
 * AnalysisChannelResult.SUCCESS.
 */
package com.jd.surdoc.analysis;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * Reports the install channel once to the fixed server; the answer is a JSON object with a code.
 */
public class AnalysisChannelRequest extends HttpRequest {
	private static final String REQUEST_URL = "analysisChannel.do";

	public AnalysisChannelRequest(AnalysisChannelParameters param) {
		this.param = param;
	}

	@Override
	public String getRequestURL() {
		return AppConfig.HTTP_SCHEME + AppConfig.HTTP_DOMAIN + "/" + REQUEST_URL;
	}

	@Override
	protected void initParser() {
		parser = new HttpResultParser() {
			@Override
			public HttpResult parseJSONResult(JSONObject object) {
				return (AnalysisChannelResult) parseJSON(object, AnalysisChannelResult.class);
			}
		};
	}
}
