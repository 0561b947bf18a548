/*
 * code has no setter; it is filled only when AnalysisChannelRequest's parser maps the JSON answer.
 */
package com.jd.surdoc.analysis;

import com.jd.surdoc.services.http.HttpResult;

/**
 * The channel report's answer; code SUCCESS means the server recorded it.
 */
public class AnalysisChannelResult extends HttpResult {

	public static final String SUCCESS = "1";

	private String code;

	public String getCode() {
		return code;
	}
}
