/*
 * Plain holder of the sign-up form values; every field starts null and is filled through its
 * setter. Nothing here compares regpassword with regpassword2 or checks regemail, so any such
 * check happens outside this class.
 */
package com.jd.surdoc.signup;

/**
 * Fields of a new account for SignupRequest; each getter is one request field.
 */
public class SignupParameters {

	private String regemail;

	private String regpassword;

	private String regpassword2;

	private String name;

	/**
	 * The field keeps its underscore, so its getter is getCoupon_code. Since each getter is one
	 * request field, renaming the field changes the request field as well.
	 */
	private String coupon_code;

	private String language;

	private String dataCenter;

	private String userType;

	public String getRegemail() {
		return regemail;
	}

	public void setRegemail(String regemail) {
		this.regemail = regemail;
	}

	public String getRegpassword() {
		return regpassword;
	}

	public void setRegpassword(String regpassword) {
		this.regpassword = regpassword;
	}

	public String getRegpassword2() {
		return regpassword2;
	}

	public void setRegpassword2(String regpassword2) {
		this.regpassword2 = regpassword2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoupon_code() {
		return coupon_code;
	}

	public void setCoupon_code(String coupon_code) {
		this.coupon_code = coupon_code;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
