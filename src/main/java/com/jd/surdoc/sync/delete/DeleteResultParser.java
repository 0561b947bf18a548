/*
 * Reads a delete reply only as a numeric code wrapped in a DeleteResult. The XML and exception
 * hooks return null.
 */
package com.jd.surdoc.sync.delete;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.w3c.dom.Document;

public class DeleteResultParser extends HttpResultParser {

	public DeleteResultParser() {
	}

	@Override
	public SurdocException parseExceptions(int errorCode) {
		return null;
	}

	@Override
	public HttpResult parseXMLResult(Document doc) {
		return null;
	}

	@Override
	public HttpResult parseCodeResult(String code) {
		DeleteResult result = new DeleteResult();
		// parseInt throws NumberFormatException on non-numeric text, e.g. "abc".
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
