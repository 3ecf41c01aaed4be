/*
 * Builds the function menu tree. init stores the logged-in user, takes the first child of the
 * entity root whose type is functiontree as the tree root, and collects the resource-tree rights
 * of the user and of every role that contains the user. getChildNodes lists a node's function
 * resources and keeps only those in that collection, and setContextNode writes each node's ID into
 * its link's onclick after functionid=.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class FunctionTreeModel implements HTMLTreeModel{
    private Resource root=null;
    private LinkedList resources=new LinkedList();
    private User user;
    public void init(HttpServletRequest request) throws Exception{
        // user must be set before getRes runs, since getRes reads it.
        user = (User)request.getSession().getAttribute("loginUser");
        EntityManager entitymanager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
        Resource rt=entitymanager.getRoot();
        Iterator iter=rt.getChildren();
        while(iter.hasNext()){
            Resource res=(Resource)iter.next();
            // If no child has this type, root stays null and getRootNode returns null.
            if(res.getType().equals("functiontree")){
                root=res;
                break;
            }
        }
        resources = this.getRes();
    }
    public void service(HttpServletRequest request, HttpServletResponse response) throws
    Exception {
    }
    public Object getRootNode() throws Exception{
        System.out.println("root="+root);
        return root;
    }
    /**
     * The function list is copied first, so retainAll trims the copy and not the node's own list.
     */
    public LinkedList getChildNodes(Object node) throws Exception{        LinkedList children = new LinkedList(((BasicResource)node).getSpecialResByType("function"));
              // Keeps only functions present in the rights gathered by getRes.
              children.retainAll(resources);
              return children;

    }
    public String getName(Object node) throws Exception{
        return (String)((Resource)node).getAttributes().get("name");
    }
    public String getID(Object node) throws Exception{
        return ((Resource)node).getID();
    }

    public Object getObject(String ID) throws Exception {
      // Looks up any entity by ID, without the rights filter used by getChildNodes.
      EntityManager entitymanager = (EntityManager) ManagerGroup.getManagerGroup().
          getManager("entity");
      return entitymanager.getObject(ID);
  }

    public String getLink(Object node) throws Exception{
       return (String)((Resource)node).getAttributes().get("link");
    }
    public void setComponent(HTMLBasicComponent component){}
    public void updatePageElement(HTMLBasicComponent c) throws Exception {};
    public void setContextNode(Element nodeLink, Object modelNode) throws Exception{
        String onclick = nodeLink.getAttribute("onclick");
        String fid = ((BasicResource)modelNode).getID();
        // replaceFirst changes only the first match; for example, an onclick of
        // go('f.jsp?functionid=') on node 42 becomes go('f.jsp?functionid=42').
        onclick = onclick.replaceFirst("functionid=","functionid="+fid);
        nodeLink.setAttribute("onclick", onclick);
    }
    public LinkedList getRes() throws Exception{
        // Role rights are added to the list returned for the user, which getChildNodes then uses
        // as the allowed set.
        LinkedList rs=user.getResourceTreeByRight();
        LinkedList link=((BasicResource)EntityManager.getInstance().getRoot()).getSpecialResByType("role"); //添加角色的资源权限
        Iterator iter=link.iterator();
        while(iter.hasNext()){
        Role role=(Role)iter.next();
        LinkedList list=role.getUsers();
            if(list.contains(user)){
            rs.addAll(role.getResourceTreeByRight());
            }
        }
        return rs;
  }
  public boolean hasChilds(Object obj){
    Resource res=(Resource)obj;
    // Counts all children, not only the function resources that getChildNodes keeps.
    return res.getChildren().hasNext();
  }
  public String getIcon(Object node) {
            String icon=(String)((Resource)node).getAttributes().get("f_icon");
            if(icon==null)
               icon="fc_default";
            return icon;
  }
}
