/*
 * Maps create-file error code -1 to the password_error string for both the message and the name.
 * Every other code is left to SurdocException.
 */
package com.jd.surdoc.sync.createfile;

import com.jd.surdoc.R;
import com.jd.surdoc.services.SurdocException;

public class CreateFileException extends SurdocException {
	private static final int CREATE_FILE_ERROR_CODE_WRONG_PASSWROD = -1;

	public CreateFileException(int errorCode) {
		super(errorCode);
	}

	@Override
	public int getErrorMsgId() {
		int msgId = 0;

		switch (errorCode) {
		case CREATE_FILE_ERROR_CODE_WRONG_PASSWROD:
			msgId = R.string.password_error;
			break;
		default:
			// Any code other than -1, including 0, uses the base class's lookup.
			msgId = super.getErrorMsgId();
		}

		return msgId;
	}

	@Override
	public int getErrorName() {
		int msgId = 0;

		switch (errorCode) {
		case CREATE_FILE_ERROR_CODE_WRONG_PASSWROD:
			msgId = R.string.password_error;
			break;
		default:
			msgId = super.getErrorName();
		}

		return msgId;
	}

}
