/*
 * Calls protect/addDir.do with CreateFolderParameters and returns either the created folder or a
 * plain failure. The parser reads the same JSON object twice: first as a SuccessResult to test the
 * outcome, then, only on success, as a FolderInfo.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.FolderInfo;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

public class CreateFolderRequest extends HttpRequest {
    private static final String REQUEST_URL = "protect/addDir.do";

    public CreateFolderRequest(String serverName, CreateFolderParameters param) {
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
        sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
        return sb.toString();
    }

    public class FetchResultParser extends HttpResultParser {
        @Override
        public SurdocException parseExceptions(int code) {
            return new DMVException(code);
        }

        @Override
        public HttpResult parseJSONResult(JSONObject result) {
            // This first pass only decides which type to return; when the call succeeded, this
            // object is dropped.
            SuccessResult result1 = (SuccessResult) parseJSON(result, SuccessResult.class);
            
            // On success the caller receives a FolderInfo built from the same reply, and on
            // failure the SuccessResult itself, so callers must check the type before casting.
            return result1.getSuccess() ? (FolderInfo) parseJSON(result, FolderInfo.class) :
                result1;
        }
    }
}
