/*
 * Opens the invite web page through a VIEW intent. The URL is built from the web server name, the
 * URL-encoded user account, the stored MD5 password and a locale of "zh" or "en", and only the
 * part before the password is logged.
 */
package com.jd.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jd.surdoc.AppConfig;
import com.jd.surdoc.services.ServiceContainer;

import java.util.Locale;

public class ActionUtil
{
    public static void invinte(Context context)
    {
        Intent it = new Intent();
        it.setAction("android.intent.action.VIEW");

        // The locale becomes "zh" when the default language contains "zh" (for example "zh" from
        // zh_CN) and "en" otherwise.
        String local = "en";
        if(Locale.getDefault().getLanguage().toLowerCase().contains("zh"))
        {
            local = "zh";
        }
        
        String endpoint = AppConfig.HTTP_SCHEME
                + ServiceContainer.getInstance().getAppStateService().getWebServerName(context)
                + "/iframe/inviteindexApp.do" + "?account="
                + Uri.encode(ServiceContainer.getInstance().getAppStateService().getUserAccount(context))
                + "&apwd="
                + ServiceContainer.getInstance().getAppStateService().getMD5Password(context)
                + "&locale="
                + local;
        
        // log only the part before the password hash
        SurdocLog.i("ActioinUtil",endpoint.substring(0, endpoint.indexOf("&apwd=")));
        
        it.setData(Uri.parse(endpoint));
        context.startActivity(it);
    }
}
