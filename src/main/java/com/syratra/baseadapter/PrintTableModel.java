/*
 * Adapts a printable table model for HTML table output. init finds the component named by the
 * request's compid parameter and takes its model. Column, row and cell queries then go to that
 * model: the row count is the size of its print list, and every cell type is td. The condition,
 * service, component and page-update methods do nothing.
 */
package com.syratra.baseadapter;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
打印表格的Adapter，数据取自compid参数指定组件的PrintAbleTableModel。
*/

public class PrintTableModel implements HTMLTableModelAdapter{
					  
	HTMLBasicComponent component;
	PrintAbleTableModel model;

	public int getColumnCount(){
		return model.getColumnCount();
	}
	
	public String getColumnName(int col){
		return model.getColumnName(col);
	}
	
	public int getRowCount(){
		return model.getPrintList().size();
	}
	
	public void setCondition(Hashtable condition){
	}
	
	public void setCondition(String condition){
	}
	
	public void modifyCellValue(Element td, Document doc, int row, int col){
		// Columns past the model's count, and models that are not an HTMLTableModel, leave the
		// cell unchanged.
		if (col < model.getColumnCount() && model instanceof HTMLTableModel){
			HTMLTableModel tabModel = (HTMLTableModel)model;
			tabModel.modifyCellValue(td,doc,row,col); 
		}
	}
	
	public String getType(int col){
		return "td";
	}

	public void init(HttpServletRequest request) throws Exception{
		String compid = request.getParameter("compid");
		HTMLBasicComponent tabCom = HTMLBasicComponent.getComponentByID(request, compid);
		// Must run before any other method, since model is null until here; a component whose
		// model is not printable throws ClassCastException.
		model = (PrintAbleTableModel)tabCom.getModel();
	}
		  	
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{}
	
	public void setComponent(HTMLBasicComponent component){
		}
	
	public void updatePageElement(HTMLBasicComponent c) throws Exception {}
}
