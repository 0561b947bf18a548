/*
 * Sends one HTTP request described by an HttpRequest, turns the response body into an HttpResult
 * through the request's parser, and reports each stage to an IHttpListener. Each public method
 * creates a new client and stores it and the request in fields that the private handle helpers and
 * the finally block read. The body is multipart with an "image" file part or a URL-encoded form;
 * doRequestBac can also send a PUT or a GET with a query string. Plain-text bodies go through
 * handleResult, while JSON-flagged requests go straight to parseReaderResult. A null result or any
 * exception ends in onRequestError after the client is shut down.
 */
package com.jd.surdoc.services.http;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.sync.task.SyncTask;
import com.jd.surdoc.sync.taskbac.SyncTaskGOffsetStateBac;
import com.jd.surdoc.sync.taskbac.SyncTaskUploadBFileStateBac;
import com.jd.surdoc.sync.taskbac.SyncTaskUploadBIDStateBac;
import com.jd.util.SurdocLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class HttpRequestSyncHandler {
   HttpRequest request;
   IHttpListener listener;
   /**
    * Fixed multipart boundary passed to every MultipartEntity built here, so the parts of each
    * multipart body are separated by this string.
    */
   static final String BOUNDARY = "----------ThIs_Is_tHe_bouNdaRY_$";
   /**
    * Each request replaces this with a new client and shuts it down in that request's finally
    * block.
    */
   HttpClient client;
   private static final String TAG = "RequestProcessor";
   
   /**
    * Checks the error-code path first, so a numeric body that the parser maps to an exception is
    * thrown instead of parsed. Otherwise the first format whose handler returns non-null wins, and
    * null comes back when none does.
    */
   private HttpResult handleResult(String resultText) throws SurdocException
   {
      SurdocException se = handleException(resultText);
      if (se != null)
      {
         throw se;
      }
   
      HttpResult result = null;
      
      // The empty branches exist only for the assignment in each condition. The chain stops at the
      // first parser that accepts the text, in the order code, XML, JSON object, JSON array.
      if ((result = handleCodeResult(resultText)) != null)
      {
         
      }
      else if ((result = handleXML(resultText)) != null)
      {
         
      }
      else if ((result = handleJSON(resultText)) != null)
      {
         
      }
      else if ((result = handleJSONArray(resultText)) != null)
      {
         
      }
      
      return result;
   }
   
   /**
    * Only a body that is a whole decimal int, such as "12", reaches parseExceptions. Any other
    * text, including JSON or XML, fails Integer.parseInt, is logged at error level and yields
    * null, so handleResult moves on.
    */
   private SurdocException handleException(String resultText) throws SurdocException
   {
      SurdocException se = null;
      try
      {
         int errorCode = Integer.parseInt(resultText);
         se = request.getParser().parseExceptions(errorCode);
      }
      catch (NumberFormatException e)
      {
         SurdocLog.e(TAG, e.getMessage());
      }
      return se;
   }
   
   /**
    * Text that is not a JSON object, such as an array or plain text, makes the constructor throw.
    * The error is logged and null lets the next format be tried.
    */
   private HttpResult handleJSON(String resultText)
   {
      HttpResult result = null;
      try
      {
         JSONObject jsonobj = new JSONObject(resultText);
         result = request.getParser().parseJSONResult(jsonobj);
      }
      catch (JSONException e)
      {
         SurdocLog.e(TAG, e.getMessage());
      }
      return result;
   }
   
   /**
    * Last format tried. A parse failure is logged and gives null, which handleResult returns as
    * its own result.
    */
   private HttpResult handleJSONArray(String resultText)
   {
      HttpResult result = null;
      try
      {
         JSONArray jsonarr = new JSONArray(resultText);
         result = request.getParser().parseJSONArrayResult(jsonarr);
      }
      catch (JSONException e)
      {
         SurdocLog.e(TAG, e.getMessage());
      }
      return result;
   }
   
   /**
    * Any failure, from parser setup through parseXMLResult, is caught and logged and gives null,
    * so non-XML text falls through to the JSON handlers.
    */
   private HttpResult handleXML(String resultText)
   {
      HttpResult result = null;
      try
      {
         DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
         // keep external entities from being resolved where the parser supports it
         try
         {
            domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         }
         catch (ParserConfigurationException e)
         {
            // A factory that rejects these features is still used to parse; the rejection is only
            // logged.
            SurdocLog.e(TAG, e.getMessage());
         }
         DocumentBuilder dombuilder = domfac.newDocumentBuilder();
         Document doc = dombuilder
                 .parse(new InputSource(new StringReader(resultText)));
         result = request.getParser().parseXMLResult(doc);
      }
      catch (Exception e)
      {
         SurdocLog.e(TAG, e.getMessage());
      }
      return result;
   }
   
   /**
    * Runs only for parsers whose hasCodeResult is true. With the base parser's defaults it returns
    * null, and the XML handler is tried next.
    */
   private HttpResult handleCodeResult(String resultText)
   {
      HttpResult result = null;
      try
      {
         if (request.getParser().hasCodeResult())
         {
            result = request.getParser().parseCodeResult(resultText);
         }
      }
      catch (Exception e)
      {
         SurdocLog.e(TAG, e.getMessage());
      }
      return result;
   }
   
   /**
    * Total multipart length for the current upload. It is set once all parts are added, and the
    * progress callback reads it as the denominator.
    */
   private long totalSize = 0 ;
   /**
    * Last whole progress value seen by the upload callback. doUpLoadRequest resets it to 20 before
    * each multipart upload so that a repeated value is not reported again.
    */
   private int ex_progress = 30 ;
   /**
    * Runs one POST synchronously on the calling thread, in this order: onRequestStart, body
    * building, onRequestGetControl, execute. It then calls either onRequestResult and
    * onRequestComplete or, after the client is shut down, onRequestError. The whole body is read
    * into a string before parsing, for both result kinds.
    */
   public void doRequest(HttpRequest req, final IHttpListener listener,final SyncTask task)
   {
      client =  SSLSocketFactoryEx.getNewHttpClient();
      this.request = req;
      if (listener != null)
      {
         listener.onRequestStart();
      }
      
      Exception fe = null;
      try
      {
         SurdocLog.i("HTTP", request.getRequestURL());
         Log.i("url", "11"+request.getRequestURL());
         StringBuffer buffer = new StringBuffer();
          HttpPost post = new HttpPost() ;
         Hashtable<String, String> params = request.getParameters();
         // With no parameters, the POST is sent without an entity.
         if (params != null)
         {
            Enumeration<String> keys = params.keys();
            // A file upload becomes a multipart body. Each parameter is a UTF-8 text part, and the
            // file follows as a part named "image" with type image/jpg.
            if (request.getUploadFile() != null)
            {
               MultipartEntity reqEntity = new MultipartEntity(
                       HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset
                               .forName("UTF-8"));
               while (keys.hasMoreElements())
               {
                  String key = keys.nextElement();
                  String value = params.get(key);
                  reqEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
               }
               FileBody fb = new FileBody(request.getUploadFile(), "image/jpg") ;
               reqEntity.addPart("image", fb);
               post.setEntity(reqEntity) ;
            }
            else
            {
            	// Form posts report 20 to the task before sending; multipart posts in this method
            	// report no progress.
            	if(task != null)
            	{
            		task.updateProgress(20);
            	}
               List <NameValuePair> nvps = new ArrayList <NameValuePair>();
               while (keys.hasMoreElements())
               {
                  String key = keys.nextElement();
                  String value = params.get(key);
                  nvps.add(new BasicNameValuePair(key, value));
               }
               // Parameters are sent URL-encoded in UTF-8. Hashtable enumeration gives no fixed
               // key order.
               post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            }
         }
         post.setURI(new URI(request.getRequestURL()));
         
         // The cancel handle is given out before execute so that the listener can abort a request
         // that is still blocked on the network.
         listener.onRequestGetControl(new RequestControl()
         {
            @Override
            public void cancel()
            {
               try
               {
                  // abort runs on a new thread and cancel returns at once. The aborted execute
                  // throws, and the catch below turns that into onRequestError.
                  new Thread(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        post.abort();
                     }
                  }).start();
               }
               catch (Exception e)
               {
                  SurdocLog.e("HTTP", e.toString(), e);
               }
            }
         });
         
         HttpResponse response = client.execute(post);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),HTTP.UTF_8));
         
         HttpResult result = null;
         String s = null;
         // readLine drops line breaks, so a multi-line body is joined into one line before
         // parsing.
         while ((s = reader.readLine()) != null)
         {
            buffer.append(s);
         }
         Log.w("getResult", "getResult"+request.getRequestURL());
         Log.w("getResult", "getResult"+buffer.toString());
         // JSON-flagged requests bypass handleResult, so numeric bodies are never passed to
         // parseExceptions on this path.
         if (request.isJsonResult())
         {
            JsonReader reader2 = new JsonReader(new StringReader(buffer.toString()));
            result = request.getParser().parseReaderResult(reader2);
         }
         else
         {
            result = handleResult(buffer.toString());
         }
         if (result != null)
         {
           
            
            listener.onRequestResult(result);
            listener.onRequestComplete();
         }
         else
         {
            // A body that no parser accepted becomes a SurdocException with code 0 and is reported
            // like any other failure.
            throw new SurdocException(0);
         }
      }
      catch (Exception e)
      {
         SurdocLog.e("ReqeustProcessor.run(): Exception", e.toString());
         fe = e;
         e.printStackTrace();
      }
      finally
      {
         // Shutdown comes before onRequestError, so the listener hears of the error only after the
         // client's connections are closed.
         client.getConnectionManager().shutdown();
         if(fe != null)
         {
        	 SurdocLog.e("ReqeustProcessor.run(): Exception", fe.toString());
             listener.onRequestError(fe);
         }
      }
   }
   
   /**
    * Works like doRequest, but multipart uploads report progress and JSON results are parsed
    * straight from the response stream.
    */
   public void doUpLoadRequest(HttpRequest req, final IHttpListener listener,final SyncTask task)
   {
      client =  SSLSocketFactoryEx.getNewHttpClient();
      this.request = req;
      if (listener != null)
      {
         listener.onRequestStart();
      }
      
      Exception fe = null;
      try
      {
         SurdocLog.i("HTTP", request.getRequestURL());
         Log.i("url", "11"+request.getRequestURL());
         StringBuffer buffer = new StringBuffer();
          HttpPost post = new HttpPost() ;
         Hashtable<String, String> params = request.getParameters();
         if (params != null)
         {
            Enumeration<String> keys = params.keys();
            if (request.getUploadFile() != null)
            {
            	// Both progress fields live on the handler and keep the last upload's values, so
            	// each multipart upload resets them.
            	totalSize = 0 ;
            	ex_progress = 20 ;
            	CustomMultipartEntity  reqEntity = new CustomMultipartEntity(
                       HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset
                               .forName("UTF-8"),new CustomMultipartEntity.ProgressListener() {
							
							@Override
							public void transferred(long tra) {
				               // Progress is forwarded only when a task is passed, and it goes to
				               // the listener, not to the task.
				               if(task != null)
				               {
			            		   // upload progress is mapped onto the range 20..89
			            		   float number = (float)tra/totalSize ;
			            		   // For example, with 1000 of 2000 bytes sent, number is 0.5 and
			            		   // progress is 0.5 × 69 + 20 = 54.5, which truncates to 54.
			            		   double progress =(number*69.0)+20.0 ;
			            		   if(ex_progress != (int)progress)
			            		   {
			            			   ex_progress =(int) progress ;
			            			   // Only whole values divisible by 9 are forwarded, so the
			            			   // listener gets at most 27, 36, 45, 54, 63, 72 and 81. The
			            			   // 54 in the example above is one of them, while 20 and the
			            			   // top value 89 never are.
			            			   if(ex_progress%9 ==0)
			            			   {
			            				   listener.onRequestUpdateProgress((int)progress);
			            			   }
			            		   }
				               }
								
							}
						}); 
               while (keys.hasMoreElements())
               {
                  String key = keys.nextElement();
                  String value = params.get(key);
                  reqEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
               }
               FileBody fb = new FileBody(request.getUploadFile(), "image/jpg") ;
               reqEntity.addPart("image", fb);
               // Measured after the last part is added, so the length covers every text part and
               // the file.
               totalSize = reqEntity.getContentLength() ;
               post.setEntity(reqEntity) ;
            }
            else
            {
               // Unlike doRequest, form posts here report no progress to the task.
               List <NameValuePair> nvps = new ArrayList <NameValuePair>();
               while (keys.hasMoreElements())
               {
                  String key = keys.nextElement();
                  String value = params.get(key);
                  nvps.add(new BasicNameValuePair(key, value));
               }
               post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            }
         }
         post.setURI(new URI(request.getRequestURL()));
         
         listener.onRequestGetControl(new RequestControl()
         {
            @Override
            public void cancel()
            {
               try
               {
                  new Thread(new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        post.abort();
                     }
                  }).start();
               }
               catch (Exception e)
               {
                  SurdocLog.e("HTTP", e.toString(), e);
               }
            }
         });
         
         HttpResponse response = client.execute(post);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),HTTP.UTF_8));
         
         HttpResult result = null;
         String s = null;


         if (request.isJsonResult())
         {
            // The JSON parser reads the response stream directly, so on this path the body is
            // never held as a string.
            JsonReader reader2 = new JsonReader(reader);
            result = request.getParser().parseReaderResult(reader2);
         }
         else
         {
             while ((s = reader.readLine()) != null)
             {
                buffer.append(s);
             }
            result = handleResult(buffer.toString());
         }
         if (result != null)
         {
           
            
            listener.onRequestResult(result);
            listener.onRequestComplete();
         }
         else
         {
            throw new SurdocException(0);
         }
      }
      catch (Exception e)
      {
         SurdocLog.e("ReqeustProcessor.run(): Exception", e.toString());
         fe = e;
         e.printStackTrace();
      }
      finally
      {
         client.getConnectionManager().shutdown();
         if(fe != null)
         {
        	 SurdocLog.e("ReqeustProcessor.run(): Exception", fe.toString());
             listener.onRequestError(fe);
         }
      }
   }
   
   
   /**
    * Chooses the HTTP method by request type. Upload-file requests become a PUT of a local file,
    * offset and ID requests become GETs, and all other requests are POSTs built as in doRequest.
    * Unlike the other entry points, it checks for status 200 before reading the body, and it gives
    * the listener no cancel handle.
    */
   public void doRequestBac(HttpRequest req, final IHttpListener listener)
   {
      client =  SSLSocketFactoryEx.getNewHttpClient();
      this.request = req;
      if (listener != null)
      {
         listener.onRequestStart();
      }
      
      Exception fe = null;
      try
      {
         SurdocLog.i("HTTP", request.getRequestURL());
         StringBuffer buffer = new StringBuffer();
         HttpPost post = null;
         HttpResponse response = null;
         
         if(req instanceof SyncTaskUploadBFileStateBac.UploadBRequest){
        	 
        	 Hashtable<String, String> params = request.getParameters();
             Enumeration<String> keys = params.keys();
             
             List <NameValuePair> nvps = new ArrayList <NameValuePair>();
             while (keys.hasMoreElements())
             {
                String key = keys.nextElement();
                String value = params.get(key);
                // The "file" parameter holds a local path. It is left out of the query string, and
                // the file at that path is sent as the PUT body instead.
                if("file".equals(key))
                	continue;
                nvps.add(new BasicNameValuePair(key, value));
             }
             
             // The remaining parameters are URL-encoded in UTF-8 and appended after a "?". For
             // example, a=1 and b="x y" give URL?a=1&b=x+y, in Hashtable order.
             HttpPut httpput = new HttpPut(request.getRequestURL()+"?"+URLEncodedUtils.format(nvps, HTTP.UTF_8));
             FileEntity reqEntity = new FileEntity(new File(params.get("file")),"image/jpg");
             httpput.setEntity(reqEntity);
             response = client.execute(httpput);
        	 
         }else if(req instanceof SyncTaskGOffsetStateBac.OffSetRequest){
        	 
        	 Hashtable<String, String> params = request.getParameters();
             Enumeration<String> keys = params.keys();
             
             List <NameValuePair> nvps = new ArrayList <NameValuePair>();
             while (keys.hasMoreElements())
             {
                String key = keys.nextElement();
                String value = params.get(key);
                nvps.add(new BasicNameValuePair(key, value));
             }
             // Offset requests put every parameter in the query string of a GET and send no body.
             HttpGet httpget = new HttpGet(request.getRequestURL()+"?"+URLEncodedUtils.format(nvps, HTTP.UTF_8));
             response = client.execute(httpget);
        	 
         }else if(req instanceof SyncTaskUploadBIDStateBac.UploadBIDRequest){
        	 
        	 Hashtable<String, String> params = request.getParameters();
             Enumeration<String> keys = params.keys();
             
             List <NameValuePair> nvps = new ArrayList <NameValuePair>();
             while (keys.hasMoreElements())
             {
                String key = keys.nextElement();
                String value = params.get(key);
                nvps.add(new BasicNameValuePair(key, value));
             }
             // ID requests are built exactly like offset requests: all parameters go in the GET
             // query string.
             HttpGet httpget = new HttpGet(request.getRequestURL()+"?"+URLEncodedUtils.format(nvps, HTTP.UTF_8));
             response = client.execute(httpget);
        	 
         }else{
        
            post = new HttpPost() ;
            Hashtable<String, String> params = request.getParameters();
            if (params != null)
            {
               Enumeration<String> keys = params.keys();
               if (request.getUploadFile() != null)
               {
                   MultipartEntity reqEntity = new MultipartEntity(
                           HttpMultipartMode.BROWSER_COMPATIBLE, BOUNDARY, Charset
                                   .forName("UTF-8"));
                   while (keys.hasMoreElements())
                   {
                      String key = keys.nextElement();
                      String value = params.get(key);
                      reqEntity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
                   }
                   reqEntity.addPart("image", new FileBody(request.getUploadFile(),
                           "image/jpg"));
                   post.setEntity(reqEntity) ;
               }
               else
               {
                   List <NameValuePair> nvps = new ArrayList <NameValuePair>();
                   while (keys.hasMoreElements())
                   {
                      String key = keys.nextElement();
                      String value = params.get(key);
                      nvps.add(new BasicNameValuePair(key, value));
                   }
                   post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
               }
            }
            post.setURI(new URI(request.getRequestURL()));
            
            response = client.execute(post);
         }
         // Only status 200 bodies are parsed. Any other status calls onRequestError with null and
         // never reaches onRequestComplete.
         if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK ){
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),HTTP.UTF_8));
            
            HttpResult result = null;
            String s = null;
            if (request.isJsonResult())
            {
               JsonReader reader2 = new JsonReader(reader);
               result = request.getParser().parseReaderResult(reader2);
            }
            else
            {
                while ((s = reader.readLine()) != null)
                 {
                    buffer.append(s);
                 }
                Log.d("2345", buffer.toString());
               // Plain-text results still pass through handleResult, so numeric error bodies can
               // be thrown as exceptions here.
               result = handleResult(buffer.toString());
            }
            if (result != null)
            {
              
               
               listener.onRequestResult(result);
               listener.onRequestComplete();
            }
            else
            {
            	System.out.println("error:"+request.getRequestURL());
            	System.out.println(new StringBuilder().append("result:").append(result).toString());
               throw new SurdocException(0);
            }
                         
         }else{
        	 
        	 // This error carries no exception, and the method continues without throwing, so the
        	 // finally block does not report the failure a second time.
        	 listener.onRequestError(null);
        	 
         }
      }
      catch (Exception e)
      {
         SurdocLog.e("ReqeustProcessor.run(): Exception", e.toString());
         fe = e;
         e.printStackTrace();
      }
      finally
      {
         // Shutting the client down also releases a response that was not read.
         client.getConnectionManager().shutdown();
         if(fe != null)
         {
        	 SurdocLog.e("ReqeustProcessor.run(): Exception", fe.toString());
             listener.onRequestError(fe);
         }
      }
   }
   
}
