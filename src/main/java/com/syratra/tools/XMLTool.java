package com.syratra.tools;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XMLTool {
	/**
	 * createTextNode
	 * @param doc Document
	 * @param text String
	 * @throws Exception
	 * @return Node
	 */
	public static Node createTextNode(Document doc, String text) throws Exception {
		// A null text is rejected with an Exception before it reaches the DOM.
		if (text == null) {
			throw new Exception("");
		}
		return doc.createTextNode(text);
	}

}
