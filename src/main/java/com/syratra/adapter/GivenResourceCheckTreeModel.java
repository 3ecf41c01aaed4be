/*
 * Base tree model over resources of one type below a configured root. init reads the component's
 * required resourcetype attribute and optional rootId, falling back to the global root, and
 * collects the matching resources. getChildNodes then keeps only children found in that
 * collection, so setComponent must be called before init. Nodes are identified by resource ID and
 * labeled by their name attribute.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public abstract class GivenResourceCheckTreeModel implements HTMLCheckedTreeModel {
  protected BasicResource root;
  protected HTMLBasicComponent component=null;
  protected List resources;
  public GivenResourceCheckTreeModel() {}
  public void init(HttpServletRequest request) throws Exception {
  	String type=component.getElement().getAttribute("resourcetype");
  	// A missing or empty resourcetype stops initialization with an exception.
  	if (type==null||type.equals("")) throw new RuntimeException("缺少 resourcetype 属性");
    root=(BasicResource)getRoot();
    resources=root.getResourceTreeByType(type);
  }
  private Resource getRoot(){
    String id=component.getElement().getAttribute("rootId");
    Resource result;
    if(id==null||id.equals("")) result=EntityManager.getInstance().getRoot();
    else result=(Resource)EntityManager.getInstance().getObject(id);
    return result;
  }
  public LinkedList getChildNodes(Object node) throws Exception {
      BasicResource res=(BasicResource)node;
      LinkedList result=new LinkedList();
      result=Tools.iteratorToList(res.getChildren());
      // retainAll keeps the child order while dropping children not of the configured type, so a
      // matching node under a non-matching parent is never reached.
      result.retainAll(resources);
      return result;
  }
  public void setComponent(HTMLBasicComponent c){
    component=c;
  }
  public String getName(Object node) throws Exception {
      return (String)((Resource)node).getAttributes().get("name");
  }
  public Object getObject(String id) throws Exception {
     return ManagerGroup.getManagerGroup().getObject(id);
  }
  public String getID(Object node) throws Exception{
      return ((Resource)node).getID();
  }
  public Object getRootNode() throws Exception {
    return root;
  }
  public void service(HttpServletRequest request,
		  HttpServletResponse response)throws Exception{}
  public boolean getChecked(Object o) {
    return false;
  }

  public void updatePageElement(HTMLBasicComponent c) throws Exception {}

  public void setContextNode(Element element, Object object) throws Exception {}

public boolean hasChilds(Object obj) {
	Resource res=(Resource)obj;
	// Counts all children, not only those of the configured type, so a node can report children
	// while getChildNodes returns none.
	return res.getChildren().hasNext();
}
public String getIcon(Object node) {
	return null;
}
}
