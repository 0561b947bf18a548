/*
 * Holds the values of one file-exist query: the caller fills them through the setters and
 * FileExistRequest reads them back through the getters. Values pass through unchanged, so a null
 * or 0 set here is exactly what the request sees. Unset strings read null, and unset size and type
 * read 0.
 */
package com.jd.surdoc.sync.fileexist;

import com.jd.surdoc.sync.BaseParameters;

/**
 * Values for FileExistRequest; each getter is sent as the form field of the same name.
 */
public class FileExistParameters extends BaseParameters {
    private String account;
    private String name;
    private String dirPath;
    /**
     * A long, so sizes past 2 GB fit.
     */
    private long size;
    private String parentdirid;
    private String mac;
    private String hostName;
    /**
     * Stored as given; nothing here checks its length or form.
     */
    private String digest;
    private String rootpath;
    /**
     * No range check is made; an unset value reads 0.
     */
    private int type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getParentdirid() {
        return parentdirid;
    }

    public void setParentdirid(String parentdirid) {
        this.parentdirid = parentdirid;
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

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getRootpath() {
        return rootpath;
    }

    public void setRootpath(String rootpath) {
        this.rootpath = rootpath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
