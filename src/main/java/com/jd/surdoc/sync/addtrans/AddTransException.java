/*
 * Carries only an integer error code up to SurdocException; it adds no fields or logic of its own.
 */
package com.jd.surdoc.sync.addtrans;

import com.jd.surdoc.services.SurdocException;

public class AddTransException extends SurdocException {

    public AddTransException(int errorCode) {
        super(errorCode);
    }

}
