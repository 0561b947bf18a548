/*
 * Holds the two values for NeedUpdateLeafDirListRequest, lsmt and dirId, on top of the
 * Context-based HttpParameter. Both are plain Strings, stored and returned as given and null until
 * set.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

public class NeedUpdateLeafDirListParameters extends HttpParameter {
    private String lsmt;
    private String dirId;
    
    public NeedUpdateLeafDirListParameters(Context context) {
        super(context);
    }

    public String getLsmt() {
        return lsmt;
    }

    public void setLsmt(String lsmt) {
        this.lsmt = lsmt;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }
}
