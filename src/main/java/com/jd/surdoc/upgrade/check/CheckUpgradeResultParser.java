/*
 * The two overrides are the only upgrade-specific part of the parser. The cast in parseJSONResult
 * relies on the inherited parseJSON returning an instance of the class it is given, and otherwise
 * throws ClassCastException.
 */
package com.jd.surdoc.upgrade.check;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.json.JSONObject;

/**
 * Reads the upgrade check's JSON object into a CheckUpgradeResult; a bare number is a
 * CheckUpgradeException code.
 */
public class CheckUpgradeResultParser extends HttpResultParser {

    @Override
    public SurdocException parseExceptions(int code) {
        return new CheckUpgradeException(code);
    }

    @Override
    public HttpResult parseJSONResult(JSONObject object) {
        return (CheckUpgradeResult) parseJSON(object, CheckUpgradeResult.class);
    }
}
