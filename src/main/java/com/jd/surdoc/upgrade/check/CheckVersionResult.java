/*
 * Holds one entry's version, packageName and identification. Only identification can be read back
 * through a getter; the other two have only setters, and every field reads null until it is set.
 */
package com.jd.surdoc.upgrade.check;

import com.jd.surdoc.services.http.HttpResult;

/**
 * One version entry of the version list that CheckVersionResultParser reads.
 */
public class CheckVersionResult extends HttpResult {
	private String version;

	private String packageName;

	private String identification;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIdentification() {
		return identification;
	}

	public void setIdentification(String identification) {
		this.identification = identification;
	}
}
