/*
 * The setters fill firstName and result, and docs starts empty. Each docs entry is a map of string
 * fields read by key; for example, FileListActivity takes "docUrl" from the first entry as the
 * share link.
 */
package com.jd.surdoc.dmv.beans;

import com.jd.surdoc.services.http.HttpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The share answer: the sharer's first name, the result flag and one map per shared document.
 */
public class ShareInfo extends HttpResult {
    private static final long serialVersionUID = 1L;

    private String firstName;
    private boolean result;
    private List<Map<String, String>> docs = new ArrayList<Map<String, String>>();

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public List<Map<String, String>> getDocs() {
        return docs;
    }
}
