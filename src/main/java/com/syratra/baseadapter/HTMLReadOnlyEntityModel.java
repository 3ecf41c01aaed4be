/*
 * Extends the lazy entity model so that, after the attribute values are read, every handled
 * element carrying a switchwatch attribute is made read-only or editable, depending on the
 * ifchangewatch value.
 */
package com.syratra.baseadapter;

import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Element;

public class HTMLReadOnlyEntityModel extends HTMLLazyEntityModel {
	private static final long serialVersionUID = -2451214980709623951L;

	protected Element text = null;
	public HTMLReadOnlyEntityModel(){
		super();
	}
	public HTMLReadOnlyEntityModel(Hashtable ht) {
		super(ht);
	}

	public void updateAttributes(Hashtable htAttributes) throws Exception {
		//调用把所有的EntityObject的属性值从getElement()中取出来放到Hashtable里
		super.updateAttributes(htAttributes);
		
		//根据是否换表，对在界面上的元素进行设置控制
		String isSwitchWatch =(String) htAttributes.get("ifchangewatch");
		
		// Only the exact value "换表" locks the marked elements. Any other value unlocks them, which
		// also clears a readonly set by an earlier call.
		if (isSwitchWatch.equals("换表")) {
			changeSwicthWatch(true);
		} else
		{
			changeSwicthWatch(false);
		}

	}
	/**
	 * 对带有switchwatch属性的元素设置或取消只读
	 */
	private void changeSwicthWatch(boolean readOnly) {
		// Walks every element the component handles. Elements without switchwatch keep their
		// readonly state.
		Iterator iter = getComponent().getDealElements().iterator();

		while (iter.hasNext()) {
			Element e = (Element)iter.next();
			if (e.hasAttribute("switchwatch")) {
				if (readOnly) {
					
					e.setAttribute("readonly", "readonly");
				} else
				{
					e.removeAttribute("readonly");
				}
			}
		}
	}

}
