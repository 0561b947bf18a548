/*
 * Builds the device report that DeviceSpreadService sends. getRequestURL points at the fixed
 * domain from AppConfig, and getParameters gathers the report type with the install's statistics
 * id and channel, the device model, OS release, Wi-Fi MAC address and app version code. initParser
 * installs the inner parser, which turns a JSON answer into a SuccessResult and an error code into
 * a SurdocException carrying that code.
 */
package com.jd.hardware;

import android.content.Context;
import android.os.Build;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpRequest;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;
import com.jd.util.NetworkUtil;
import com.jd.util.PhoneUtil;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Reports this device through deviceSpread.do; the answer is {"success":true} or a bare error code.
 */
public class DeviceSpreadRequest extends HttpRequest {
    private static final String REQUEST_URL = "deviceSpread.do";

    private Context context;
    private String type;

    public DeviceSpreadRequest(Context context, String type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public String getRequestURL() {
        // The fixed domain: a sign-up reports before the account's servers are stored.
        return AppConfig.HTTP_SCHEME + AppConfig.HTTP_DOMAIN + "/" + REQUEST_URL;
    }

    @Override
    protected void initParser() {
        parser = new DeviceSpreadResultParser();
    }

    @Override
    public Hashtable<String, String> getParameters() {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        // Hashtable rejects null values, so a null type, or a null from any lookup below, throws
        // NullPointerException while the table is built.
        ht.put("type", type);
        ht.put("app", ServiceContainer.getInstance().getAppStateService().getStatisticsUUID(context));
        ht.put("channel", ServiceContainer.getInstance().getAppStateService().getStatisticsChannel(context));
        ht.put("model", Build.MODEL);
        ht.put("os", Build.VERSION.RELEASE);
        ht.put("mac", NetworkUtil.getWifiMacAddress(context));
        // The version code goes out as decimal text, e.g. 42 becomes "42".
        ht.put("version", String.valueOf(PhoneUtil.getAppVersionCode(context)));
        return ht;
    }

    public class DeviceSpreadResultParser extends HttpResultParser {
        @Override
        public SurdocException parseExceptions(int code) {
            return new SurdocException(code);
        }

        @Override
        public HttpResult parseJSONResult(JSONObject result) {
            return (SuccessResult) parseJSON(result, SuccessResult.class);
        }
    }
}
