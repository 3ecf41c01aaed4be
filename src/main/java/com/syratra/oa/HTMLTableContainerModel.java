package com.syratra.oa;

import com.syratra.htmlcomponent.HTMLBasicModel;

import java.util.HashMap;

/**
 * HTMLContainTableComponent组件可以支持的model接口。
 *
 */

public interface HTMLTableContainerModel extends HTMLBasicModel {

	/**
	 * 返回该容器需要的数量。
	 */
	public int getCount();
	/**
	 *	不同位置的子节点有不同的参数，该方法将参数放入HashMap中返回。
	 */
	public HashMap getInitParams(int number);
}
