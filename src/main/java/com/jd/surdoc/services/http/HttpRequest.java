package com.jd.surdoc.services.http;

import android.util.Log;

import com.jd.util.SurdocLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * 
 * HttpRequest<br>
 *
 */
public abstract class HttpRequest  {
	/**
	 * 服务器名称
	 */
	protected String serverName;
	/**
	 * 获取请求地址
	 */
	public abstract String getRequestURL();
	
	/**
	 * 初始化内容解析器
	 */
	protected abstract void initParser();
	
	/**
	 * 内容解析器
	 */
	protected  HttpResultParser parser;
	
	/**
	 * 是否返回json结果
	 */
	private boolean jsonResult;
	
	/**
	  * @return the jsonResult
	  */
	public boolean isJsonResult() {
		return jsonResult;
	}
	
	/**
	  * @param jsonResult the jsonResult to set
	  */
	public void setJsonResult(boolean jsonResult) {
		this.jsonResult = jsonResult;
	}
	
	/**
	 * 获取内容解析器
	 * @return
	 */
	public HttpResultParser getParser(){
		// Each subclass's initParser must assign parser. If it does not, null is returned and
		// initParser runs again on every call.
		if(parser==null){
			initParser();
		}
		return parser;
	}
	
	/**
	  * 获取上传的文件
	  * @return
	 */
	public File getUploadFile(){
		// Returning a non-null file makes HttpRequestHandler send a multipart body instead of a
		// URL-encoded form.
		return  null;
	}
	

	protected  Object param;
	
	/**
	 * Every declared "get" method of param's class and its direct superclass, other than Object's
	 * getClass, becomes one entry.
	 * The first letter after "get" is shifted by 32, so getUserName gives "userName". A null
	 * return becomes "". A getter that throws is left out. A null param gives a null table, and
	 * then no body is sent.
	 */
	public Hashtable<String,String> getParameters() {
		Hashtable<String,String>  paramResult =  null;
		if(param!=null){
			 paramResult =  new Hashtable<String,String>();
			 // 将参数对象的getter转换为请求参数
			 Method[] ms = param.getClass().getDeclaredMethods();
			 for(Method m:ms){
				 if(m.getName().startsWith("get")){
					 String fieldName = m.getName().substring("get".length(),m.getName().length());
					 String resultField =  fieldName.replaceFirst(String.valueOf(fieldName.charAt(0)),String.valueOf((char)(fieldName.charAt(0)+32)));
					 try {
						 if(m.invoke(param)!=null){
							 paramResult.put(resultField, String.valueOf(m.invoke(param)));
						 }else{
							 paramResult.put(resultField, "");
						 }
						 SurdocLog.i("HttpRequest", resultField+" = "+paramResult.get(resultField));
						 Log.i("HttpRequest", "11++"+resultField+" = "+paramResult.get(resultField));
					 } catch (Exception e) {
					 		
					  }
					 
				 }
	
			 }
			 
			  // The superclass is read second, so its getters overwrite subclass entries that have
			  // the same key.
			  ms = param.getClass().getSuperclass().getDeclaredMethods();
			 for(Method m:ms){
				 if(m.getName().startsWith("get") && m.getDeclaringClass() != Object.class){
					 String fieldName = m.getName().substring("get".length(),m.getName().length());
					 String resultField =  fieldName.replaceFirst(String.valueOf(fieldName.charAt(0)),String.valueOf((char)(fieldName.charAt(0)+32)));
					 try {
						 if(m.invoke(param)!=null){
							 paramResult.put(resultField, String.valueOf(m.invoke(param)));
						 }else{
							 paramResult.put(resultField, "");
						 }
						 SurdocLog.i("HttpRequest", resultField+" = "+paramResult.get(resultField));
						 Log.i("HttpRequest", "11++&"+resultField+" = "+paramResult.get(resultField));
					 } catch (Exception e) {
					 		
					  }
					 
				 }
	
			 }
			 Log.i("HttpRequest", "11++Complete");
		}
		 return paramResult;		
	}
	
	

}
