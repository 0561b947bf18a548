/*
 * Holds the request handler's thread count, which is 2 unless changed; setThreadCount stores any
 * value without checking it.
 */
package com.jd.surdoc.services.http;

public class DefaultHttpConfig implements HttpConfig {
	private int threadCount = 2;

	@Override
	public int getThreadCount() {
		return threadCount;
	}

	@Override
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
}
