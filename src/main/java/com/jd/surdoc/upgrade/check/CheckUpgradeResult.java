/*
 * Holds the parsed upgrade answer. getCode unboxes the Integer, so it throws NullPointerException
 * when no code was filled in.
 */
package com.jd.surdoc.upgrade.check;

import com.jd.surdoc.services.http.HttpResult;

/**
 * The upgrade check's answer: code 70 no upgrade, 71 optional, 72 forced; file is the package to
 * download.
 */
public class CheckUpgradeResult extends HttpResult {
    private Integer code;

    private String file;

    public int getCode() {
        return code;
    }

    public String getFile() {
        return file;
    }
}
