/*
 * Uploads a task's file to the server in one PUT as the big-file step of the task's state machine,
 * then picks the next state. begin copies the task's account, password, digest, upload_id, id and
 * file details into UploadBParameters and wraps them in an UploadBRequest. It sends every
 * parameter except the file in the query string and the file from offset 0 as the body, then feeds
 * the JSON reply through UploadResultParser into handleResult. A true success flag completes the
 * task; a false flag, a non-200 status or an exception hands the task to SyncTaskGOffsetStateBac.
 * SyncTaskUploadBIDStateBac stores the upload_id on the task before switching to this state.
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
import com.jd.surdoc.sync.BaseParameters;
import com.jd.util.SurdocLog;

import java.io.BufferedReader;
import java.io.File;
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SyncTaskUploadBFileStateBac extends AbsSyncTaskStateBac {

	SyncTaskUploadBFileStateBac(SyncTaskBac task) {
		super(task);
	}

	@Override
	protected void begin() {
		super.begin();


		// A new client is made for each call, and the finally block below shuts its connection
		// manager down, so no connection outlives this state.
		HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
		UploadBParameters para = new UploadBParameters();
		para.setAccount(task.getAccount());
		para.setApwd(task.getPassword());
		para.setDigest(task.getDigest());
		para.setUpload_id(task.getUpload_id());
		para.setId(task.getId());
		// Type 1 is sent here, while the single-request upload state sends 0.
		para.setType(1);
		para.setSrcFileName(task.getFile().getName());
		// dirPath carries the file's full absolute path, file name included, not only its
		// directory.
		para.setDirPath(task.getFile().getAbsolutePath());
		para.setSize(task.getFile().length());
		para.setLang("en");
		// Offset 0 is read back from the parameter table below and passed to the body entity, so
		// the upload starts at the first byte of the file.
		para.setOffset(0L);
		para.setFile(task.getFile());
		UploadBRequest request = new UploadBRequest(ServiceContainer
				.getInstance().getAppStateService()
				.getServerName(task.getContext()), para);
		// The code expects this table to hold a 'file' entry usable as a path and an 'offset'
		// entry that Long.valueOf can parse. If either is absent, new File or Long.valueOf throws
		// before the try block, so the exception leaves begin instead of reaching handleError.
		Hashtable<String, String> parameters = request.getParameters();
		{
			Enumeration<String> es = parameters.keys();
			// Hashtable enumeration order is not fixed, so the order of parameters in the query
			// string can vary between runs.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			while (es.hasMoreElements()) {
				String key = es.nextElement();
				String value = parameters.get(key);
				// the file goes into the request body, not the query string
				if ("file".equals(key))
					continue;
				else
					params.add(new BasicNameValuePair(key, value));
			}
			// All non-file entries, account and apwd included, are URL-encoded as UTF-8 after a
			// '?', e.g. <request url>?offset=0&account=a in whatever order the table yields.
			HttpPut put = new HttpPut(request.getRequestURL() + "?"
					+ URLEncodedUtils.format(params, HTTP.UTF_8));
			File file = new File(request.getParameters().get("file"));

			Long offset = Long.valueOf(request.getParameters().get("offset"));

			put.setEntity(new FileChannelEntity(file,
					"application/octet-stream", offset));
			Exception error = null;
			try {
				HttpResponse response = client.execute(put);
				// Only status 200 is parsed; any other status calls handleError(null), which moves
				// to the offset-query state without marking the task broken.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
					JsonReader jsonReader = new JsonReader(reader);
					HttpResult result = request.getParser().parseReaderResult(
							jsonReader);
					// A null result becomes a SurdocException thrown inside the try, so the catch
					// records it and the finally block routes it to handleError; exceptions from
					// parsing or from handleResult take the same path.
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
				// The connection manager is shut down before handleError runs, so the connection
				// is released before an error moves the task to another state.
				client.getConnectionManager().shutdown();
				if (error != null) {
					SurdocLog.e("ReqeustProcessor.run(): Exception",error.toString());
					handleError(error);
				}
			}
		}

		// Logged after the exchange whatever its outcome, as long as nothing was thrown before the
		// try block.
		SurdocLog.f("SurdocApp", request.toString() + " " + para.toString());
	}

	@Override
	protected void handleResult(HttpResult httpResult) {
		UploadBResult result = (UploadBResult) httpResult;

		if (result.success) {
			System.out.println("upload success");
			task.complete(true);
		} else {
			System.out.println("upload fail,to get offset");

			task.gotoState(new SyncTaskGOffsetStateBac(task));

		}
	}

	@Override
	protected void handleError(Exception e) {
		if (e != null) {
			task.breaked("SyncTaskUploadState end with error " + e.toString(), e);
		}
		task.gotoState(new SyncTaskGOffsetStateBac(task));
	}

	/**
	 * success stays false when the reply omits it, which handleResult treats as a failed upload.
	 */
	public class UploadBResult extends HttpResult {

		private static final long serialVersionUID = 1L;
		private String error_code;
		private String error_msg;
		private String reason;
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

		public boolean isSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

	}

	class UploadResultParser extends HttpResultParser {

		@Override
		public SurdocException parseExceptions(int code) {
			return null;
		}

		/**
		 * Reads one JSON object, matching names case-insensitively and skipping unknown ones, e.g.
		 * {"SUCCESS":true,"extra":1} yields success true. On IOException the partly filled result
		 * is still returned, so this method never returns null. A non-boolean success value makes
		 * nextBoolean throw IllegalStateException, which escapes to the catch in begin.
		 */
		@Override
		public HttpResult parseReaderResult(JsonReader jsonReader) {
			UploadBResult result = new UploadBResult();
			try {
				jsonReader.beginObject();
				while (jsonReader.hasNext()) {
					String name = jsonReader.nextName();
					if (name.equalsIgnoreCase("success")) {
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

	public class UploadBRequest extends HttpRequest {

		private static final String REQUEST_URL = "resume/upload_big_file.do";

		/**
		 * The parser is not set here but in initParser, and begin later obtains it through
		 * getParser.
		 */
		public UploadBRequest(String serverName, UploadBParameters para) {
			param = para;
			this.serverName = serverName;
			setJsonResult(true);

		}

		@Override
		protected void initParser() {
			parser = new UploadResultParser();
		}

		@Override
		public String getRequestURL() {
			// Builds scheme + server name + '/' + resume/upload_big_file.do, e.g. server
			// host.example gives <scheme>host.example/resume/upload_big_file.do; begin appends the
			// query string.
			StringBuilder sb = new StringBuilder();
			sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/")
					.append(REQUEST_URL);
			return sb.toString();
		}

	}

	/**
	 * begin looks up the 'file' and 'offset' keys in the request's parameter table, which match
	 * the names of these fields.
	 */
	public class UploadBParameters extends BaseParameters {

		private String account;;
		private String apwd;
		private String upload_id;
		private int type;
		private String digest;
		private String srcFileName;
		private String id;
		private String dirPath;
		private File file;
		private Long size;
		private String lang;
		private Long offset;

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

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

		public String getUpload_id() {
			return upload_id;
		}

		public void setUpload_id(String upload_id) {
			this.upload_id = upload_id;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getSrcFileName() {
			return srcFileName;
		}

		public void setSrcFileName(String srcFileName) {
			this.srcFileName = srcFileName;
		}

		public String getDigest() {
			return digest;
		}

		public void setDigest(String digest) {
			this.digest = digest;
		}

		public String getDirPath() {
			return dirPath;
		}

		public void setDirPath(String dirPath) {
			this.dirPath = dirPath;
		}

		public Long getSize() {
			return size;
		}

		public void setSize(Long size) {
			this.size = size;
		}

		public String getLang() {
			return lang;
		}

		public void setLang(String lang) {
			this.lang = lang;
		}

		public Long getOffset() {
			return offset;
		}

		public void setOffset(Long offset) {
			this.offset = offset;
		}
	}

}
