/*
 * Callbacks a download reports through: start, integer progress, the finished file, a failure, or
 * cancellation.
 */
package com.jd.surdoc.services.http;

import java.io.File;

/**
 * Callbacks of DownloadAsyncTask.
 */
public interface DownloadListener {
	public void onStart();

	public void onProcessUpdate(int value);

	public void onComplete(File file);

	public void onException(Exception e);

	public void onCanncel();
}
