/*
 * Describes the login call for the HTTP layer: a fixed URL built from AppConfig, no upload file, a
 * LoginResultParser for the reply, and form parameters drawn from the LoginParameters passed in.
 */
package com.jd.surdoc.login;

import android.content.Context;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpRequest;

import java.io.File;
import java.util.Hashtable;

public class LoginRequest extends HttpRequest  {

	//其请求地址，域名已经固定在程序中
	private static String REQUEST_URL = "checkAccountsGetServer.do";
	
	private Context context;
	/**
	 * 请求登录时，使用的参数。
	 * @param params
	 * @param c 
	 */
	public LoginRequest(LoginParameters params, Context c){
		// param is inherited from HttpRequest; getParameters casts it back to LoginParameters.
		this.param = params;
		this.context =c;
	}

	
	/**
	 * 请求地址由协议前缀、域名和请求路径组成。
	 *	@see AppConfig#HTTP_SCHEME
	 *	@see AppConfig#HTTP_DOMAIN
	 */
	@Override
	public String getRequestURL() {
		return AppConfig.HTTP_SCHEME+ AppConfig.HTTP_DOMAIN + "/" +REQUEST_URL; 
	}

	/**
	 * 为请求类设置，从Response数据分析的分析器
	 */
	@Override
	protected void initParser() {
		 parser = new LoginResultParser();
		
	}

	/**
	 * 没有上传文件
	 */
	@Override
	public File getUploadFile() {
		return null;
	}

	@Override
	public Hashtable<String, String> getParameters() {
		// Sends the account, the password as given, its lowercase digest from getMD5Apwd, and the
		// statistics UUID; the UUID lookup is why the Context is kept.
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ht.put("account", ((LoginParameters)param).getAccount());
		ht.put("pwd", ((LoginParameters)param).getApwd());
		ht.put("apwd", ((LoginParameters)param).getMD5Apwd());
		ht.put("app", ServiceContainer.getInstance().getAppStateService().getStatisticsUUID(context));
		return ht;
	}

}
