/*
 * Describes the upgrade-check HTTP call: the constructor stores the parameters in the inherited
 * param field, initParser attaches the parser that reads the reply, and getRequestURL gives the
 * endpoint.
 */
package com.jd.surdoc.upgrade.check;

import android.util.Log;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.http.HttpRequest;

public class CheckUpgradeRequest extends HttpRequest {
    private static final String REQUEST_URL = "checkAndroidAppUpgrade.do";

    public CheckUpgradeRequest(final CheckUpgradeParameters param) {
        this.param = param;
        // These four getter calls only feed debug logs.
        Log.d("upgrade", "upgrade"+param.getAccount());
        Log.d("upgrade", "upgrade"+param.getApp());
        Log.d("upgrade", "upgrade"+param.getType());
        Log.d("upgrade", "upgrade"+param.getVersion());
    }
    
    @Override
	protected void initParser() {
        this.parser = new CheckUpgradeResultParser();
    }

    @Override
    public String getRequestURL() {
    	Log.d("upgrade", "upgrade"+AppConfig.HTTP_SCHEME + AppConfig.HTTP_POST_DOMAIN + "/"
                + REQUEST_URL);
        // The slash between domain and path is added here, so HTTP_POST_DOMAIN should not end with
        // one.
        return AppConfig.HTTP_SCHEME + AppConfig.HTTP_POST_DOMAIN + "/"
                + REQUEST_URL;
    }
}
