/*
 * Streams one HTTPS response body into a given file on an AsyncTask worker and reports to a
 * DownloadListener. onPreExecute signals the start on the UI thread. doInBackground sends an
 * optional form body, requires status 200, copies the body (gunzipping it when the server says
 * gzip) and publishes the running byte total, which onProgressUpdate forwards on the UI thread.
 * Completion, cancellation and errors are reported directly from the worker thread, and the task's
 * result is null on every path. The nested trust manager and hostname verifier delegate to the
 * platform's default checks.
 */
package com.jd.surdoc.services.http;

import android.os.AsyncTask;
import android.util.Log;

import com.jd.surdoc.services.SurdocException;
import com.jd.util.SurdocLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 从服务器下载文件到本地
 */
public class DownloadAsyncTask extends AsyncTask<URL, Integer, HttpResult> {
	 private final String TAG = "DownloadAsyncTask"; 
	
	/**
	 * Destination file. The no-argument constructor leaves it null, so doInBackground fails at the
	 * first file call; with no listener set, that failure is only logged.
	 */
	private File outputFile;
	private DownloadListener listener;
	/**
	 * Read on the worker after each chunk. While it is true, the copy loop pauses 500 ms per chunk
	 * but keeps reading; only an interrupt during that pause ends the download early.
	 */
	private boolean isCancel;
	/**
	 * When set, the request is a POST carrying this form body (the account and its keys stay out
	 * of the address); otherwise a GET.
	 */
	private String postForm;
	
	
	public void setIsCancel(boolean cancel){
		isCancel = cancel;
	}
	
	/**
	 * Read once in doInBackground, so it has to be set before execute; null means the request is
	 * sent as a GET.
	 */
	public void setPostForm(String form){
		postForm = form;
	}
	
	public DownloadAsyncTask(){
		
	}
	
	public DownloadAsyncTask(File file ,DownloadListener listener) {
		this.outputFile = file;
		this.listener = listener;
	}
	

	
	/**
	 * values[0] is the cumulative byte count from publishProgress, delivered on the UI thread.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
	 
		if (listener != null) {
			listener.onProcessUpdate(values[0]);
		}
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
		super.onPreExecute();
	}
	
    public class TrustAnyTrustManager implements X509TrustManager {

	   /**
	    * Builds a fresh TrustManagerFactory on every call; initialising it with a null KeyStore
	    * loads the platform's default trust store. The KeyStoreException thrown when no X509
	    * manager exists is itself a GeneralSecurityException, so it is caught below and rewrapped.
	    * That leaves CertificateException as the only checked type callers see.
	    */
	   private X509TrustManager platformTrustManager() throws CertificateException {
	     try {
	       TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	       tmf.init((KeyStore) null);
	       for (TrustManager tm : tmf.getTrustManagers()) {
	         if (tm instanceof X509TrustManager) {
	           return (X509TrustManager) tm;
	         }
	       }
	       throw new KeyStoreException("No X509TrustManager available");
	     } catch (GeneralSecurityException e) {
	       throw new CertificateException(e);
	     }
	   }

	   @Override
	   public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	     platformTrustManager().checkClientTrusted(chain, authType);
	   }
	
	   @Override
	   public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	     platformTrustManager().checkServerTrusted(chain, authType);
	   }
	
	   /**
	    * This method cannot throw CertificateException, so a failure to load the default manager
	    * yields an empty issuer array.
	    */
	   @Override
	   public X509Certificate[] getAcceptedIssuers() {
	     try {
	       return platformTrustManager().getAcceptedIssuers();
	     } catch (CertificateException e) {
	       return new X509Certificate[] {};
	     }
	   }
  }
    /**
     * Defers every decision to the Apache client's browser-compatible verifier.
     */
    public class TrustAnyHostnameVerifier implements HostnameVerifier{
	     @Override
	     public boolean verify(String hostname,SSLSession session) {
	       // 交给默认的主机名校验
	       return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
	    }
	}
    
    
	/**
	 * Only params[0] is used. Because of the cast, a non-HTTPS URL throws ClassCastException,
	 * which the catch turns into onException.
	 */
	@Override
	protected HttpResult doInBackground(URL... params) {
			HttpsURLConnection con = null;
			FileOutputStream out = null;
			try {
				con = (HttpsURLConnection) params[0].openConnection();
				con.setRequestProperty("Accept-Encoding","gzip");
				// setDoOutput(true) plus writing through getOutputStream makes HttpURLConnection
				// send a POST instead of a GET, with the form as a UTF-8 body.
				if (postForm != null) {
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = con.getOutputStream();
					os.write(postForm.getBytes("UTF-8"));
					os.close();
				}
		        
				con.connect();
				if (listener != null) {
					listener.onStart();
				}
				// Any status other than 200, such as a redirect or 206, becomes SurdocException(0)
				// and is delivered through onException.
				if (HttpsURLConnection.HTTP_OK != con.getResponseCode()) {
					SurdocLog.i("Main", "connection failed");
					throw new SurdocException(0);
				}
				InputStream is = con.getInputStream();
				con.getContentLength();
				int downloaded = 0;
				File file = outputFile;
				// Registers the file for deletion when the VM exits normally.
				file.deleteOnExit();
				out = new FileOutputStream(file);
				byte[] arr = new byte[1024];
				// onStart has already fired in onPreExecute and after connect, so on a successful
				// download a listener receives it three times, the later two on the worker thread.
				if (listener != null) {
					listener.onStart();
				}
				int current;
				String  content_encode = con.getContentEncoding();
				// Only an exact "gzip" Content-Encoding triggers decompression; any other value is
				// copied as received.
				if(content_encode != null && !"".equals(content_encode) && content_encode.equals("gzip")){
					GZIPInputStream  gzin  = new GZIPInputStream(is);
					while (((current = gzin.read(arr)) != -1)) {
						out.write(arr, 0, current);
						// downloaded counts bytes after decompression, so for gzip responses progress
						// tracks file size rather than bytes on the wire.
						downloaded += current;
						publishProgress(downloaded);
						// With isCancel set, each chunk waits 500 ms and the loop continues. An
						// interrupt during that sleep closes the streams, calls onCanncel and
						// returns, leaving the partial file in place.
						try {
							if(isCancel){
								Log.d("cancel", "cancel-3");
								Thread.sleep(500);
							}
						} catch (InterruptedException e) {
							Log.d("cancel", "cancel-4");
							gzin.close();
							is.close();
							out.close();
							listener.onCanncel();
							return null;
						}
					}
					gzin.close();

			  }else{
				  while ((current = is.read(arr)) != -1) {
						out.write(arr, 0, current);
						downloaded += current;
						publishProgress(downloaded);
						try {
							if(isCancel){
								Log.d("cancel", "cancel-3");
								Thread.sleep(500);
							}
						} catch (InterruptedException e) {
							Log.d("cancel", "cancel-4");
							is.close();
							out.close();
							listener.onCanncel();
							return null;
						}
					}
			  }
			  is.close();
			  out.close();
			  // onComplete is called from doInBackground, so it runs on the worker thread, not the
			  // UI thread.
			  if (listener != null)
				  listener.onComplete(file);
	
				return null;
			} catch (Exception e) {
				SurdocLog.e(TAG, e.getMessage());
				if (listener != null)
					listener.onException(e);
			} finally {
				// Runs on every path, including exceptions before the normal close; closing an
				// already-closed FileOutputStream has no effect.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						SurdocLog.e(TAG, e.getMessage());
					}
				}
				if (con != null) {
					con.disconnect();
				}
			}
			return null;
	}
	
	

}
