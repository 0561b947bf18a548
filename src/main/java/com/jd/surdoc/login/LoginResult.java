/*
 * Carries the fields read from a login reply: the result code, several server names and a private
 * key, all set by LoginResultParser.
 */
package com.jd.surdoc.login;

import com.jd.surdoc.services.http.HttpResult;

/**
 * The code constants match LoginException's -1 and 0. An int field that is never set reads 0, the
 * same value as CODE_ACCOUNT_ERROR, so a reply without resultCode looks like an unknown account.
 */
public class LoginResult extends HttpResult {

	//登录程序中，返回代码，ok
	
	public final static int CODE_LOGIN_SUCCESS = 1;
	//登录程序中，返回的错误代码，用户名或密码错误
	public final static int CODE_APWD_ERROR = -1;
	//登录程序中，返回的错误代码，帐号不存在
	public final static int CODE_ACCOUNT_ERROR = 0;
	
	// <resultCode>数字</resultCode> 1：成功  -1：密码错误  0：帐号不存在
	private int resultCode;

	//<servername></servername> 返回备用domain name
	private String servername;

	//<dbservername></dbservername> 返回db domain name
	private String dbservername;
	
	//<webservername></webservername> 返回Web domain name
	private String webservername;
	//<svgservername></svgservername> 返回svg domain name
	private String svgservername;

	//<privatekey></privatekey> 返回用户的私钥
	private String privatekey;
	
	
	public String getPrivatekey() {
		return privatekey;
	}
	public void setPrivatekey(String privatekey) {
		this.privatekey = privatekey;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getServername() {
		return servername;
	}
	public void setServername(String servername) {
		this.servername = servername;
	}
	/**
	 * The parser fills svgservername from the webservername element, so both getters return the
	 * same text.
	 */
	public String getSvgservername() {
		return svgservername;
	}
	public void setSvgservername(String svgservername) {
		this.svgservername = svgservername;
	}
	public String getDbservername() {
		return dbservername;
	}
	public void setDbservername(String dbservername) {
		this.dbservername = dbservername;
	}
	public String getWebservername() {
		return webservername;
	}
	public void setWebservername(String webservername) {
		this.webservername = webservername;
	}
}
