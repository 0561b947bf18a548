/*
 * result has no setter; it is filled when the caller maps an element of the array it reads from
 * RegisterRefererRequest's stream.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.services.http.HttpResult;

/**
 * One element of the referrer report's JSON array.
 */
public class ReferrerResult extends HttpResult {
    private String result;

    public String getResult() {
        return result;
    }
}
