/*
 * A single-method handle whose cancel asks the running request to stop.
 */
package com.jd.surdoc.services.http;

/**
 * Handle to a running request, handed to the listener through onRequestGetControl.
 */
public interface RequestControl {
	public void cancel();
}
