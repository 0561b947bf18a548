package com.jd.surdoc.sync;

/**
 * Base of the sync requests' parameter beans. HttpRequest.getParameters also reads the getters
 * of this class, so it declares none of its own.
 */
public abstract class BaseParameters {
}
