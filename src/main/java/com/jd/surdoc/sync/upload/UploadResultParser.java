/*
 * Reads upload replies as a plain numeric code only: XML parsing is declared absent and returns
 * null, and the code text becomes an UploadResult.
 */
package com.jd.surdoc.sync.upload;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.w3c.dom.Document;

public class UploadResultParser extends HttpResultParser {

	@Override
	public SurdocException parseExceptions(int code) {
		return null;
	}

	@Override
	public HttpResult parseXMLResult(Document doc) {
		return null;
	}

	@Override
	public HttpResult parseCodeResult(String code) {
		UploadResult result=new UploadResult();
		// Integer.parseInt throws NumberFormatException on empty or non-numeric text, for example
		// a code with surrounding spaces.
		result.setCode(Integer.parseInt(code));
		return result;
	}

	@Override
	public boolean hasXMLResult() {
		return false;
	}

	@Override
	public boolean hasCodeResult() {
		return true;
	}

}
