/*
 * One class serves both add requests, file and image. Only docId is set, through setDocId, and the
 * context goes to HttpParameter's constructor.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for AddFileSvgRequest and AddImageSvgRequest; docId names the document to add.
 */
public class AddSvgParameters extends HttpParameter {
	private String docId;

	public AddSvgParameters(Context context) {
		super(context);
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
