/*
 * Pairs a folder id with its new name, both set through setters. FileListActivity's rename dialog
 * opens filled with the old dirName and passes on a name only after it is trimmed and found
 * non-empty.
 */
package com.jd.surdoc.dmv.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for RenameFolderRequest; dirId is given the name dirName.
 */
public class RenameFolderParameters extends HttpParameter {
	private String dirId;
	private String dirName;

	public RenameFolderParameters(Context context) {
		super(context);
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
}
