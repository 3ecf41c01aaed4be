/*
 * Pushes search criteria from its own template into a table component's model. init locates the
 * target table from the compid parameter. Each service call with action=search rebuilds condition
 * from request parameters named after the template's type="text" elements and passes it to that
 * model. Other calls leave the model untouched.
 */
package com.syratra.baseadapter;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableComponent;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 *    @功能描述   该组件是根据某个可以输入内容的TableModel, 生成基于该
 *    				TableModel的可视化模板，通过这个模板用户可以输入搜索条件。
 */
public class HTMLSearchWithoutEditTemplateComponent extends HTMLBasicComponent{
	private HTMLTableComponent execSearchComponent = null;
	private Hashtable condition = new Hashtable();
	
	public HTMLSearchWithoutEditTemplateComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		String compid = request.getParameter("compid");
		execSearchComponent= (HTMLTableComponent) HTMLBasicComponent.getComponentByID(request, compid);
	}

	protected void updateElement() throws Exception {
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String action = request.getParameter("action");
		if(action != null && action.equals("search"))
		{
			// condition is replaced, not merged, on every search.
			condition = this.getSearchCondition(request);
			HTMLTableModelAdapter tableModel = (HTMLTableModelAdapter)execSearchComponent.getModel();
			tableModel.setCondition(condition);
		}

	}
	/**
	 * 
	 * @param request
	 * @return condition --- 搜索条件
	 * @throws Exception
	 */
	private Hashtable getSearchCondition(HttpServletRequest request) throws Exception{
		Hashtable result = new Hashtable();
		//在所有的type = "text"的getAttribute("name")做为key值，在request中查询是否有相应值与key值对应
		String keys[] = this.getAllKeys();
		if(keys != null)
		{
			for(int i = 0; i < keys.length; i ++)
			{	
				String key = keys[i];
				String value =  request.getParameter(key);
				if(value != null && !value.equals(""))
				{
					result.put(key,value);
				}
				else
				{
					// Every key appears in the result, and a missing or empty parameter maps to
					// "". For example, keys name and code with only code=5 sent give name="" and
					// code="5".
					value = "";
					result.put(key,value);
				}
			}
		}
		else
		{
			// With no text elements, an empty table is returned, and it still replaces the model's
			// condition.
			return result;
		}
		return result;
		
	}
	/**
	 * 默认情况下用模板方式开发的所有的键值都放在Element元素中。当有新的情况在进行修改。
	 * @return 所有type="text"元素的name属性，没有时返回null
	 */
	private String[] getAllKeys(){ 
		// Keys follow the document order of the matching elements.
		LinkedList temp = ExtendElement.findElements(element, "type", "text");
		if(temp.size()>0){
			String[] keys = new String[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				keys[i] = ((Element)temp.get(i)).getAttribute("name");
			}
			return keys;
		}
		return null;
	}
	/**
	 * @return condition --- 搜索条件
	 */
	public Hashtable getCondition() {
		return condition;
	}

}
