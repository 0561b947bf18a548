/*
 * Carries the dirId of one folder listing, set through setDirId before the request is built; the
 * context goes to HttpParameter's constructor.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for FetchFileRequest; dirId names the folder whose documents are listed.
 */
public class FetchFileParameters extends HttpParameter {
	private String dirId;

	public FetchFileParameters(Context context) {
		super(context);
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}
}
