/*
 * Pairs a document id with its new name, both set through setters. FileListActivity's rename
 * dialog opens filled with the old docName and passes on a name only after it is trimmed and found
 * non-empty.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for RenameFileRequest; docId is given the name docName.
 */
public class RenameFileParameters extends HttpParameter {
	private String docId;
	private String docName;

	public RenameFileParameters(Context context) {
		super(context);
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}
}
