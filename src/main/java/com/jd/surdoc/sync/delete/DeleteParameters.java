/*
 * Holds the three strings of one delete call; the caller sets them and DeleteRequest reads them
 * back through the getters, with no checks, so an unset value reads as null.
 */
package com.jd.surdoc.sync.delete;

import com.jd.surdoc.sync.BaseParameters;

/**
 * Values for DeleteRequest, which writes them into its URL.
 */
public class DeleteParameters extends BaseParameters {
    private String account;
    private String apwd;
    private String fileId;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getApwd() {
        return apwd;
    }

    public void setApwd(String apwd) {
        this.apwd = apwd;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
