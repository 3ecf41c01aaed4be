package com.syratra.htmlcomponent;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * 数据模型接口
 */
public interface HTMLFormModel extends HTMLBasicModel{
	
	/**
	 * 更新表单中需要修改的值
	 * @param attrs 需要修改的值
	 */
	public void  updateAttributes(Hashtable attrs) throws Exception;
	
	/**
	 * 返回表单中的值
	 */
	public Hashtable getAttributes()throws Exception;
	
	/**
	 * 返回模板下拉菜单项中的相关值
	 */
	public Iterator getOptions(String str)throws Exception;
}
