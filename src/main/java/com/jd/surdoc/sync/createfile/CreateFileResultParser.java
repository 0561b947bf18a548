/*
 * Turns a create-file reply into a CreateFileResult. hasXMLResult is true and hasCodeResult is
 * false, so the XML path is the one advertised. Error codes become a CreateFileException.
 */
package com.jd.surdoc.sync.createfile;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class CreateFileResultParser extends HttpResultParser {

	public CreateFileResultParser() {
	}

	@Override
	public SurdocException parseExceptions(int errorCode) {
		return new CreateFileException(errorCode);
	}

	@Override
	public HttpResult parseXMLResult(Document doc) {

		CreateFileResult result = new CreateFileResult();

		// Only the direct children of the document's first node are read. Names match
		// case-insensitively, so <ID> and <id> both set the id, and unknown children are skipped.
		Node root = doc.getChildNodes().item(0);
		int length = root.getChildNodes().getLength();
		for (int i = 0; i < length; i++) {
			Node node = root.getChildNodes().item(i);
			String name = node.getNodeName();

			if (name.equalsIgnoreCase("id")) {
				result.setId(node.getTextContent());
			} else if (name.equalsIgnoreCase("name")) {
				result.setName(node.getTextContent());
			} else if (name.equalsIgnoreCase("parentid")) {
				result.setParentid(node.getTextContent());
			}

		}

		return result;
	}

	@Override
	public HttpResult parseCodeResult(String code) {
		CreateFileResult result = new CreateFileResult();
		// Integer.parseInt throws NumberFormatException on non-numeric text such as "abc".
		result.setCode(Integer.parseInt(code));
		return result;
	}

	@Override
	public boolean hasXMLResult() {
		return true;
	}

	@Override
	public boolean hasCodeResult() {
		return false;
	}

}
