/*
 * Loads the verification tools named in the VerifyManager section of the properties document and
 * hands out copies of the loaded list. The constructor stores the instance as the static self, so
 * getInstance returns the most recently constructed factory, or null before any exists. load must
 * run before getVerifyTools returns anything.
 */
package com.syratra.oa;

import com.syratra.Manager;
import com.syratra.PropertiesService;

import java.util.Hashtable;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerifyFactory implements Manager{
	private static final long serialVersionUID = -1107196065509184779L;

	private static VerifyFactory self = null;

	protected LinkedList verifytools = new LinkedList();

	public VerifyFactory() {
		self = this;
	}

	public static VerifyFactory getInstance() {
		return self;
	}

	public Object getObject(String id) {
		return null;
	}

	public void synchronAdd(String objectname, Hashtable ht) {
	}

	public void synchronRemove(String id) {
	}

	public void synchronUpdate(String id, Hashtable ht) {
	}

	public void load() throws Exception {
		Document doc = PropertiesService.getDocument();
		Element manager = (Element) doc.getElementsByTagName("VerifyManager")
				.item(0);
		NodeList list = manager.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			try {
				Node item = list.item(i);
				// Only element children are used; text and comment nodes between them are skipped.
				if (item instanceof Element) {
					Element element = (Element) item;
					String classname = element.getAttribute("classname");
					VerifyTool verifyTool= null;
					ObjectVerifyTool objVerifyTool = null;
					Object obj = Class.forName(classname).newInstance();
					// VerifyTool is tested first, so a class that implements both interfaces is
					// registered as a VerifyTool; a class that implements neither is built and
					// then dropped.
					if(obj instanceof VerifyTool){
						verifyTool = (VerifyTool) obj;
						verifyTool.setKey(element.getTagName());
						setHint(verifyTool,element);
						verifytools.add(verifyTool);
					}else if(obj instanceof ObjectVerifyTool){
						objVerifyTool = (ObjectVerifyTool) obj;
						objVerifyTool.setKey(element.getTagName());
						setHint(objVerifyTool,element);
						verifytools.add(objVerifyTool);
					}
				}
			} catch (Exception ex) {
				// A bad classname or a failed construction skips only that element, and loading
				// continues with the rest.
				ex.printStackTrace();
			}
		}
	}
	
	private void setHint(VerifyTool tool,Element elem){
		String hint = elem.getAttribute("hint");
		// An empty or absent hint attribute leaves the tool's own default hint in place.
		if(hint!=null && !hint.equals(""))
			tool.setHint(hint);		
	}
	
	private void setHint(ObjectVerifyTool tool,Element elem){
		String hint = elem.getAttribute("hint");
		if(hint!=null && !hint.equals(""))
			tool.setHint(hint);		
	}
	
	public LinkedList getVerifyTools(){
		// The copy is shallow: callers can change the list freely but share the tool objects and
		// their error lists.
		return (LinkedList)verifytools.clone();
	}

}
