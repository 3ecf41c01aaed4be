/*
 * Role node of the resource tree, and the form model for creating or editing it. Insert and update
 * follow the same parentID and "confirm" action rules as Organization. Which users hold a role is
 * stored on each User: adding or removing goes through User.addRole/removeRole followed by
 * updateRolesList, and getUsers scans every user. Function links are kept in both directions in
 * memory, and setFunctions also rewrites them in t_function_role.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class Role
    extends BasicResource implements HTMLFormModel, Serializable {
  private static final long serialVersionUID = -2764319003638662529L;
  /**
   * Functions granted to this role; setFunctions keeps each function's own role list consistent
   * with it.
   */
  private LinkedList functions = new LinkedList();
  private transient HTMLBasicComponent component = null;
  private String action = null;

  public Role() {
    super();
    // Only the no-argument constructor sets the resource type; the Hashtable constructor takes
    // whatever the table holds.
    this.attributes.put("resourcetype", "role");
  }

  public void init(HttpServletRequest request) throws Exception {
    this.parentID = request.getParameter("parentid");
    this.templateName = request.getParameter("templatename");
    setTemplateName(templateName);
  }

  public Role(Hashtable hashtable) throws Exception {
    super(hashtable);
  }

  public void updateAttributes(Hashtable attr) throws Exception {
    // A new role gets the role tree icon, is inserted, and is attached to and saved with its
    // parent. parentID is then cleared so the object is not inserted twice.
    if (this.isShouldInsert()) {
      attributes.put("f_icon", "tree_role");
      this.getAttributes().putAll(attr);
      insert();
      EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup()
          .getManager("entity");
      Resource parent = (Resource) entitymanager.getObject(parentID);
      parent.addChild(this);
      parent.update();
      parentID = null;
    }

    this.attributes.putAll(attr);
    if (this.isShouldUpdate()) {
      this.update();
    }
  }

  public void addUser(User user) throws Exception {
    user.addRole(this);
    user.updateRolesList();

  }

  public void add(User user) throws Exception {
    addUser(user);

  }

  public void remove(User user) throws Exception {
    user.removeRole(this);
    user.updateRolesList();

  }

  /**
   * Collects every user known to the entity manager whose role set contains this role, in the
   * manager's list order.
   */
  public LinkedList getUsers() {
    LinkedList result = new LinkedList();
    LinkedList list = EntityManager.getInstance().getUsers();
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      User user = (User) iter.next();
      if (user.getRoles().contains(this)) {
        result.add(user);
      }
    }
    return result;
  }

  /**
   * Entries are resource ids. An id that does not resolve to a User fails the cast; isUser checks
   * a list for this.
   */
  public void addUser(LinkedList list) throws Exception {
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      User user = (User) EntityManager.getInstance().getObject((String) iter.next());
      user.addRole(this);
      user.updateRolesList();
    }

  }

  public LinkedList getFunctions() {
    return functions;
  }

  public void add(Function func) {
    functions.add(func);
  }

  public void remove(Function func) {
    functions.remove(func);
  }

  /**
   * Detaches this role from every old function and attaches it to every new one. The list passed
   * in is then kept as it is, not copied. Finally all t_function_role rows for this role id are
   * deleted and one row is inserted for each new function. An empty list leaves the role with no
   * functions in memory or in the table.
   */
  public void setFunctions(LinkedList v) throws Exception {
    for (int i = 0; i < functions.size(); i++) {
      ( (Function) functions.get(i)).remove(this);
    }
    functions = v;
    for (int i = 0; i < functions.size(); i++) {
      ( (Function) functions.get(i)).add(this);
    }

    DBTools.excuteUpdate(
        "delete from t_function_role where role_id=" + getAttributes().get("id"));
    for (int i = 0; i < v.size(); i++) {
      DBTools.excuteUpdate(
          "insert into t_function_role(role_id,function_id) values("
          + getAttributes().get("id") + ","
          + ( (Function) v.get(i)).getAttributes().get("id") + ")");
    }

  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws
      Exception {
    this.action = request.getParameter("action");
  }


  public Iterator getOptions(String selectName) {
    return null;
  }

  /**
   * The component is also kept here because isShouldInsert, isShouldUpdate and isUser read its
   * element and page.
   */
  public void setComponent(HTMLBasicComponent component) {
    super.setComponent(component);
    this.component = component;
  }

  public void updatePageElement(HTMLBasicComponent c) throws Exception {
  }

  /**
   * Stops at the first id that is not a User. It sets the page body's onload to an alert and
   * returns false. An empty list returns true.
   */
  public boolean isUser(LinkedList us) throws Exception {
    for (int i = 0; i < us.size(); i++) {
      EntityManager entitymanager = (EntityManager) ManagerGroup.
          getManagerGroup().getManager("entity");
      Resource res = (Resource) entitymanager.getObject( (String) us.get(i));
      if (! (res instanceof User)) {
        {
          Element e = (Element) component.getPage().getDocument().
              getElementsByTagName("body").item(0);
          e.setAttribute("onload", "alert('必须全部选择人员，不能选择其它资源')");
          return false;
        }

      }
    }
    return true;
  }

  public String getTableName() {
    return "t_role";
  }

  public boolean isRoleContainUser(User user) {
    return user.getRoles().contains(this);
  }

  /**
   * With an action element on the form, both a non-empty parentID and action "confirm" are needed;
   * otherwise a non-empty parentID alone triggers the insert.
   */
  @Override
  protected boolean isShouldInsert() {
    Element e = component.getElement();
    Iterator iter = ExtendElement.findElements(e, "name", "action").iterator();
    if (iter.hasNext()) {
      if (this.parentID != null && !this.parentID.equals("") &&
          this.action != null && action.equals("confirm")) {
        return true;
      }
    }
    else {
      if (this.parentID != null && !this.parentID.equals("")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only a form with an action element can block the update, and then only when the action is not
   * "confirm".
   */
  @Override
  protected boolean isShouldUpdate() {
    Element e = component.getElement();
    Iterator iter = ExtendElement.findElements(e, "name", "action").iterator();
    if (iter.hasNext()) {
      if (this.action == null ||
          ! (this.action != null && action.equals("confirm"))) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void sychronUpdate(Hashtable attributes) {
    super.sychronUpdate(attributes);
  }

  @Override
  protected void deleteRelation() {
    super.deleteRelation();
  }

}
