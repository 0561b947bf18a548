/*
 * Holds the directory id for ClearFolderRequest, on top of the HttpParameter base, which is built
 * from an Android Context.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

public class ClearFolderParameters extends HttpParameter {
    private String dirId;
    
	public ClearFolderParameters(Context context) {
		super(context);
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}
}
