/*
 * Holds the values that AddTransRequest puts into the addtranstask.do query string. Each field has
 * a plain getter and setter, and nothing is validated, so null strings or a zero size pass through
 * unchanged.
 */
package com.jd.surdoc.sync.addtrans;

import com.jd.surdoc.sync.BaseParameters;

public class AddTransParameters extends BaseParameters {

    private String account;

    private String apwd;

    private String docId;

    /**
     * Sent URL-encoded by AddTransRequest, as are account and apwd; docId is sent as it is.
     */
    private String dirPath;
    
    private long size;

    /**
     * Stays 0 when never set, and is then still sent as errCode=0 rather than left out.
     */
    private int errCode;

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

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
    
}
