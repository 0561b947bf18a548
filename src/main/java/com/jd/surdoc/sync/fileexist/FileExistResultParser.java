/*
 * Turns a file-exist server reply into a FileExistResult. The reply can be an XML document or a
 * bare numeric code, and the parser reports that both forms are supported.
 */
package com.jd.surdoc.sync.fileexist;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FileExistResultParser extends HttpResultParser {

    @Override
    public SurdocException parseExceptions(int errorCode) {
        // No error code is mapped to an exception; null is returned for every code.
        return null;
    }

    @Override
    public HttpResult parseXMLResult(Document document) {
        FileExistResult result = new FileExistResult();

        // Only the document's first child is treated as the root, and only its direct children are
        // examined.
        Node root = document.getChildNodes().item(0);
        
        int count = root.getChildNodes().getLength();
        // Names are matched ignoring case, and unrecognised children are skipped, so a field
        // missing from the reply is never set on the result.
        for(int i=0;i<count;i++){
            Node node = root.getChildNodes().item(i);
            String nodeName = node.getNodeName();
            
            if(nodeName.equalsIgnoreCase("resultCode")){
                // Integer.parseInt throws NumberFormatException on non-numeric text, and that
                // includes text with surrounding whitespace or newlines.
                result.setResultCode(Integer.parseInt(node.getTextContent()));
            }
            else if(nodeName.equalsIgnoreCase("id")){
                result.setId(node.getTextContent());
            }
            else if(nodeName.equalsIgnoreCase("name")){
                result.setName(node.getTextContent());
            }else if(nodeName.equalsIgnoreCase("canConvert")){
                result.setCanConvert(Integer.parseInt(node.getTextContent()));
            }
        }
        
        return result;
    }

    @Override
    public boolean hasXMLResult() {
        return true;
    }

    @Override
    public HttpResult parseCodeResult(String result) {
        FileExistResult ret=new FileExistResult();        
        // The whole body must parse as an integer, so "2" gives result code 2 and any other text
        // throws NumberFormatException.
        ret.setResultCode(Integer.parseInt(result));
        
        return ret;
    }

    @Override
    public boolean hasCodeResult() {
        return true;
    }
}
