/*
 * Checked-tree model for a popup that moves one resource, named by `id`, under a node picked in
 * the tree. The tree is rooted at the topmost ancestor of that resource, so the comment's two
 * cases apply: functions show their function tree, and users or roles their organization tree.
 * `setResult` checks the single chosen node and asks `canMoved` whether the types fit. It then
 * re-parents the resource, records `parentid`, calls `update` and shows a message through the
 * component set by `setComponent`.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RemoveResourceTreeModel implements HTMLCheckedTreeModel {  
	/**
	 * Protected so subclasses read the resource to move.
	 */
	protected String id="";
	/**
	 * Must be set through `setComponent` before a successful `setResult`, which shows its message
	 * on this component's page.
	 */
	private HTMLBasicComponent component=null;

	public void init(HttpServletRequest request) throws Exception{        
		id=request.getParameter("id");
	}

	public LinkedList getChildNodes(Object node) throws Exception {
		return Tools.iteratorToList(((Resource) node).getChildren());
	}

	public String getName(Object node) throws Exception {
		return (String) ((Resource) node).getAttributes().get("name");
	}

	public Object getObject(String id) throws Exception {
	    return EntityManager.getInstance().getObject(id);
	}

	public String getID(Object node) throws Exception {
		return ((Resource)node).getID();
	}

	public Object getRootNode() throws Exception {
		//待移资源所在的树：功能在功能树里，用户、角色在机构树里
		Resource root=(Resource)EntityManager.getInstance().getObject(id);
		// Climbs parent links to the top; when `id` finds no object the loop is skipped and the
		// global root is returned.
		while(root!=null&&root.getParent()!=null)
			root=root.getParent();
		return root!=null?root:EntityManager.getInstance().getRoot();
	}


public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
	  // Falls back to the request only when `init` left `id` null or empty.
	  if(id==null||id.equals("")){
			id=request.getParameter("id");	        
		}        
	}

	public boolean getChecked(Object o) {
		return false;
	}
	
	public void setResult(String result) throws Exception{
		LinkedList list=Tools.stringToLinkedList(result);
		// Any selection size other than one does nothing.
		if(list.size()==1){
			Resource function=(Resource)EntityManager.getInstance().getObject(id);
			Resource	parent = function.getParent();
						if(parent==null){
							return;
						}
						Resource fun=(Resource)EntityManager.getInstance().getObject((String)list.get(0));
						if(fun.getParent()==null){
							return;
						}
						// Refused when the resource in `id` appears among the target's
						// `getParents`.
						if(((BasicResource)fun).getParents().contains(function)){
							return;
						}
						if(fun==function){
							return;
						}
						// The type check runs last, after the structural refusals above.
						if(!canMoved((Resource)EntityManager.getInstance().getObject(id),fun)){
							return;
						}
			parent.removeChild(function);
            // The child link, the stored `parentid` attribute and `update` are applied in that
            // order.
            fun.addChild(function);
            function.getAttributes().put("parentid",fun.getID());
        function.update();
        setSucessfulMessage();
		}
	}
	
	/**非同步父页面*/
    private void setSucessfulMessage(){
        component.getPage().showMessage("alert('移动成功！');window.close();");
    }
	/**是否允许移动 */
	public boolean canMoved(Resource	resource,Resource	location){
		// Users and roles may go only under an `organization`, functions under a `function` or
		// `functiontree`, and any other type only under the same type. A null resource type always
		// gives false. Example: a role onto an `organization` node is true; onto a `functiontree`
		// it is false.
		String tr=resource.getType();
		String tl=location.getType();
		if(tr!=null&&(tr.equals("user")||tr.equals("role"))) {/* 用户或角色 */
			if(tl!=null&&tl.equals("organization")){ /* 目的地也是机构 */
				return true;
			}
		}else if(tr!=null&&tr.equals("function")){ /*待移资源是功能 */
			String ltype=location.getType();
			if(ltype!=null&&(ltype.equals("function")||ltype.equals("functiontree"))){
				return true;
			}
		}else{
			if(tr!=null&&tr.equals(tl)){
				return true;
			}
		}
		return false;
	} 

	public void setid(String n) {
		this.id = n;
		
	}
	
	public String getid(){
		return id;
	}
	
	public void setComponent(HTMLBasicComponent component) {
     this.component=component;		
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		
	}

	public void setContextNode(Element nodeLink, Object modelNode) throws Exception {
		
	}
	  public boolean hasChilds(Object obj){
		    Resource res=(Resource)obj;
		    return res.getChildren().hasNext();
		      
		  }

	  public String getIcon(Object node){
	    return null;
	  }
	  
	  
	  /**
	   * Gives subclasses the component for their own page messages.
	   */
	  protected HTMLBasicComponent getComponent(){
		  return component;
	  }


}
