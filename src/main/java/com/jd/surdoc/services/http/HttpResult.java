/*
 * Holds no data itself; each parsed answer subclasses it with its own fields.
 */
package com.jd.surdoc.services.http;

import java.io.Serializable;

/**
 * Base of every parsed server answer; serializable so results can travel in Intents and Bundles.
 */
public class HttpResult implements Serializable {
	private static final long serialVersionUID = 1L;
}
