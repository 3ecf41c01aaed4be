/*
 * Shows the text from its model as the whole content of its page element, replacing whatever the
 * element held after the base update.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

public class HTMLContextComponent extends HTMLBasicComponent {
	
	public HTMLContextComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	
	public void updateElement() throws Exception{
		super.updateElement();
		HTMLContextModel model=(HTMLContextModel)getModel();
		//用文本节点替换元素内容，用于显示信息
		String context=model.getContext();
		ExtendElement.replaceElementContext(getElement(),getPage().getDocument().createTextNode(context));
	}
}
