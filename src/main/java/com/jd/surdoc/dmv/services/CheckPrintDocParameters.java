/*
 * Carries the single docId for one preview check. It is set through setDocId before the request is
 * built, and the context goes to HttpParameter's constructor.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for CheckPrintDocRequest; docId names the document to preview.
 */
public class CheckPrintDocParameters extends HttpParameter {
	private String docId;

	public CheckPrintDocParameters(Context context) {
		super(context);
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
