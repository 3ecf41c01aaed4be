/*
 * Builds a permission-filtered resource tree for picking a document template, and fills the page's
 * hidden fields from request parameters. init runs the parent setup, copies userName,
 * textFileName, readOnlyFlag and parentid into hidden inputs, loads the attachment table, and
 * gathers the resources the logged-in user may use directly or through roles. getChildNodes then
 * shows a child when the user has a right on it or on any leaf below it. getID maps a resource to
 * its attachment name where one is recorded.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class DocumentTemplateTreeModel extends GivenResourceCheckTreeModel {
	private String readOnlyFlag ="";
	private String userName="";
	private String textFileName="";
	/**
	 * Rows of (processid, attackmentname) from t_attack; getID matches a resource ID against
	 * column 0 and returns column 1.
	 */
	private String [][]attackements;//记录附件名字
      /**
       * Hides the superclass's resources field. super.init fills that one with resources of the
       * configured type, while hasRight checks this list of resources granted to the user.
       */
      private LinkedList resources=new LinkedList();
      private String parentId;
 public void init(HttpServletRequest request)
                        throws Exception {
        // Must run first, because it reads resourcetype and rootId from the component and builds
        // the root.
        super.init(request);
        userName=request.getParameter("userName");
        User user=(User)request.getSession().getAttribute("loginUser");
        readOnlyFlag=request.getParameter("readOnlyFlag");
        textFileName=request.getParameter("textFileName");
        attackements = DBTools.executeQueryWithTableHead(
            "select processid,attackmentname from t_attack");
            parentId =request.getParameter("parentid");
        // Placed after the four parameters are read, since it copies those fields into the page.
        this.setHiddenValue();
        // Requires the loginUser session attribute; without a user this call throws. The user's
        // own resources come first and each role's are appended, so the list can hold duplicates,
        // which hasRight tolerates.
        resources=user.getResourcesByRight();
        Iterator roles=user.getRoles().iterator();
        while(roles.hasNext()){
        	resources.addAll(((Role)roles.next()).getResourcesByRight());
        }
 }
  public String getID(Object node) throws Exception{
  	try{
             String id=((Resource)node).getID();
              String addr=id;
              // The loop does not stop at a match, so if several rows share the ID the last one
              // wins. With no match the resource ID itself is returned, and any exception gives
              // "".
              for (int i = 0; i < attackements.length; i++) {
                        if (attackements[i][0].equals(id))
                        	addr=attackements[i][1];
			}
      		return addr;
      	}catch (Exception e){
      		return "";
      	}
  }
  public void setHiddenValue() {
      // Each field is looked up by name. If one is missing, the exception skips it and all later
      // ones, and only a console message is printed.
      try {
          Element e = (Element) ExtendElement.findElements(component.
              getElement(), "name", "userName").get(0);
          e.setAttribute("value", this.userName);
          e = (Element) ExtendElement.findElements(component.getElement(),
                                                   "name", "textFileName").
                  get(0);
          e.setAttribute("value", this.textFileName);
          e = (Element) ExtendElement.findElements(component.getElement(),
                                                   "name", "readOnlyFlag").
                  get(0);
          e.setAttribute("value", this.readOnlyFlag);
          e = (Element) ExtendElement.findElements(component.getElement(),
                                                   "name", "parentid").
                  get(0);
          e.setAttribute("value", this.parentId);
      } catch (Exception e) {
          System.out.println("页面缺少隐藏域");
      }

  }
  public LinkedList getChildNodes(Object node) throws Exception {
      BasicResource res = (BasicResource) node;
      LinkedList result = new LinkedList();
      Iterator ite = res.getChildren();
      BasicResource tempRes=null;
      // A node the user cannot access directly is still listed when some leaf under it is
      // accessible, so the path to that leaf stays visible. Only leaves are checked, not
      // intermediate branches.
      while (ite.hasNext()) {
      	tempRes=(BasicResource)ite.next();
        if(hasRight(tempRes)) result.add(tempRes);
        else{
        	if(tempRes.getChildren().hasNext()){//分支节点
        		LinkedList children=getAllChild(tempRes);//获得子节点
        		for (int j=0;j<children.size();j++){
	        			if(hasRight((BasicResource)children.get(j))){//一旦子节点有权限，则将该节点加入
	        				result.add(tempRes);
	        				// Setting j past the end stops the loop, so the branch is added once.
	        				j=children.size();//结束比较
	        			}
        		}
        	}
        }
      }
      return result;
  }
/**
 * Recursively collects leaves only: a child that has children is replaced by its own leaves.
 */
public LinkedList getAllChild(BasicResource node){
     LinkedList list=new LinkedList();
     BasicResource res;
     Iterator ite = node.getChildren();
     while(ite.hasNext()){
	      res=(BasicResource)ite.next();
              if(!res.getChildren().hasNext()) list.add(res);
              else list.addAll(getAllChild(res));
       }
    return list;
}

private boolean hasRight(BasicResource res)throws Exception{
      Iterator iterator=resources.iterator();
      while(iterator.hasNext()){
           // Compares with equals against each entry, a linear scan on every call.
           if(iterator.next().equals(res)) return true;
      }
      return false;
 }

     public void service(HttpServletRequest request,
                        HttpServletResponse response)throws Exception{
         String action = request.getParameter("action");
          // Only action=send forwards to docedit.jsp with sub=confirm; any other request leaves
          // the response untouched.
          if (action != null && action.equals("send")) {
              request.setAttribute("sub", "confirm");
              RequestDispatcher rd = request.getRequestDispatcher("docedit.jsp");
              rd.forward(request, response);
          }
     }
public void setResult(String value) throws Exception{

}


}
