/*
 * Exception for upload failures that carries only an integer error code.
 */
package com.jd.surdoc.sync.upload;

import com.jd.surdoc.services.SurdocException;

public class UploadException extends SurdocException {
	public UploadException(int errorCode) {
		super(errorCode);
	}

}
