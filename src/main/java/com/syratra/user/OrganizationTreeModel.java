/*
 * Presents the entity manager's resources as a tree for an HTML tree component. The root comes
 * from the manager, and a node's children are its user, role and organization children, in that
 * order. Labels, ids and icons come from each resource's attributes. A click runs a JavaScript
 * window.open of the user-manager table page with the node id as "point".
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class OrganizationTreeModel
    implements HTMLTreeModel {
  public OrganizationTreeModel() {
  }

  public void init(HttpServletRequest request) throws Exception {
  }


  /**
   * Each node's users come first, then its roles, then its sub-organizations. Children of any
   * other type are not listed.
   */
  public LinkedList getChildNodes(Object node) throws Exception {
    BasicResource res = (BasicResource) node;
    LinkedList result = res.getChildrenByType("user");
    result.addAll(res.getChildrenByType("role"));
    result.addAll(res.getChildrenByType("organization"));
    return result;
  }


  public String getName(Object node) throws Exception {
    // Assumes every node has a "name" attribute.
    return ( (Resource) node).getAttributes().get("name").toString();
  }

  public Object getObject(String ID) throws Exception {
    EntityManager manager = (EntityManager) ManagerGroup.getManagerGroup().
        getManager("entity");
    return manager.getObject(ID);
  }

  public String getID(Object node) {
    return ( (Resource) node).getID();
  }

  public String getLink(Object node) {
    return "window.open('page.jsp?templatename=userManagerTable.html&point="
        + getID(node) + "', 'right')";
  }

  public Object getRootNode() throws Exception {
    EntityManager manager = (EntityManager) ManagerGroup.getManagerGroup().
        getManager("entity");
    return manager.getRoot();
  }

  public void service(HttpServletRequest request, HttpServletResponse response) {
  }

  public void setComponent(HTMLBasicComponent component) {
  }

  public void updatePageElement(HTMLBasicComponent c) throws Exception {
  }

  public void setContextNode(Element nodeLink, Object modelNode) throws
      Exception {
  }

  /**
   * Tests for any child at all, not only the three types that getChildNodes lists.
   */
  public boolean hasChilds(Object obj) {
    Resource res = (Resource) obj;
    return res.getChildren().hasNext();
  }

  /**
   * Organizations and roles get "tree_org" or "tree_role" stored in f_icon when inserted. A node
   * without one is drawn with the organization icon.
   */
  public String getIcon(Object node) {
    String icon = (String) ( (Resource) node).getAttributes().get("f_icon");
    if (icon == null) {
      icon = "tree_org";
    }
    return icon;
  }
}
