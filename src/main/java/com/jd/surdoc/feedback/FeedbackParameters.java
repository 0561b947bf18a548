/*
 * Adds the three feedback form fields on top of the account and MD5 password that the
 * HttpParameter constructor reads. The fields start null and are filled through the setters.
 */
package com.jd.surdoc.feedback;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for FeedbackRequest: subject, reply address and message of the feedback form.
 */
public class FeedbackParameters extends HttpParameter {
	private String subject;

	private String replyEmail;

	private String message;

	/**
	 * The context is passed on so the base class can look up the signed-in account.
	 */
	public FeedbackParameters(Context context) {
		super(context);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getReplyEmail() {
		return replyEmail;
	}

	public void setReplyEmail(String replyEmail) {
		this.replyEmail = replyEmail;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
