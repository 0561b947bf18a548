/*
 * Request parameters for the settings fetch, adding an app-init field that defaults to "1" to the
 * context-built base parameters.
 */
package com.jd.surdoc.settings.services;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

public class SettingsParameters extends HttpParameter{
	private String androidappInit = "1";
	public SettingsParameters(Context context){
		super(context);
	}
	public String getAndroidappInit() {
		return androidappInit;
	}
	public void setAndroidappInit(String androidappInit) {
		this.androidappInit = androidappInit;
	}
	
}
