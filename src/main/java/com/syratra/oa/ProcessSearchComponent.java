/*
 * Search form that collects filter values and passes them to the table it controls. init finds the
 * target component by the compid parameter, keeping it as an HTMLTableComponent when the cast
 * works and as a plain component otherwise. On the search action, service reads every element
 * marked condition. It stores each non-empty trimmed value under that element's name attribute and
 * drops empty ones. It then passes the whole table to the target model's setCondition before the
 * superclass service runs.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLTableModelAdapter;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableComponent;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ProcessSearchComponent extends HTMLBasicComponent
{
	private HTMLTableComponent component = null;
	private HTMLBasicComponent basicComponent =null;
	/**
	 * Entries persist between search actions on this instance, so only an empty field removes a
	 * value set earlier.
	 */
	private Hashtable condition =new Hashtable();

	public ProcessSearchComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}

	protected void updateElement() throws Exception{

	}

	public void service(HttpServletRequest request ,HttpServletResponse response) throws Exception{
		String action = request.getParameter("action");
		if (action !=null && action.equals("search")){
			LinkedList searchElems = ExtendElement.findElements(getElement(),"condition","condition");
			Iterator iter = searchElems.iterator();
			while (iter.hasNext()){
				Element e = (Element)iter.next();
				String name = e.getAttribute("name");
				String value = HTMLBasicComponent.getValue(request,name);
				if (value !=null && !value.equals(""))
					condition.put(name,value.trim());
				else
					condition.remove(name);
			}
			//设置搜索
			if (component !=null)
				((HTMLTableModelAdapter)component.getModel()).setCondition(condition);
			else 
				((HTMLTableModelAdapter)basicComponent.getModel()).setCondition(condition);
			
		}
		super.service(request,response);
	}
	
	public Hashtable getCondition(){
		return condition;
	}
	
	public void init(HttpServletRequest request,Element e) throws Exception{
		super.init(request,e);
		//获取行项表格组件
		String compid = request.getParameter("compid");
		try{
			component = (HTMLTableComponent)HTMLBasicComponent.getComponentByID(request,compid);
		}catch (Exception ex){
			basicComponent = HTMLBasicComponent.getComponentByID(request,compid);
		}
	}
}
