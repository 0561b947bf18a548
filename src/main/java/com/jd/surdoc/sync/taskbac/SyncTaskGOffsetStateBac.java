/*
 * Asks the server at which byte offset an interrupted big-file upload can resume, then moves the
 * task to the upload state that continues from there. Unlike the other states, begin() does the
 * HTTP GET itself, synchronously, instead of calling task.sendHttpRequest. It turns the parameters
 * into a query string, runs the request on a fresh client, parses the JSON body with the nested
 * parser, then calls handleResult or handleError directly. The nested request, parameter, result
 * and parser classes serve only this call. Each failure path here ends the task with complete()
 * rather than breaking it.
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

public class SyncTaskGOffsetStateBac extends AbsSyncTaskStateBac {
    SyncTaskGOffsetStateBac(SyncTaskBac task) {
        super(task);
    }

    @Override
    protected void begin() {
        super.begin();
        // A new client is created on each call. Its connection manager is shut down in the finally
        // block, so no connection outlives this method.
        HttpClient client = SSLSocketFactoryEx.getNewHttpClient();
        OffSetParameters para = new OffSetParameters();
        para.setAccount(task.getAccount());
        para.setApwd(task.getPassword());
        para.setDigest(task.getDigest());
        para.setUpload_id(task.getUpload_id());
        para.setId(task.getId());
        para.setType(task.getType());
        para.setSrcFileName(task.getFile().getName());
        para.setSize(task.getFile().length());
        // The language is fixed to "en", and the path sent is the local absolute path, not the
        // remote full path that the other states send.
        para.setLang("en");
        para.setDirPath(task.getFile().getAbsolutePath());
        OffSetRequest request = new OffSetRequest(ServiceContainer
                .getInstance().getAppStateService().getServerName(task.getContext()), para);

        // Hashtable key order is not defined, so the order of the pairs in the query string may
        // vary. URLEncodedUtils.format encodes every key and value as UTF-8.
        Hashtable<String, String> parameters = request.getParameters();
        Enumeration<String> es = parameters.keys();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        while (es.hasMoreElements()) {
            String key = es.nextElement();
            String value = parameters.get(key);
            params.add(new BasicNameValuePair(key, value));
        }
        // 构造get请求
        String url = request.getRequestURL() + "?"
                + URLEncodedUtils.format(params, "UTF-8");
        HttpGet get = new HttpGet(url);
        // fe and isError carry a caught exception out of the try. This lets handleError run in
        // finally only after the client has been shut down.
        Exception fe = null;
        boolean isError = false;
        try {
            // 获取响应信息
            HttpResponse response = client.execute(get);
            // 判断是否请求成功
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取响应内容
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));
                JsonReader reader = new JsonReader(in);
                // The nested parser always builds a result object, even when reading stops part
                // way. A null is turned into a SurdocException with code 0, which the catch below
                // handles like any other failure.
                HttpResult result = request.getParser().parseReaderResult(reader);
                if (result == null) {
                    System.out.println("error:" + request.getRequestURL());
                    System.out.println("result:" + result);
                    throw new SurdocException(0);
                }
                // handleResult runs inside the try. An exception thrown while reading the offset
                // or changing state is therefore caught as well and passed to handleError.
                handleResult(result);

            } else {
                System.out.println("over time");
                // A non-200 status is passed on as a null exception. handleError ignores its
                // argument and completes the task.
                handleError(null);
            }

        } catch (Exception e) {
            fe = e;
            isError = true;
            e.printStackTrace();
        } finally{
            client.getConnectionManager().shutdown();
            if(isError){
                SurdocLog.e("ReqeustProcessor.run(): Exception", fe.toString());
                handleError(fe);
            }
        }
        // The request and its parameters are logged after the exchange, whatever its outcome.
        SurdocLog.f("SurdocApp", request.toString() + " " + para.toString());
    }

    @Override
    protected void handleResult(HttpResult hr) {
        OffSetResult result = (OffSetResult) hr;
        if (result.isSuccess()) {
            // The offset arrives as a string. Long.valueOf throws NumberFormatException if it is
            // missing or not numeric, and begin()'s catch turns that into handleError.
            task.setOffset(Long.valueOf(result.getOffset()));
            task.gotoState(new SyncTaskUploadBFileStateBac(task));
        } else {
            System.out.println("fail to continue");
            // An unsuccessful reply ends the task with complete(), not breaked, the same as an
            // error; the file is not counted as backed up.
            task.complete();
        }
    }

    @Override
    protected void handleError(Exception e) {
        System.out.println("fail to continue");
        task.complete();
    }

    /**
     * Holds the fields read from the offset reply. offset stays a string until handleResult
     * converts it, and success keeps its default of false when the reply lacks that key.
     */
    class OffSetResult extends HttpResult {
        private static final long serialVersionUID = 1L;
        private String error_code;
        private String error_msg;
        private String reason;
        private String offset;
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

        public String getOffset() {
            return offset;
        }

        public void setOffset(String offset) {
            this.offset = offset;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /**
     * Reads one flat JSON object field by field. Names are matched without regard to case, and
     * unknown fields are skipped, so extra keys in the reply are ignored. An IOException is
     * printed and the partly filled result is returned. For example, if the stream fails before
     * "success", success stays false, and handleResult then completes the task.
     */
    class OffsetResultParameter extends HttpResultParser {

        @Override
        public HttpResult parseReaderResult(JsonReader reader) {
            OffSetResult result = new OffSetResult();
            try{
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equalsIgnoreCase("success")) {
                        result.setSuccess(reader.nextBoolean());
                    } else if (name.equalsIgnoreCase("error_code")) {
                        result.setError_code(reader.nextString());
                    } else if (name.equalsIgnoreCase("error_msg")) {
                        result.setError_msg(reader.nextString());
                    } else if (name.equalsIgnoreCase("reason")) {
                        result.setReason(reader.nextString());
                    } else if (name.equalsIgnoreCase("offset")) {
                        result.setOffset(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public SurdocException parseExceptions(int code) {
           return null;
        }
    }

    /**
     * Request for the resume/get_offset.do endpoint, flagged as having a JSON reply. It carries
     * the server name and the OffSetParameters built in begin().
     */
    public class OffSetRequest extends HttpRequest {
        private static final String REQUEST_URL = "resume/get_offset.do";

        public OffSetRequest(String serverName, OffSetParameters para) {
            this.param = para;
            this.serverName = serverName;
            setJsonResult(true);
        }

        @Override
        protected void initParser() {
            parser = new OffsetResultParameter();
        }

        @Override
        public String getRequestURL() {
            // The address is AppConfig.HTTP_SCHEME, then the server name, a slash and REQUEST_URL.
            // For a server "host" this gives HTTP_SCHEME + "host/resume/get_offset.do".
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/")
                    .append(REQUEST_URL);
            return sb.toString();
        }
    }

    /**
     * Field container for the offset query. begin() fills it and reads the request's
     * getParameters() Hashtable to build the query pairs. size is a boxed Long taken from
     * File.length().
     */
    public class OffSetParameters extends BaseParameters {
        private String account;
        private String apwd;
        private String upload_id;
        private String id;
        private String type;
        private String srcFileName;
        private String digest;
        private String dirPath;
        private Long size;
        private String lang;
        private Long offset;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getApwd() {
            return apwd;
        }

        public void setApwd(String pwd) {
            this.apwd = pwd;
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

        public String getType() {
            return type;
        }

        public void setType(String type) {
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
/**
 * {
 * // 错误码
 * "error_code": xxxxxx
 * "error_msg":xxxxxxxxxxxx,
 * "reason":xxxxxxxxxxxxxxxxxx,
 * ...
 * }
 */
