// Local stand-in for the Baidu push client, which is not served: it keeps what it is given.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushManager {
    private static final Set<String> tags = new LinkedHashSet<String>();
    private static final Map<Integer, CustomPushNotificationBuilder> builders =
            new HashMap<Integer, CustomPushNotificationBuilder>();
    private static String apiKey;
    private static int loginType;
    private static boolean working;

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    /**
     * Only records its arguments; the Baidu client starts its push service here and reports the
     * binding to the app's receiver.
     */
    public static synchronized void startWork(Context context, int type, String key) {
        loginType = type;
        apiKey = key;
        working = true;
    }

    public static synchronized void setNotificationBuilder(Context context, int id,
            CustomPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    // The lists are copied: callers clear and reuse them right after the call.
    public static synchronized void setTags(Context context, List<String> list) {
        tags.addAll(list);
    }

    public static synchronized void delTags(Context context, List<String> list) {
        tags.removeAll(list);
    }

    /** The tags set and not deleted, in the order they were first set. */
    public static synchronized List<String> getTags() {
        return new ArrayList<String>(tags);
    }
}
