/*
 * Builds a function tree for the logged-in user from the remote entity manager. `init` reads
 * `userName` from the session and collects the resources granted to that user directly or through
 * any role listing the user. It adds every ancestor of those resources from
 * `ResourceTool.getAllAncenstor` and merges both sets into `allResources`. `getChildNodes` keeps
 * only `functiontree` or `function` children whose ID is in `allResources`, so the tree shows the
 * granted nodes and the path down to them. `setContextNode` writes each node's ID into its link's
 * `onclick`.
 */
package com.syratra.resource;

import com.syratra.EntityManagerRMI;
import com.syratra.Server;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.user.Role;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RemoteFunctionTreeModel implements HTMLTreeModel {
	private Resource root = null;
	
	/** 该用户拥有的权限的根节点 */
	public Collection resources = new LinkedList();
	  	/** 该用户没有权限的根节点 */
	public Collection notResources = new HashSet();
	
	/**
	 * 该用户没有的权限和有的权限的所有根节点
	 */
	public Collection allResources = new LinkedList();

	public void init(HttpServletRequest request) throws Exception {
	  String userName = (String)request.getSession().getAttribute( "userName");
	  EntityManagerRMI entitymanager=Server.getEntityManagerRMI();
	  root = entitymanager.getRoot();
	  resources = getRes(userName);
	  notResources = ResourceTool.getAllAncenstor(resources);
	  // Cleared before refilling, so a second `init` keeps nothing from an earlier call.
	  allResources.clear();
	  allResources.addAll(resources);
	  allResources.addAll(notResources);
	}

	
  public Collection getRes(String userName) throws Exception {
    // Every resource is loaded once and passed as the candidate list to each rights lookup.
    LinkedList ls=Server.getEntityManagerRMI().getObjects("com.syratra.resource.Resource");
    Collection rs=LicensePolicyTool.getRemoteRights(userName,ls);
    // Roles are the nodes of type `role` found from the remote root via `getSpecialResByType`.
    LinkedList link=((BasicResource) Server.getEntityManagerRMI().getRoot()).getSpecialResByType("role");
    Iterator iter=link.iterator();
    while(iter.hasNext()){
      Role role=(Role)iter.next();
      LinkedList list=role.getUsers();
      if(isContains(list,userName)){
        // Rights of every role that lists the user are added to the user's own rights.
        rs.addAll(LicensePolicyTool.getRemoteRights(role,ls));
      }
    }
    return rs;
  }
  /**
   * Linear scan that is true at the first entry whose `ename` attribute equals `userName`, and
   * false for an empty collection.
   */
  private boolean isContains(Collection s, String userName) {
    Iterator iter = s.iterator();
    for (; iter.hasNext(); ) {
      Resource item = (Resource) iter.next();
      Object ename = item.getAttributes().get("ename");
      if (ename.equals(userName))
        return true;
    }
    return false;
  }


	public void service(HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	}

	public Object getRootNode() throws Exception {
		return root;
	}

	public LinkedList getChildNodes(Object node) throws Exception {
	    LinkedList children=new LinkedList(((Resource)node).getChildrenByType("functiontree,function"));
	    // Children not in `allResources` are dropped, so branches without any granted descendant
	    // never appear.
	    retainAll(children,allResources);
	    return children;
	  }


  /**
   * Removes through the iterator, the only way to change `c` while walking it; returns whether
   * anything was removed.
   */
  private boolean retainAll( Collection c,Collection cc){

    boolean modified = false;
    Iterator e = c.iterator();
    while (e.hasNext()) {
      if (!isContains(cc,(Resource) e.next())) {
        e.remove();
        modified = true;
      }
    }
    return modified;

  }
  /**
   * Matches by ID rather than by object identity, so two distinct objects for the same resource
   * count as equal.
   */
  private boolean isContains(Collection s, Resource resource) {
    Iterator iter = s.iterator();
    for (; iter.hasNext(); ) {
      Resource item = (Resource) iter.next();
      String id = item.getID();
      if (id.equals(resource.getID()))
        return true;
    }
    return false;
  }
	
	public String getName(Object node) throws Exception {
		return (String) ((Resource) node).getAttributes().get("name");
	}

	

	public String getID(Object node) throws Exception {
		return ((Resource) node).getID();
	}

	public Object getObject(String ID) throws Exception {
	  EntityManagerRMI entitymanager=Server.getEntityManagerRMI();
	    return entitymanager.getObject(ID);
	}


	public String getLink(Object node) throws Exception {
		return (String) ((Resource) node).getAttributes().get("link");
	}

	 public void setComponent(HTMLBasicComponent component) {
		}

		public void updatePageElement(HTMLBasicComponent c) throws Exception {
		}


	 public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception {
		String onclick=nodeLink.getAttribute("onclick");
		String fid=((BasicResource)modelNode).getID();
		// Only the first `functionid=` receives the ID; e.g. with ID 42, `...?functionid=` becomes
		// `...?functionid=42`.
		onclick=onclick.replaceFirst("functionid=","functionid="+fid);
		nodeLink.setAttribute("onclick",onclick);
	   
	    
	  }
	 
	 public boolean hasChilds(Object obj){
		 Resource res=(Resource)obj;
		 // Looks at the raw children of any type, without the rights filter used by
		 // `getChildNodes`.
		 return res.getChildren().hasNext();		    
	  }

	public String getIcon(Object node) {
		return null;
	}

}
