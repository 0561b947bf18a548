/*
 * Request to addtranstask.do that puts every value in the query string, with type fixed at "2". It
 * declares no upload file and no parameter table.
 */
package com.jd.surdoc.sync.delete;

import android.net.Uri;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpRequest;

import java.io.File;
import java.util.Hashtable;

public class DeleteRequest extends HttpRequest {
	private static final String REQUEST_URL = "addtranstask.do";
	private DeleteParameters param;

	public DeleteRequest(String serverName, DeleteParameters param) {
		this.param = param;
		this.serverName = serverName;
	}

	@Override
	protected void initParser() {
		parser = new DeleteResultParser();
	}

	@Override
	public String getRequestURL() {

		StringBuilder sb = new StringBuilder();

		// account and apwd are URI-encoded, but fileId and the app uuid are appended unchanged, so
		// they must already be URL-safe. e.g. account "a b" gives account=a%20b.
		sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/")
				.append(REQUEST_URL).append("?").append("account=")
				.append(Uri.encode(param.getAccount())).append("&").append("apwd=")
				.append(Uri.encode(param.getApwd())).append("&").append("fileId=")
				.append(param.getFileId()).append("&").append("type=")
				.append("2").append("&").append("app=")
				.append(ServiceContainer.getInstance().getAppStateService().uuid);
		return sb.toString();
	}

	@Override
	public File getUploadFile() {
		return null;
	}

	@Override
	public Hashtable<String, String> getParameters() {
		return null;
	}
}
