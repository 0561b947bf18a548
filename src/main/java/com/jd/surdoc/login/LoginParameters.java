/*
 * Holds the account and password for a login request; on every call getMD5Apwd passes the stored
 * password to EncryptUtil.getStringMD5 and lowercases the result.
 */
package com.jd.surdoc.login;

import com.jd.util.EncryptUtil;

public class LoginParameters {

	private String account;
	
	private String apwd;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMD5Apwd(){
		return  EncryptUtil.getStringMD5(apwd).toLowerCase();
	}

	public String getApwd() {
		return apwd;
	}

	public void setApwd(String apwd) {
		this.apwd = apwd;
	}
	
	
	
}
