/*
 * Lets one workflow activity's set of possible actors be picked at design time and then chosen
 * from at run time. At design time, getTemplatePanel builds a Swing tree of users and roles under
 * the entity root, and double-clicks move resources into a list. save and toXMLElement store the
 * chosen ids as UserAndRole children plus an isSingle flag, and fromXMLElement and refresh load
 * them back into the list. At run time, service reads that element from the activity's actor,
 * expands each id into users for the HTML table, and toggles the submitted checkbox ids in
 * changed. modifyCellValue then renders each row from users, changed, isSingle and searchResult.
 */
package com.syratra.adapter;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.EntityManagerRMI;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.oa.ConditionGenerator;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.user.Organization;
import com.syratra.user.Role;
import com.syratra.user.User;
import com.syratra.util.WorkFlowHelper;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActorSelector;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Serves as both the design-time actor picker (Swing, through ActorSelector) and the run-time
 * selection table (HTML, through HTMLTableModel); the two sides share only isSingle and the saved
 * id list.
 */
public class RoleUserSelector implements ActorSelector, HTMLTableModel,
        Serializable {
	private static final long serialVersionUID = -414293127349396152L;
	protected HTMLBasicComponent component;// 该表格所属的组件
    /**
     * Holds the user ids whose checkboxes are currently ticked; it persists across requests so
     * toggles build up, and it is joined with commas when handed to setResult.
     */
    protected LinkedList changed = new LinkedList();// 保存所有用户选择情况
    /**
     * 保存 选定用户id
     */
    protected Collection selected = new LinkedList();

    /**
     * Stored by setCondition but read nowhere else in this class.
     */
    protected String condition;

    // 要显示的用户
    protected LinkedList users = new LinkedList();

    // 用户查询结果

    private LinkedList searchResult = new LinkedList();

    // 以树的方式显示角色和人员
    protected JTree tree = null;

    /**
     * The design-time list of chosen resources; it is created only in getTemplatePanel, so
     * isAffirm, save and refresh need that method to have run first.
     */
    protected JList list = null;

    /**
     * Snapshot of the chosen ListObjects, filled by save or fromXMLElement and written out by
     * toXMLElement; entries can be null when an id was not found on load.
     */
    protected Object[] objects = null;

    protected ActivityDef activityDef = null;

    private JCheckBox isRadio = null;

    /**
     * When true, only one user may be chosen; the run-time checkboxes then call disposeSelect and
     * service keeps at most one id.
     */
    private boolean isSingle = false;

    public RoleUserSelector() {
    }

    public int getColumnCount() {
        // Matches the six-entry arrays in getColumnName and getType; column 0 and column 5 are
        // spacers.
        return 6;
    }

    public String getColumnName(int c) {
        String cnames[] = { "", "所属部门", "所属角色", "姓    名", "", "" };
        // Indexes outside 0 to 5 throw ArrayIndexOutOfBoundsException.
        return cnames[c];
    }

    public String getColumnEname(int c) {
        return "";
    }

    public Object getDatas() {
        return null;
    }

    // 为选择表设置条件，此处无用
    public void setCondition(String condition) {
        this.condition = condition;
    }

    public boolean isAffirm() {
        // Returns false and warns the designer when the chosen list is empty; the cast assumes the
        // DefaultListModel set in getTemplatePanel.
        DefaultListModel model = (DefaultListModel) list.getModel();
        Object temp[] = model.toArray();
        if (temp.length <= 0) {
            JOptionPane.showMessageDialog(list, "必须选择人员或角色", "警告",
                    JOptionPane.ERROR_MESSAGE);
        }
        return temp.length > 0;
    }

    public int getRowCount() {
        return users.size();
    }

    public String getType(int col) {
        String types[] = { "space", "td", "td", "td", "check", "space" };
        // Column 4 is the only checkbox column, and modifyCellValue rewrites its input element.
        return types[col];
    }

    public void service(HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String res = request.getParameter("resultdarpent_"
                    + component.getName());
            if (!isSingle) {
                // Each submitted id flips its membership in changed: if changed holds "a" and the
                // parsed list holds "a" and "b", afterwards changed holds only "b".
                LinkedList v = Tools.stringToLinkedList(res);
                for (int i = 0; i < v.size(); i++) {
                    if (changed.contains(v.get(i))) {
                        changed.remove(v.get(i));
                    } else {
                        changed.add(v.get(i));
                    }
                }
            } else {
                // In single mode the submitted value replaces every earlier choice instead of
                // toggling.
                changed.clear();
                if (res != null)
                    changed.add(res);
            }
            String reallsubmit = request.getParameter("reallysubmit");
            // The choice is committed only on a real submit that has a non-empty reallysubmit
            // value and at least one ticked id.
            if (reallsubmit != null && changed.size() > 0
                    && !reallsubmit.equals("")) {
                setResult(LinkedListTostring(changed));
            }

            // initialize list model
            users = getAllDefUser();
            isSingle = getIsSingle();

            // 查询操作.
            String searchComp = component.getElement().getAttribute(
                    "searchComp");
            String action = request.getParameter("issearch_" + searchComp);
            // Cleared each time so that bold names appear only in the response to the request that
            // ran the search.
            searchResult.clear();
            if (action != null && action.equals("search")) {
                ConditionGenerator cg = getConditionGenerator();
                // Without a matching condition component, or with no conditions, the method
                // returns here; users is already reloaded and searchResult stays empty.
                if (cg == null) {
                    return;
                }
                Hashtable conditionts = cg.getConditons();
                if (conditionts == null || conditionts.size() == 0) {
                    component.getPage().showMessage("alert('您未输入查询条件!')");
                    return;
                }
                // Only the "user" condition is used, and it is passed to a blur (fuzzy) name
                // search.
                String userName = (String) conditionts.get("user");
                searchResult = EntityManager.getInstance()
                        .getUserFromCnameWithBlurSearch(userName);
            }

        } catch (Exception ex) {
            // Wraps any failure, including DOM, entity lookup or cast errors, as unchecked,
            // because the service signature declares no checked exceptions.
            throw new RuntimeException(ex);
        }

    }

    private boolean getIsSingle() {
        Element e = this.getActivityDef().getActor().getElement();
        // Looks for the first descendant element named after the runtime class, which is the
        // element toXMLElement writes, so a subclass reads its own tag.
        Element temp = (Element) e.getElementsByTagName(getClass().getName())
                .item(0);
        String string = temp.getAttribute("isSingle");
        // A DOM getAttribute call returns an empty string when the attribute is absent, so a
        // missing flag means multiple choice.
        if (string.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the items with commas and drops the final comma: [u1, u2] gives "u1,u2,", then
     * "u1,u2"; an empty list gives "".
     */
    public String LinkedListTostring(LinkedList v) {
        String end = "";
        for (int i = 0; i < v.size(); i++) {
            end = end + v.get(i) + ",";
        }
        if (!end.equals(""))
            end = end.substring(0, end.length() - 1);
        return end;
    }

    /**
     * 
     * @param result
     *            选定用户 id
     */
    public void setResult(String result) {
        // Hands the chosen ids and the selected collection to WorkFlowHelper for this activity;
        // getResult later returns that same collection.
        WorkFlowHelper.setWeituoPerson(activityDef, result, selected);
    }

    /**
     * 单元格处理
     */
    public void modifyCellValue(Element td, Document doc, int row, int col) {
        try {
            // Rows index into users, which getAllDefUser may fill with the same user more than
            // once when two saved ids cover that user.
            User user = (User) users.get(row);
            if (user == null) {
                // A null entry removes its cell from the row instead of filling it.
                td.getParentNode().removeChild(td);
            } else {
                if (col == 1) {// 判断选择表第二列
                    // Shows the user's organisation chain, for example "Company.Dept"; see
                    // getUserPath for how it is ordered.
                    String path = getUserPath(user);
                    if (path == null)
                        path = "";
                    ExtendElement.replaceElementContext(td, doc
                            .createTextNode(path));
                } else if (col == 2) {// 判断选择表第三列
                    String roles = getRoleOfUser(user);
                    ExtendElement.replaceElementContext(td, doc
                            .createTextNode(roles));
                } else if (col == 3) {// 判断选择表第四列
                    // The text node is kept in a variable so it can be moved under the strong
                    // element below.
                    Text content = doc.createTextNode(getUserNameAndAddIsout(user));
                    ExtendElement.replaceElementContext(td, content);
                    // 如果当前处理的用户在条件查询结果里，将该行的用户姓名列进行加粗显示
                    if (isInSearchResult(user)) {
                        Element strong = td.getOwnerDocument().createElement(
                                "strong");
                        // The strong element is appended to the text's former parent, so it ends
                        // up as that element's last child.
                        Element contentParent = (Element) content
                                .getParentNode();
                        contentParent.removeChild(content);
                        contentParent.appendChild(strong);
                        strong.appendChild(content);
                    }
                }
                // Plain if rather than else if, but it cannot overlap with columns 1 to 3 because
                // col holds a single value.
                if (col == 4) {// 判断选择表第五列
                    // Takes the first element in the cell marked choice="true" and renames it
                    // after the user id, so the submitted ids and setCheckBoxs can match it
                    // against changed.
                    Element e = (Element) ExtendElement.findElements(td,
                            "choice", "true").get(0);
                    String str = e.getAttribute("name");
                    str = str.replaceAll(str, user.getID());
                    e.setAttribute("name", str);
                    if (isSingle) {
                        String onclick = e.getAttribute("onclick");
                        // Replaces the handler's function name, meaning the text before the first
                        // "(", so that "toggle(this)" becomes "disposeSelect(this)" with the same
                        // arguments.
                        int end = onclick.indexOf("(");
                        String name = onclick.substring(0, end);
                        onclick = onclick.replaceFirst(name, "disposeSelect");
                        e.setAttribute("onclick", onclick);
                        if (changed.contains(user.getID())) {
                            e.setAttribute("checked", "checked");
                        }
                    } else {
                        if (changed.contains(user.getID())) {
                            e.setAttribute("checked", "checked");
                        }
                    }

                }
            }
        } catch (Exception ee) {
            // Failures are printed and the cell is left as it was, so one bad row does not stop
            // the table from rendering.
            ee.printStackTrace();
        }
    }

    public void setComponent(HTMLBasicComponent component) {
        this.component = component;
    }

    public void updatePageElement(HTMLBasicComponent c) throws Exception {
    }

    public void init(HttpServletRequest request) throws Exception {

    }

    // 读人员
    public LinkedList getAllDefUser() throws Exception {
        LinkedList result = new LinkedList();
        Element e = this.getActivityDef().getActor().getElement();
        Element temp = (Element) e.getElementsByTagName(getClass().getName())
                .item(0);
        // Gathers the id attribute of every saved UserAndRole element, joins them and splits them
        // again into sele.
        String allID = getAllID(temp);
        LinkedList sele = Tools.stringToLinkedList(allID);
        Iterator iter = sele.iterator();
        while (iter.hasNext()) {
            String id = (String) iter.next();
            Entity entity = (Entity) EntityManager.getInstance().getObject(id);
            // A user id adds that user, a role adds its users and an organisation adds every user
            // it contains; an id of any other type adds nothing.
            if (entity instanceof User) {
                result.add(entity);
            } else if (entity instanceof Role) {
                result.addAll(((Role) entity).getUsers());
            } else if (entity instanceof Organization) {
                result
                        .addAll(((Organization) entity)
                                .getAllChildByType("user"));
            }

        }
        return result;
    }

    public LinkedList getResult() {
        // The cast assumes selected is still a LinkedList after setResult.
        return (LinkedList) this.selected;
    }

    private String getAllID(Element e) {
        LinkedList result = new LinkedList();
        NodeList nl = e.getElementsByTagName("UserAndRole");
        for (int i = 0; i < nl.getLength(); i++) {
            result.add(((Element) nl.item(i)).getAttribute("id"));
        }

        return Tools.LinkedListTostring(result);
    }

    public void setActivityDef(ActivityDef def) {
        this.activityDef = def;
    }

    public ActivityDef getActivityDef() {
        return this.activityDef;
    }

    public JPanel getTemplatePanel() {
        try {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            panel.setSize(300, 400);
            panel.setLocation(0, 0);
            // UserTree talks to the applet's entity manager, so this panel works only inside the
            // designer applet.
            tree = new JTree(new UserTree());
            tree.setSize(200, 300);
            JScrollPane jScrollPane1 = new JScrollPane(tree);
            tree.addMouseListener(new TreeListener());
            list = new JList(new DefaultListModel());
            list.setAutoscrolls(true);
            list.addMouseListener(new ListListener());
            JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    jScrollPane1, list);
            // Divider at 150 pixels: the tree on the left, the chosen list on the right.
            sp.setDividerLocation(150);
            sp.setSize(300, 400);
            sp.setOneTouchExpandable(true);
            sp.setAutoscrolls(true);
            isRadio = new JCheckBox("是否单选");

            panel.add(isRadio);
            panel.add(sp);
            return panel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void save() {
        DefaultListModel model = (DefaultListModel) list.getModel();
        // Copies the list into objects, which toXMLElement needs before it runs.
        objects = model.toArray();
        isSingle = isRadio.isSelected();
    }

    /**
     * 如果用户处于暂时外出状态,在用户姓名加备注
     * 
     * @param user
     * @return
     */
    protected String getUserNameAndAddIsout(User user) {
        String text = (String) user.getAttributes().get("f_isout");
        // Adds the "【外出】" mark to the name only when f_isout holds exactly "是".
        if (text != null && text.equals("是")) {
            return (String) user.getAttributes().get("name") + "【外出】";
        }
        return (String) user.getAttributes().get("name");
    }

    public void refresh() {
        DefaultListModel model = (DefaultListModel) list.getModel();
        // Appends to the list without clearing it, so it is meant to run on a fresh panel after
        // fromXMLElement; when objects is null it does nothing, not even set the checkbox.
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] != null)
                    model.addElement(objects[i]);
            }
            isRadio.setSelected(isSingle);
            return;
        }
    }

    public Element toXMLElement(Document doc) {
        Element e = doc.createElement(this.getClass().getName());
        // The isSingle attribute is written only when true; getIsSingle and fromXMLElement both
        // treat its absence as false.
        if (isSingle)
            e.setAttribute("isSingle", "true");
        // Requires objects to be set by save or fromXMLElement; null slots left by ids that failed
        // to load are skipped.
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null)
                continue;
            Element child = doc.createElement("UserAndRole");
            ListObject obj = (ListObject) objects[i];
            BasicResource res = obj.getObject();
            child.setAttribute("id", res.getID());
            e.appendChild(child);
        }
        return e;
    }

    public void fromXMLElement(Element e) {
        try {
            String string = e.getAttribute("isSingle");
            // isSingle is only ever set to true here, never reset, so a value left by an earlier
            // load stays true.
            if (string.equals("true"))
                isSingle = true;
            NodeList list = e.getElementsByTagName("UserAndRole");
            // One slot for each saved id, so slots stay null for ids the entity manager cannot
            // resolve.
            objects = new Object[list.getLength()];
            for (int i = 0; i < list.getLength(); i++) {
                Element child = (Element) list.item(i);
                String id = child.getAttribute("id");
                BasicResource obj = (BasicResource) DesignerApplet.getApplet()
                        .getEntityManager().getObject(id);
                if (obj != null)
                    objects[i] = new ListObject(obj);
                else
                    System.out.println("ID为:" + id + "的资源人员没找到");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Tree model whose nodes are the BasicResources themselves; the empty DefaultMutableTreeNode
     * passed to super is never returned, because getRoot is overridden.
     */
    class UserTree extends DefaultTreeModel {
	private static final long serialVersionUID = -3062245628137828639L;
		BasicResource root = null;

        private LinkedList nodes = null;

        public UserTree() throws Exception {
            super(new DefaultMutableTreeNode());
            EntityManagerRMI rmi = DesignerApplet.getApplet().getEntityManager();
            root = (BasicResource) rmi.getRoot();
            // nodes gathers the user-type resource tree and, through Tools.add, the role-type
            // tree; getChildren shows only resources in it.
            nodes = root.getResourceTreeByType("user");
            Tools.add(nodes, root.getResourceTreeByType("role"));
        }

        public Object getRoot() {
            return root;
        }

        public int getChildCount(Object obj) {
            LinkedList children = getChildren(obj);
            return children.size();
        }

        public Object getChild(Object obj, int index) {
            LinkedList children = getChildren(obj);
            return children.get(index);
        }

        public boolean isLeaf(Object obj) {
            LinkedList children = getChildren(obj);
            if (children.size() == 0) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Recomputed on every call: takes the resource's real children and keeps only those in
         * nodes, so getChildCount, getChild and isLeaf always agree.
         */
        public LinkedList getChildren(Object obj) {
            BasicResource res = (BasicResource) obj;
            LinkedList children = Tools.iteratorToList(res.getChildren());
            children.retainAll(nodes);
            return children;
        }

    }

    class TreeListener extends MouseAdapter {

        public void mouseClicked(MouseEvent me) {
            // A double-click with a selected node adds that node; duplicates are not checked, so
            // the same resource can be listed twice.
            if (me.getClickCount() == 2 && tree.getSelectionPath() != null) {
                BasicResource selected = (BasicResource) tree
                        .getSelectionPath().getLastPathComponent();
                // 如果双击的不是根节点
                if (!isRoot(selected)) {
                    DefaultListModel model = (DefaultListModel) list.getModel();
                    model.addElement(new ListObject(selected));

                }

            }
        }

        /**
         * 判断当前选中的节点是否是根节点。
         * 
         * @param bs
         * @return
         */
        private boolean isRoot(BasicResource bs) {
            try {
                EntityManagerRMI rmi = DesignerApplet.getApplet()
                        .getEntityManager();
                BasicResource root = (BasicResource) rmi.getRoot();

                // Nodes are compared by their "id" attribute rather than by reference, using a
                // freshly fetched root.
                if (root.getAttributes().get("id").equals(
                        bs.getAttributes().get("id"))) {
                    return true;
                }
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Wraps a resource for the JList so that the list displays its path while toXMLElement can
     * still reach its id.
     */
    class ListObject {
        private BasicResource object = null;

        public ListObject(BasicResource object) {
            this.object = object;
        }

        public String toString() {
            return object.getPath();
        }

        public BasicResource getObject() {
            return this.object;
        }

    }

    class ListListener extends MouseAdapter {

        public void mouseClicked(MouseEvent me) {
            if (me.getClickCount() == 2) {
                // A double-click removes the selected entry; with nothing selected the value is
                // null and the model is left unchanged.
                ListObject object = (ListObject) list.getSelectedValue();
                DefaultListModel model = (DefaultListModel) list.getModel();
                model.removeElement(object);
            }
        }

    }

    /**
     * 从用户的属性中获得其姓名
     * 
     * @param user
     * @return
     */
    public String getUserName(User user) {
        return (String) user.getAttributes().get("name");
    }

    public boolean canAutoSelect() {
        return false;
    }

    public boolean getChecked(Object o) {
        return false;
    }

    /**
     * 获得该组件所用查询框对应的条件生成组件。
     * 
     * @return
     */
    private ConditionGenerator getConditionGenerator() {
        ConditionGenerator result = null;
        // The searchComp attribute names the search box on the page; that element's component
        // attribute gives the class of the condition generator.
        String search = this.component.getElement().getAttribute("searchComp");
        if (search != null && !search.equals("")) {
            LinkedList temp = ExtendElement.findElements(this.component.getPage().getElement(),"name",search);
            // Takes the first page element with that name, so the name is expected to be unique.
            String className = ((Element)temp.get(0)).getAttribute("component");
            result = getConditionGenerator(className);
        }
        return result;
    }

    /**
     * 从当前选择表组件的父节点中找出与 给出类型相同的组件。
     * 
     * @param className
     * @return
     */
    private ConditionGenerator getConditionGenerator(String className) {
        ConditionGenerator result = null;
        // Scans this component's siblings for an exact class-name match; when several match, the
        // last one wins.
        Iterator iter = this.component.getParent().getChildrenComponents();
        while (iter.hasNext()) {
            HTMLBasicComponent hbs = (HTMLBasicComponent) iter.next();
            if (hbs.getClass().getName().equals(className)) {
                result = (ConditionGenerator) hbs;
            }

        }
        return result;
    }

    /**
     * 判断user是否属于查询结果中的用户。
     * 
     * @param user
     * @return
     */
    private boolean isInSearchResult(User user) {
        // An empty or null result never highlights anyone; otherwise membership uses User
        // equality.
        if (searchResult == null || searchResult.size() <= 0) {
            return false;
        } else if (searchResult.contains(user)) {
            return true;
        } else
            return false;
    }

    /**
     * 获得user所属组织的路径
     * 
     * @param user
     * @return
     */
    private String getUserPath(User user) {
        String result = "";
        LinkedList list = user.getParents();
        // Walks the parents from last to first and keeps only organisations with a name: parents
        // [Dept, Company] give "Company.Dept".
        for (int i = list.size() - 1; i >= 0; i--) {
            Resource resource = (Resource) list.get(i);
            if (resource instanceof Organization
                    && resource.getAttributes().get("name") != null) {
                result += resource.getAttributes().get("name") + ".";
            }
        }
        // Drops the trailing dot; a user with no named organisation gets "".
        if (result.endsWith(".")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * 获取用户所属角色
     * 
     * @param user
     * @return
     */
    private String getRoleOfUser(User user) {
        String result = "";
        // Role names are joined with commas and the trailing comma is dropped: roles A and B give
        // "A,B".
        LinkedList list = EntityManager.getInstance().getRolesOfUser(user);
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Role role = (Role) iter.next();
            String roleName = (String) role.getAttributes().get("name");
            result += roleName + ",";
        }
        if (result.endsWith(","))
            result = result.substring(0, result.length() - 1);

        return result;
    }

    /**
     * 设置checkbox选择状态
     *  
     */
    public void setCheckBoxs() {
        // Ticks each checkbox whose name is in changed, using the same name-to-id match that
        // service toggles.
        Iterator iter = ExtendElement.getElementsByInclude(
                this.component.getElement(), "type", "checkbox").iterator();
        while (iter.hasNext()) {
            Element check = (Element) iter.next();
            String name = check.getAttribute("name");
            if (changed.contains(name)) {
                check.setAttribute("checked", "checked");
            }
        }

    }
}
