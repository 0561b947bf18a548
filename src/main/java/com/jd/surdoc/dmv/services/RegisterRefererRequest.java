/*
 * Sends the referrer report to protect/registerReferrer.do on the server the caller names. Its
 * parser does not map the answer. parseReaderResult wraps the live JsonReader in a
 * JsonStreamResult, and the caller reads the array of ReferrerResult from that reader.
 */
package com.jd.surdoc.dmv.services;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.JsonStreamResult;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

/**
 * Reports the referrer of a new account to protect/registerReferrer.do. The caller sets it to a
 * JSON result and reads the answer, an array of ReferrerResult, from the stream.
 */
public class RegisterRefererRequest extends HttpRequest {
    private static final String REQUEST_URL = "protect/registerReferrer.do";

    public RegisterRefererRequest(String serverName, RegisterRefererParameters param) {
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

    public class ResultParser extends HttpResultParser {
        @Override
        public HttpResult parseReaderResult(JsonReader reader) {
            // The reader is passed on open and unread, and nothing here closes it, so whoever
            // receives the result must consume it.
            JsonStreamResult result = new JsonStreamResult();
            result.setReader(reader);
            return result;
        }
    }
}
