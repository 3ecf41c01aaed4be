package com.syratra.htmlcomponent;

public interface HTMLStateCheckTreeModel extends HTMLCheckedTreeModel {
    /**
	 * 是否存在CheckBox
	 * 
	 * @param node
	 */
    public boolean hasCheckbox(Object node);

    /**
	 * 是否存在子节点
	 * 
	 * @param node
	 */
    public boolean hasChilds(Object node);
}
