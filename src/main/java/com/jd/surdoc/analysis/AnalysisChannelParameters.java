/*
 * Carries the id and channel for one channel report. Both are set through the setters before the
 * object is passed to AnalysisChannelRequest, and the context goes to HttpParameter's constructor.
 */
package com.jd.surdoc.analysis;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for AnalysisChannelRequest: the install's statistics id and its channel.
 */
public class AnalysisChannelParameters extends HttpParameter {
	private String id;

	private String channel;

	public AnalysisChannelParameters(Context context) {
		super(context);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
