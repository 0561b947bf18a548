/*
 * Sends RenameFileParameters to protect/renameDoc.do on the given server and maps the JSON reply
 * onto a SuccessResult through the base parseJSON helper.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

public class RenameFileRequest extends HttpRequest {
    private static final String REQUEST_URL = "protect/renameDoc.do";

    public RenameFileRequest(String serverName, RenameFileParameters param) {
        this.param = param;
        this.serverName = serverName;
    }

    @Override
    protected void initParser() {
        parser = new ResultParser();
    }

    @Override
    public String getRequestURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
        return sb.toString();
    }

    /**
     * Unlike the other requests here, this parser does not override parseExceptions, so server
     * error codes go through the base HttpResultParser's own handling rather than DMVException.
     */
    public class ResultParser extends HttpResultParser {
        @Override
        public HttpResult parseJSONResult(JSONObject result) {
            return (SuccessResult) parseJSON(result, SuccessResult.class);
        }
    }
}
