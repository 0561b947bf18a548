/*
 * Sends purchaseGuide.do to the fixed domain from AppConfig with PurchaseGuideParameters, which
 * adds no fields of its own. The anonymous parser maps the JSON answer to a SuccessResult, whose
 * success flag gives the answer.
 */
package com.jd.surdoc.analysis;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * Asks the fixed server whether to show the purchase guide; the answer is a SuccessResult.
 */
public class PurchaseGuideRequest extends HttpRequest {
	private static final String REQUEST_URL = "purchaseGuide.do";

	public PurchaseGuideRequest(PurchaseGuideParameters param) {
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
				return (SuccessResult) parseJSON(object, SuccessResult.class);
			}
		};
	}
}
