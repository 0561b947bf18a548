/*
 * Holds one document's attributes as plain fields with getters and setters and no logic. It is
 * filled and read by code elsewhere. Wrapper-typed fields such as Boolean and Integer stay null
 * until set. The primitive permission reads 0 until set.
 */
package com.jd.surdoc.dmv.beans;

/**
 * The file information
 * 
 */
public class FileInfo {
    
    private String docId;
    private String docName;
    private String dirId;
    /**
     * Both are Boolean wrappers, so the getters can return null; unboxing them into boolean then
     * throws NullPointerException.
     */
    private Boolean hasSource;
    private Boolean hasLayout;
    /**
     * Integer, so an unset page count is null rather than 0.
     */
    private Integer pageCount;
    private String isCanceledState;
    private String docNameCode;
    /**
     * Timestamps are kept as the strings they were given; nothing here parses or validates them.
     */
    private String UTCCreateTimeStr;
    private String UTCModifyTimeStr;
    private String srcExtension;// 源文件类型
    private String gif;
    
    private String docState;
    private String readState;
    private String srcHasType;

    /**
     * size and mysize are strings with no numeric conversion; callers must parse them if they need
     * arithmetic.
     */
    private String size;
    private String creator;
    private String mysize;
    /**
     * Boolean here, while FolderInfo keeps its canBeDownload as a String, so the two cannot be
     * compared without conversion.
     */
    private Boolean canBeDownload;
    private String allParentid;
    private String star;
    private String metaV;

    /**
     * Primitive int, so a document whose permission was never set reads as 0, not null.
     */
    private int permission; // 权限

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
     * Declared after its accessors; field order has no effect in Java, and it starts as null.
     */
    private String belongThird;

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocNameCode() {
        return docNameCode;
    }

    public void setDocNameCode(String docNameCode) {
        this.docNameCode = docNameCode;
    }

    public String getUTCCreateTimeStr() {
        return UTCCreateTimeStr;
    }

    /**
     * The parameter differs from the field only in case, so the assignment needs no this prefix.
     */
    public void setUTCCreateTimeStr(String uTCCreateTimeStr) {
        UTCCreateTimeStr = uTCCreateTimeStr;
    }

    public String getUTCModifyTimeStr() {
        return UTCModifyTimeStr;
    }

    public void setUTCModifyTimeStr(String uTCModifyTimeStr) {
        UTCModifyTimeStr = uTCModifyTimeStr;
    }

    public Boolean getHasLayout() {
        return hasLayout;
    }

    public void setHasLayout(Boolean hasLayout) {
        this.hasLayout = hasLayout;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getSrcExtension() {
        return srcExtension;
    }

    public void setSrcExtension(String srcExtension) {
        this.srcExtension = srcExtension;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getMysize() {
        return mysize;
    }

    public void setMysize(String mysize) {
        this.mysize = mysize;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getAllParentid() {
        return allParentid;
    }

    public void setAllParentid(String allParentid) {
        this.allParentid = allParentid;
    }

    public Boolean getCanBeDownload() {
        return canBeDownload;
    }

    public void setCanBeDownload(Boolean canBeDownload) {
        this.canBeDownload = canBeDownload;
    }

    public Boolean getHasSource() {
        return hasSource;
    }

    public void setHasSource(Boolean hasSource) {
        this.hasSource = hasSource;
    }

    public String getIsCanceledState() {
        return isCanceledState;
    }

    public void setIsCanceledState(String isCanceledState) {
        this.isCanceledState = isCanceledState;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getDocState() {
        return docState;
    }

    public void setDocState(String docState) {
        this.docState = docState;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getSrcHasType() {
        return srcHasType;
    }

    public void setSrcHasType(String srcHasType) {
        this.srcHasType = srcHasType;
    }

    public String getMetaV() {
        return metaV;
    }

    public void setMetaV(String metaV) {
        this.metaV = metaV;
    }

}
