/*
 * Reads the addtranstask reply as a plain integer. It declares a code result and no XML result.
 * The XML and exception hooks return null, and parseCodeResult wraps the number in an
 * AddTransResult.
 */
package com.jd.surdoc.sync.addtrans;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.w3c.dom.Document;

public class AddTransResultParser extends HttpResultParser {

    @Override
    public SurdocException parseExceptions(int code) {
        return null;
    }

    @Override
    public HttpResult parseXMLResult(Document doc) {
        return null;
    }

    @Override
    public HttpResult parseCodeResult(String result) {
        AddTransResult res = new AddTransResult();
        // Integer.parseInt is not preceded by any trimming, and it throws NumberFormatException on
        // empty, padded or non-numeric text.
        res.setCode(Integer.parseInt(result));
        return res;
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
