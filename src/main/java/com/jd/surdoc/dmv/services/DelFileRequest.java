/*
 * Sends DelFileParameters to protect/logicDeleteDoc.do on the given server and maps the JSON reply
 * onto a SuccessResult through the base parseJSON helper. Server error codes become DMVException
 * instances.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

public class DelFileRequest extends HttpRequest {
    private static final String REQUEST_URL = "protect/logicDeleteDoc.do";

    public DelFileRequest(String serverName, DelFileParameters param) {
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
        // Server name "host" gives AppConfig.HTTP_SCHEME + "host/protect/logicDeleteDoc.do"; a
        // server name that ends in a slash would produce a double slash before the path.
        sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
        return sb.toString();
    }

    public class ResultParser extends HttpResultParser {
        @Override
        public SurdocException parseExceptions(int code) {
            return new DMVException(code);
        }

        @Override
        public HttpResult parseJSONResult(JSONObject result) {
            return (SuccessResult) parseJSON(result, SuccessResult.class);
        }
    }
}
