/*
 * Keeps two user lists for a selector page: the users shown and the subset selected. On each
 * request, service first keeps only the previously shown users whose IDs appear in the component's
 * changed list, and those become the selection. It then refills the shown list with the selection,
 * plus the results of an organization, role or person search when a searchtype parameter is given,
 * leaving out duplicates. The shown list therefore carries state from one request to the next.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.htmlcomponent.HTMLCheckedTreeComponent;
import com.syratra.user.Organization;
import com.syratra.user.Role;
import com.syratra.user.User;
import com.syratra.workflow.support.AllUserSelector;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>Description: </p>
 * 该action能列出组织树下的所有人员，并且对查询得到的人员列表中进行勾选
 */
public class HTMLAllSelectorWithSearchModel extends AllUserSelector implements HTMLBasicModel {
    private static final long serialVersionUID = -3053201046000741065L;
    
//<Attributes
    private LinkedList users = new LinkedList();
    /**
     * Replaced by a new list on every service call, while users is cleared and refilled in place.
     */
    private LinkedList selectedUsers = new LinkedList();
//>
 
    //<    Setter & Getter
    public LinkedList getUsers(){
        return users;
    }
     public LinkedList getSelectedUsers(){
        return selectedUsers;
    }
    //>
    
    
    public void service(HttpServletRequest request,HttpServletResponse response) {
        super.service(request, response);
        // Must run before users.clear(), since filterUsers reads the users shown on the previous
        // request.
        selectedUsers = filterUsers();
        users.clear();
        users.addAll(selectedUsers);
        String searchType = request.getParameter("searchtype");
        if (searchType != null && ! searchType.equals("")) {
        	for (Iterator iter = getSearchResult(searchType, request).iterator(); iter.hasNext();) {
        		Object found = iter.next();
        		// contains relies on equals, so a search hit that is already selected appears only
        		// once, and selected users stay ahead of search hits.
        		if (!users.contains(found)) {
        			users.add(found);
        		}
        	}
        }
    }
    
    /**
     * <filtUsers ――
     * 从传入的组织层用户中且被选择的用户
     */
    private LinkedList filterUsers(){
        // If users held A, B and C and changed holds the IDs of A and C, the result is [A, C]; an
        // empty users list gives an empty result.
        LinkedList result = new LinkedList(); 
        LinkedList list = ((HTMLCheckedTreeComponent) component).changed;
        User user;
        for(Iterator iter=users.iterator(); iter.hasNext();) {
         	user = (User) iter.next();
        	if (list.contains(user.getID()))  {
        	    result.add(user);
        	}
        }
        return result;
    }
    
    private LinkedList getSearchResult(String searchType, HttpServletRequest request) {
        try {
        	LinkedList result = new LinkedList();
        	// The three types are checked separately. An unknown type, or an organization name
        	// that resolves to nothing, gives an empty list.
        	if (searchType.equals("orgsearch")) {
        		String orgnizationName = request.getParameter("orgnization");
        		Organization root = (Organization) EntityManager.getInstance().getResourceFromName(orgnizationName);
        		if (root != null) {
        				result.addAll(getAllUserOfOrganization(root));
        		}
        	}
        	if (searchType.equals("rolesearch")) {
        		String roleName = request.getParameter("role");
        		result.addAll(getUsersOfRole(roleName));				
        	}
        	if (searchType.equals("personsearch")) {
        		String personName = request.getParameter("person");
        		result.addAll(findPersonOfName(personName));				
        	}
      	return result;
        } catch (Exception e) {
          	// Any lookup failure is rethrown unchecked, with the original as its cause.
          	throw new RuntimeException(e);
        }
    }
    
    
    /**
     * Walks the whole organization subtree and collects the direct users of every organization
     * whose toString equals strOrgName, including matches nested below a match.
     */
    LinkedList findUsersOfOrg(Organization organization, String strOrgName){
        LinkedList ll = new LinkedList();
        if (organization.toString().equals(strOrgName)){
             LinkedList temp = organization.getChildUser();
             for (int k = 0; k < temp.size(); k++) {
                  ll.add(temp.get(k));
             }
        }
        for (int i = 0; i < organization.getChildrenByType("organization").size(); i++){
             Organization temp = (Organization) organization.getChildrenByType("organization").get(i);
             LinkedList ret = findUsersOfOrg(temp, strOrgName);
             for (int j = 0; j < ret.size(); j++){
                  ll.add(ret.get(j));
             }
        }
        return ll;
    }
    
    LinkedList findUserOfRole(String roleName) throws Exception {
    	EntityManager roleManager = (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");
    	Role role  = roleManager.getRoleFromName(roleName);
    	if (role != null) {
    		return role.getUsers();
    	} else {
    		return new LinkedList();
    	}
    }
  
// <   Public Method –– Role方式查找用户
 	public LinkedList getUsersOfRole(String roleName) throws Exception {
 		Role role = EntityManager.getInstance().getRoleFromName(roleName);
	  	if (role != null) {
	  	   return role.getUsers();
	  	}
	  	return new LinkedList();
	}
 //>
 	
//< 	Public Method –– Organization方式查找用户
    public LinkedList getAllUserOfOrganization(Organization organization) throws Exception{
  	 	// Depth-first: the organization's own users come first, then each child organization's
  	 	// full list in order. A root with user A, whose child holds B and whose grandchild holds
  	 	// C, gives [A, B, C]. A user in several organizations appears once for each.
  	 	LinkedList users = new LinkedList();
  	 	LinkedList childUser = organization.getChildUser();
  	 	for (int i=0; i < childUser.size(); i++){
  	 	    users.add(childUser.get(i));
  	 	}
  	 	
  	 	for (int i = 0; i < organization.getChildrenByType("organization").size(); i++){
            Organization temp = (Organization) organization.getChildrenByType("organization").get(i);
            LinkedList list = getAllUserOfOrganization(temp);
            for (int j = 0; j < list.size(); j++){
                 users.add(list.get(j));
            }
  	 	}
  	 	return users;
  	}
  
    LinkedList findPersonOfName(String personName) throws Exception {
    	// Queries User objects by their name field.
    	return EntityManager.getInstance().getObjects("com.syratra.user.User", "name", personName);
    }
}
