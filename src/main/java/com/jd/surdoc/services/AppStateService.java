/*
 * Persists app-wide and per-user settings in the private "surdoc" SharedPreferences file, with one
 * getter and setter per key. Each setter writes with commit, so the value is on disk before the
 * setter returns. Most user-scoped keys are built by prefixing the stored account name, so they
 * depend on whatever setUserAccount last saved: changing the account switches every such setting
 * to that account's values. Backup paths are kept as one "label:path, label:path" string that
 * getDefaultPath produces and getBackPathMap parses back. reset clears sign-in state and web
 * cookies.
 */
package com.jd.surdoc.services;

import android.content.Context;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jd.surdoc.R;
import com.jd.util.EncryptUtil;
import com.jd.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppStateService {

    /**
     * Package-private, so instances come from ServiceContainer.getAppStateService, which keeps a
     * single one.
     */
    AppStateService() {
    }

    /**
     * The two account-scoped writes must run before the account is cleared. setStaySignIn and
     * setLsmt build their keys from getUserAccount, so after setUserAccount("") they would write
     * unprefixed keys and leave the signed-out user's values in place.
     */
    public void reset(Context context) {
        this.setStaySignIn(context, false);
        this.setLsmt(context, 0L);
        this.setUserAccount(context, "");
        this.setPassword(context, "");
        // CookieSyncManager.getInstance requires a prior createInstance, so this call has to come
        // first.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
    }

    public boolean getStatisticsState(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean("PREFERENCE_KEY_STATISTICS_STATE", false);
    }

    /**
     * Only ever stores true; nothing in this class sets the flag back to false.
     */
    public void setStatisticsState(Context context) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit().putBoolean("PREFERENCE_KEY_STATISTICS_STATE", true).commit();
    }

    public String uuid = "android";

    /**
     * Copies the stored id, or "android" when none was saved, into the public uuid field and
     * returns the same value. Code that reads uuid directly sees the stored id only after this
     * method has run.
     */
    public String getStatisticsUUID(Context context) {
        uuid = context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString("PREFERENCE_KEY_STATISTICS_UUID", "android");
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString("PREFERENCE_KEY_STATISTICS_UUID", "android");
    }

    public void setStatisticsUUID(Context context, String UUID) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit().putString("PREFERENCE_KEY_STATISTICS_UUID", UUID).commit();
    }

    /**
     * Lets callers tell a stored id apart from the "android" default that getStatisticsUUID
     * returns when the key is absent.
     */
    public boolean checkStatisticsUUID(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).contains("PREFERENCE_KEY_STATISTICS_UUID");
    }

    /**
     * Falls back to the statistics_channel string resource when no channel was stored;
     * checkStatisticsChannel reports whether one was.
     */
    public String getStatisticsChannel(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString("PREFERENCE_KEY_STATISTICS_CHANNEL", context.getString(R.string.statistics_channel));
    }

    public void setStatisticsChannel(Context context, String channel) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit().putString("PREFERENCE_KEY_STATISTICS_CHANNEL", channel).commit();
    }

    public boolean checkStatisticsChannel(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).contains("PREFERENCE_KEY_STATISTICS_CHANNEL");
    }


    public boolean getCanStart(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean("PREFERENCE_CAN_START", false);
    }

    public void setCanStart(Context context, boolean flag) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit().putBoolean("PREFERENCE_CAN_START", flag).commit();
    }


    public boolean getShareFlag(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean("share_flag", false);
    }

    public void setShareFlag(Context context, boolean flag) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit().putBoolean("share_flag", flag).commit();
    }

    /**
     * Returns null, not an empty string, until a server name has been stored; the SVG and web
     * server names below behave the same way.
     */
    public String getServerName(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE)
                .getString("SERVER_NAME", null);
    }

    public void setServerName(Context context, String serverName) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putString("SERVER_NAME", serverName).commit();
    }

    public String getSvgServerName(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE)
                .getString("SVG_SERVER_NAME", null);
    }

    public void setSvgServerName(Context context, String serverName) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit().putString("SVG_SERVER_NAME", serverName).commit();
    }

    public String getWebServerName(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE)
                .getString("WEB_SERVER_NAME", null);
    }

    public void setWebServerName(Context context, String serverName) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit().putString("WEB_SERVER_NAME", serverName).commit();
    }

    /**
     * The account string is the prefix of many keys below, so setting it changes which stored
     * values those getters read.
     */
    public void setUserAccount(Context context, String account) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE) // 获取名为 surdoc 的数据仓库,
                // 如没有则创建
                .edit() // 进入编辑状态
                .putString("ACCOUNT", account).commit();
    }

    public void setPrivateKey(Context context, String key) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE) // 获取名为 surdoc 的数据仓库,
                // 如没有则创建
                .edit() // 进入编辑状态
                .putString("PRIVATE_KEY", key).commit();
    }

    public String getPrivateKey(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                "PRIVATE_KEY", "");
    }

    public String getUserAccount(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                "ACCOUNT", "");
    }

    public void setPassword(Context context, String password) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putString("PASSWORD", password).commit();
    }

    public String getPassword(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                "PASSWORD", "");
    }

    /**
     * Hashes whatever getPassword returns and lowercases the digest from EncryptUtil.
     */
    public String getMD5Password(Context context) {
        return EncryptUtil.getStringMD5(getPassword(context)).toLowerCase();
    }

    /**
     * The key is the account name followed by the suffix: account "u1" reads
     * "u1PREFERENCE_KEY_USED_STORAGE". With no stored value, the settings_storage_unkown resource
     * string is returned.
     */
    public String getUserStorage(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                this.getUserAccount(context) + "PREFERENCE_KEY_USED_STORAGE", context.getString(R.string.settings_storage_unkown));
    }

    public void setShowSettingsConfirm(Context context, boolean flag) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean(this.getUserAccount(context) + "PREF_FIRST_START", flag).commit();
    }

    /**
     * This is a per-account flag that reads true until setShowSettingsConfirm stores false for the
     * current account.
     */
    public boolean showSettingsConfirm(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean(
                this.getUserAccount(context) + "PREF_FIRST_START", true);
    }

    /**
     * This is an app-wide flag, not scoped by account, that stays true until destroyFirstStart
     * writes false.
     */
    public boolean isFirstStart(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean(
                "PREF_FIRST_START", true);
    }

    public void destroyFirstStart(Context context) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean("PREF_FIRST_START", false).commit();
    }

    /**
     * Uses the bare account name as the key, so each account gets its own flag, true until
     * destroyUsertStart runs while that account is stored.
     */
    public boolean isUserFirstStart(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean(
                this.getUserAccount(context), true);
    }

    public void destroyUsertStart(Context context) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean(this.getUserAccount(context), false).commit();
    }

    /**
     * Reads true until destroynewfunction stores false.
     */
    public boolean newFunction(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean("newfunction", true);
    }

    public void destroynewfunction(Context context) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean("newfunction", false).commit();
    }

    /**
     * Defaults to true when nothing is stored for the current account.
     */
    public boolean isSettPwd(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean(
                this.getUserAccount(context) + "PREF_KEY_SETED_PWD", true);
    }

    public void setPwdFlag(Context context, boolean flag) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean(this.getUserAccount(context) + "PREF_KEY_SETED_PWD",
                        flag).commit();
    }

    /**
     * Defaults to false, so staying signed in holds only after setStaySignIn stores true for the
     * current account.
     */
    public boolean isStaySignIn(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean(
                this.getUserAccount(context) + "STAY_SIGNIN", false);
    }

    public void setStaySignIn(Context context, boolean flag) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean(this.getUserAccount(context) + "STAY_SIGNIN", flag).commit();
    }

    /**
     * Directory ids, the root id and the root mtime all default to "" when nothing is stored for
     * the current account.
     */
    public String getReceivedDirId(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                this.getUserAccount(context) + "RECEIVED_DIR_ID", "");
    }

    public String getPublicDirId(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                this.getUserAccount(context) + "PUBLIC_DIR_ID", "");
    }

    public String getSyncDirId(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                this.getUserAccount(context) + "SYNC_DIR_ID", "");
    }

    /**
     * Unlike the directory ids, this defaults to null rather than "".
     */
    public String getUserId36(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                this.getUserAccount(context) + "USR_ID_36", null);
    }


    public String getRootDirId(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                this.getUserAccount(context) + "ROOT_DIR_ID", "");
    }

    public String getRootDirMTime(Context context) {

        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(
                this.getUserAccount(context) + "ROOT_DIR_MTIME", "");
    }

    /**
     * The flag is stored as an int: only 1 counts as complete, and a missing key reads as 0, which
     * gives false.
     */
    public boolean isSignupComplete(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getInt(this.getUserAccount(context) + "PREF_SINGUP_COMPLETE", 0) == 1 ? true : false;
    }

    public void setCameraUpload(Context context, boolean flag) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean(this.getUserAccount(context) + "PREF_CAMERA_UPLOAD", flag).commit();
    }

    /**
     * Camera upload, important-file upload and Wi-Fi-only all default to true for an account that
     * has never set them.
     */
    public boolean isCameraUpload(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean(
                this.getUserAccount(context) + "PREF_CAMERA_UPLOAD", true);
    }

    public void setImportantUpload(Context context, boolean flag) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean(this.getUserAccount(context) + "PREF_IMPORTANT_UPLOAD", flag).commit();
    }

    public boolean isImportantUpload(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean(
                this.getUserAccount(context) + "PREF_IMPORTANT_UPLOAD", true);
    }

    public void setUseWifiOnly(Context context, boolean flag) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putBoolean(this.getUserAccount(context) + "PREF_USE_WIFI_ONLY", flag).commit();
    }

    public boolean isUseWifiOnly(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getBoolean(
                this.getUserAccount(context) + "PREF_USE_WIFI_ONLY", true);
    }

    public void setBackPath(Context context, String path) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putString(this.getUserAccount(context) + "PREF_USE_BACK_PATH", path).commit();
    }

    /**
     * Without a stored value for the account, this falls back to the string built from the current
     * external storage folders, recomputed on each call.
     */
    public String getBackPath(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getString(this.getUserAccount(context) + "PREF_USE_BACK_PATH", getDefaultPath(context));
    }

    /**
     * Joins each entry as "label:path" and lets Arrays.toString add the separators: two entries
     * give "[A:/x, B:/y]", which the substring below turns into "A:/x, B:/y". Entry order follows
     * HashMap iteration, so it is not fixed.
     */
    public String getDefaultPath(Context context) {
        List<String> array = new ArrayList<String>();
        Map<String, String> map = getDefaultPathMap(context);
        Set<String> set = map.keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String key = it.next();
            array.add(key + ":" + map.get(key));
        }
        // strip the surrounding brackets added by Arrays.toString
        String backString = Arrays.toString(array.toArray(new String[0]));
        // An empty map gives "[]", which the substring reduces to "".
        if (!"".equals(backString)) {
            backString = backString.substring(1, backString.length() - 1);
        }
        return backString;
    }

    /**
     * Adds the public Downloads, Music, Pictures and Movies directories only when the external
     * storage root passes FileUtil.checkFolderAvailability. A Documents folder under the root is
     * added only when that folder passes the same check. Otherwise the map is empty.
     */
    private Map<String, String> getDefaultPathMap(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        if (FileUtil.checkFolderAvailability(Environment.getExternalStorageDirectory())) {
            map.put(context.getString(R.string.settings_backup_path_download), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            map.put(context.getString(R.string.settings_backup_path_music), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
            map.put(context.getString(R.string.settings_backup_path_photo), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            map.put(context.getString(R.string.settings_backup_path_video), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
            String doc = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Documents";
            if (FileUtil.checkFolderAvailability(new File(doc))) {
                map.put(context.getString(R.string.settings_backup_path_doc), doc);
            }
        }
        return map;
    }

    /**
     * Reverses getDefaultPath. "A:/x, B:/y" splits on "," into "A:/x" and " B:/y", then each part
     * splits on ":" into label and path, trimmed to A→/x and B→/y. An empty stored string yields
     * an empty map. Every entry must contain a ":", since p[1] is read directly.
     */
    public Map<String, String> getBackPathMap(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        String backPath = getBackPath(context);
        if (!"".equals(backPath)) {
            String[] paths = backPath.split(",");
            for (String s : paths) {
                String[] p = s.split(":");
                map.put(p[0].trim(), p[1].trim());
            }
        }
        return map;
    }

    /**
     * Per-account value that reads 0 when unset; reset writes 0 for the account being signed out.
     */
    public long getLsmt(Context context) {
        return context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).getLong(
                this.getUserAccount(context) + "PREFERENCE_KEY_LSMT", 0);
    }

    public void setLsmt(Context context, long lsmt) {
        context.getSharedPreferences("surdoc", Context.MODE_PRIVATE).edit()
                .putLong(this.getUserAccount(context) + "PREFERENCE_KEY_LSMT", lsmt).commit();
    }

}
