/*
 * Builds the request for the protect/sendTo.do endpoint and turns its JSON reply into a ShareInfo.
 * The URL is built the same way as in the other request classes, from scheme, server name and
 * fixed path. The inner parser copies firstName, result and each entry of the docs array into the
 * ShareInfo, and maps error codes to DMVException.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.ShareInfo;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;
import com.jd.util.SurdocLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareInfoRequest extends HttpRequest {
	private static final String REQUEST_URL = "protect/sendTo.do";

	public ShareInfoRequest(String serverName, ShareInfoParameters param) {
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
			ShareInfo info = new ShareInfo();
			// Any missing key or wrongly typed value throws here and is caught below, so the
			// returned ShareInfo keeps only the fields and docs read before the failure.
			try {
				info.setFirstName(result.getString("firstName"));
				info.setResult(result.getBoolean("result"));
				JSONObject obj;
				JSONArray array = result.getJSONArray("docs");
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					// Each doc becomes a map with exactly the four string keys docId, docName,
					// docUrlLong and docUrl.
					Map<String, String> doc = new HashMap<String, String>();
					doc.put("docId", obj.getString("docId"));
					doc.put("docName", obj.getString("docName"));
					doc.put("docUrlLong", obj.getString("docUrlLong"));
					doc.put("docUrl", obj.getString("docUrl"));
					info.getDocs().add(doc);
				}

			} catch (Exception e) {
				// The error is only logged, with an empty tag, and not rethrown, so callers get a
				// partial ShareInfo instead of an exception.
				SurdocLog.e("", e.getMessage());
			}
			return info;
		}
	}
}
