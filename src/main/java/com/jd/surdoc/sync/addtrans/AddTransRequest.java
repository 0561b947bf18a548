/*
 * Describes one HTTP call to addtranstask.do on a given server, with every value carried in the
 * URL. The URL is built from AddTransParameters plus the app state's uuid, and there is no upload
 * file and no separate parameter table. The HTTP layer gets an AddTransResultParser through
 * initParser, and that parser reads the reply as a bare integer code.
 */
package com.jd.surdoc.sync.addtrans;

import android.net.Uri;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpRequest;

import java.io.File;
import java.util.Hashtable;

public class AddTransRequest extends HttpRequest {

    /**
     * Relative path placed after the server name and a slash.
     */
    private static final String REQUEST_URL = "addtranstask.do";

    private AddTransParameters param;

    public AddTransRequest(String serverName, AddTransParameters param) {
        // The parameter object is kept by reference and read only when getRequestURL runs, so
        // changes made to it before then show up in the URL.
        this.param = param;
        this.serverName = serverName;
    }

    @Override
    protected void initParser() {
        this.parser = new AddTransResultParser();

    }

    /**
     * Builds the URL with every parameter in the query string, in this order: account, apwd,
     * docId, errCode, size, dirPath, app. For example: scheme + server +
     * "/addtranstask.do?account=a&apwd=p&docId=d&errCode=0&size=10&dirPath=x&app=" + uuid. Account,
     * apwd and dirPath are URL-encoded, e.g. "my docs" as "my%20docs".
     */
    @Override
    public String getRequestURL() {
        StringBuilder sb = new StringBuilder();
        // docId, errCode and size are appended without encoding, unlike account, apwd and dirPath.
        sb.append( AppConfig.HTTP_SCHEME ).append( serverName )
                .append( "/" ).append( REQUEST_URL ).append( "?" )
                .append( "account=" ).append( Uri.encode( param.getAccount() ) ).append( "&" )
                .append( "apwd=" ).append( Uri.encode( param.getApwd() ) ).append( "&" )
                .append( "docId=" ).append( param.getDocId() ).append( "&" )
                .append( "errCode=" ).append( param.getErrCode() ).append( "&" )
                .append( "size=" ).append( param.getSize() ).append( "&" )
                .append( "dirPath=" ).append( Uri.encode( param.getDirPath() ) ).append( "&" )
                .append( "app=" )
                .append( ServiceContainer.getInstance().getAppStateService().uuid );

        return sb.toString();
    }

    @Override
    public File getUploadFile() {
        // No file goes with this request.
        return null;
    }

    @Override
    public Hashtable<String, String> getParameters() {
        // No parameter table, because every value is already in the URL.
        return null;
    }

}
