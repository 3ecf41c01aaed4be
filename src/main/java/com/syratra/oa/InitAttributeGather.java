package com.syratra.oa;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * 初始化收集器接口
 */
public interface InitAttributeGather {
	/**
	 * 收集初始值
	 * @param request
	 * @return 收集到的初始值
	 */
	public Hashtable getInitAttr(HttpServletRequest request);

}
