/*
 * Form model for an action button. service stores the request's "action" parameter.
 * updateAttributes then uses reflection to create an instance of the class named in the component
 * element's "classname" attribute and calls that class's method of the same name, passing the
 * attribute table as its only Map argument. Once an action has arrived, updatePageElement queues a
 * script that shows an alert and closes the window. setComponent and service must run before
 * updateAttributes.
 */
package com.syratra.htmlcomponent;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 事件按钮组件模型
 */
public class ActionButtonModel implements HTMLFormModel {

	private HTMLBasicComponent component=null; 
	private String action = null;
	
	
	public void updateAttributes(Hashtable ht) {
		try{
			Element e = component.getElement();
			String className = e.getAttribute("classname");
			Class c=Class.forName(className);
			Object obj=c.newInstance();
			Class[] classes={Class.forName("java.util.Map")};
			// getDeclaredMethod finds only methods that the named class itself declares with
			// exactly one Map parameter. A lookup failure or an exception from the method comes
			// back wrapped in a RuntimeException.
			java.lang.reflect.Method method=c.getDeclaredMethod(action, classes);
			Object[] objs={ht};			 
			method.invoke(obj, objs);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public Hashtable getAttributes() throws Exception {		
		return new Hashtable();
	}

	public Iterator getOptions(String fieldName) throws Exception {
		return new LinkedList().iterator();
	}

	public void init(HttpServletRequest request) throws Exception {		
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		action = request.getParameter("action");
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		if (action!=null) {
			c.getPage().showMessage("alert('提交成功!');window.close();");
		}
	}

}
