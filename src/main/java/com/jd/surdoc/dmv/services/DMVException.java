/*
 * Error type for these DMV requests: it keeps the numeric code from the server and picks an
 * Android string resource to show for it.
 */
package com.jd.surdoc.dmv.services;

import com.jd.surdoc.R;
import com.jd.surdoc.services.SurdocException;

/**
 * 云存储异常类
 * 
 */
public class DMVException extends  SurdocException {
	
	/**
	 * 用户名或者密码错误的错误码
	 */
	public static final int DMV_ERROR_CODE_WRONG_PASSWORD = -1;
	
	/**
	 * 帐户名错误
	 */
	public static final int DMV_ERROR_CODE_WRONG_ACCOUNT = 0;
	
	/**
	 * 50默认不需要更新
	 */
	public static final int DMV_ERROR_CODE_NOT_NEED_TO_UPDATE = 50;
	
	/**
     * 中断备份
     */
    public static final int DMV_ERROR_CODE_BREAK_BACKUP = 1000;

	public DMVException(int errorCode) {
		super(errorCode);
	}

	@Override
    public int getErrorMsgId() {
        int msgId;
        // Code -1 maps to the wrong-password text and 0 to the wrong-account text; every other
        // code, such as 50 or 1000, falls through to the superclass mapping.
        switch (errorCode) {
            case DMV_ERROR_CODE_WRONG_PASSWORD:
                msgId = R.string.login_wrong_password;
                break;

            case DMV_ERROR_CODE_WRONG_ACCOUNT:
                msgId = R.string.login_wrong_account;
                break;

            default:
                msgId = super.getErrorMsgId();
                break;
        }

        return msgId;
    }
}
