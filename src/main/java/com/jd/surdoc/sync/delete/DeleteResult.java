/*
 * Wraps the single int of the delete answer; code reads 0 until setCode is called, so an unfilled
 * result and a 0 answer look alike.
 */
package com.jd.surdoc.sync.delete;

import com.jd.surdoc.services.http.HttpResult;

/**
 * The bare numeric code the server answers to the delete call.
 */
public class DeleteResult extends HttpResult {
    private static final long serialVersionUID = 1L;

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
