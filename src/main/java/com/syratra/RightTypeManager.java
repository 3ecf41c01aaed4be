/*
 * Builds a static map from each resource type to its list of right types, read from the children
 * of the first righttype element. load must follow PropertiesService.load, since it reads that
 * document.
 */
package com.syratra;

import java.util.Hashtable;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RightTypeManager {
	private static Hashtable resourceAndRight = new Hashtable();

	public static void load() {
		Document doc = PropertiesService.getDocument();
		NodeList list = doc.getElementsByTagName("righttype");
		if (list.getLength() > 0) {
			Node tag = list.item(0);
			// Text and comment children are skipped, and a child that fails is printed and passed
			// over, so the remaining children still load.
			for (int i = 0; i < tag.getChildNodes().getLength(); i++) {
				try {
					Node child = tag.getChildNodes().item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE)
						addRightType((Element) child);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void addRightType(Element element) {
		String resourceType = element.getNodeName();
		String types = element.getAttribute("type");
		LinkedList list = Tools.stringToLinkedList(types);
		// The child's tag name is the key; a repeated tag overwrites the earlier entry.
		resourceAndRight.put(resourceType, list);
	}

	public static LinkedList getRightType(String resourceType) {
		// Returns null for a resource type that was never loaded.
		return (LinkedList) resourceAndRight.get(resourceType);
	}

}
