/*
 * Lists folders through REQUEST_URL by default, or through REQUEST_ALL_URL or another path set
 * with setUrl before getRequestURL runs. A JSON array reply becomes a ListResult of FolderInfo,
 * while a JsonReader reply is wrapped unread in a JsonStreamResult. Server error codes become
 * DMVException.
 */
package com.jd.surdoc.dmv.services;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.JsonStreamResult;
import com.jd.surdoc.dmv.beans.ListResult;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;
import com.jd.util.SurdocLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchFolderRequest extends HttpRequest {
    public static final String REQUEST_URL = "protect/getDirstoJSON.do";
    public static final String REQUEST_ALL_URL = "protect/getUserAllDirByJSON.do";
    
    /**
     * Path part of the URL; getRequestURL reads it on every call, so setUrl must come before the
     * URL is built.
     */
    private String url = REQUEST_URL;

    public FetchFolderRequest(String serverName, FetchFolderParameters param) {
        this.param = param;
        this.serverName = serverName;
    }
    
    public void setUrl(String url) {
		this.url = url;
	}

    @Override
    protected void initParser() {
        parser = new FetchResultParser();
    }

    @Override
    public String getRequestURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(url);
        return sb.toString();
    }

    public class FetchResultParser extends HttpResultParser {
        @Override
        public SurdocException parseExceptions(int code) {
            return new DMVException(code);
        }

        @Override
        public HttpResult parseJSONArrayResult(JSONArray result){
            ListResult list = new ListResult();
            // An empty array skips the loop and returns an empty ListResult, not null.
            if(result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject json = result.getJSONObject(i);
                        FolderInfo folderInfo = (FolderInfo) parseJSON(json, FolderInfo.class);
                        // Each FolderInfo is added exactly as parseJSON returns it, so the list
                        // keeps the array's order.
                        list.getInfos().add(folderInfo);
                    } catch (JSONException e) {
                        // A JSONException on one element, for example a non-object entry, is
                        // logged and only that element is skipped.
                        SurdocLog.e("FetchResultParser.parseJSONArrayResult(): JSONException", e.getMessage());
                    }
                }
            }
            return list;
        }
        
        @Override
        public HttpResult parseReaderResult(JsonReader reader) {
            JsonStreamResult result = new JsonStreamResult();
            // The reader is stored untouched; the receiver of the JsonStreamResult consumes it.
            result.setReader(reader);
            return result;
        }
    }
}
