/*
 * Asks for an image add by posting AddSvgParameters to addImageTank.do on the server the caller
 * names. Through hasCodeResult, the inner parser declares that the answer is a plain code, not
 * JSON. parseCodeResult wraps that text in an AddSvgResult for the caller to compare with
 * ADD_SUCCESS, and numeric error codes become DMVException.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

/**
 * Image variant of AddFileSvgRequest: posts to addImageTank.do and reads the reply as a bare code.
 */
public class AddImageSvgRequest extends HttpRequest {
    private static final String REQUEST_URL = "addImageTank.do";

    public AddImageSvgRequest(String serverName, AddSvgParameters param) {
        this.param = param;
        this.serverName = serverName;
    }

    @Override
    protected void initParser() {
        parser = new AddImageSvgResult();
    }

    @Override
    public String getRequestURL() {
        StringBuffer sb = new StringBuffer();
        sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
        return sb.toString();
    }

    public class AddImageSvgResult extends HttpResultParser {
        @Override
        public SurdocException parseExceptions(int code) {
            return new DMVException(code);
        }

        @Override
        public HttpResult parseCodeResult(String code) {
            // The text is stored unchanged, so only an exact "success" equals ADD_SUCCESS.
            AddSvgResult addSvgResult = new AddSvgResult();
            addSvgResult.setCode(code);
            return addSvgResult;
        }

        @Override
        public boolean hasCodeResult() {
            return true;
        }
    }
}
