/*
 * Runs HttpRequest objects on a fixed-size thread pool and hands each outcome to an IHttpListener.
 * doRequest signals the start on the caller's thread and queues a RequestProcessor. The processor
 * builds a POST from the request's parameters (multipart when there is an upload file, URL-encoded
 * otherwise), gives the listener a handle that can abort it, executes it with its own client and
 * reads the whole body as text. That text becomes an HttpResult either through the request's
 * streaming JSON parser or by trying error codes, JSON array, JSON object, code results and XML in
 * turn. Success calls onRequestResult then onRequestComplete; an exception ends in onRequestError.
 */
package com.jd.surdoc.services.http;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.services.SurdocException;
import com.jd.util.SurdocLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * HTTP请求执行器
 * 
 *
 */
public class HttpRequestHandler {
	
	/**
	 * Tasks beyond the thread count wait in the pool's queue and start in submission order.
	 */
	private ExecutorService	service ;
	
	public HttpRequestHandler(HttpConfig config){
		service = Executors.newFixedThreadPool(config.getThreadCount());
	}
	
	/**
	 * 执行一个请求。命令将压入队列中，按先进先出执行。
	 * 
	 * @param hr
	 * @param l
	 */
    public void doRequest(final HttpRequest hr, final IHttpListener l) {
		// onRequestStart fires on the calling thread before the request is even queued.
		if(l!=null){
			l.onRequestStart();
		}
		service.execute(new RequestProcessor(hr, l));
	}
	
	/**
	 * 实际执行App层请求的内部类
	 *
	 */
	private class RequestProcessor implements Runnable {
		private static final String TAG = "RequestProcessor";
		/**
		 * Created when the processor is constructed, on the thread calling doRequest, and shut
		 * down in run's finally, so each request uses its own client once.
		 */
		HttpClient  client  =  SSLSocketFactoryEx.getNewHttpClient();
		HttpRequest request;
		IHttpListener listener;
	
		public RequestProcessor(HttpRequest hr, IHttpListener l) {
			request = hr;
			listener = l;
		}
	
		final static String BOUNDARY = "----------"+"ThIs_Is_tHe_bouNdaRY_$";  
		@Override
		public void run() {
			Exception fe = null;
			try {
				SurdocLog.i("HTTP",  request.getRequestURL() );
				Log.i("url", "11"+ request.getRequestURL());
				StringBuffer buffer = new StringBuffer(); // 用来接收返回的数据
				HttpPost post = new HttpPost(); // 创建连接对象
				
				 // A request without a parameter object gives a null table, and the POST is then
				 // sent without a body.
				 Hashtable<String,String> hashTable = request.getParameters();
				 if(hashTable!=null){
					 Enumeration <String> et = hashTable.keys();
					 // A non-null upload file switches to multipart: each parameter becomes a
					 // UTF-8 text part and the file becomes the part "image", typed image/jpg.
					 if(request.getUploadFile()!=null){
						 MultipartEntity   me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset.forName("UTF-8"));                          
					     
						 while (et.hasMoreElements()) {
							String key = et.nextElement();
							String value  = hashTable.get(key);
							me.addPart(key,new StringBody(value, Charset.forName("UTF-8")));
							}
						 FileBody fb = new FileBody(request.getUploadFile(), "image/jpg");
						 me.addPart("image",fb);
						 post.setEntity(me);
					 }else{
						 List<NameValuePair> params = new ArrayList<NameValuePair>();
						 while (et.hasMoreElements()) {
								String key = et.nextElement();
								String value  = hashTable.get(key);
								params.add(new BasicNameValuePair(key,value));
							}
						 post.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
					 }
				 }
		         post.setURI(new URI(request.getRequestURL()));                      
		       
				 // The abort runs on a new thread so cancel returns at once. Aborting makes
				 // execute or the body read throw, which ends in onRequestError.
				 if (listener != null) this.listener.onRequestGetControl(new RequestControl(){
					 @Override
					 public void cancel() {
						 try {
							 new Thread(new Runnable(){
								 @Override
								 public void run() {
									 post.abort();
								 }
							 }).start();
						 } catch (Exception e) {
							SurdocLog.e("HTTP", e.toString(),e );
						 }
					 }
				 }  );
			     
				Log.d("lalala", "lalala+before_execute");
				 HttpResponse response = client.execute(post); // 执行请求
				Log.d("lalala", "lalala+after_execute");
                 InputStream inputStream = response.getEntity().getContent(); // 获取响应流
                 // readLine drops line terminators and nothing is added back, so a body "a\nb"
                 // arrives as "ab".
                 BufferedReader in = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));  
                 String line = in.readLine();
                 while (line != null) {
                	 buffer.append(line);
                	 line = in.readLine();
                 } 
                Log.w("getResult", "getResult"+ request.getRequestURL());
                Log.w("getResult", "getResult"+ buffer.toString());
                
                HttpResult result = null;
                // When the request asks for JSON, the whole text goes to the parser's streaming
                // reader, and none of the fallbacks in handleResult are tried.
                if(request.isJsonResult()){
                    JsonReader reader= new JsonReader(new StringReader(buffer.toString()));
                    result = request.getParser().parseReaderResult(reader);
                }else{
                	result = handleResult(buffer.toString()); 
                }
				// A parse that yields nothing becomes SurdocException(0), which is reported
				// through onRequestError.
				if (result == null) {	
						throw new SurdocException(0);
				}
				     
				// These calls are inside the try, so an exception from the listener's own
				// onRequestResult is also caught and then reported to onRequestError.
				if (listener != null) {
					listener.onRequestResult(result); 
					listener.onRequestComplete();
				}
				  
			} catch (Exception e) {
				fe = e;
				SurdocLog.e("ReqeustProcessor.run(): Exception", e.toString());

				e.printStackTrace();
			} finally {
				// Shutdown happens before the error callback, so the client's connections are
				// already closed when the listener sees onRequestError.
				client.getConnectionManager().shutdown();

				if (fe != null) {
					SurdocLog.e("ReqeustProcessor.run(): Exception", fe.toString());
					if (listener != null) listener.onRequestError(fe);
				}
				
				
			}
		}
		
		/**
		 * Tries the formats in a fixed order and keeps the first non-null result. For the body
		 * "[1]", handleException fails to parse an integer and handleJSONArray hands the array to
		 * the parser. If the parser returns null there, the text moves on to JSONObject, then the
		 * code result, then XML.
		 */
		private HttpResult handleResult(String resultText) throws SurdocException{
			HttpResult result = null;
			SurdocException testFault = handleException(resultText);
			if(testFault != null){
				throw testFault;
			}
			result = handleJSONArray(resultText);
			if(result == null){
				result = handleJSON(resultText);
				if(result == null){
					result = handleCodeResult(resultText);
					if(result == null){
						result = handleXML(resultText);
					}
				}
			}
			return result;
		}
		
		/**
		 * Only a body that is exactly an integer, such as "404", reaches parseExceptions. A
		 * non-null exception from it is thrown by handleResult instead of being returned.
		 */
		private SurdocException handleException(String resultText) throws SurdocException{
			SurdocException testFault = null;
			try {
				int codeFault = Integer.parseInt(resultText);
				testFault = request.getParser().parseExceptions(codeFault);
			} catch (NumberFormatException e) {
				SurdocLog.e(TAG ,e.getMessage());
			}
			return testFault;
		}
		
		/**
		 * Only org.json's JSONException is caught here; any other exception from the parser
		 * propagates out to run.
		 */
		private HttpResult handleJSON(String resultText){
			HttpResult result = null;
			try {
				result =  request.getParser().parseJSONResult(new JSONObject(resultText));
			} catch (JSONException e) {
				SurdocLog.e(TAG ,e.getMessage());
			}
			return result;
		}
		
		private HttpResult handleJSONArray(String resultText){
			HttpResult result = null;
			try {
				result =  request.getParser().parseJSONArrayResult(new JSONArray(resultText));
			} catch (JSONException e) {
				SurdocLog.e(TAG ,e.getMessage());
			}
			return result;
		}
		
		private HttpResult handleXML(String resultText){
			HttpResult result = null;
			Document doc;
			try {
				DocumentBuilderFactory domfac = DocumentBuilderFactory
						.newInstance();
				// 禁止DOCTYPE，防止外部实体解析
				try {
					// If the parser rejects this feature, the failure is only logged and parsing
					// continues without it.
					domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					SurdocLog.e(TAG ,e.getMessage());
				}
				DocumentBuilder dombuilder = domfac.newDocumentBuilder();
				doc = dombuilder.parse(new InputSource(new StringReader(
						resultText)));
				result = request.getParser().parseXMLResult(doc);
			} catch (Exception e) {
				SurdocLog.e(TAG ,e.getMessage());
			}
			return result;
		}
		
		private HttpResult handleCodeResult(String resultText){
			HttpResult handledResult = null;
			try{
				// The parser's hasCodeResult decides whether the raw text is offered to
				// parseCodeResult at all; any exception counts as no result.
				if(request.getParser().hasCodeResult()){
					handledResult = request.getParser().parseCodeResult(resultText);
				}
			}catch(Exception e){
		    	SurdocLog.e(TAG ,e.getMessage());
			}
			return handledResult;
		}
		
		
	}
}
