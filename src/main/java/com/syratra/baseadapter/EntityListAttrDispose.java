/*
 * Callback that receives an attribute name, its entity and the target td before the value is
 * written into the cell, so an implementation can treat chosen attributes specially.
 */
package com.syratra.baseadapter;

import com.syratra.Entity;

import org.w3c.dom.Element;

/**
 * 通过实现该接口，可以在执行datas属性中替换前处理想要的操作
 * <Br>转换前可以通过参数attrName来判断执行特殊的操作
 */
public interface EntityListAttrDispose {
	public void ListAttrDispose(String attrName,Entity e,Element td);
}
