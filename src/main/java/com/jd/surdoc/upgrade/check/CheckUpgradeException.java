/*
 * Turns an upgrade-check error code into string resource ids for an error dialog: codes 38 and 60
 * get their own message and headline, and any other code falls back to the mapping in
 * SurdocException.
 */
package com.jd.surdoc.upgrade.check;

import com.jd.surdoc.R;
import com.jd.surdoc.services.SurdocException;

public class CheckUpgradeException extends SurdocException {

    private static final int SERVER_ERROR = 38; // {code="38"}
    
    private static final int PARAMETER_ERROR = 60; // {code="60"}

    public CheckUpgradeException(int errorCode) {
        super(errorCode);
    }

    @Override
    public int getErrorMsgId() {
        int msgId;
        // errorCode is inherited from SurdocException and set through the constructor; an unlisted
        // code such as 0 takes the default branch in both methods.
        switch (errorCode) {
            case SERVER_ERROR:
                msgId = R.string.login_wrong_account;
                break;
            case PARAMETER_ERROR:
                msgId = R.string.login_wrong_password;
                break;
            default:
                msgId = super.getErrorMsgId();
        }
        return msgId;
    }

    @Override
    public int getErrorName() {
        int nameId;
        switch (errorCode) {
            case SERVER_ERROR:
                nameId = R.string.error_message_invalid_email_headline;
                break;
            case PARAMETER_ERROR:
                nameId = R.string.error_message_invalid_pwd_headline;
                break;
            default:
                nameId = super.getErrorName();
        }
        return nameId;
    }
}
