/*
 * Supplies the main-page tree after login from the session's loginUser. service must run first and
 * has the user load its functions. The tree is rooted at the parent of the user's first root
 * function, children come from user.getChildFunctions, and nodes show their name, link and icon.
 */
package com.syratra.user;

import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.resource.Resource;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 主页面的功能树，登录之后进主页面里面的树的加载
 *
 */
public class MainPageTreeModel implements HTMLTreeModel{
	private User user = null;

	public void init(HttpServletRequest request) throws Exception {
		
	}
	//从会话中得到登录用户，并装载其功能
	public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
		user = (User)request.getSession(false).getAttribute("loginUser");
		user.loadFunctions();
	}

	public Object getRootNode() throws Exception {
		// A user with no roles, or with no root functions, gets a null root; otherwise the root is
		// the parent of the first root function, not that function itself.
		if (user.getRoles().size() > 0){
			LinkedList v = user.getRootFunctions();
			if(v.size()>0){
				Function f = (Function)v.get(0);
				return f.getParent();
			}
		}
		return null;
	}

	public LinkedList getChildNodes(Object node) throws Exception {
		return user.getChildFunctions((Function)node);
	}

	public String getName(Object node) throws Exception {
		return (String)((Function)node).getAttributes().get("name");
	}

	public String getID(Object node) throws Exception {
		return ((Function)node).getID();
	}

	public Object getObject(String ID) throws Exception {
		return ManagerGroup.getManagerGroup().getObject(ID);
	}

	public String getLink(Object node) throws Exception {
		return (String)((Function)node).getAttributes().get("link");
	}

	public void setComponent(HTMLBasicComponent component) {
		
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		
	}

	public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception {
		
	}

	public boolean hasChilds(Object obj) {
		Resource res = (Resource)obj;
		return (res.getChildren().hasNext());
	}

	public String getIcon(Object node) {
		String icon = (String)((Resource)node).getAttributes().get("f_icon");
		// A node without f_icon falls back to fc_default.
		if(null == icon){
			icon = "fc_default";
		}
		return icon;
	}

	
}
