/*
 * Calls protect/printdocCheck.do on the given server with CheckPrintDocParameters and reduces the
 * JSON reply to a SuccessResult. The inner parser reads the integer "success" field of that reply,
 * and any failure code from the server becomes a DMVException carrying that code.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;
import com.jd.util.SurdocLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPrintDocRequest extends HttpRequest {
    private static final String REQUEST_URL = "protect/printdocCheck.do";

    public CheckPrintDocRequest(String serverName, CheckPrintDocParameters param) {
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
            SuccessResult success = new SuccessResult();
            try {
                int flag = result.getInt("success");
                // Only the value 1 sets success to true; 0, 2 or any other integer sets it to
                // false.
                if(flag == 1)
                    success.setSuccess(true);
                else
                    success.setSuccess(false);

            } catch (JSONException e) {
                // A missing or non-integer "success" field is logged here rather than thrown, and
                // the SuccessResult is still returned with whatever value it was created with.
                SurdocLog.e("FetchResultParser.parseJSONResult(): JSONException", e.getMessage());
            }

            return success;
        }
    }
}
