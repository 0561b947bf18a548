/*
 * Carries one folder's attributes as plain fields with getters and setters and no logic. Because
 * it extends HttpResult, a folder can be passed wherever an HTTP result is expected. canBeDownload
 * and hasSource are Strings here, unlike the Boolean fields of the same name in FileInfo.
 */
package com.jd.surdoc.dmv.beans;

import com.jd.surdoc.services.http.HttpResult;

/**
 *  The folder infomation 
 * 
 */
public class FolderInfo extends HttpResult{
    
    private String dirName;
    private String dirId;
    private String parentid;
    /**
     * Integer, so an unset size is null; unboxing it into an int throws NullPointerException.
     */
    private Integer filesize;
    /**
     * Stored as text, unlike FileInfo's Boolean, so code moving values between the two must
     * convert.
     */
    private String canBeDownload;
    private String allParentid;
    private String hasSource;
    private String star;
    private String gif;
    /**
     * Boolean wrapper: null means never set, distinct from false.
     */
    private Boolean canBeEmailed;

    public Boolean getCanBeEmailed() {
        return canBeEmailed;
    }

    public void setCanBeEmailed(Boolean canBeEmailed) {
        this.canBeEmailed = canBeEmailed;
    }
    
    
    private String  UTCCreateTimeStr;  
    private String UTCModifyTimeStr; 
    /**
     * Explicitly 0, which is also the default for an int, so an unset folder reports 0.
     */
    private int dirNameId = 0;
    /**
     * Primitive, so an unset permission reads 0.
     */
    private int permission;// 权限

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    

    public String getBelongThird() {
        return belongThird;
    }

    public void setBelongThird(String belongThird) {
        this.belongThird = belongThird;
    }

    /**
     * tmodifyTime and lsmt are stored as given; nothing here parses them.
     */
    private String tmodifyTime;
    private String lsmt;
    private String isThird;
    private String belongThird;
    
   

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public Integer getFilesize() {
        return filesize;
    }

    public void setFilesize(Integer filesize) {
        this.filesize = filesize;
    }

    public String getCanBeDownload() {
        return canBeDownload;
    }

    public void setCanBeDownload(String canBeDownload) {
        this.canBeDownload = canBeDownload;
    }

    public String getAllParentid() {
        return allParentid;
    }

    public void setAllParentid(String allParentid) {
        this.allParentid = allParentid;
    }

    public String getHasSource() {
        return hasSource;
    }

    public void setHasSource(String hasSource) {
        this.hasSource = hasSource;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public int getDirNameId() {
        return dirNameId;
    }

    public void setDirNameId(int dirNameId) {
        this.dirNameId = dirNameId;
    }

    public String getUTCCreateTimeStr() {
        return UTCCreateTimeStr;
    }

    public void setUTCCreateTimeStr(String uTCCreateTimeStr) {
        UTCCreateTimeStr = uTCCreateTimeStr;
    }

    public String getUTCModifyTimeStr() {
        return UTCModifyTimeStr;
    }

    public void setUTCModifyTimeStr(String uTCModifyTimeStr) {
        UTCModifyTimeStr = uTCModifyTimeStr;
    }

    public String getTmodifyTime() {
        return tmodifyTime;
    }

    public void setTmodifyTime(String tmodifyTime) {
        this.tmodifyTime = tmodifyTime;
    }

    public String getLsmt() {
        return lsmt;
    }

    public void setLsmt(String lsmt) {
        this.lsmt = lsmt;
    }

    public String getIsThird() {
        return isThird;
    }

    public void setIsThird(String isThird) {
        this.isThird = isThird;
    }

}
