/*
 * Backs an organization node of the resource tree and the form that creates or edits it. service
 * runs first: it records the action parameter and puts a resource type in tempht (the request
 * value, or "organization" when it is missing or empty). updateAttributes then rejects a name
 * already used by a sibling. Otherwise it inserts the node under parentID or updates it. The
 * insert/update tests read the form element through component, so setComponent must be called
 * before updateAttributes. getAllUsers gathers users from the whole subtree.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class Organization
    extends BasicResource implements HTMLFormModel, Serializable {
  private static final long serialVersionUID = 175392814369413236L;
  /**
   * Filled by service and merged into the attributes after the form values, so its resourcetype
   * replaces any submitted one.
   */
  private transient Hashtable tempht = new Hashtable();
  private transient HTMLBasicComponent component = null;
  /**
   * Request "action" value; when the form has an action field, only "confirm" lets an insert or
   * update through.
   */
  private String action = null;

  public Organization() throws Exception {

  }

  public void init(HttpServletRequest request) throws Exception {
    // A non-empty parentid marks this object as a new child to insert under that parent.
    this.parentID = request.getParameter("parentid");
    this.templateName = request.getParameter("templatename");
    setTemplateName(templateName);
    String id = request.getParameter("point");
    if (id != null) {
      if (!id.equals(""));
    }
  }

  public Organization(Hashtable hashtable) {
    super(hashtable);
  }

  /**
   * Nothing happens when the attributes carry no name. A name taken by another sibling adds an
   * onload message box and saves nothing.
   */
  public void updateAttributes(Hashtable attr) throws Exception {
    String name = (String) attr.get("name");
    if (name != null) {
      if (!isSame(name)) {
        component.getPage().addOnload("wrongOrganizationMessageBox()");
      }
      else {
        component.getPage().addOnload("passwordupdate()");
        // After the insert the node is attached to its parent and the parent is saved. parentID is
        // then cleared so a second submit on the same object fails isShouldInsert and does not
        // insert again.
        if (this.isShouldInsert()) {
          EntityManager entitymanager = (EntityManager) ManagerGroup.
              getManagerGroup().getManager("entity");

          attributes.put("f_icon", "tree_org");
          this.getAttributes().putAll(attr);
          insert();
          Resource parent = (Resource) entitymanager.getObject(parentID);
          parent.addChild(this);
          parent.update();
          parentID = null;
        }

        // Form values are merged again after the insert; tempht comes last, so its entries win
        // over the form's.
        attributes.putAll(attr);
        this.attributes.putAll(tempht);
        if (this.isShouldUpdate()) {
          this.update();
        }
      }
    }
  }

  /**
   * Gives org a new sequence id and this node's id as parentid. It writes the row to
   * t_organization before linking org as a child and registering it with the entity manager.
   */
  public void insert(Organization org) throws Exception {
    Hashtable table = new Hashtable();

    String id = Integer.toString(SequenceFind.getID());
    table.put("id", id);
    String parentid = this.getID();
    table.put("parentid", parentid);
    org.getAttributes().putAll(table);
    DBTools.insert("t_organization", org.getAttributes());

    EntityManager entitymanager = (EntityManager)ManagerGroup.
                  getManagerGroup().getManager("entity");
    this.addChild(org);
    entitymanager.add(org);
  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws
      Exception {
    this.action = request.getParameter("action");
    String rt = request.getParameter("resourcetype");
    if (rt != null && !rt.equals("")) {
      tempht.put("resourcetype", rt);
    }
    else {
      tempht.put("resourcetype", "organization");
    }
  }

  public Iterator getOptions(String selectName) {
    return null;
  }

  public String toString() {
    return (String) getAttributes().get("name");
  }

  public void setComponent(HTMLBasicComponent _component) {
    this.component = _component;
  }

  /**
   * Returns false only when another Organization among the siblings already has the given name.
   * Siblings come from parentID's children for a new node; otherwise they are the children of this
   * node's current parent. A node with no parent is always accepted.
   */
  public boolean isSame(String name) throws Exception {
    EntityManager entitymanager = (EntityManager) ManagerGroup.
        getManagerGroup().getManager("entity");
    LinkedList siblings = new LinkedList();
    if (this.parentID != null) {
      Resource parent = (Resource) entitymanager.getObject(parentID);
      siblings = Tools.iteratorToList(parent.getChildren());
    }
    else {
      Resource res = (Resource) entitymanager.getObject(this.getID());
      if (res.getParent() == null) {
        res = this;
        return true;
      }
      else {
        siblings = Tools.iteratorToList(res.getParent().getChildren());
      }
    }
    // A sibling whose name equals this node's current name counts as this node and is skipped.
    // Example: siblings "A" and "B" with this node named "A": name "B" gives false, and name "A"
    // gives true.
    for (int i = 0; i < siblings.size(); i++) {
      if (siblings.get(i) instanceof Organization) {
        String temp = (String) ( (Organization) siblings.get(i))
            .getAttributes().get("name");
        if (!temp.equals( (String) getAttributes().get("name"))) {
          if (name.equals(temp)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  public void updatePageElement(HTMLBasicComponent c) throws Exception {
  }

  public String getTableName() {
    return "t_organization";
  }

  /**
   * Users are taken directly from children, through each child Role's getUsers, and by recursion
   * into child organizations. The HashSet keeps a user reached by several paths only once, so the
   * result has no set order.
   */
  public LinkedList getAllUsers() throws Exception {
    LinkedList result = new LinkedList();
    Set temp = new HashSet();
    Iterator iter = this.getChildren();
    while (iter.hasNext()) {
      Object child = iter.next();
      if (child instanceof User) {
        temp.add(child);
      }
      else if (child instanceof Role) {
        temp.addAll( ( (Role) child).getUsers());
      }
      else if (child instanceof Organization) {
        Organization organization = (Organization) child;
        temp.addAll(organization.getAllUsers());
      }
    }
    result.addAll(temp);
    return result;

  }

  /**
   * When the form element has an element named "action", insert needs both a non-empty parentID
   * and action "confirm". Without such an element, a non-empty parentID is enough.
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
   * Updates are blocked only when the form has an action element and the submitted action is not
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
}
