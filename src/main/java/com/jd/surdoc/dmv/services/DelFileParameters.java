/*
 * Holds the document id for DelFileRequest, on top of the HttpParameter base, which is built from
 * an Android Context.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

public class DelFileParameters extends HttpParameter {
    private String docId;
    
	public DelFileParameters(Context context) {
		super(context);
	}

    public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
