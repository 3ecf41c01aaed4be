/*
 * Builds an HTML menu from an HTMLMenuModel by cloning template elements marked with class root,
 * sub and item. updateElement clones the root template for each root node. createHTML recurses
 * down the tree: a child with no children becomes an item clone whose onclick gets its link, and
 * any other child becomes a sub clone that is filled in turn. The templates are removed
 * afterwards, so only generated entries remain.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.util.LinkedList;
import java.util.regex.Matcher;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HTMLMenuComponent extends HTMLBasicComponent {

	Element sub = null;
	Element item = null;

	public HTMLMenuComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	protected void updateElement() throws Exception {

		// sub and item are captured before any cloning, so every depth clones these originals.
		sub = (Element) ExtendElement.findElements(element, "class", "sub").get(0);
		item = (Element) ExtendElement.findElements(element, "class", "item").get(0);
		Element temp = (Element) ExtendElement.findElements(element, "class", "root").get(0);
		LinkedList roots = ((HTMLMenuModel) model).getRootNodes();
		for (int i = 0; i < roots.size(); i++) {
			Object r = roots.get(i);
			Element rootElement = (Element) temp.cloneNode(true);
			temp.getParentNode().appendChild(rootElement);
			replaceContext(rootElement, r);
			createHTML(rootElement, r);
			// Each new root carries a copy of the sub template, and its first class sub element is
			// removed after the build.
			Element tempSub=(Element)ExtendElement.findElements(rootElement, "class", "sub").get(0);
			tempSub.getParentNode().removeChild(tempSub);
		}
		temp.getParentNode().removeChild(temp);
		
		
	}
	public void createHTML(Element parent, Object object) throws Exception {
		// Every container must hold an item placeholder; new entries are appended to its parent,
		// and the placeholder is removed at the end.
		Element child = (Element) ExtendElement.findElements(parent, "class", "item").get(0);
		LinkedList children = ((HTMLMenuModel) model).getChildNodes(object);
		for(int i=0; i<children.size(); i++){
			Object r = children.get(i);
			Element temp;
			if(((HTMLMenuModel) model).getChildNodes(r).size()==0){
				temp = item;	
			} else {
				temp = sub;
			}
			Element rootElement = (Element) temp.cloneNode(true);
			child.getParentNode().appendChild(rootElement);
			replaceContext(rootElement, r);

			if(((HTMLMenuModel) model).getChildNodes(r).size()==0){
				String link = rootElement.getAttribute("onclick");
				String target = ((HTMLMenuModel) model).getLink(r);
				// A null link becomes empty text, and quoteReplacement keeps $ or \ literal.
				link = link.replaceFirst("link", Matcher.quoteReplacement(target == null ? "" : target));
				rootElement.setAttribute("onclick", link);				
			} else {
				createHTML(rootElement, r);
			}
		}
		child.getParentNode().removeChild(child);
	}
	protected void replaceContext(Element e, Object r) throws Exception {
		// The first conext element is the name placeholder and is replaced by a text node.
		Element context = (Element) e.getElementsByTagName("conext").item(0);
		String name = ((HTMLMenuModel) model).getName(r);
		Node text = getPage().getDocument().createTextNode(name);
		context.getParentNode().replaceChild(text, context);
	}
}
