/*
 * Lists documents through REQUEST_URL by default, or through REQUEST_ALL_URL or any other path
 * once setUrl has been called before getRequestURL. The inner parser handles two reply shapes: a
 * JSON array turned into a ListResult of FileInfo, and a JsonReader passed on inside a
 * JsonStreamResult. Server error codes become DMVException.
 */
package com.jd.surdoc.dmv.services;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.FileInfo;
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

public class FetchFileRequest extends HttpRequest {
    public static final String REQUEST_URL = "protect/getDocstoJSON.do";
    public static final String REQUEST_ALL_URL = "protect/getUserAllDocByJSON.do";
    
    /**
     * Path part of the URL; it is read each time getRequestURL runs, so a later setUrl changes the
     * next URL built.
     */
    private String url = REQUEST_URL;

    public FetchFileRequest(String serverName, FetchFileParameters param) {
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
            // An empty array skips the loop and yields an empty ListResult rather than null.
            if(result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject json = result.getJSONObject(i);
                        FileInfo fileInfo = (FileInfo) parseJSON(json, FileInfo.class);
                        // Entries that parseJSON returns as null are left out, so the list can be
                        // shorter than the array.
                        if(fileInfo != null) {
                            list.getInfos().add(fileInfo);
                        }
                        
                    } catch (JSONException e) {
                        // A JSONException on one element, such as a non-object entry, is logged
                        // and that element is skipped; the remaining elements are still parsed.
                        SurdocLog.e("FetchResultParser.parseJSONArrayResult(): JSONException", e.getMessage());
                    }
                }
            }
            return list;
        }
        
        @Override
        public HttpResult parseReaderResult(JsonReader reader) {
            JsonStreamResult result = new JsonStreamResult();
            // The reader is stored without reading any of it; whoever receives the
            // JsonStreamResult does the parsing.
            result.setReader(reader);
            return result;
        }
    }
}
