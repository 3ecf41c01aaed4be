/*
 * Fills in the link of each arrange tree node. The root becomes a plain element carrying only its
 * name, and every other node keeps a link whose onclick gets the node's ID inserted right after
 * point=.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.arrange.Arrange;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class HTMLArrangeTreeComponent extends HTMLTreeComponent {
	public HTMLArrangeTreeComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	
	protected void setContextNode(Element nodeLink,Element node,Object modelNode) throws Exception
	{
		if(((Arrange) modelNode).isRoot())
		{
			// The root's link is swapped for a new element typed nodelink, which carries no href
			// or onclick.
			Element e=this.getPage().getDocument().createElement("test");
			nodeLink.getParentNode().replaceChild(e,nodeLink);	
			e.setAttribute("type","nodelink");
			Text text=this.getPage().getDocument().createTextNode(((HTMLTreeModel)model).getName(modelNode));
			e.appendChild(text);
			nodeLink=e;
		}
		else
		{
			nodeLink.setAttribute("href","#");
			String link=nodeLink.getAttribute("onclick");
			// Requires onclick to contain point=. For example, show('point=') with ID 42 becomes
			// show('point=42').
			link=link.substring(0,link.indexOf("point=")+6)+
					((HTMLTreeModel)model).getID(modelNode)+
					link.substring(link.indexOf("point=")+6,link.length());
			nodeLink.setAttribute("onclick",link);
		}
		Text name = this.getPage().getDocument().createTextNode(((HTMLTreeModel)model).getName(modelNode));
		ExtendElement.replaceElementContext(nodeLink,name);
	}
}
