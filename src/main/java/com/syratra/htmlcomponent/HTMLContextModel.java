/*
 * Supplies the text that a context component shows in its element.
 */
package com.syratra.htmlcomponent;

public interface HTMLContextModel extends HTMLBasicModel {
	
	/**
	 * 取得上下文内容
	 * @return 返回内容
	 */
	public String getContext();

}
