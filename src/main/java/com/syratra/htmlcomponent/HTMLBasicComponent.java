/*
 * Base of a component tree built from page markup and driven by servlet requests. init walks the
 * element's descendants and turns each element with a component attribute into a child component,
 * attaching a model when a model attribute names one. dispatch runs each component's model service
 * and then its own service for a request. update lets models write into the page, updates
 * children, then calls updateElement. getComponentByID finds a component by its sequence name in
 * any page held in the session.
 */
package com.syratra.htmlcomponent;

import com.telvalia.util.ComponentHelper;
import com.syratra.SequenceFind;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*------------------------------------------------------- 
 *功能:所有组件的基类，完成了绝大多数的通用功能
 *
----------------------------------------------------------*/
public class HTMLBasicComponent {
	protected LinkedList	components = new LinkedList();
	protected HTMLBasicComponent		parent = null;
	protected HTMLBasicModel model = null;
	protected Element		element = null;
	protected String		name = "";
	protected HttpServletRequest request;
	
	public HTMLBasicComponent(HTMLBasicComponent parent) throws Exception {
		// This sequence ID is the name that getComponentByID matches, and some subclasses put it
		// into generated markup.
		name = Integer.toString(SequenceFind.getID());
		this.parent = parent;
	}
	
	public void init(HttpServletRequest request,Element e) throws Exception {
		element = e;
		createComponents(request,e);
	}
	
	private void createComponents(HttpServletRequest request,Element e) throws Exception {
		NodeList list = e.getChildNodes();
		for(int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if(node instanceof Element) {
				String value = ((Element)node).getAttribute("component");
				if(value.length() > 0) {
					// The named class needs a public constructor taking one HTMLBasicComponent,
					// and a model class needs a public no-argument constructor. Reflection errors
					// propagate out of init.
					Class c[] = {Class.forName("com.syratra.htmlcomponent.HTMLBasicComponent")};
					Constructor constr = Class.forName(value).getConstructor(c);
					HTMLBasicComponent component = 
						(HTMLBasicComponent)constr.newInstance(new Object[]{this});
					component.setElement((Element)node);
					String mod = ((Element)node).getAttribute("model");
					if(!mod.equals("")) {
						HTMLBasicModel model = (HTMLBasicModel)Class.forName(mod).newInstance();
						component.setModel(model);
						// setModel links the model to its component before the model's init runs.
						model.init(request);
					}
					components.add(component);
					component.init(request,(Element)node);
				} else {
					// Elements without a component attribute are searched recursively, so
					// components may sit at any depth. A component's own subtree is left to that
					// component's init.
					this.createComponents(request,(Element)node);
				}
			}
		}
	}

	public void setModel(HTMLBasicModel model) throws Exception {
		this.model = model;
		model.setComponent(this);
	}
	public void setElement(Element e) throws Exception{
		element=e;
	}
	public Element getElement() {
		return element;
	}
	public String getName() {
		return name;
	}

	public HTMLPage getPage() {
		HTMLBasicComponent p = this;
		// Requires an HTMLPage at or above this component; a chain that reaches a null parent
		// throws NullPointerException.
		while(!(p instanceof HTMLPage)) {
			p =p.parent;
		}
		return (HTMLPage)p;
	}
	
	protected void update() throws Exception {
		if(model != null) {
			// Models write first, then children update, so this component's updateElement runs
			// after its children's. The request used here is the one stored by the last service
			// call.
			model.updatePageElement(this);
		}
		for(int i = 0; i < components.size(); i++) {
			((HTMLBasicComponent)components.get(i)).update();
		}
		ComponentHelper.disposeHidden(request,this);
		updateElement();
	}
	protected void updateElement() throws Exception {
	}
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception 
	{
	    this.request=request;
	}
	
	public void dispatch(HttpServletRequest request,HttpServletResponse response) throws Exception 
	{
		// Components marked ChildPrecedence dispatch their children before themselves; all others
		// handle the request themselves first.
		if(this instanceof ChildPrecedence)
		{
			childDispose(request,response);
			selfDispose(request,response);
		}
		else
		{
			selfDispose(request,response);
			childDispose(request,response);
		}
	}
	
	protected void childDispose(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		for(int i = 0; i < components.size(); i++) 
		{
			HTMLBasicComponent component = (HTMLBasicComponent)components.get(i);
			component.dispatch(request,response);
		}
	}
	
	protected void selfDispose(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		replaceSelfParameter(request,this);
		// The model serves the request before the component's own service, so service sees the
		// model's updated state.
		if(model != null) {
			model.service(request,response) ;
		}
		service(request,response);
	}
	
	// 处理某个组件主动向其另一个组件传递数据的方法
    // 例如：同一个页面中简单表单和树组件之间的数据传递
    protected void replaceSelfParameter(HttpServletRequest request, HTMLBasicComponent component){}
    
	
  /*-----------------------------------------------------------
   *功能:根据编号在会话中的页面里查找组件
   *输入值:request:请求参数 ID:组件编号
   *返回值:找到的组件,没有则为null
   -----------------------------------------------------------*/
	public static HTMLBasicComponent getComponentByID(HttpServletRequest request , String ID)
	{
		HttpSession session = request.getSession();
		Enumeration en = session.getAttributeNames();
		while(en.hasMoreElements())
		{
			// Every session attribute that is an HTMLPage is searched depth first. The first match
			// wins, and null means no page holds the ID.
			String name = (String)en.nextElement();	
			Object obj = session.getAttribute(name);
			if(obj instanceof HTMLPage)
			{
				HTMLBasicComponent comp = ((HTMLBasicComponent)obj).getComponentByID(ID);
				if(comp != null)
				   return comp;	
			}
		}
		return null;
	}

	protected HTMLBasicComponent getComponentByID(String ID)
	{
		if (getName().equals(ID)) {
		   return this;
		}
		Iterator iter = components.iterator();
		HTMLBasicComponent result;
		while (iter.hasNext()) {
		    HTMLBasicComponent item = (HTMLBasicComponent) iter.next();
			result = item.getComponentByID(ID);
			if(result != null)
			{
				return result;
			}
		}
		return null;
	}
    public HTMLBasicModel getModel()
    {
    	return model;
    }    
    public HTMLBasicComponent getParent()
    {
    	return parent;
    }
    public Iterator getChildrenComponents() {
		return components.iterator();
	}
    /*------------------------------------------------------- 
  	 *功能:获取请求参数的值
  	 *输入值:request:请求参数 name:参数名
  	 *返回值:返回参数值
  	-----------------------------------------------------------*/
    public static String getValue(HttpServletRequest request , String name)
    {
    	try
		{
			return request.getParameter(name);
		}
		catch(Exception e)
		{
			// Exceptions from getParameter are rethrown unchecked; a missing parameter still
			// yields null.
			throw new RuntimeException(e);
		}
    }
}
