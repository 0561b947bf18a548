/*
 * Carries docIds and needEncode for one share request. docIds is a single string, so several ids
 * must already be joined by the caller, and needEncode is false until setNeedEncode changes it.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for ShareInfoRequest; docIds lists the documents ("doc_" + id) to share.
 */
public class ShareInfoParameters extends HttpParameter {
	private String docIds;
	private boolean needEncode;

	public ShareInfoParameters(Context context) {
		super(context);
	}

	public String getDocIds() {
		return docIds;
	}

	public void setDocIds(String docIds) {
		this.docIds = docIds;
	}

	public boolean getNeedEncode() {
		return needEncode;
	}

	public void setNeedEncode(boolean needEncode) {
		this.needEncode = needEncode;
	}
}
