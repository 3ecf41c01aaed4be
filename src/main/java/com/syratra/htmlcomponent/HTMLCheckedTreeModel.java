package com.syratra.htmlcomponent;

/**
 * 可选择树的模型接口
 */
public interface HTMLCheckedTreeModel extends HTMLTreeModel {
	/**
	 * 设置结果
	 * @param result 返回的修改过的结果
	 * @throws Exception 设置结果出错
	 */
	public void setResult(String result) throws Exception;
	
	/**
	 * 返回对象是否已被选择中
	 * @param o 返回对象是否已被选择中
	 * @return 是否已被选择中
	 */
	public boolean getChecked(Object o);
	
	/**
	 * 返回对象是否已有下级对象
	 * @param o 返回对象是否有下级对象
	 * @return 是否有下级对象
	 */
	public boolean hasChilds(Object o);
}
