/*
 * Passes a numeric error code for the file-exist check to SurdocException; getErrorMsgId returns
 * the parent's value unchanged.
 */
package com.jd.surdoc.sync.fileexist;

import com.jd.surdoc.services.SurdocException;

public class FileExistException extends SurdocException {

    public FileExistException(int code){
        super(code);
    }
    @Override
    public int getErrorMsgId() {
        return super.getErrorMsgId();
    }
  
}
