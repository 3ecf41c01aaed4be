/*
 * Sets up a resource tree for a chosen user in which only the resources the logged-in session user
 * may access appear as child nodes, and handles the page's submit action. init reads the request
 * parameters, writes them back into the page's hidden fields and loads the permitted resources
 * from LicensePolicyTool; getChildNodes then filters each node's children against that list. Nodes
 * are either DocumentTemplate objects, identified by their real file name, or BasicResource
 * objects, identified by their ID, and getObject resolves an ID back to a node.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.adapter.DocumentTemplate;
import com.syratra.adapter.GivenResourceCheckTreeModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * <br>用于制定用户，显示出制定权限下的模板内容
 * <br>处理页面选取文件后的提交行为
 */
public class DocumentTemplateTreeModelAdapter extends GivenResourceCheckTreeModel {
    /**
     * Empty constructor; every field is filled in by init.
     */
    public DocumentTemplateTreeModelAdapter(){}

    // 为了防止跳页后，页面中的参数丢失，另外增加的隐藏变量
    private String parentid = "";
    /**
     * Each of these three holds a request parameter and is copied into the hidden input of the
     * same name, so the values survive a page change.
     */
    private String readOnlyFlag = "";
    // 显示的资源所有者是谁
    private String userName = "";
    // 当前登陆用户有权限的资源
    private LinkedList resources = new LinkedList();

    /**
     * super.init runs first, then the fields are read, and only then is setHiddenValue called, so
     * the hidden inputs receive this request's values rather than the empty defaults.
     */
    public void init(HttpServletRequest request) throws Exception {
        super.init(request);
        userName = request.getParameter("userName");
        User user = (User) request.getSession().getAttribute("loginUser");
        readOnlyFlag = request.getParameter("readOnlyFlag");
        parentid = request.getParameter("parentid");

        setHiddenValue();

        // The permitted resources are copied into a new list, and hasRight looks nodes up in it; a
        // user with no permitted resources gets no child nodes at all.
        resources = new LinkedList(LicensePolicyTool.getResource(user));
    }

    /**
     * 返回节点的唯一编号
     * @param node Object  节点对象
     * @return String      节点唯一编号
     * @throws Exception
     */
    public String getID(Object node)throws Exception{
    		// A DocumentTemplate node is identified by its real file name, and any other node is
    		// cast to BasicResource, so a node of a third type throws ClassCastException.
    		if(node instanceof DocumentTemplate){
    			DocumentTemplate  e =(DocumentTemplate)node;
    			return e.getFileRealName();
    		}else{
    			return ((BasicResource)node).getID();
    		}

    }

    /**
     *
     * @param id String
     * @return Object
     * @throws Exception
     */
    public Object getObject(String id) throws Exception 
    {
    	//根据Id获取实体对象
    	Object o = EntityManager.getInstance().getObject(id);
    	// The EntityManager ID lookup is tried first; only when it finds nothing are
    	// DocumentTemplate entities searched by their "id" attribute, and the first match wins.
    	if(o != null){
    		return o;	
    	}

    	//根据实体对象的特定属性值，获取对象
    	LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.adapter.DocumentTemplate","id",id);
    	// An empty match list means the ID is unknown, and the method returns null.
    	if(ls.size()>0){
    		return ls.get(0);
    	}
    	
    	return null;
    }
    
    /**
     * Left empty, so a submitted value is neither stored nor acted on here; submission is handled
     * by service.
     */
    public void setResult(String value)throws Exception{}
    
    /**
     * 设置页面中隐藏域的值
     */
    public void setHiddenValue() {
        try {
            // The three hidden inputs are found by name and set in order, and each lookup takes
            // the first match with get(0); if one is missing, the exception stops the remaining
            // assignments.
            Element e = (Element) ExtendElement.findElements(component.getElement(), "name", "userName").get(0);
            e.setAttribute("value", userName);
            e = (Element) ExtendElement.findElements(component.getElement(), "name", "readOnlyFlag").get(0);
            e.setAttribute("value", readOnlyFlag);
            e = (Element) ExtendElement.findElements(component.getElement(), "name", "parentid").get(0);
            e.setAttribute("value", parentid);
        } catch (Exception e) {
            // The failure is only printed, so init still goes on to load the resources.
            System.out.println("页面缺少隐藏域");
        }
    } 
    /**
     *
     * @param node Object
     * @return LinkedList
     * @throws Exception
     */
    public LinkedList getChildNodes(Object node)throws Exception
    {
        // The node must be a BasicResource; the result keeps the children's iteration order and
        // contains only those that hasRight accepts.
        BasicResource res = (BasicResource) node;
        LinkedList result = new LinkedList();
        Iterator ite = res.getChildren();
        while (ite.hasNext()) {
        	BasicResource tempRes = (BasicResource) ite.next();
            // The check is done per child only, so a permitted child is shown only when its parent
            // was itself returned as a node.
            if (hasRight(tempRes)) {
                result.add(tempRes);
            }
        }
        return result;
    }

    /**
    * 判断用户是否拥有指定资源的权限
    * 
    * @param res BasicResource
    * 
    * @return boolean
    * 
    * @throws Exception
    */
   private boolean hasRight(BasicResource res) throws Exception {
       // Membership goes through LinkedList.contains, so it depends on BasicResource equality and
       // is a linear scan over the permitted list.
       return resources.contains(res);
   }
   /**
    *
    * @param request HttpServletRequest
    * @param response HttpServletResponse
    * @throws Exception
    */
   public void service(HttpServletRequest request,HttpServletResponse response)throws Exception{
        // Only action "send" triggers a forward, to docedit.jsp with the "sub" attribute set to
        // "confirm"; any other or missing action leaves the response untouched.
        String action = request.getParameter("action");
        if(action != null && action.equals("send")){
            // 使编辑页面重新加载
            request.setAttribute("sub", "confirm");
            RequestDispatcher rd = request.getRequestDispatcher("docedit.jsp");
            rd.forward(request,response);
        }
   }
}
