/*
 * Pairs a folder id with lmt, both set through setters. lmt is kept as a String, so the time goes
 * out in whatever text form the caller gives it.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for NeedUpdateDirListRequest; lmt is the last modify time known for dirId's tree.
 */
public class NeedUpdateDirListParameters extends HttpParameter {
	private String dirId;
	private String lmt;

	public NeedUpdateDirListParameters(Context context) {
		super(context);
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getLmt() {
		return lmt;
	}

	public void setLmt(String lmt) {
		this.lmt = lmt;
	}
}
