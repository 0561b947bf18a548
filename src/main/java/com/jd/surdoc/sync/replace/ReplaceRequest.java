/*
 * Builds the upload request that replaces an existing server document with the local file. The URL
 * comes from the configured scheme and server name. The attached file and the form fields come
 * from ReplaceParameters, and the reply is read by ReplaceResultParser as a bare code.
 */
package com.jd.surdoc.sync.replace;

import android.util.Log;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpRequest;

import java.io.File;
import java.util.Hashtable;

public class ReplaceRequest extends HttpRequest {
    private static final String REQUEST_URL = "ReplaceDocNew.do";

    /**
     * The parameters that getUploadFile and getParameters read.
     */
    private ReplaceParameters param;

    public ReplaceRequest(String serverName, ReplaceParameters param) {
        this.param = param;
        this.serverName = serverName;
    }

    @Override
    protected void initParser() {
        parser = new ReplaceResultParser();

    }

    @Override
    public String getRequestURL() {
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
        return sb.toString();
    }

    @Override
    public File getUploadFile() {
        // The uploaded file is whichever file the parameters carry.
        return param.getFile();
    }

    @Override
    public Hashtable<String, String> getParameters() {
        // Hashtable rejects null values, so put throws NullPointerException if any getter below
        // returns null, including the app uuid.
        Hashtable<String, String> map = new Hashtable<String, String>();
        map.put("account", param.getAccount());
        map.put("apwd", param.getApwd());
        map.put("id", param.getDocId());
        map.put("fileName", param.getFileName());
        // Size is sent as decimal text, so 2048 becomes "2048".
        map.put("size", String.valueOf(param.getSize()));
        map.put("createTime", param.getCreateTime());
        map.put("modifyTime", param.getModifyTime());
        map.put("digest", param.getDigest());
        // The app field is the uuid held by the app-state service; it is read twice in this
        // method.
        map.put("app", ServiceContainer.getInstance().getAppStateService().uuid);
        // Each form field except apwd is also written to the info log, with the field name as the
        // tag.
        Log.i("11+account", param.getAccount());
        Log.i("11+id", param.getDocId());
        Log.i("11+fileName", param.getFileName());
        Log.i("11+size", String.valueOf(param.getSize()));
        Log.i("11+createTime", param.getCreateTime());
        Log.i("11+modifyTime", param.getModifyTime());
        Log.i("11+digest", param.getDigest());
        Log.i("11+app", ServiceContainer.getInstance().getAppStateService().uuid);
        return map;
    }

    @Override
    public String toString() {
        // Only the URL is shown, for example "ReplaceRequest [url=" + scheme + server +
        // "/ReplaceDocNew.do]".
        return "ReplaceRequest [url=" + getRequestURL() + "]";
    }
}
