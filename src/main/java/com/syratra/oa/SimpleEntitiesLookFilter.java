/*
 * Narrows a list of entities to those whose attribute, named by the component's userfield
 * attribute, equals the current user's name. A user named 系统管理员 (system administrator) gets the
 * input list back unfiltered.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SimpleEntitiesLookFilter implements LookFilter{

  public List filter(User user,HTMLBasicComponent component, List infors, HttpServletRequest request) {
    List result = new LinkedList();
    String userField = component.getElement().getAttribute("userfield");
    String name = (String)user.getAttributes().get("name");
    // This check needs the user's "name" attribute; if it is null, the call throws.
    if(name.equals("系统管理员")){
      return infors;
    }
    Iterator iter = infors.iterator();
    while(iter.hasNext()){
      Entity entity = (Entity)iter.next();
      String userName = (String)entity.getAttributes().get(userField);
      // Entities without the user field are skipped. The result is a new list, except in the
      // administrator case, where the caller's list is returned as is.
      if(userName != null){
      if(name.equals(userName)){
        result.add(entity);
      }
      }
    }
    return result;
  }
}
