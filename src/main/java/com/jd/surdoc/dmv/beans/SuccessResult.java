/*
 * success starts as FALSE, so an answer that never sets it reads as failure; getSuccess unboxes it
 * to a plain boolean.
 */
package com.jd.surdoc.dmv.beans;

import com.jd.surdoc.services.http.HttpResult;

/**
 * An answer that only tells whether the operation succeeded.
 */
public class SuccessResult extends HttpResult {

    private static final long serialVersionUID = 1L;

    private Boolean success = Boolean.FALSE;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
