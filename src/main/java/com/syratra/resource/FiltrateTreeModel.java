/*
 * Builds a checked HTML tree limited to the resources the logged-in user holds rights to, either
 * directly or through any role whose user list contains the user, plus all ancestors of those
 * resources so that each one can be reached from above. init must run after setComponent, because
 * it casts the stored component to a tree component and marks the requested root and its non-leaf
 * children as expanded. getChildNodes and getObject then answer only from the gathered
 * allResources collection, and the checked-state and result hooks do nothing.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.htmlcomponent.HTMLTreeComponent;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class FiltrateTreeModel implements HTMLCheckedTreeModel{
    protected Resource resource;
    protected Collection resources = new LinkedList();
    /**
     * Ancestors of the permitted resources, gathered so the tree has a path from the root down to
     * each permitted resource.
     */
    protected Collection notResources = new HashSet();
    /**
     * Permitted resources plus their ancestors; it filters getChildNodes and is the only set
     * getObject searches.
     */
    protected Collection allResources = new LinkedList();
    protected String type = null;
    protected HTMLBasicComponent component = null;
    /**
     * Requires setComponent to have been called first, since the component is cast and used below.
     */
    public void init(HttpServletRequest request) throws Exception{
        User user = (User) request.getSession().getAttribute("loginUser");
        resources = getRes(user);
        notResources = ResourceTool.getAllAncenstor(resources);
        // allResources is appended to, not replaced, so calling init again on the same instance
        // keeps earlier entries.
        allResources.addAll(resources);
        allResources.addAll(notResources);

    String resourceid = request.getParameter("resourceid");
    // Without a resourceid parameter, resource stays null and getRootNode returns null.
    if (resourceid != null) {
      resource = (Resource)EntityManager.getInstance().getObject(resourceid);
      ( (HTMLTreeComponent) component).getExpandNodes().add(resource);
      ( (HTMLTreeComponent) component).getExpandNodes().addAll(resource.
          getChildrensNoLeaf());
    }
  }
  public Collection getRes(User user) throws Exception{
        // The user's own rights are collected first, then the rights of every role whose user list
        // contains this user are added to the same collection.
        Collection rs=LicensePolicyTool.getRights(user);
        LinkedList link=((BasicResource)EntityManager.getInstance().getRoot()).getSpecialResByType("role"); //添加角色的资源权限
        Iterator iter=link.iterator();
        while(iter.hasNext()){
          Role role=(Role)iter.next();
            LinkedList list=role.getUsers();
            if(list.contains(user)){
              rs.addAll(LicensePolicyTool.getRights(role));
            }
        }
        return rs;
  }
  public LinkedList getChildNodes(Object node) throws Exception{
	  // retainAll keeps only children found in allResources, in the node's own child order.
	  LinkedList children = Tools.iteratorToList(((Resource)node).getChildren());
	  children.retainAll(allResources);
	  return children;	  
  }
  public void setComponent(HTMLBasicComponent c){
      component=c;
  }
  public String getName(Object node) throws Exception{
    return (String) ( (Resource) node).getAttributes().get("name");
  }
  public Object getObject(String ID) throws Exception{
	  // Linear search by ID; an ID that exists in the entity manager but not in allResources
	  // yields null.
	  Iterator iter = allResources.iterator();
	  while(iter.hasNext()){
		  Resource item = (Resource)iter.next();
		  if(item.getID().equals(ID))
			 return item;
	  }
      return null;
  }
  public String getID(Object node) throws Exception{
    return ( (Resource) node).getID();
  }
  public Object getRootNode() throws Exception{
    return resource;
  }
  public void service(HttpServletRequest request, HttpServletResponse response) throws
      Exception{

  }
  public boolean getChecked(Object o){
          return false;
  }
  public void setResult(String result) throws Exception{

  }
  public void updatePageElement(HTMLBasicComponent c) throws Exception{

  }
  public void setContextNode(Element element, Object modelNode) throws Exception{

  }
  public boolean hasChilds(Object obj){
    Resource res=(Resource)obj;
    // Checks all children, not only the filtered ones that getChildNodes returns.
    return res.getChildren().hasNext();
    }
  public String getIcon(Object node) {
    String icon=(String)((Resource)node).getAttributes().get("f_icon");
    if(icon==null)
       icon="fc_default";
    return icon;
  }
}
