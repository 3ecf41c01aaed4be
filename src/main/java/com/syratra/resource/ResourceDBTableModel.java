/*
 * Maintenance table model over resources whose column count depends on whether the logged-in user
 * has the `编辑` right on the parent resource.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLDBTableMaintenanceModel;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;

public class ResourceDBTableModel extends HTMLDBTableMaintenanceModel {
  private User user;

  public int getColumnCount() {
     BasicResource res=(BasicResource)EntityManager.getInstance().getObject(parentID);
     // With the right, two extra columns appear; e.g. 4 names give 7 columns, otherwise 5.
     if(ResourceTool.hasRight(user,res,new RightType("编辑"))){
    	return cnames.size() + 3;
     }else{
    	return cnames.size()+1;
     }
  }

  public void init(HttpServletRequest request)throws Exception{
    super.init(request);
    // `getColumnCount` uses this user, so `init` must run first.
    user = (User)request.getSession().getAttribute("loginUser");
  }
}
