/*
 * Reads a replace reply as a bare integer code wrapped in a ReplaceResult. The XML form is
 * reported as unsupported and returns null.
 */
package com.jd.surdoc.sync.replace;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.w3c.dom.Document;

public class ReplaceResultParser extends HttpResultParser {

    @Override
    public SurdocException parseExceptions(int errorCode) {
        // No error code is mapped to an exception.
        return null;
    }

    @Override
    public HttpResult parseXMLResult(Document document) {
        return null;
    }

    @Override
    public HttpResult parseCodeResult(String result) {
        ReplaceResult ret = new ReplaceResult();
        // A non-numeric body makes parseInt throw NumberFormatException.
        ret.setCode(Integer.parseInt(result));
        return ret;
    }

    @Override
    public boolean hasXMLResult() {
        return false;
    }

    @Override
    public boolean hasCodeResult() {
        return true;
    }
}
