/*
 * SurdocException for delete replies; adds nothing beyond the base class.
 */
package com.jd.surdoc.sync.delete;

import com.jd.surdoc.services.SurdocException;

public class DeleteException extends SurdocException {

	public DeleteException(int errorCode) {
		super(errorCode);
	}
}
