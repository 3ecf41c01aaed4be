/*
 * Holds the users matched by a search request, and the selector component reads them through
 * getUsers when it renders. service acts only when searchtype is non-empty. It starts a fresh
 * list, then fills it by organization name, role name or person name, depending on the type and
 * its matching parameter. Without searchtype, the list from the last search is kept, so repeated
 * renders show the same results.
 */
package com.syratra.htmlcomponent;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.resource.Resource;
import com.syratra.user.Role;
import com.syratra.workflow.support.AllUserSelector;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*------------------------------------------------------- 
 *功能:选择几种人员
 *
----------------------------------------------------------*/
public class HTMLAllSelectorWithSearchModel extends AllUserSelector implements HTMLBasicModel {
	private static final long serialVersionUID = 5304134010059433123L;
	LinkedList users = new LinkedList();
	
	public void service(HttpServletRequest request, HttpServletResponse response) {
	    super.service(request, response);
		try {
			if(request.getParameter("searchtype")!= null && ! request.getParameter("searchtype").equals("") )
	        {
	        	// The list is reset before the type checks, so an unknown type or a missing second
	        	// parameter yields an empty list rather than old results.
	        	users = new LinkedList();
	        	String searchType = request.getParameter("searchtype");
	        	if(searchType.equals("orgsearch")  && request.getParameter("orgnization") != null && ! request.getParameter("orgnization").equals("") ){
	        		String orgnizationName = request.getParameter("orgnization");
		            EntityManager manager = (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");
		            Resource root = manager.getRoot();
		            LinkedList temp = findUsersOfOrg(root, orgnizationName);
		            if(temp != null){
		            	for(int j=0;j<temp.size();j++)
		            	  users.add(temp.get(j));
		            }
	        	}
	        	
	        	if(searchType.equals("rolesearch")  && request.getParameter("role") != null && ! request.getParameter("role").equals("") )
	        	{
	        		String roleName = request.getParameter("role");
	        		// Role and person searches replace the list outright with what the
	        		// EntityManager returns.
	        		users = findUserOfRole(roleName);
	        	}
	        	
	        	if(searchType.equals("personsearch")  && request.getParameter("person") != null && ! request.getParameter("person").equals("") )
	        	{
	        		String personName = request.getParameter("person");
	        		users = findPersonOfName(personName);
	        	}
	        	
	        }
			
		} catch (Exception e) {
			// Any failure in a search is printed and swallowed, leaving users as the fresh list or
			// as whatever the lookup had already set.
			e.printStackTrace();
		}
        
    }
	
	// 取出组织中所有的人员方法
	LinkedList findUsersOfOrg(Resource organization,String strOrgName) {
		// Walks the resource tree depth first. Every organization whose toString equals the name
		// adds its direct user children, so organizations sharing a name all contribute.
		// Sub-organizations of a match contribute only if their own name matches too.
		LinkedList ll = new LinkedList();
		if(organization.toString().equals(strOrgName)) {
			LinkedList temp = organization.getChildrenByType("user");
			for(int k=0;k<temp.size();k++)
			  ll.add(temp.get(k));
		}
		LinkedList childOrg = organization.getChildrenByType("organization");
		for(int i=0;i<childOrg.size();i++) {
			Resource temp = (Resource)childOrg.get(i); 
	        LinkedList ret = findUsersOfOrg(temp,strOrgName);
    	    for(int j=0;j<ret.size();j++)
    	     ll.add(ret.get(j));
		}
		return ll;
	}
	
	//按姓名查询人员
	LinkedList findPersonOfName(String personName) throws Exception {
		EntityManager manager = (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");
		return manager.getUserFromCname(personName);
	}
	
	//按角色查询人员
	LinkedList findUserOfRole(String roleName) throws Exception {
		EntityManager manager = (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");
		Role role = manager.getRoleFromName(roleName);
		return role.getUsers();
	}
	
	public LinkedList getUsers()
	{
	  return users;
	}

}
