/*
 * Holds account storage and directory settings and, through persistent, copies them into the
 * "surdoc" SharedPreferences. Every key is prefixed with the current user account, so several
 * accounts can share one preferences file. It extends HttpResult, so it can be returned as an HTTP
 * result.
 */
package com.jd.surdoc.dmv.beans;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.surdoc.R;
import com.jd.surdoc.services.ServiceContainer;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.util.StringUtil;

import java.math.BigDecimal;

/**
 * The setting information from server
 * 
 */
public class SettingInfo extends HttpResult{
    
    /**
     * Long wrapper; persistent unboxes it unconditionally, so it must be set before that call.
     */
    private Long allSpace;
    /**
     * Integer; persistent unboxes it into putInt, so a null value throws NullPointerException
     * there.
     */
    private Integer state;
    private Long usedSpace;
    private String rootDirID;
    private String userID;
    private String userID36;
    private String receivedID;
    private String publicDirID;
    private String rootDirModifyTime;
    private String syncDirId;

    public Long getAllSpace() {
        return allSpace;
    }

    public void setAllSpace(Long allSpace) {
        this.allSpace = allSpace;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public String getRootDirID() {
        return rootDirID;
    }

    public void setRootDirID(String rootDirID) {
        this.rootDirID = rootDirID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID36() {
        return userID36;
    }

    public void setUserID36(String userID36) {
        this.userID36 = userID36;
    }

    public String getReceivedID() {
        return receivedID;
    }

    public void setReceivedID(String receivedID) {
        this.receivedID = receivedID;
    }

    public String getPublicDirID() {
        return publicDirID;
    }

    public void setPublicDirID(String publicDirID) {
        this.publicDirID = publicDirID;
    }

    public String getRootDirModifyTime() {
        return rootDirModifyTime;
    }

    public void setRootDirModifyTime(String rootDirModifyTime) {
        this.rootDirModifyTime = rootDirModifyTime;
    }
    
    public String getSyncDirId() {
        return syncDirId;
    }
    
    public void setSyncDirId(String syncDirId) {
        this.syncDirId = syncDirId;
    }

    /**
     * Persist the basic setting information
     * @param context
     */
    public void persistent(Context context){
        // MODE_PRIVATE file shared with other per-account keys; the account prefix below keeps
        // each user's values separate.
        SharedPreferences preference = context.getSharedPreferences("surdoc", Context.MODE_PRIVATE);
        String userAccount = ServiceContainer.getInstance().getAppStateService().getUserAccount(context);
        // Above this fixed threshold the usage line stores only the settings_unlimited string and
        // skips the percentage and usedSpace altogether.
        if (allSpace > 98956046499840L) {
            preference.edit().putString(userAccount + "PREFERENCE_KEY_USED_STORAGE",
                    context.getString(R.string.settings_unlimited)).commit();
        } else {
            double usedPercent = 0;
            // A zero or negative total leaves the percentage at 0 and avoids a division by zero.
            if (allSpace > 0) {
                // Divides to 4 decimals with half-even rounding, then scales to a percent with 2
                // decimals. For used 1 and total 3, 0.3333 becomes 33.33; for 250 of 1000, it
                // becomes 25.0.
                usedPercent = new BigDecimal(usedSpace.longValue()).divide(new BigDecimal(allSpace.longValue()), 4, BigDecimal.ROUND_HALF_EVEN)
                        .multiply(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
            // Stored text is used size, a dash, the percent followed by "% ", the settings_of
            // string, then the total size, each size formatted by StringUtil.toStringSize.
            preference.edit().putString(
                    userAccount + "PREFERENCE_KEY_USED_STORAGE",
                    StringUtil.toStringSize(usedSpace) + " - " + usedPercent + "% "
                            + context.getString(R.string.settings_of) + " "
                            +  StringUtil.toStringSize(allSpace)).commit();
        }
        
        // Each value gets its own edit and synchronous commit, so the writes are not atomic
        // together; a failure partway leaves earlier keys written.
        preference.edit().putInt(userAccount+"PREF_SINGUP_COMPLETE", state).commit();
        preference.edit().putString(userAccount+"USR_ID_36", userID36).commit();
        preference.edit().putString(userAccount+"PUBLIC_DIR_ID", publicDirID).commit();
        preference.edit().putString(userAccount+"RECEIVED_DIR_ID", receivedID).commit();
        preference.edit().putString(userAccount+"ROOT_DIR_MTIME", rootDirModifyTime).commit();
        preference.edit().putString(userAccount+"ROOT_DIR_ID", rootDirID).commit();
        preference.edit().putString(userAccount+"SYNC_DIR_ID", syncDirId).commit();
        
    }

}
