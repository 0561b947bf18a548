/*
 * Holds the create call's answer once its setters have been called, and callers read id, name and
 * parentid back through the getters. Until they are filled, the strings read null and code holds
 * 0, so an unfilled result looks like an empty answer.
 */
package com.jd.surdoc.sync.createfile;

import com.jd.surdoc.services.http.HttpResult;

/**
 * Answer of the create call: the new entry's id, name and parent id, or a bare code.
 */
public class CreateFileResult extends HttpResult {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String parentid;
    private int code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
