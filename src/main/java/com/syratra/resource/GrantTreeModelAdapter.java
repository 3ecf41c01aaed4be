/*
 * Adapts resources and their right types to a checked tree used to grant rights to one target
 * resource. init reads the component's resourcetype attribute to pick the root and a type filter.
 * getChildNodes then lists, for each resource, one RightNode per right type of its resource type,
 * followed by its child resources. service loads the target from the id parameter, getChecked
 * marks nodes the target already holds rights on, and setResult toggles each submitted right on
 * the target and saves it. setComponent must run before init, since init reads the component's
 * element and casts the component to RightTypeCheckedTreeComponentAdapter.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.RightTypeManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class GrantTreeModelAdapter implements HTMLCheckedTreeModel {

    private HTMLBasicComponent component=null;

    protected Resource root;

    /**
     * Type filter from the resourcetype attribute; while it is empty, every child resource is
     * listed.
     */
    protected LinkedList types = new LinkedList();

    /**当前的资源*/
    private Resource resource=null;

    public void init(HttpServletRequest request) throws Exception{
        setResourceTypeAndRoot();
    }

    ///根据传递参数设置资源根节点和资源类型
    private void setResourceTypeAndRoot() throws Exception{
        // Empty attribute or several types use the entity root, and a single type other than user
        // uses that type's own root. Only the empty and multi-type cases reach the expand step
        // below, because both single-type branches return first and their root starts collapsed.
        EntityManager entitymanager =
            (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
        String type = component.getElement().getAttribute("resourcetype");
        if(type==null||type.equals("")){
            root = entitymanager.getRoot();
        }else{
            types = Tools.stringToLinkedList(type);
            if(types.size()==1){ /*只有资源类型的时候*/
                if(type.equals("user")){
                    root = entitymanager.getRoot();
                    return;
                }
                root = entitymanager.getGivenResourceRoot(type);
                return;
            }else{/*超过一个类型的时候*/
                root = entitymanager.getRoot();
            }
        }
        ///展开根节点
        if(root!=null) ((RightTypeCheckedTreeComponentAdapter)component).getExpandedNodes().add(root);
    }

    /**
     * Non-resource nodes, the RightNodes, get an empty list. For a resource, right nodes come
     * first and then children: all of them with no filter, otherwise those matching each listed
     * type in list order.
     */
    public LinkedList getChildNodes(Object node) throws Exception{
        LinkedList result = new LinkedList();
        if(node instanceof Resource){
            BasicResource res = (BasicResource)node;
            ///获得该资源点的所有权限列表
            result.addAll(getRightsNodes(node));
            if(types.size()<=0){
                result.addAll(Tools.iteratorToList(res.getChildren()));
            }else{/*有类型的时候*/
                Iterator iter = types.iterator();
                while(iter.hasNext()){
                    String type = (String)iter.next();
                    /*有人员的时候*/
                    if(type.equals("user")){
                        result.addAll(res.getChildrenByType("user"));
                        result.addAll(res.getChildrenByType("organization"));
                        result.addAll(res.getChildrenByType("ou"));
                    }else{
                        result.addAll(res.getSpecialResByType(type));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds one RightNode per right type registered for the node's resource type, each named with
     * the resource's id. For example, resource r1 whose type has rights read and write gives (r1,
     * read) and (r1, write). The list is empty when the type has none.
     */
    private LinkedList getRightsNodes(Object node){
        LinkedList nodeLists = new LinkedList();
        ///获得该资源类型
        String resourceType = ((Resource)node).getType();
        LinkedList list = RightTypeManager.getRightType(resourceType);
        if(list!=null&&list.size()>0){
            Iterator iter = list.iterator();
            while(iter.hasNext()){
                String rightType = (String)iter.next();
                ////构造权限对象的name属性
                String nodeName = (String)((Resource)node).getAttributes().get("id");
                RightNode rightNode = new RightNode(nodeName,rightType);
                nodeLists.add(rightNode);
            }
            return nodeLists;
        } else {
            return nodeLists;
        }
    }

    /**
     * RightNodes are labelled with their right type and resources with their name attribute; any
     * other object fails the RightNode cast.
     */
    public String getName(Object node) throws Exception {
        if(node instanceof Resource){
            return (String)((Resource)node).getAttributes().get("name");
        }else{
            return ((RightNode)node).getRightType();
        }
    }

    public Object getObject(String id) throws Exception {
        EntityManager entitymanager =
        (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
        return entitymanager.getObject(id);
    }

    /**
     * A RightNode returns its owning resource's id, so it shares that resource's id.
     */
    public String getID(Object node) throws Exception {
        if(node instanceof RightNode) return ((RightNode)node).getNodeName();
        return (String) ((Resource) node).getAttributes().get("id");
    }

    /**返回根节点*/
    public Object getRootNode() throws Exception {
        return root;
    }

    /**
     * Without an id parameter the previously loaded target is kept.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String id = request.getParameter("id");
        if(id!=null){
            EntityManager emanager = (EntityManager)(ManagerGroup.getManagerGroup().getManager("entity"));
            resource = (Resource)emanager.getObject(id);
        }else{
            return;
        }
    }

    /**
     * A resource node is checked when any right of the target refers to it, and a RightNode when a
     * right matches both its resource and its type; with no target nothing is checked.
     */
    public boolean getChecked(Object o) {
        if(this.resource!=null){
            if(o instanceof Resource){
                return isContain(resource.getRights(), (Resource) o);
            }else if(o instanceof RightNode){
                return isContain(resource.getRights(), (RightNode) o);
            }else return false;
        }else return false;
    }

    /**
     * Each item toggles one right on the target. A bare id means a right on that resource with an
     * empty type, and an item like r1.read splits at the dot into resource r1 and type read. A
     * right already held with the same resource and type is removed, otherwise it is added. After
     * each item the rightid attribute is rebuilt from all current right ids and the target is
     * saved. The page is set to alert and close even when nothing was saved.
     */
    public void setResult(String result) throws Exception {
        if(result!=null&&resource!=null){
            /// 得到资源管理器
            EntityManager entitymanager =
            (EntityManager) ManagerGroup.getManagerGroup().getManager("entity");
            LinkedList items= Tools.stringToLinkedList(result);
            for(int i=0;i<items.size();i++){
                Resource res = null;
                String rightType="";
                if(((String)items.get(i)).indexOf(".")==-1) res = (Resource)entitymanager.getObject((String)items.get(i));
                else{
                    String resourceName = Tools.getFirstStringByCh((String)items.get(i),".");
                    rightType = Tools.getlastStringByCh((String)items.get(i),".");
                    // Reinterprets the type's bytes, taken as ISO-8859-1, in the platform default
                    // charset.
                    rightType=new String(rightType.getBytes("ISO8859-1"));
                    res = (Resource)entitymanager.getObject(resourceName);
                }
                Right right = new Right(res);
                RightType type = new RightType();
                type.setType(rightType);
                right.setType(type);
                if(isContain(resource.getRights(),res,type)) resource.removeRightByResourceAndType(res,type);
                else resource.addRight(right);
                ///update
                LinkedList temp = resource.getRights();
                LinkedList t = new LinkedList();
                for(int j=0;j<temp.size();j++){
                    t.add(((Right)temp.get(j)).getID());
                }
                resource.getAttributes().put("rightid", Tools.LinkedListTostring(t));
                resource.update();
            }
        }
        Element e = (Element) component.getPage().getDocument().getElementsByTagName("body").item(0);
        e.setAttribute("onload", "alert('授权成功');window.close();");

    }

    public void setComponent(HTMLBasicComponent component) {
        this.component=component;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {

    }

    /**
     * Resources are compared by identity, so a match needs the entity manager to hand back the
     * same instance the right holds.
     */
    public boolean isContain(LinkedList rights, Resource res) {
        Iterator iter = rights.iterator();
        while (iter.hasNext()) {
            Right right = (Right) iter.next();
            Resource resource = right.getResource();
            if (resource == res)
                return true;
        }
        return false;
    }

    public boolean isContain(LinkedList rights,Resource res,RightType type){
        Iterator iter=rights.iterator();
        while(iter.hasNext()){
            Right right=(Right)iter.next();
            RightType rightType=right.getType();
            Resource resource = right.getResource();
            if(resource==res&&rightType.getType().equals(type.getType())) return true;
        }
        return false;
    }

    /**
     * Looks up the node's resource by its name on every pass and skips rights with no type.
     */
    public boolean isContain(LinkedList rights,RightNode rightNode){
        Iterator iter=rights.iterator();
        while(iter.hasNext()){
            Right right=(Right)iter.next();
            String rightType = rightNode.getRightType();
            Resource resource = right.getResource();
            Resource res =(Resource)EntityManager.getInstance().getObject(rightNode.getNodeName());
            if(resource==res&&right.getType()!=null&&right.getType().getType().equals(rightType)) return true;
        }
        return false;
    }

    public void setContextNode(Element nodeLink, Object modelNode) throws Exception {

    }

    /**根据对象获得是否有子节点*/
    public boolean hasChilds(Object obj) {
        // Only child resources count here; RightNodes are leaves, and a resource's right nodes do
        // not make it report children.
        if(!(obj instanceof Resource)) return false;
        Resource res = (Resource)obj;
        return res.getChildren().hasNext();
    }

    public String getIcon(Object node) {
        return null;
    }
}
