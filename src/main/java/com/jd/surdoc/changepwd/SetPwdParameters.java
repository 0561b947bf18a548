/*
 * Holds the five fields of one password set, each filled through its setter. Here oldpwd carries
 * the generated password being replaced, newpwd and newpwd2 the chosen password typed twice, and
 * question and answer the security pair recorded with it.
 */
package com.jd.surdoc.changepwd;

import android.content.Context;

import com.jd.surdoc.services.http.HttpParameter;

/**
 * Parameters for SetPwdRequest: the generated password, the chosen one and its confirmation, and
 * a security question with its answer.
 */
public class SetPwdParameters extends HttpParameter {
	/**
	 * The field has the same name as in ChangePwdParameters but holds the generated password, not
	 * one the user typed.
	 */
	private String oldpwd;

	private String newpwd;

	private String newpwd2;

	private String question;

	private String answer;

	public SetPwdParameters(Context context) {
		super(context);
	}

	public String getOldpwd() {
		return oldpwd;
	}

	public void setOldpwd(String oldpwd) {
		this.oldpwd = oldpwd;
	}

	public String getNewpwd() {
		return newpwd;
	}

	public void setNewpwd(String newpwd) {
		this.newpwd = newpwd;
	}

	public String getNewpwd2() {
		return newpwd2;
	}

	public void setNewpwd2(String newpwd2) {
		this.newpwd2 = newpwd2;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
