package com.syratra.workflow.define.check;

import java.util.Iterator;

/**
 *  <p>Title: 工作流设计器</p>
 *  
 */
public interface Checker {
	/**
	 * 执行检查
	 * @throws Exception
	 */
	public void check() throws Exception ;

	/**
	 * 返回检查结果
	 * @return 检查结果的迭代器
	 * @throws Exception
	 */
    public Iterator getResult() throws Exception;


}
