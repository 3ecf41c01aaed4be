/*
 * Form model that shows and assigns the roles of the user named by the "userid" request parameter.
 * service loads that user. getAttributes and getOptions then build the lists for two select boxes:
 * roles the user lacks and roles the user holds. On submit, updateAttributes looks up each
 * selected role name and adds the user to it. It only adds: a role missing from the submission is
 * not taken away.
 */
package com.syratra.user;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RolesOfUserModel
    implements HTMLFormModel,Serializable {
  private static final long serialVersionUID = 8555469733433138763L;
  /**
   * Set only by service when "userid" is present. The other methods use it directly, so service
   * must have run first.
   */
  private User user = null;

  public RolesOfUserModel() {
  }


  public void init(HttpServletRequest request) throws Exception {
  }

  /**
   * 存储角色的名称，最终解析出角色，然后添加给用户
   * @param attributes Hashtable
   * @throws Exception
   */
  public void updateAttributes(Hashtable attributes) throws Exception {
    String names=(String)attributes.get("selectedname");
    if(names==null){
      return;
    }
    // Each name must resolve to a Role through the entity manager, or the cast fails.
    LinkedList selectedRoles=Tools.stringToLinkedList(names);
    for(int i=0;i<selectedRoles.size();i++){
      String name=(String)selectedRoles.get(i);
      Role role=(Role)EntityManager.getInstance().getResourceFromName(name);
      role.addUser(user);
    }
  }

  public Hashtable getAttributes() {
    Hashtable hashtable = new Hashtable();

    // Joins the user's role names with commas. Roles B and D give "B,D"; a user with no roles
    // gives an empty string.
    LinkedList userRoles=new LinkedList(user.getRoles());
    String uName="";
    for(int i=0;i<userRoles.size();i++){
       if(i!=0){
         uName+=',';
       }
      uName+=(String)((Role)userRoles.get(i)).getAttributes().get("name");
    }
    hashtable.put("selectedname",uName);
    return hashtable;
  }

  /**
   * "alignselect" gets the names of roles the user does not hold, and "selected" gets the names of
   * the roles the user holds. Any other select gets nothing. Example: roles A, B and C with the
   * user holding B give A and C, then B.
   */
  public Iterator getOptions(String selectName) throws Exception {
    LinkedList allRoles = new LinkedList();
    allRoles=EntityManager.getInstance().getAllRoles();
    LinkedList userRoles=new LinkedList(user.getRoles());
    for(int i=0;i<userRoles.size(); i++){
        allRoles.remove(userRoles.get(i));
    }
    LinkedList rName=new LinkedList();
    for(int i=0;i<allRoles.size();i++){
      rName.add( (String)( (Role)allRoles.get(i)).getAttributes().get("name"));
    }
    LinkedList uName=new LinkedList();
    for(int i=0;i<userRoles.size();i++){
      uName.add( (String)( (Role)userRoles.get(i)).getAttributes().get("name"));
    }

    if (selectName.equals("alignselect"))
      return rName.iterator();
    else if (selectName.equals("selected"))
      return uName.iterator();
    else
      return new LinkedList().iterator();

  }

  public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    String id=request.getParameter("userid");
    if(id!=null){
      this.user=(User)ManagerGroup.getManagerGroup().getObject(id);
    }

  }

  public void setComponent(HTMLBasicComponent component) {
  }

  public void updatePageElement(HTMLBasicComponent c) throws Exception {
  }
}
