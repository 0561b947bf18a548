/*
 * Carries one replace call from the caller to ReplaceRequest: the strings that name the account
 * and the document, the new file's metadata, and the File whose contents are sent. The caller
 * fills every field through the setters and the request reads them back. Nothing is checked here,
 * so a null file, or a size that differs from the file's real length, passes through unchanged.
 */
package com.jd.surdoc.sync.replace;

import com.jd.surdoc.sync.BaseParameters;

import java.io.File;

/**
 * Values for ReplaceRequest, which picks the form fields itself and sends file as the body.
 */
public class ReplaceParameters extends BaseParameters {
    private String account;
    private String apwd;
    private String docId;
    /**
     * A long, so files past 2 GB fit; it is kept separately from file and is never read from it.
     */
    private long size;
    private String fileName;
    private String createTime;
    private String modifyTime;
    private String digest;
    /**
     * Only the reference is kept; the file is neither opened nor checked for existence here.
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

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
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
