/*
 * Asks protect/getNeedUpdateDirList.do which directories need updating, sending
 * NeedUpdateDirListParameters. A JSON array reply is mapped into a ListResult of FolderInfo, while
 * a JsonReader reply is wrapped unread in a JsonStreamResult. Error codes become DMVException. The
 * path field has no setter, so this request always targets the same endpoint.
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

public class NeedUpdateDirListRequest extends HttpRequest {
    /**
     * Appended after the server name and a slash, so "host" gives AppConfig.HTTP_SCHEME +
     * "host/protect/getNeedUpdateDirList.do".
     */
    private String url = "protect/getNeedUpdateDirList.do";
    
    public NeedUpdateDirListRequest(String serverName, NeedUpdateDirListParameters param) {
        this.param = param;
        this.serverName = serverName;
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
        public HttpResult parseJSONArrayResult(JSONArray result) {
            ListResult list = new ListResult();
            // With an empty array the loop never runs and an empty ListResult comes back, never
            // null.
            if (result.length() > 0) {
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject json = result.getJSONObject(i);
                        FolderInfo folderInfo = (FolderInfo) parseJSON(json, FolderInfo.class);
                        // Each FolderInfo is added exactly as parseJSON returns it, keeping the
                        // array's order.
                        list.getInfos().add(folderInfo);
                    } catch (JSONException e) {
                        // A JSONException on one element, such as a non-object entry, is logged
                        // and that element is skipped, while the rest are still parsed.
                        SurdocLog.e("FetchResultParser.parseJSONArrayResult(): JSONException",
                                e.getMessage());
                    }
                }
            }
            return list;
        }

        @Override
        public HttpResult parseReaderResult(JsonReader reader) {
            JsonStreamResult result = new JsonStreamResult();
            // The reader is passed on without being read; the receiver of the JsonStreamResult
            // consumes it.
            result.setReader(reader);
            return result;
        }
    }
}
