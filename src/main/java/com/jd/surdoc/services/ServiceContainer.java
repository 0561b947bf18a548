/*
 * Holds one process-wide instance of each app service and controller, each created lazily by its
 * getter on first call and returned unchanged afterwards. Controllers receive the Context passed
 * on that first call and ignore contexts passed later, so the first caller decides which context
 * each one keeps. recycle discards only the file sync controller, so the next
 * getFileSyncController builds a new one. Two share intents are also parked here for other
 * components to read back.
 */
package com.jd.surdoc.services;

import android.content.Context;
import android.content.Intent;

import com.jd.hardware.DeviceSpreadService;
import com.jd.surdoc.analysis.AnalysisChannelController;
import com.jd.surdoc.dmv.DMVController;
import com.jd.surdoc.services.http.HttpConfig;
import com.jd.surdoc.services.http.HttpRequestHandler;
import com.jd.surdoc.services.http.HttpRequestSyncHandler;
import com.jd.surdoc.sync.SyncFileController;
import com.jd.surdoc.sync.background.BackgroundSyncController;
import com.jd.surdoc.upgrade.UpgradController;
import com.jd.surdoc.upload.UploadFileController;

public class ServiceContainer {
    private static ServiceContainer INSTANCE;

    private HttpRequestHandler httpHandler;
    private AppStateService appStateService; // 服务器相关信息
    private SyncFileController fileSyncController; // 文件同步控制器
    private UploadFileController uploadFileController; // 文件上传控制器
    private UpgradController upgradController; // 升级控制器
    private DMVController dmvController; // 巡检更新控制器
    private AnalysisChannelController analysisChannelController;//统计渠道
    private BackgroundSyncController backgroundSyncController;//后台同步
    private DeviceSpreadService spreadService; // 设备扩散服务类

    private ServiceContainer() {

    }

    /**
     * Creates the container on the first call; later calls return the same object.
     */
    public static ServiceContainer getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ServiceContainer();
        }

        return INSTANCE;
    }

    /**
     * Returns the intent last stored with setIntent_share_1, or null if none was; nothing here
     * clears it once set.
     */
    public Intent getIntent_share_1() {
        return intent_share_1;
    }

    public void setIntent_share_1(Intent intent_share_1) {
        this.intent_share_1 = intent_share_1;
    }

    private Intent intent_share_1 = null;

    public Intent getIntent_share_2() {
        return intent_share_2;
    }

    public void setIntent_share_2(Intent intent_share_2) {
        this.intent_share_2 = intent_share_2;
    }

    private Intent intent_share_2 = null;

    /**
     * The config matters only on the first call, where its thread count is set to 2 and it builds
     * the shared handler. Configs passed afterwards are neither read nor changed.
     */
    public HttpRequestHandler getHttpHandler( HttpConfig config ) {
        if ( httpHandler == null ) {
            config.setThreadCount( 2 );
            httpHandler = new HttpRequestHandler( config );
        }

        return httpHandler;
    }

    /**
     * Unlike the other getters, this builds a new HttpRequestSyncHandler on every call, so callers
     * never share one.
     */
    public HttpRequestSyncHandler getBacupHttpHandler() {
        return new HttpRequestSyncHandler();
    }

    /**
     * Needs no Context because AppStateService takes one on each method call.
     */
    public AppStateService getAppStateService() {
        if ( appStateService == null ) {
            appStateService = new AppStateService();
        }
        return appStateService;
    }

    public SyncFileController getFileSyncController( Context ctx ) {
        if ( fileSyncController == null ) {
            fileSyncController = new SyncFileController( ctx );
        }

        return fileSyncController;
    }


    public UpgradController getUpgradeController( Context ctx ) {
        if ( upgradController == null ) {
            upgradController = new UpgradController(ctx);
        }

        return upgradController;
    }

    public DMVController getDMVController( Context ctx ) {
        if ( dmvController == null ) {
            dmvController = new DMVController(ctx);
        }

        return dmvController;
    }

    // 获取设备扩散服务对象
    public DeviceSpreadService getDeviceSpreadService( Context ctx ) {
        if ( spreadService == null ) {
            spreadService = new DeviceSpreadService( ctx );
        }

        return spreadService;
    }


    public UploadFileController getUploadFileController( Context ctx ) {
        if (uploadFileController == null) {
            uploadFileController = new UploadFileController(ctx);
        }
        return uploadFileController;
    }

    public BackgroundSyncController getBackgroundSyncController( Context ctx ) {
        if ( backgroundSyncController == null ) {
            backgroundSyncController = new BackgroundSyncController( ctx );
        }
        return backgroundSyncController;
    }

    public AnalysisChannelController getAnalysisChannelController( Context ctx ) {
        if ( analysisChannelController == null ) {
            analysisChannelController = new AnalysisChannelController( ctx );
        }
        return analysisChannelController;
    }

    /**
     * After this, getFileSyncController creates a new controller with the context of its next
     * call; every other cached service is kept.
     */
    public void recycle() {
        fileSyncController = null;
    }
}
