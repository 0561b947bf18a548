/*
 * Carries the open JsonReader from the parser to the caller. The field is transient, so a
 * serialized copy of the result arrives with a null reader.
 */
package com.jd.surdoc.dmv.beans;

import com.google.gson.stream.JsonReader;
import com.jd.surdoc.services.http.HttpResult;

/**
 * An answer handed over as the unread JSON stream, for the caller to consume.
 */
public class JsonStreamResult extends HttpResult {

    private static final long serialVersionUID = 1L;

    private transient JsonReader reader;

    public JsonReader getReader() {
        return reader;
    }

    public void setReader(JsonReader reader) {
        this.reader = reader;
    }
}
