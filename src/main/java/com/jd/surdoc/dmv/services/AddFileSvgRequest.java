/*
 * Describes one call to the addTank.do endpoint. The constructor stores the server name and
 * AddSvgParameters, and getRequestURL joins scheme, server and path. The inner parser wraps the
 * server's reply code in an AddSvgResult, and turns error codes into DMVException.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

public class AddFileSvgRequest extends HttpRequest {
    private static final String REQUEST_URL = "addTank.do";

    public AddFileSvgRequest(String serverName, AddSvgParameters param) {
        this.param = param;
        this.serverName = serverName;
    }

    @Override
    protected void initParser() {
        parser = new AddFileSvgResult();
    }

    @Override
    public String getRequestURL() {
        StringBuffer sb = new StringBuffer();
        // For server name "host" this yields AppConfig.HTTP_SCHEME followed by "host/addTank.do".
        sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
        return sb.toString();
    }

    public class AddFileSvgResult extends HttpResultParser {
        @Override
        public SurdocException parseExceptions(int code) {
            return new DMVException(code);
        }

        @Override
        public HttpResult parseCodeResult(String code) {
            AddSvgResult addSvgResult = new AddSvgResult();
            addSvgResult.setCode(code);
            return addSvgResult;
        }

        @Override
        public boolean hasCodeResult() {
            // Returning true marks this reply as a code result, which parseCodeResult turns into
            // an AddSvgResult.
            return true;
        }
    }
}
