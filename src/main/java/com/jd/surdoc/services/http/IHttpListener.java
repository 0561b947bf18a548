/*
 * Callbacks of one HTTP request: start, a control handle for cancelling, progress, the parsed
 * result, and completion, cancellation or error.
 */
package com.jd.surdoc.services.http;

/**
 * Callbacks of one HTTP request, as the request handlers deliver them.
 */
public interface IHttpListener {
	public void onRequestStart();

	public void onRequestGetControl(RequestControl control);

	public void onRequestUpdateProgress(int progress);

	public void onRequestResult(HttpResult result);

	public void onRequestComplete();

	public void onRequestCancelled();

	public void onRequestError(Exception e);
}
