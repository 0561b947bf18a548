/*
 * Builds the request for the protect/renameDir.do endpoint and reads its reply. The constructor
 * stores the parameters and server name in inherited fields, and getRequestURL joins the
 * configured scheme, that server and the fixed path. The inner parser turns a JSON reply into a
 * SuccessResult and an error code into a DMVException.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

public class RenameFolderRequest extends HttpRequest {
	private static final String REQUEST_URL = "protect/renameDir.do";

	public RenameFolderRequest(String serverName, RenameFolderParameters param) {
		this.param = param;
		this.serverName = serverName;
	}

	@Override
	protected void initParser() {
		this.parser = new FetchResultParser();
	}

	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		// The URL is the HTTP_SCHEME prefix, then the server name, a slash and the path, so server
		// "host" gives HTTP_SCHEME + "host/protect/renameDir.do".
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/")
				.append(REQUEST_URL);
		return sb.toString();
	}

	public class FetchResultParser extends HttpResultParser {

		@Override
		public SurdocException parseExceptions(int exceptionType) {
			return new DMVException(exceptionType);
		}

		@Override
		public HttpResult parseJSONResult(JSONObject result) {
			// The cast assumes parseJSON returns an instance of the class it is given.
			return ((SuccessResult) parseJSON(result, SuccessResult.class));
		}
	}
}
