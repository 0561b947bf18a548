/*
 * Builds the HTTP request that asks the server whether a file already exists. It pairs a
 * FileExistResultParser with a URL made from the configured scheme and the server name.
 */
package com.jd.surdoc.sync.fileexist;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.http.HttpRequest;

import java.io.File;

public class FileExistRequest extends HttpRequest {
    private static final String REQUEST_URL = "ifFileExistExtral1.do";
  
    public FileExistRequest (String serverName,  FileExistParameters param){
        this.param=param;
        this.serverName=serverName;
    }
    @Override
    protected void initParser() {
        parser = new FileExistResultParser();
    }

    @Override
    public String getRequestURL() {
        StringBuilder sb = new StringBuilder();
        // For server name s, the URL is AppConfig.HTTP_SCHEME + s + "/ifFileExistExtral1.do".
        sb.append(AppConfig.HTTP_SCHEME).append(serverName).append("/").append(REQUEST_URL);
        return sb.toString();
    }
    
    @Override
    public File getUploadFile() {
        // No file is attached, so this request carries only parameters.
        return null;
    }

    
    
}
