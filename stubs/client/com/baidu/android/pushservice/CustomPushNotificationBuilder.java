// Local stand-in for the Baidu push client's notification builder, which is not served: it keeps its values.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
    private int layoutId;
    private int iconId;
    private int titleId;
    private int textId;
    private int flags;
    private int defaults;
    private int statusbarIcon;

    /**
     * Only keeps the ids; the Baidu builder lays out notifications with them.
     */
    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) {
        this.flags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.defaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }
}
