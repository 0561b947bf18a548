/*
 * Maps server sign-up error codes to the headline and message string ids shown by the error
 * dialog. Codes -2, -1 and 38 keep the generic default strings. The three promotion-code errors
 * share one headline and one text, and any code not listed is resolved by SurdocException.
 * getErrorName and getErrorMsgId switch over the same codes, so a new code belongs in both.
 */
package com.jd.surdoc.signup;

import com.jd.surdoc.R;
import com.jd.surdoc.services.SurdocException;

public class SignupException extends SurdocException {

	/**
	 * Server error codes, compared against the inherited errorCode.
	 */
	private static final int ERROR_CODE_MISS_PARAMETER = -1;
	private static final int ERROR_CODE_ILEGAL_ACCESS = -2;

	private static final int ERROR_CODE_WRONG_EMAIL = 1;

	private static final int ERROR_CODE_PASSWORD_LENGTH = 7;
	private static final int ERROR_CODE_PASSWORD_MATCH = 8;
	
	private static final int ERROR_CODE_USED_PCODE = 34;
	private static final int ERROR_CODE_INVALID_PCODE = 35;
	private static final int ERROR_CODE_PCODE_INEXIST = 36;

	private static final int ERROR_CODE_WRONG_SERVER = 38;
	private static final int ERROR_CODE_ACCOUNT_EXIST = 10;

	public SignupException(int errorCode) {
		super(errorCode);
	}

	@Override
	public int getErrorName() {
		int nameId = R.string.default_error_name;
		// For example, code 10 yields the already-registered headline, while code 99 falls to the
		// default branch and asks the superclass.
		switch (errorCode) {
		// These cases break out and keep the generic default name instead of deferring to the
		// superclass.
		case ERROR_CODE_ILEGAL_ACCESS:
		case ERROR_CODE_MISS_PARAMETER:
		case ERROR_CODE_WRONG_SERVER:
			break;
		case ERROR_CODE_WRONG_EMAIL:
			nameId = R.string.error_message_invalid_email_headline;
			break;
		case ERROR_CODE_ACCOUNT_EXIST:
			nameId = R.string.error_message_registered_headline;
			break;
		case ERROR_CODE_PASSWORD_LENGTH:
			nameId = R.string.error_message_invalid_pwd_headline;
			break;
		case ERROR_CODE_PASSWORD_MATCH:
			nameId = R.string.error_message_pwd_mismath_headline;
			break;
		case ERROR_CODE_USED_PCODE:
			nameId = R.string.error_message_promotion_error_headline;
			break;
		case ERROR_CODE_INVALID_PCODE:
			nameId = R.string.error_message_promotion_error_headline;
			break;
		case ERROR_CODE_PCODE_INEXIST:
			nameId = R.string.error_message_promotion_error_headline;
			break;	
		default:
			nameId = super.getErrorName();
		}
		return nameId;
	}

	@Override
	public int getErrorMsgId() {
		// Uses the same code table as getErrorName; code 7 (password length) gives the
		// invalid-password text.
		int msgId = R.string.default_error_string;
		switch (errorCode) {
		case ERROR_CODE_ILEGAL_ACCESS:
		case ERROR_CODE_MISS_PARAMETER:
		case ERROR_CODE_WRONG_SERVER:
			break;
		case ERROR_CODE_WRONG_EMAIL:
			msgId = R.string.error_message_invalid_email_text;
			break;
		case ERROR_CODE_ACCOUNT_EXIST:
			msgId = R.string.error_message_registered_text;
			break;
		case ERROR_CODE_PASSWORD_LENGTH:
			msgId = R.string.error_message_invalid_pwd_text;
			break;
		case ERROR_CODE_PASSWORD_MATCH:
			msgId = R.string.error_message_pwd_mismath_text;
			break;
		case ERROR_CODE_USED_PCODE:
			msgId = R.string.error_message_promotion_error_text;
			break;
		case ERROR_CODE_INVALID_PCODE:
			msgId = R.string.error_message_promotion_error_text;
			break;
		case ERROR_CODE_PCODE_INEXIST:
			msgId = R.string.error_message_promotion_error_text;
			break;	
		default:
			msgId = super.getErrorMsgId();
		}
		return msgId;
	}
	
}
