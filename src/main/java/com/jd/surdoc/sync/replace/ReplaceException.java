/*
 * Passes a numeric error code for document replacement to SurdocException.
 */
package com.jd.surdoc.sync.replace;

import com.jd.surdoc.services.SurdocException;

public class ReplaceException extends SurdocException {
    public ReplaceException(int code) {
        super(code); 
     }  
    
    
}
