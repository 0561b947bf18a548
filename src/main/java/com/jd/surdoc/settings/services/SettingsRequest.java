/*
 * Builds the HTTP request that fetches the user's space and settings data. The URL joins the
 * configured scheme, the server name and a fixed path. The nested parser turns a JSON reply into a
 * SettingInfo result, and an error code into a SettingsException.
 */
package com.jd.surdoc.settings.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.SettingInfo;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpParameter;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

public class SettingsRequest extends HttpRequest {
	private static final String REQUEST_URL = "protect/getUserSpaceMessage.do";


	/**
	 * Stores the server name and parameters; getRequestURL uses the server name as given, with no
	 * trimming or checks.
	 */
	public  SettingsRequest(String serverName, HttpParameter param) {
		this.param = param;
		this.serverName = serverName;
	}
	protected void initParser() {
		parser = new FetchResultParser();
	}


	@Override
	public String getRequestURL() {
		StringBuffer sb = new StringBuffer();
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
		return sb.toString();
	}
	public class FetchResultParser extends HttpResultParser{
		@Override
		public SurdocException parseExceptions(int code) {
			
			return new SettingsException(code);
		}

		@Override
		public HttpResult parseJSONResult(JSONObject jsonObject) {
			return (SettingInfo)super.parseJSON(jsonObject, SettingInfo.class);
		}
		
	}
}
