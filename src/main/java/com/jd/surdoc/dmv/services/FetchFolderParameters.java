/*
 * Carries the query values for FetchFolderRequest on top of the Context-based HttpParameter: a
 * directory id, the ordering fields orderby and ordertype, startype and tmodifyTime. Every field
 * is a String with no default, so unset ones stay null, and the accessors only store and return
 * values without checking them.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

public class FetchFolderParameters extends HttpParameter {
    private String dirId;
    private String orderby;
    private String ordertype;
    private String startype;
    private String tmodifyTime;

	public FetchFolderParameters(Context context) {
		super(context);
	}

	public String getDirId() {
		return dirId;
	}
	
	public void setDirId(String dirId) {
		this.dirId = dirId;
	}
	
	public String getOrderby() {
		return orderby;
	}
	
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public String getStartype() {
		return startype;
	}

	public void setStartype(String startype) {
		this.startype = startype;
	}

	public String getTmodifyTime() {
		return tmodifyTime;
	}

	public void setTmodifyTime(String tmodifyTime) {
		this.tmodifyTime = tmodifyTime;
	}
}
