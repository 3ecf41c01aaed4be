/*
 * Drives a checkbox tree for granting functions to a role. service picks the role from the roleid
 * parameter, and the tree starts at the first root function of the function manager. A node shows
 * as checked when the role's function list holds it. setResult toggles each submitted id in that
 * list and then hands the list back to the role.
 */
package com.syratra.user;

import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.Resource;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 功能点授权,为角色授权功能点
 *
 */
public class FunctionTreeModel implements HTMLCheckedTreeModel{
	public void init(HttpServletRequest request) throws Exception {
		
	}

	/**
	 * Stays null until service sees a roleid; while it is null, no node is checked and setResult
	 * does nothing.
	 */
	private Role role = null;
	
	public LinkedList getChildNodes(Object node) throws Exception {
		return Tools.iteratorToList(((Function)node).getChildren());
	}

	public String getName(Object node) throws Exception {
		return (String)((Function)node).getAttributes().get("name");
	}

	public Object getObject(String id) throws Exception {
		return ManagerGroup.getManagerGroup().getObject(id);
	}

	public String getID(Object node) throws Exception {
		return (String)((Function)node).getAttributes().get("id");
	}

	public Object getRootNode() throws Exception {
		FunctionManager manager = (FunctionManager)ManagerGroup.getManagerGroup().getManager("function");
		// Only the first root is shown; an empty root list makes get(0) throw
		// IndexOutOfBoundsException.
		return manager.getRootFunctions().get(0);
	}

	public void setComponent(HTMLBasicComponent component) {
		
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		
	}

	public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
		String id = request.getParameter("roleid");
		if ( id !=null) { 
			role = (Role)ManagerGroup.getManagerGroup().getObject(id);
		}
	}

	public boolean getChecked(Object o){
			if ( role != null) {
				return role.getFunctions().contains(o);
			} else {
				return false;
			}
	}

	//设置授权树的选择结果，设置到角色的功能列表中。
	//授权树上选择一个结点时，该结点对象的ID被传入，如果该结点已被选中(在角色的相关
	//功能列表中)，则将其从该列表中删除；如果没有选中(不在角色的相关功能列表)，则
	//将该结点加入到相关功能列表中(相当于授权)。由于功能改变了，所以要再把功能列表
	//设置到角色中以完成角色更新。该方法能解决一次选中多个对象的情况，其参数就是
	//多个对象ID的链接。
	public void setResult(String result)throws Exception{
		if (  ( result == null ) || ( role == null ) )
			return;
		// result carries several ids in one string, split by Tools.stringToLinkedList, so one call
		// can grant and revoke several functions.
		LinkedList items = Tools.stringToLinkedList(result);
			
		for (int i=0;i<items.size();i++) {
			Function function = (Function)ManagerGroup.getManagerGroup().getObject((String)items.get(i));
			// Toggle: a function the role holds is revoked and any other is granted, so an id
			// submitted twice ends up where it started.
			if ( role.getFunctions().contains(function) ){
				role.remove(function);
			} else {
				role.add(function) ;
			}	
		}
		// After all toggles, the edited list is handed back to the role through setFunctions.
		role.setFunctions(role.getFunctions());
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
