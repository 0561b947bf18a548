/*
 * Lets the thread count be read and changed at run time through one getter and setter.
 */
package com.jd.surdoc.services.http;

/**
 * Settings of the request handler.
 */
public interface HttpConfig {
	public int getThreadCount();

	public void setThreadCount(int threadCount);
}
