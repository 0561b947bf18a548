/*
 * Builds the query of one upgrade check: the constructor fills app once, and the caller then sets
 * type and version before the request reads all three through the getters.
 */
package com.jd.surdoc.upgrade.check;

import android.content.Context;

import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters of the upgrade check: the app type, its installed version and the statistics id.
 */
public class CheckUpgradeParameters extends HttpParameter {
    private String app;

    private String type;

    private String version;

    public CheckUpgradeParameters(Context context) {
        super(context);
        // Read once at construction; app has no setter, so a changed statistics id is only picked
        // up by a new instance.
        app = ServiceContainer.getInstance().getAppStateService().getStatisticsUUID(context);
    }

    public String getApp() {
        return app;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
