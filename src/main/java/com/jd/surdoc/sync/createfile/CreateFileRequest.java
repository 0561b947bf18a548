/*
 * Request for the createfile1.do endpoint. Its URL carries no query string, the
 * CreateFileParameters are only kept in param, and replies go to CreateFileResultParser.
 */
package com.jd.surdoc.sync.createfile;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.http.HttpRequest;

public class CreateFileRequest extends HttpRequest {
	private static final String REQUEST_URL = "createfile1.do";

	public CreateFileRequest(String serverName, CreateFileParameters param) {
		this.param = param;
		this.serverName = serverName;
	}

	@Override
	protected void initParser() {
		parser = new CreateFileResultParser();
	}

	@Override
	public String getRequestURL() {

		StringBuilder sb = new StringBuilder();

		// e.g. serverName "host" gives HTTP_SCHEME followed by "host/createfile1.do".
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/")
				.append(REQUEST_URL);

		return sb.toString();
	}

}
