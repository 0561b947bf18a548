/*
 * Sends one device report per doAnalysis call and only logs the outcome. doAnalysis builds a
 * DeviceSpreadRequest and hands it, with this object as listener, to an HTTP handler from
 * ServiceContainer. The answer comes back through the IHttpListener callbacks, where only the
 * result and the error are logged.
 */
package com.jd.hardware;

import android.content.Context;

import com.jd.surdoc.dmv.beans.SuccessResult;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.DefaultHttpConfig;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.IHttpListener;
import com.jd.surdoc.services.http.RequestControl;
import com.jd.util.SurdocLog;

/**
 * Reports the device to the server (DeviceSpreadRequest), e.g. after each sign-up.
 */
public class DeviceSpreadService implements IHttpListener {
    public static final String TAG = "DeviceSpreadService";

    private Context context;

    public DeviceSpreadService(Context context) {
        // Only the application context is kept, so a report in flight holds no reference to the
        // screen that asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * @param type what led to the report; "1" is a sign-up
     */
    public void doAnalysis(String type) {
        DeviceSpreadRequest request = new DeviceSpreadRequest(context, type);
        ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig())
                .doRequest(request, this);
    }

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestUpdateProgress(int percent) {
    }

    @Override
    public void onRequestResult(HttpResult result) {
        // The cast relies on DeviceSpreadRequest's parser, whose parseJSONResult returns a
        // SuccessResult.
        SurdocLog.i(TAG, "device reported, success " + ((SuccessResult) result).getSuccess());
    }

    @Override
    public void onRequestError(Exception e) {
        SurdocLog.e(TAG, "device report failed: " + e);
    }

    @Override
    public void onRequestComplete() {
    }

    @Override
    public void onRequestCancelled() {
    }

    @Override
    public void onRequestGetControl(RequestControl control) {
    }
}
