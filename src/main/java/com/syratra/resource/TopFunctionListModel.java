/*
 * Builds the function tree a logged-in user sees, as the model behind an HTML tree component. init
 * reads the user from the session, gathers the resources granted to that user directly and through
 * each role that lists the user, adds their ancestors, and takes the first child of the entity
 * root whose type is functiontree as the root node. getChildNodes then keeps only children found
 * in that combined set, so a branch appears only if it is granted or leads to something granted.
 * setContextNode fills each rendered node's onclick script with the node's id and link. init must
 * run before the other calls, since user, allResources and root are set there.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.user.Role;
import com.syratra.user.User;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/*
 * 系统功能树
 */
public class TopFunctionListModel implements HTMLTreeModel {
    private Resource root = null;

    public Collection resources = new LinkedList(); // 有权限的
    // 具有权限的节点
    public Collection notResources = new HashSet(); // 没有权限的,但是具有权限的子节点在内部
    // 节点，其子节点中包含权限资源
    public Collection allResources = new LinkedList(); // 上面两个集合的并集
    // 权限资源
    private User user;
    
    protected String selectedID = null;//选中的节点

    public TopFunctionListModel() {
    }

    public void init(HttpServletRequest request) throws Exception {
        user = (User) request.getSession().getAttribute("loginUser");
        resources = getRes(user);

        notResources = ResourceTool.getAllAncenstor(resources);// 将每个资源的祖先资源集合取出作为没有权限的资源进行校勘
        // allResources is a list, so a resource that is both granted and an ancestor is added
        // twice; retainAll in getChildNodes gives the same result either way.
        allResources.addAll(resources);
        allResources.addAll(notResources);
        // 取树节点
        EntityManager entitymanager = (EntityManager) ManagerGroup
                .getManagerGroup().getManager("entity");
        Resource rt = entitymanager.getRoot();
        Iterator iter = rt.getChildren();

        // Only the first direct child of type functiontree is used; if there is none, root stays
        // null.
        while (iter.hasNext()) {
            Resource res = (Resource) iter.next();
            String type = res.getType();
            if (type.equals("functiontree")) {
                root = res;
                break;
            }
        }
        // resources is replaced here by the tree-by-right lists from getRes(), while allResources
        // keeps the union built from the earlier set.
        resources = getRes();

    }

    /*
     * 返回指定用户权限传递值后的资源集合
     * 
     * @param user 用户对象
     */
    public Collection getRes(User user) throws Exception {
        Collection rs = LicensePolicyTool.getRights(user);// 从资源中获得用户的权限
        LinkedList link = ((BasicResource)EntityManager.getInstance().getRoot()).getSpecialResByType("role");
        Iterator iter = link.iterator(); // 取得系统角色资源
        while (iter.hasNext()) {
            Role role = (Role) iter.next();// 角色资源
            LinkedList list = role.getUsers();// 该角色下的人
            // Membership is tested with contains, so it follows User's equals.
            if (list.contains(user)) {
                rs.addAll(LicensePolicyTool.getRights(role));// 该用户的角色权限
            }
        }
        return rs;
    }

    /**
     * An absent or empty selectedid leaves the previous selection in place.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String id = request.getParameter("selectedid");
        if(id != null && !id.equals(""))
        {
        	selectedID = id;
        }
    }

    /**
     * Example: if a node has children A, B and C and only A and C are in allResources, the result
     * is [A, C] in child order.
     */
    public LinkedList getChildNodes(Object node) throws Exception {
        LinkedList children = Tools.iteratorToList(((Resource) node).getChildren());
        children.retainAll(allResources);// 从children 中保留 allResources 中拥有的那些元素
        return children;
    }

    public String getName(Object node) throws Exception {
        return (String) ((Resource) node).getAttributes().get("name");
    }

    /**
     * Nodes without an f_icon attribute fall back to fc_default.
     */
    public String getIcon(Object node) {
        String icon = (String) ((Resource) node).getAttributes().get("f_icon");
        if (icon == null) {
            icon = "fc_default";
        }
        return icon;
    }

    public String getID(Object node) throws Exception {
        return ((Resource) node).getID();
    }

    public Object getObject(String ID) throws Exception {
        EntityManager entitymanager = (EntityManager) ManagerGroup
                .getManagerGroup().getManager("entity");
        return entitymanager.getObject(ID);
    }

    public String getLink(Object node) throws Exception {
        return (String) ((Resource) node).getAttributes().get("link");
    }

    public void setComponent(HTMLBasicComponent component) {

    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {

    }

    /**
     * Example: an onclick of go('functionid=') for a node with id 42 becomes go('functionid=42');
     * only the first occurrence is changed.
     */
    public void setContextNode(Element nodeLink, Object modelNode)
            throws Exception {
        String onclick = nodeLink.getAttribute("onclick");
        // 加入详细资源id，给接点增加代表该接点的id
        String fid = ((BasicResource) modelNode).getID();
        onclick = onclick.replaceFirst("functionid=","functionid=" + fid);
        nodeLink.setAttribute("onclick", onclick);
        // link
        Hashtable ht = ((Resource) modelNode).getAttributes();
        // Only anchor elements get their text and link filled; other elements keep just the id
        // inserted above.
        if (nodeLink.getTagName().equals("a")) {
            ExtendElement.replaceElementContext(nodeLink, modelNode.toString());
            String link = (String) ht.get("link");

            String model = (String) ht.get("showmodel");
            // In popup mode (showmodel 弹出) window.open becomes openMaxWindow and the ", 'right'"
            // argument is removed, before the link is inserted.
            if (model != null && model.equals("弹出")) {
                onclick = onclick.replaceAll("window.open", "openMaxWindow");
                onclick = onclick.replaceAll(", 'right'", "");
            }
            // quoteReplacement keeps $ and backslash in the link literal; a missing link becomes
            // an empty string.
            onclick = onclick.replaceAll("#link#", java.util.regex.Matcher.quoteReplacement(link == null ? "" : link));

            nodeLink.setAttribute("onclick", onclick);
        }

    }

    /**
     * Same walk over roles as getRes(User), but collects the getResourceTreeByRight lists for the
     * stored user, so init must have set user first.
     */
    public LinkedList getRes() throws Exception {
        LinkedList rs = user.getResourceTreeByRight();// 从资源中获得用户的权限
        LinkedList link = ((BasicResource)EntityManager.getInstance().getRoot()).getSpecialResByType("role");
        Iterator iter = link.iterator(); // 取得系统角色资源
        while (iter.hasNext()) {
            Role role = (Role) iter.next();// 角色资源
            LinkedList list = role.getUsers();// 该角色下的人
            if (list.contains(user)) {
                rs.addAll(role.getResourceTreeByRight());// 该用户的角色权限
            }
        }
        return rs;
    }

    /**
     * True when the resource has any child at all; permission filtering happens only in
     * getChildNodes.
     */
    public boolean hasChilds(Object obj) {
        Resource res = (Resource) obj;
        return res.getChildren().hasNext();
    }

    public Object getRootNode() throws Exception {
        return root;
    }

}
