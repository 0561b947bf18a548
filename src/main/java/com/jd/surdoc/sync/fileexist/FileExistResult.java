/*
 * Holds the parsed answer to the file-exist call, which callers read through the getters. Until
 * the setters run, resultCode and canConvert read 0 and id and name read null, so an unfilled
 * result cannot be told apart from an answer with code 0.
 */
package com.jd.surdoc.sync.fileexist;

import com.jd.surdoc.services.http.HttpResult;

/**
 * Answer of the file-exist call: the result code and, for an existing file, its id and name.
 */
public class FileExistResult extends HttpResult {
    private static final long serialVersionUID = 1L;

    private int resultCode;
    private String id;
    private String name;
    private int canConvert;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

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

    public void setCanConvert(int canConvert) {
        this.canConvert = canConvert;
    }
}
