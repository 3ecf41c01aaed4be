/*
 * Renders a tree of model nodes into the component's DOM and keeps the set of expanded nodes
 * between requests. init clones the first description element as a store of templates and renames
 * the point hidden field to point_ plus the component name. It then seeds expandedNodes either
 * with every node that has children (expandmode all, no level) or down to a set level. service
 * records the selected id and toggles the node named by the point_ parameter. updateElement walks
 * the tree depth-first from the root, appending indent clones and a state-specific node template
 * for each visited node, and descends only into expanded nodes.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 说明：树构件的基类，它是通过 HTMLTreeModel 来驱动的。
 */
public class HTMLTreeComponent extends HTMLBasicComponent {
    /**
     * Set by service from the selectedid parameter and kept across requests while that parameter
     * is absent or empty. getTreeNode compares each node's model ID with it to pick the cur
     * templates; while it is null no node matches.
     */
    protected String selectedID = null;

    //已展开的节点
    protected LinkedList expandedNodes = new LinkedList();

    /**
     * Deep clone of the first description element, made in init. The indent, expand, unexpand,
     * leaf and cur templates are read from here and cloned again for each node, so the templates
     * stay intact while the live description is rebuilt.
     */
    protected Element descriptionElement = null;

    public HTMLTreeComponent(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }

    /**
     * If e holds no description element, item(0) returns null and the cloneNode call throws a
     * NullPointerException, so every tree configuration needs one.
     */
    public void init(HttpServletRequest request, Element e) throws Exception {
        super.init(request, e);

        //description 用于形成构件的显示代码
        descriptionElement = (Element) e.getElementsByTagName("description")
                                        .item(0)
                                        .cloneNode(true);

        //expandmode为all且没有设定level层数时，展开全部的树形结构
        //设定了level层数时，按层数展开
        String mode = e.getAttribute("expandmode");
        // The level attribute is read from the component's own element, while expandmode is read
        // from the element passed in.
        String lev = this.getElement().getAttribute("level");

        if (mode != null && mode.equals("all") && model != null) {
            if (lev == null || lev.equals("")) //没有设定层数就展开所有的结点
            {
                // getAllChildren returns the root plus every descendant that has children, so the
                // whole tree is drawn expanded; leaves are never stored.
                Object root = ((HTMLTreeModel) model).getRootNode();
                this.expandedNodes.addAll(getAllChildren(root));
            }
        }

        //point域name初始化
        LinkedList list = ExtendElement.getElementsByInclude(e, "name", "point");
        // Every tree needs at least one element found by ExtendElement.getElementsByInclude for
        // name and point; only the first one is renamed.
        if (list.size() == 0) {
            throw new RuntimeException("树组件必须有point隐藏域");
        }

        Element point = (Element) list.get(0);
        // Giving the field the name point_ plus the component name lets service read this tree's
        // own parameter when several trees share one page.
        point.setAttribute("name", "point_" + this.getName());

        if (model == null) {
            return;
        }

        //lev == null 表示属性文件没有定义层数
        if (lev == null || lev.equals("")) {
            return;
        }

        // A non-numeric level throws NumberFormatException here; 0 and 1 both expand only the
        // root.
        int level = Integer.parseInt(lev);

        if (level < 0) {
            throw new Exception(
                    "设定展开层数错误!");
        }

        Object root = ((HTMLTreeModel) model).getRootNode();

        LinkedList temp = new LinkedList();
        temp.add(root);
        // A configured level replaces any expansion already held, so only the nodes chosen by
        // setLevelNodes remain.
        this.expandedNodes.clear();

        // Example with level 2: the root is expanded if it has children, then each first-level
        // child that has children is expanded; grandchildren stay collapsed.
        this.setLevelNodes(temp, level);
    }

    /**
     * 根据系统设定的树形结构展开的层次来递归进行展开
     * @param list  设定展开的节点
     * @param level 设定展开的层数
     * @throws Exception 查找失败
     */
    public void setLevelNodes(LinkedList list, int level)
                       throws Exception {
        // The nodes of the current list are expanded first, and the loop below then recurses into
        // their children with a smaller level.
        this.addNodes(list);
        int num = level;

        // Trace for level 3: num becomes 2 and each child list is expanded two deep; num then
        // becomes 1 and the same lists are passed again. addNodes skips nodes already present, so
        // the repeat adds nothing new.
        while ((num - 1) > 0) {
            num -= 1;

            Iterator nodeIter = list.iterator();
            while (nodeIter.hasNext()) {
                Object o = nodeIter.next();

                LinkedList l = ((HTMLTreeModel) model).getChildNodes(o);
                this.setLevelNodes(l, num);
            }
        }
    }

    /**
     * 把有子节点的节点加入展开列表
     * @param list 当前节点list
     * @throws Exception 取子节点失败
     */
    protected void addNodes(LinkedList list)
                     throws Exception {
        Iterator iter = list.iterator();

        while (iter.hasNext()) {
            Object obj = iter.next();

            // Null entries, leaves and nodes already in the list are skipped, so expandedNodes
            // holds each node with children at most once.
            if ((obj != null) && (((HTMLTreeModel) model).getChildNodes(obj).size() > 0) &&
                        !this.expandedNodes.contains(obj)) {
                this.expandedNodes.add(obj);
            }
        }
    }

    public void setModel(HTMLBasicModel m) throws Exception {
        super.setModel(m);
    }

    protected void updateElement() throws Exception {
        // The previously rendered description is removed before rebuilding, so nodes from an
        // earlier request do not pile up.
        ExtendElement.removeNodes(element, "description");

        Object modelRootObject = ((HTMLTreeModel) model).getRootNode();

        if (modelRootObject != null) {
            // The root is drawn at level 0, so it gets no indent and its element becomes the first
            // child of description.
            createElement(element, modelRootObject, 0);

            //isroot为false时，去掉description中的第一个子节点（根节点）
            String isroot = this.getElement().getAttribute("isroot");

            // The DOM returns an empty string for a missing attribute, so the root is dropped only
            // when isroot is exactly false. Because the root has no indent, the first child
            // removed is the root's own node element.
            if (isroot.equals("false")) {
                Element des = (Element) element.getElementsByTagName("description")
                                               .item(0);
                des.removeChild(des.getFirstChild());
            }
        }
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
                 throws Exception {
        super.service(request, response);


        // An empty or missing selectedid leaves the previous selection in place.
        String id = request.getParameter("selectedid");
        if (id != null && !id.equals("")) {
            this.selectedID = id;
        }

        if (request.getParameter("point_" + this.getName()) == null) {
            return;
        }
        String p = request.getParameter("point_" + this.getName());

        if ((p == null) || p.equals("")) {
            return;
        }

        // The posted point value is the node ID that setTreeNode wrote into the link, mapped back
        // to a node through the model.
        Object object = ((HTMLTreeModel) model).getObject(p);

        // Clicking toggles the node: an expanded node is removed, a collapsed one is added. An ID
        // that resolves to null takes the remove branch, so null is never added.
        if ((object == null) || isExpanded(object)) {
            this.expandedNodes.remove(object);
        } else {
            this.expandedNodes.add(object);
        }
    }

    /**
     * 递归产生树结构，把节点加到<description></description>元素中，
     * 已展开节点的子节点也一并加入。
     * @param e  包含<description></description>结点的元素。
     * @param modelNode 待处理的结点
     * @param level 数结点的层号(孩子辈号)，0为根节点，1为一级节点。
     */
    protected void createElement(Element e, Object modelNode, int level)
                          throws Exception {
        //按层号加缩进，故使用循环
        Element des = (Element) e.getElementsByTagName("description").item(0);

        // Example: a node at level 2 gets two clones of the first indent template before its own
        // element.
        for (int i = 0; i < level; i++) {
            Element block=(Element)this.descriptionElement.getElementsByTagName("indent").item(0);
            des.appendChild(block.cloneNode(true));
        }

        //设定一个节点
        Element node=(Element)this.getTreeNode(modelNode).cloneNode(true);
        des.appendChild(node);
        this.setNode(node,modelNode);

        // Only expanded nodes recurse, and children are appended right after their parent, so
        // document order matches the visible top-to-bottom order of the tree.
        if (isExpanded(modelNode)) {
            LinkedList ls = ((HTMLTreeModel) model).getChildNodes(modelNode);
            Iterator iter = ls.iterator();

            while (iter.hasNext()) {
                Object childNode = iter.next();
                createElement(e, childNode, level + 1);
            }
        }
    }

    /**
     * Picks one of six templates by two tests. Expanded nodes get expand, collapsed nodes with
     * children get unexpand, and leaves get leaf; each uses its cur variant when the node's ID
     * equals selectedID. For example, a selected leaf gets curleaf.
     */
    protected Element getTreeNode(Object modelNode)
                   throws Exception {
        if (isExpanded(modelNode)) {
            if (((HTMLTreeModel) model).getID(modelNode).equals(this.selectedID)) {
                return (Element) descriptionElement.getElementsByTagName("curexpand")
                                                .item(0);
            } else {
                return (Element) descriptionElement.getElementsByTagName("expand")
                                                .item(0);
            }
        } else if (((HTMLTreeModel) model).getChildNodes(modelNode).size() > 0) {
            if (((HTMLTreeModel) model).getID(modelNode).equals(this.selectedID)) {
                return (Element) descriptionElement.getElementsByTagName("curunexpand")
                                                .item(0);
            } else {
                return (Element) descriptionElement.getElementsByTagName("unexpand")
                                                .item(0);
            }
        } else {
            if (((HTMLTreeModel) model).getID(modelNode).equals(this.selectedID)) {
                return (Element) descriptionElement.getElementsByTagName("curleaf")
                                                .item(0);
            } else {
                return (Element) descriptionElement.getElementsByTagName("leaf")
                                                .item(0);
            }
        }
    }

    /**
     * 说明：分别设置tree节按钮,设置当前节点
     * @param node 节点元素
     * @param modelNode  设置的节点对象
     */
    protected void setNode(Element node,Object modelNode)
                    throws Exception {
        // A treelink element is optional. The nodelink element is required: get(0) throws if the
        // node template has none.
        LinkedList list = ExtendElement.findElements(node, "type", "treelink");

        if ((list.size() > 0)) {
            Element treeLink = (Element) list.get(0);
            this.setTreeNode(treeLink,node,modelNode);
        }
        list = ExtendElement.findElements(node, "type", "nodelink");
        Element nodeLink = (Element) list.get(0);

        //设定连接
        ((HTMLTreeModel) model).setContextNode(nodeLink, modelNode);
        this.setContextNode(nodeLink,node,modelNode);
    }

    /**
     * Returns true only when the node has children and the link's expand attribute equals expand.
     * A missing attribute comes back as an empty string and yields false.
     */
    private boolean isOpenOrClose(Object obj, Element nodeLink)
                           throws Exception {
        if (((HTMLTreeModel) model).getChildNodes(obj).size()==0) {
            return false;
        }

        if( (nodeLink.getAttribute("expand")==null) || !nodeLink.getAttribute("expand").equals("expand")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 说明：设置tree节按钮的name和onclick中的point域名
     * @param treeLink 节按钮元素
     * @param node 节点元素
     * @param modelNode  设置的伸展与收缩的对象
     */
    protected void setTreeNode(Element treeLink,Element node,Object modelNode)
                    throws Exception {
        //节点ID作为name
        String pointID = ((HTMLTreeModel) model).getID(modelNode);
        // The node ID becomes the link name.
        treeLink.setAttribute("name", pointID);

        String onclick = treeLink.getAttribute("onclick");
        // replaceFirst treats point as a regular expression and changes only its first occurrence.
        // For example, with component name t1, an onclick of go('point') becomes go('point_t1').
        onclick = onclick.replaceFirst("point", "point_" + this.getName());
        treeLink.setAttribute("onclick", onclick);
    }
    /**
     * 说明：设置节点的图标、链接和名称
     * @param nodeLink 节点链接元素
     * @param node 节点元素
     * @param modelNode 设置的节点对象
     */
    protected void setContextNode(Element nodeLink,Element node,Object modelNode)
                       throws Exception {
        //图标由model提供

        this.setIcon(node,modelNode);

        //设定链接连接
        String link = nodeLink.getAttribute("onclick");
        String id = ((HTMLTreeModel) model).getID(modelNode);
        //未设置notreplacepoint时，把节点ID填入point参数
        if (nodeLink.getAttribute("notreplacepoint").equals("")) {
            // Every occurrence of point= gets the ID appended. For example, with ID 12,
            // view?point= becomes view?point=12.
            link = link.replaceAll("point=", "point=" + id);
        }
        nodeLink.setAttribute("onclick", link);

        //节点链接本身可展开或收缩时，按节按钮设置
        if (this.isOpenOrClose(modelNode,nodeLink)) {
            // When the node link itself toggles the node, it gets the same name and point_ rewrite
            // as a tree button.
            this.setTreeNode(nodeLink,node,modelNode);
        }

        //设定节点名
        Text name = this.getPage().getDocument().createTextNode(((HTMLTreeModel) model).getName(modelNode));
        // The node's model name replaces whatever content the link template carried.
        ExtendElement.replaceElementContext(nodeLink, name);
    }

    /**
     * Linear scan with equals, so matching follows the node class's equals; the argument must not
     * be null.
     */
    public boolean isExpanded(Object object) {
        for (int i = 0; i < expandedNodes.size(); i++) {
            if (object.equals(expandedNodes.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * 取得一个节点及其下所有有子节点的后代。
     */
    public Collection getAllChildren(Object node)
                              throws Exception {
        // Preorder collection: a node is added only if it has children, followed by its qualifying
        // descendants. A leaf returns an empty collection.
        Collection result = new LinkedList();
        Iterator iter = ((HTMLTreeModel) model).getChildNodes(node).iterator();

        if (iter.hasNext()) {
            result.add(node);

            while (iter.hasNext()) {
                result.addAll(this.getAllChildren(iter.next()));
            }

            return result;
        } else {
            return result;
        }
    }

    public LinkedList getExpandNodes() {
        // Returns the live list itself, so a caller that changes it changes which nodes are
        // expanded.
        return this.expandedNodes;
    }
    
    /**
     * 说明：把图标放入到树当中
     * @param node 树中每个点的HTML码
     * @param modelNode 模型节点
     */
    public void setIcon(Element node,Object modelNode){
        //遍历node
        NodeList nl = node.getElementsByTagName("img");
        // Only img elements carrying an icon attribute are touched. Every tree_resource in their
        // src is replaced with the model's icon for the node.
        for(int i=0;i<nl.getLength();i++){
            Element image = (Element)nl.item(i);
            if(image.hasAttribute("icon")){
                String src = image.getAttribute("src");
                //根据modelNode，得到该采用的Icon
                src=src.replaceAll("tree_resource",((HTMLTreeModel)model).getIcon(modelNode));
                image.setAttribute("src",src);
            }
        }
    }
}
