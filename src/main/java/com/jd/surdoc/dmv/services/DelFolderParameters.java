/*
 * Holds the directory id for DelFolderRequest, on top of the HttpParameter base, which is built
 * from an Android Context.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

public class DelFolderParameters extends HttpParameter {
    private String dirId;
    
	public DelFolderParameters(Context context) {
		super(context);
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}
}
