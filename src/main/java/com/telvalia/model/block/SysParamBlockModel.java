/*
 * Supplies head column names from the values of a named parameter group, which service reads using
 * the paramname attribute. init does nothing, so until service has run the list stays empty and
 * getColumnCount returns 0.
 */
package com.telvalia.model.block;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.parameter.Parameter;
import com.syratra.parameter.ParameterValue;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 通过参数组名用获取参数的值做表头值
 * 
 * parameter：
 * 	paramname：参数组的名称
 */
public class SysParamBlockModel implements HTMLTableModel {
	//页面组件
	protected HTMLBasicComponent component = null;	
	//所有行的数据的保存
	protected List datas = new LinkedList();
	public void init(HttpServletRequest request) throws Exception {
	}
	/**
	 * 设置组件
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}
	public int getColumnCount() {
		return datas.size();
	}
	/**
	 * 返回"名称"值
	 */
	public String getColumnName(int index) {
		// Each stored item is a ParameterValue, and its name, not its value, becomes the column
		// title; index must be below getColumnCount.
		ParameterValue pv=(ParameterValue) datas.get(index);
		return pv.getName();
	}
	public int getRowCount() {
		return 0;
	}
	public void setCondition(String condition) {
	}
	public void modifyCellValue(Element td, Document doc, int row, 	int col) {
	}
	public String getType(int col) {
		return null;
	}
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}
	/**
	 * 按参数组名重新取参数值
	 */
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String paramName = component.getElement().getAttribute("paramname");
		Parameter p=new Parameter(paramName);
		// Each call replaces the list with a fresh read, so column names follow the latest service
		// call.
		datas=p.getParamValues();
	}
}
