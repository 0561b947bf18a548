/*
 * Carries either a protocol error code or a pair of string resource ids for the error's name and
 * message, which callers can look up through the getters.
 */
package com.jd.surdoc.services;

import com.jd.surdoc.R;

public class SurdocException extends Exception {

    //协议规定的错误代码
    protected int errorCode = 0; 
    //错误信息ID
    protected int msgId = R.string.default_error_string;
    protected int errorName = R.string.default_error_name;
    
    /**
     * Keeps the default name and message resource ids.
     */
    public SurdocException( int errorCode ) {
        this.errorCode = errorCode;
    }
    
    /**
     * Leaves errorCode at 0.
     */
    public SurdocException( int name, int msg ) {
        this.msgId = msg;
        this.errorName = name;
    }
    
    public int getErrorMsgId() {
        return this.msgId;
    }
    
    public int getErrorName() {
        return this.errorName;
    }
    
    public final int getErrorCode() {
        return this.errorCode;
    }
    
    /**
     * Reports only the code, so an exception built from resource ids prints "Error Code :0".
     */
    @Override
    public String toString() {
        return "Error Code :" + this.errorCode;
    }
}
