/*
 * Renders one OneSearchResult as a table. initParam receives the result under "result" from the
 * container, columns come from the description's field elements with their cname as header, rows
 * come from the result list, and each cell shows the entity attribute named by the column
 * element's name attribute. initParam has to run before the other methods, which all read result.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WholeSearchTableModel implements HTMLTableModel, ContainerParam
{
	private OneSearchResult result;

	public void initParam(HttpServletRequest request, HashMap params)
	{
		result=(OneSearchResult)params.get("result");
	}

	public void init(HttpServletRequest request) throws Exception
	{}

	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception
	{}

	public void setComponent(HTMLBasicComponent component)
	{}

	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
		Element root=c.getElement();
		Element e=(Element)ExtendElement.findElements(root,"wholesearch","wholesearch").get(0);
		// The first element whose wholesearch attribute equals wholesearch receives the
		// description's headName as its text.
		ExtendElement.replaceElementContext(e,result.description.headName);
	}

	public int getColumnCount()
	{
		return result.description.fieldElements.size();
	}

	public String getColumnName(int index)
	{
		
		Element e=(Element)result.description.fieldElements.get(index);
		return e.getAttribute("cname");
	}

	public String getColumnEname(int index)
	{
		return "";
	}
	public Object getDatas()
	{
		return null;
	}

	public int getRowCount()
	{
		return result.result.size();
	}

	public String getType(int col)
	{
		return "td";
	}

	public void setCondition(String condition)
	{
	}

	public void modifyCellValue(Element td,Document doc,int row,int col)
	{
		// col indexes fieldElements the same way getColumnName does, and row indexes the result
		// list, so both must stay within getColumnCount and getRowCount.
		Element e=(Element)result.description.fieldElements.get(col);
		String name=e.getAttribute("name");
		Entity entity=(Entity)result.result.get(row);
		String value=(String)entity.getAttributes().get(name);
		ExtendElement.replaceElementContext(td,value);
	}
}
