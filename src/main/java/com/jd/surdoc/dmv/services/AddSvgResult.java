/*
 * code holds the answer text exactly as AddImageSvgRequest's parser received it, so the comparison
 * with ADD_SUCCESS is exact and case-sensitive.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.services.http.HttpResult;

/**
 * The text answer of an add request, kept as received; ADD_SUCCESS marks success.
 */
public class AddSvgResult extends HttpResult {
    private static final long serialVersionUID = 1L;

    public static final String ADD_SUCCESS = "success";

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
