/*
 * Turns the XML login reply into a LoginResult and turns login error codes into LoginException.
 * The flags mark the reply as XML only, and parseCodeResult returns null.
 */
package com.jd.surdoc.login;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *               <resultCode>1</resultCode> <dbservername></dbservername>
 *               <servername></servername>          
 *               <webservername></webservername> 
 *               <privatekey></privatekey>
 *               
 */
public class LoginResultParser extends HttpResultParser {


	@Override
	public boolean hasXMLResult() {
		return true;
	}

	/**
	 * 
	 * 没有文本结果
	 */
	@Override
	public HttpResult parseCodeResult(String source) {
		return null;
	}

	@Override
	public boolean hasCodeResult() {
		return false;
	}



	@Override
	public HttpResult parseXMLResult(Document doc) {
		LoginResult lr = new  LoginResult();
		// Reads the children of the document's first node. Elements are matched by name ignoring
		// case, unknown ones are skipped, and a repeated element overwrites the earlier value.
		Node root = doc.getChildNodes().item(0);
		int length = root.getChildNodes().getLength();
		for (int i=0; i < length; i++) {
			Node node = root.getChildNodes().item(i); 
			String name = node.getNodeName();
			if (name.equalsIgnoreCase("resultCode")) {
				// Text that is not a number throws NumberFormatException out of the parser.
				lr.setResultCode(Integer.parseInt(node.getTextContent()));
			}else if (name.equalsIgnoreCase("dbservername")) {
				lr.setDbservername(node.getTextContent());
			}else if (name.equalsIgnoreCase("servername")) {
				lr.setServername(node.getTextContent());
			}else if (name.equalsIgnoreCase("webservername")) {
				//webservername 的内容同时作为 svgservername
				lr.setWebservername(node.getTextContent());
				lr.setSvgservername(node.getTextContent());
			}else if (name.equalsIgnoreCase("privatekey")) {
				lr.setPrivatekey(node.getTextContent());
			}
		}
		return lr;
	}

	@Override
	public SurdocException parseExceptions(int error) {
		// Every code is wrapped; LoginException picks specific texts only for -1 and 0.
		return new LoginException(error);
	}

}
