/*
 * Carries the values of one create-file call from the caller to CreateFileRequest: the caller
 * fills the fields through the setters, and the request reads them back through the matching
 * getters. Nothing is checked or converted on the way, so whatever a setter receives, null
 * included, is exactly what its getter returns. Fields that are never set keep Java's defaults:
 * null for the strings and 0 for type, size, rsrv2 and canConvert.
 */
package com.jd.surdoc.sync.createfile;

import com.jd.surdoc.sync.BaseParameters;

/**
 * Values for CreateFileRequest; each getter is sent as the form field of the same name.
 */
public class CreateFileParameters extends BaseParameters {
    private String account;
    private String apwd;
    private String name;
    private String parentdirid;
    private String path;
    /**
     * type, rsrv2 and canConvert are plain ints with no range check here; an unset one reads as 0,
     * which cannot be told apart from an explicit 0.
     */
    private int type;
    /**
     * Kept as text; this class neither parses nor checks its format.
     */
    private String createTime;
    private String rsrv1;
    /**
     * A long, so sizes past 2147483647 bytes still fit; unset it reads 0.
     */
    private long size;
    private int rsrv2;
    private int canConvert;
    private String mac;
    private String hostName;
    private String rootpath;
    private String privatekey;
    /**
     * Stored as given; this class computes no digest of its own.
     */
    private String dataDigest;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getApwd() {
        return apwd;
    }

    public void setApwd(String apwd) {
        this.apwd = apwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentdirid() {
        return parentdirid;
    }

    public void setParentdirid(String parentdirid) {
        this.parentdirid = parentdirid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRsrv1() {
        return rsrv1;
    }

    public void setRsrv1(String rsrv1) {
        this.rsrv1 = rsrv1;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getRsrv2() {
        return rsrv2;
    }

    public void setRsrv2(int rsrv2) {
        this.rsrv2 = rsrv2;
    }

    public int getCanConvert() {
        return canConvert;
    }

    public void setCanConvert(int canConvert) {
        this.canConvert = canConvert;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getRootpath() {
        return rootpath;
    }

    public void setRootpath(String rootpath) {
        this.rootpath = rootpath;
    }

    public String getPrivatekey() {
        return privatekey;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    public String getDataDigest() {
        return dataDigest;
    }

    public void setDataDigest(String dataDigest) {
        this.dataDigest = dataDigest;
    }
}
