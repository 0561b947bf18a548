/*
 * Settings-request error that wraps a numeric error code and defers message lookup to its base.
 */
package com.jd.surdoc.settings.services;

import com.jd.surdoc.services.SurdocException;

public class SettingsException extends SurdocException {

	public SettingsException(int errorCode) {
		super(errorCode);
	}

	public int getErrorMsgId() {
		return super.getErrorMsgId();
	}

}
