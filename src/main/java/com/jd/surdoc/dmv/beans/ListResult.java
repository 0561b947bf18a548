/*
 * infos starts as an empty list and has no setter, so getInfos returns that same list for callers
 * to read or fill.
 */
package com.jd.surdoc.dmv.beans;

import com.jd.surdoc.services.http.HttpResult;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer that is a list of folders or files.
 */
public class ListResult<T> extends HttpResult {

    private static final long serialVersionUID = 1L;

    private List<T> infos = new ArrayList<T>();

    public List<T> getInfos() {
        return infos;
    }
}
