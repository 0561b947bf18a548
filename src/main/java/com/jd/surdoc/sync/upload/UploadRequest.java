/*
 * Builds the HTTP request that uploads one backup file to a given server. The URL comes from the
 * server name plus a fixed path, and the file and form fields come from the UploadParameters held
 * here. Replies are read by UploadResultParser as a bare numeric code.
 */
package com.jd.surdoc.sync.upload;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpRequest;

import java.io.File;
import java.util.Hashtable;

public class UploadRequest extends HttpRequest {
	private static final String REQUEST_URL = "backupupload.do"; 
	private UploadParameters param;
	
	public UploadRequest(String serverName, UploadParameters param){
		this.param = param;
		this.serverName = serverName;
	}
	@Override
	protected void initParser() {
		parser = new UploadResultParser();
	}

	/**
	 * 请求的URL
	 */
	@Override
	public String getRequestURL() {
		StringBuilder sb = new StringBuilder();
		// Scheme, server and path are joined with one slash, so a serverName of s gives the
		// scheme, then s/backupupload.do.
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/")
				.append(REQUEST_URL);
		return sb.toString();
	}

	@Override
	public File getUploadFile() {
		return param.getFile();
	}

	@Override
	public Hashtable<String, String> getParameters() {
		// Hashtable rejects null values, so any getter here returning null makes put throw
		// NullPointerException.
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("account", param.getAccount());
		parameters.put("apwd", param.getApwd());
		parameters.put("id", param.getId());
		parameters.put("type", String.valueOf(param.getType()));
		parameters.put("srcFileName", param.getSrcFileName());
		parameters.put("size", String.valueOf(param.getSize()));
		parameters.put("digest", param.getDigest());
		// The app field comes from the app state service's uuid, not from param.
		parameters.put("app", ServiceContainer.getInstance().getAppStateService().uuid);
		return parameters;
	}

	@Override
	public String toString() {
		return "UploadRequest [url=" + this.getRequestURL() + "]";
	}

}
