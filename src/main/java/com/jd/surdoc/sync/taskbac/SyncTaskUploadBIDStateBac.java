/*
 * Asks the server for an upload id before a big-file upload, as one state of the task's state
 * machine. begin sends the task's account and password as query parameters of a GET to
 * resume/get_upload_id.do. It then parses the JSON reply with UploadBResultParser and passes it to
 * handleResult. A true success flag stores the returned upload_id on the task and moves to
 * SyncTaskUploadBFileStateBac; a false flag, a non-200 status or an exception moves to
 * SyncTaskDeleteStateBac.
 */
package com.jd.surdoc.sync.taskbac;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;
import com.jd.surdoc.services.http.SSLSocketFactoryEx;
import com.jd.util.SurdocLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SyncTaskUploadBIDStateBac extends AbsSyncTaskStateBac {

	SyncTaskUploadBIDStateBac(SyncTaskBac task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();

		// A new client is made for each call; the finally block shuts its connection manager down.
		HttpClient client = SSLSocketFactoryEx.getNewHttpClient();

		UploadBParameters para = new UploadBParameters();
		para.setAccount(task.getAccount());
		para.setApwd(task.getPassword());
		UploadBIDRequest request = new UploadBIDRequest(ServiceContainer
				.getInstance().getAppStateService()
				.getServerName(task.getContext()), para);
		// Unlike the file-upload state, every entry of this table goes into the query string, in
		// the Hashtable's unfixed order.
		Hashtable<String, String> parameters = request.getParameters();
		{
			Enumeration<String> es = parameters.keys();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			while (es.hasMoreElements()) {
				String key = es.nextElement();
				String value = parameters.get(key);
				params.add(new BasicNameValuePair(key, value));
			}

			String url = request.getRequestURL()+ "?"
					+ URLEncodedUtils.format(params, HTTP.UTF_8);
			HttpGet get = new HttpGet(url);
			Exception error = null;
			try {
				HttpResponse response = client.execute(get);
				// A status other than 200 calls handleError(null), which moves to the delete state
				// without marking the task broken.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));

					JsonReader jsonReader = new JsonReader(reader);
					HttpResult result = request.getParser().parseReaderResult(
							jsonReader);
					// A null result is thrown as a SurdocException inside the try, so, like any
					// parsing or handleResult exception, it reaches handleError through the
					// finally block.
					if (result != null) {
						handleResult(result);
					} else {
						System.out.println("error:" + request.getRequestURL());
						System.out.println("result:" + result);
						throw new SurdocException(0);
					}
				} else {
					handleError(null);
				}
			} catch (Exception e) {
				error = e;
				e.printStackTrace();
			}finally {
				// Shutdown comes before handleError, so the connection is released before an error
				// changes the state.
				client.getConnectionManager().shutdown();
				if (error != null) {
					SurdocLog.e("ReqeustProcessor.run(): Exception",error.toString());
					handleError(error);
				}
			}
		}
		SurdocLog.f("SurdocApp", request.toString() + " " + para.toString());
	}

	@Override
	protected void handleResult(HttpResult httpResult) {
		UploadBResult result = (UploadBResult) httpResult;
		if (result.success) {
		task.setUpload_id(result.getUpload_id());
			task.gotoState(new SyncTaskUploadBFileStateBac(task));
		} else {
			task.gotoState(new SyncTaskDeleteStateBac(task));
		}

	}

	@Override
	protected void handleError(Exception e) {
		if (e != null) {
			task.breaked(
					"SyncTaskUploadState end with error " + e.toString(), e);
		}
		task.gotoState(new SyncTaskDeleteStateBac(task));
	}

	/**
	 * success defaults to false, so a reply without it leads to the delete state.
	 */
	class UploadBResult extends HttpResult {

		private static final long serialVersionUID = 1L;
		private String error_code;
		private String error_msg;
		private String reason;
        private String upload_id;
        private boolean success;

		public String getError_code() {
			return error_code;
		}

		public void setError_code(String error_code) {
			this.error_code = error_code;
		}

		public String getError_msg() {
			return error_msg;
		}

		public void setError_msg(String error_msg) {
			this.error_msg = error_msg;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public String getUpload_id() {
			return upload_id;
		}

		public void setUpload_id(String upload_id) {
			this.upload_id = upload_id;
		}

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

	}

	class UploadBResultParser extends HttpResultParser {

		/**
		 * hasCodeResult and hasXMLResult both return true, and parseExceptions returns null for
		 * any code.
		 */
		public boolean hasCodeResult() {
			return true;
		}

		public boolean hasXMLResult() {
			return true;
		}

		@Override
		public SurdocException parseExceptions(int code) {
			return null;
		}

		@Override
		public HttpResult parseReaderResult(JsonReader jsonReader) {
			UploadBResult result = new UploadBResult();
			try {
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					String name = jsonReader.nextName();
					if (name.equalsIgnoreCase("upload_id")) {
						result.setUpload_id(jsonReader.nextString());
					} else if (name.equalsIgnoreCase("success")) {
						result.setSuccess(jsonReader.nextBoolean());
					} else if (name.equalsIgnoreCase("error_code")) {
						result.setError_code(jsonReader.nextString());
					} else if (name.equalsIgnoreCase("error_msg")) {
						result.setError_msg(jsonReader.nextString());
					} else if (name.equalsIgnoreCase("reason")) {
						result.setReason(jsonReader.nextString());
					} else {
						jsonReader.skipValue();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	public class UploadBIDRequest extends HttpRequest {

		private static final String REQUEST_URL = "resume/get_upload_id.do";

		public UploadBIDRequest(String serverName, UploadBParameters para) {
			param = para;
			this.serverName = serverName;
			setJsonResult(true);

		}

		@Override
		protected void initParser() {
			parser = new UploadBResultParser();
		}

		@Override
		public String getRequestURL() {
			// Builds scheme + server name + '/' + resume/get_upload_id.do; begin appends the query
			// string.
			StringBuilder sb = new StringBuilder();
			sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/")
					.append(REQUEST_URL);
			return sb.toString();
		}

	}

	/**
	 * Unlike the big-file parameter class, this one does not extend BaseParameters and holds only
	 * account and apwd.
	 */
	public class UploadBParameters {

		private String account;;
		private String apwd;

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getApwd() {
			return apwd;
		}

		public void setApwd(String apwd) {
			this.apwd = apwd;
		}

	}

}
