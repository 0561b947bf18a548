/*
 * Carries one upload from the caller to UploadRequest: the account strings, the source name and
 * id, the type, size and digest, and the File whose contents are sent. The request reads back what
 * the setters stored, with no checks in between, so null strings, a 0 type or a size that differs
 * from the file's length reach it unchanged.
 */
package com.jd.surdoc.sync.upload;

import com.jd.surdoc.sync.BaseParameters;

import java.io.File;

/**
 * Values for UploadRequest, which picks the form fields itself and sends file as the body.
 */
public class UploadParameters extends BaseParameters {
    private String account;
    private String apwd;
    private String srcFileName;
    private String id;
    private int type;
    /**
     * A long so files past 2 GB fit; it is not derived from file.
     */
    private long size;
    private String digest;
    /**
     * Only the reference is held; nothing here opens the file or checks that it exists.
     */
    private File file;
    private String privatekey;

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

    public String getSrcFileName() {
        return srcFileName;
    }

    public void setSrcFileName(String srcFileName) {
        this.srcFileName = srcFileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }
}
