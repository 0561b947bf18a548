/*
 * Reads an upgrade-check XML reply into a CheckVersionResult. It walks the children of the
 * document's first node, and for each child named version copies that element's version,
 * updatefile and updateinfo children into one shared result object. It returns that object as soon
 * as updateinfo equals "surdoc". If no entry matches, an empty result comes back instead of null.
 */
package com.jd.surdoc.upgrade.check;

import com.jd.surdoc.services.SurdocException;
import com.jd.surdoc.services.http.HttpResult;
import com.jd.surdoc.services.http.HttpResultParser;
import com.jd.util.SurdocLog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckVersionResultParser extends HttpResultParser {

	@Override
	public HttpResult parseXMLResult(Document xml) {
		NodeList list;
		Node n1=null;
		CheckVersionResult result = new CheckVersionResult();
        n1 = xml.getChildNodes().item(0);
        int i=0;
        list = n1.getChildNodes();
        int length = list.getLength();
        // Names are compared ignoring case, so Version and VERSION count too.
        while(i<length )
        {
            n1 = list.item(i);
      	  	if(n1.getNodeName().equalsIgnoreCase("version"))
      	  	{
      	  		NodeList list1 = n1.getChildNodes();
      	  		int j=0;
      	  		while(j <list1.getLength())
      	  		{
      	  			SurdocLog.i("", " n.item(j).getNodeName()"+list1.item(j).getNodeName());
      	  			if(list1.item(j).getNodeName().equalsIgnoreCase("version"))
      	  			{
      	  				result.setVersion(list1.item(j).getTextContent());
      	  			}
      	  			else if(list1.item(j).getNodeName().equalsIgnoreCase("updatefile"))
      	  			{
      	  				result.setPackageName(list1.item(j).getTextContent());
      	  			}
      	  			else if(list1.item(j).getNodeName().equalsIgnoreCase("updateinfo"))
      	  			{
      	  				result.setIdentification(list1.item(j).getTextContent());
      	  			}
      	  			j++;
      	  		}
      	  		SurdocLog.i("AppConfig.ID","surdoc");
      	  		// only accept version entries that belong to this app
      	  		if("surdoc".equals(result.getIdentification()))
      	  		{
      	  			
      	  			// result is not reset between entries, so a value set by an earlier rejected
      	  			// entry stays unless a later entry overwrites it.
      	  			return result;
      	  		}
      	  	}
      	  	i++;  
      }
		return new CheckVersionResult();
	}

	@Override
	public SurdocException parseExceptions(int code) {
		// This parser turns no status code into an exception of its own.
		return null;
	}

	@Override
	public boolean hasXMLResult() {
		return true;
	}

	@Override
	public boolean hasCodeResult() {
		return true;
	}

}
