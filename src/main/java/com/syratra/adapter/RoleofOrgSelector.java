/*
 * Picks workflow actors in two settings. At design time a Swing panel lets the designer move roles
 * between a list of all roles and a chosen list; save, toXMLElement, fromXMLElement and refresh
 * persist and restore that choice as UserAndRole ids. At run time service reads the login user and
 * lists as table rows the users of the configured roles who belong to the login user's
 * organization, its ancestors or its descendants, filling cells through the HTMLTableModel
 * methods. Checkbox toggles build up in changed across requests until a real submit commits them
 * to the selected result, and an optional linked search component bolds matching names.
 */
package com.syratra.adapter;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.EntityManagerRMI;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.oa.ConditionGenerator;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.user.Organization;
import com.syratra.user.Role;
import com.syratra.user.User;
import com.syratra.workflow.define.DesignerApplet;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActorSelector;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class RoleofOrgSelector implements ActorSelector, Serializable,HTMLTableModel
{

	/**
	 * The six columns are blank, department, role, name, checkbox and blank; getType gives the
	 * matching cell kind for each index.
	 */
	public int getColumnCount() {
		return 6;
	}
	public String getColumnName(int colunmIndex) {
		String[] cnames={"","所属部门","所属角色","姓    名","",""};
		return cnames[colunmIndex];
	}

	public String getColumnEname(int colunmIndex) {
		return "";
	}

	/**
	 * Rows are not passed as one data object; the table asks getRowCount and modifyCellValue, both
	 * backed by users.
	 */
	public Object getDatas() {
		return null;
	}

	public void setCondition(String condition) {
		this.condition=condition;
	}
	/**
	 * Needs getTemplatePanel to have built list; an empty chosen list shows a warning dialog and
	 * blocks confirmation.
	 */
	public boolean isAffirm()
	{
		DefaultListModel model=(DefaultListModel)list.getModel();
		Object[] temp=model.toArray();
		if(temp.length<=0) 
			JOptionPane.showMessageDialog(list, "必须选择角色", "警告", JOptionPane.WARNING_MESSAGE);
		return temp.length>0;
	}
	/**
	 * users is rebuilt on every service call, so the count reflects the current login user and
	 * role configuration.
	 */
	public int getRowCount() {
		return users.size();
	}

	public String getType(int colunmIndex) {
		String[] types={"space","td","td","td","check","space"};
		return types[colunmIndex];
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		this.user=(User)request.getSession().getAttribute("loginUser");
		// getAllDefUser relies on the user set just above, through getSameOrgUser.
		users=getAllDefUser();
		//选人模拟提交
		String res=request.getParameter("resultdarpent_"+component.getName());
		// The hidden field resultdarpent_ plus the component name carries the ids clicked since
		// the last post, and each id flips its membership in changed; for example changed [a] with
		// posted "a,b" becomes [b].
		LinkedList v=Tools.stringToLinkedList(res);
		for(int i=0;i<v.size();i++)
		{
			if(changed.contains(v.get(i)))
				changed.remove(v.get(i));
			else
				changed.add(v.get(i));
		}
		String reallsubmit=request.getParameter("reallysubmit");
		// Only a non-empty reallysubmit with pending toggles commits; changed is cleared
		// afterwards so the same ids are not applied on the next request.
		if(reallsubmit!=null&&changed.size()>0&&(!reallsubmit.equals("")))
		{
			setResult(LinkedListTostring(changed));
			changed.clear();
		}
		
		
		//查到条件控件
		
		String action=request.getParameter("issearch_"+component.getElement().getAttribute("searchComp"));
		
		// Cleared every request so bold names reflect only a search made in this request.
		searchResult.clear();
		
		if(action!=null && action.equals("search"))
		{
		
			//获得对应查询条件
			ConditionGenerator gg = getConditionGenerator();
			// With no linked search component there is nothing to search, so the request ends
			// quietly.
			if(gg==null)
				return;
			
			Hashtable conditionts=gg.getConditons();
			// An empty condition table sends an alert script to the page instead of searching.
			if(conditionts==null||conditionts.size()==0)
			{
				component.getPage().showMessage("alert('您未输入查询条件!')");
				return;
			}
			//获取条件控制端的条件表达式
			String userName=(String)conditionts.get("user");
			
			//查询满足条件的人员
			LinkedList temp=EntityManager.getInstance().getUserFromCnameWithBlurSearch(userName);
			
			//给结果赋值;
			searchResult=temp;
			
		}

	}
	
	/**
	 * Joins with commas and drops the trailing one, e.g. [a, b] gives "a,b"; an empty list gives
	 * "".
	 */
	public String LinkedListTostring(LinkedList v){
		String end="";
		for(int i=0;i<v.size();i++)
		{
			end+=v.get(i)+",";
		}
		if(!end.equals(""))
			end=end.substring(0,end.length()-1);
		return end;
	}
	/**
	 * Each id is resolved through ManagerGroup and added only if not already in selected, so
	 * repeated submits add no duplicates; nothing is ever removed here.
	 */
	public void setResult(String result) 
	{
		LinkedList items = Tools.stringToLinkedList(result);
		for(int i=0;i<items.size();i++)
		{
			User user=(User)ManagerGroup.getManagerGroup().getObject((String)items.get(i));
			if(!selected.contains(user))
				selected.add(user);
		}
	}
	/**
	 * Columns 1 to 3 replace the cell text and column 4 prepares the checkbox; columns 0 and 5 are
	 * left as the template made them. Any exception is printed and the cell stays as it was.
	 */
	public void modifyCellValue(Element td,Document doc, int rowIndex,int colunmIndex) 
	{
		try {
			User user=(User)users.get(rowIndex);
			// A null entry in users removes this cell from its row instead of filling it.
			if(user==null)
			{
				td.getParentNode().removeChild(td);
				return;
			}
			if(colunmIndex==1)//部门
			{
				String path=getUserPath(user);
				if(path==null)
					path="";
				ExtendElement.replaceElementContext(td, doc.createTextNode(path));
			}else if(colunmIndex==2)//设置角色
			{
				String roles=getRoleOfUser(user);
				
				ExtendElement.replaceElementContext(td, doc.createTextNode(roles));
			}else if(colunmIndex==3)//设置人名
			{

					Text content = doc.createTextNode(getUserNameAndAddIsout(user));
				
					ExtendElement.replaceElementContext(td, content);
					
					// The text node just placed is detached and re-added inside a new strong
					// element in the same parent, so only search hits appear bold.
					if(this.isInSearchResult(user)) 
					{
						Element strong=td.getOwnerDocument().createElement("strong");
						
						Element contentParent=(Element)content.getParentNode();
						
						contentParent.removeChild(content);
						contentParent.appendChild(strong);
						strong.appendChild(content);

					}
			}

			
			//设置选择按钮

			if(colunmIndex==4){
				// The checkbox is the first element under the cell with choice="true"; renaming it
				// to the user's id is what lets posted ids map back to users, and it stays checked
				// while that id is pending in changed.
				Element e=(Element)ExtendElement.findElements(td,"choice","true").get(0);
				String str = e.getAttribute("name");
				str = str.replaceAll(str, user.getID());
				e.setAttribute("name",str);
				if(changed.contains(user.getID())){
					e.setAttribute("checked","checked");
				}
			}
			
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	public void setComponent(HTMLBasicComponent component) 
	{
		this.component=component;
	}
	public void updatePageElement(HTMLBasicComponent component)
			throws Exception {

		
	}
	public  void init(HttpServletRequest request) throws Exception {

	}

	private static final long serialVersionUID = -7501096650628466516L;

	protected HTMLBasicComponent component;

	/**
	 * Ids toggled but not yet committed; they survive between requests as long as this instance
	 * does.
	 */
	protected LinkedList changed = new LinkedList();

	/**
	 * Committed User objects; getResult casts this to LinkedList.
	 */
	protected Collection selected = new LinkedList();// 保存结果

	protected String condition;
	
	/**
	 * Row source for the HTML table, one User per row.
	 */
	protected LinkedList users= new LinkedList();
	/**
	 * Finds this class's own element inside the activity actor's definition (the one toXMLElement
	 * writes) and takes its UserAndRole ids. For each id that resolves to a Role, it keeps that
	 * role's users who are also in getSameOrgUser; ids of other entity types are skipped. The
	 * HashSet removes users holding several roles, so the order of the returned list is not
	 * defined.
	 */
	public LinkedList getAllDefUser() throws Exception 
	{

		 
			List allDeparetmentUser=getSameOrgUser();
			Set result=new HashSet();
			
			Element e = getActivityDef().getActor().getElement();
			Element temp = (Element) e.getElementsByTagName(this.getClass().getName()).item(0);
			// The ids are joined to a string and split again through Tools before use.
			String allID = getAllID(temp);
			LinkedList sele= Tools.stringToLinkedList(allID);
			for(Iterator iter=sele.iterator();iter.hasNext();){
				String id = (String)iter.next();
				Entity entity = (Entity)EntityManager.getInstance().getObject(id);
				if(entity instanceof Role){
					LinkedList ls = ((Role)entity).getUsers();
					for(Iterator it = ls.iterator();it.hasNext();){
						User u = (User)it.next();
						if(allDeparetmentUser.contains(u))
							result.add(u);
					}
				}
			}
			return new LinkedList(result);
		

	}
	
	
	/**
	 * Left pane holding roles not yet chosen; the right pane, list, holds ListObject wrappers of
	 * chosen ones.
	 */
	protected JList lList = null;

	protected JList list = null;// 中间区域选中的内容

	/**
	 * Snapshot of the chosen entries, set by save or fromXMLElement; slots may be null when an id
	 * no longer resolves.
	 */
	protected Object[] objects = null;

	protected ActivityDef activityDef=null;
	
	public LinkedList getResult() {
		return (LinkedList)selected;
	}
	/**
	 * Collects the id attribute of every UserAndRole descendant and returns them comma-joined.
	 */
	private String getAllID(Element e) {
		LinkedList result=new LinkedList();
		NodeList nl=e.getElementsByTagName("UserAndRole");
		for(int i=0;i<nl.getLength();i++)
		{
			result.add(((Element)nl.item(i)).getAttribute("id"));
		}
		return Tools.LinkedListTostring(result);
	}


	public void setActivityDef(ActivityDef def) {
		activityDef=def;
	}
	public ActivityDef getActivityDef() {
		return activityDef;
	}
	/**
	 * The left pane starts with every role, the right one empty, and double-clicks move entries
	 * between them. Any failure, for example RoleList being unable to reach the entity manager, is
	 * printed and gives null.
	 */
	public JPanel getTemplatePanel() {
		try {
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
			panel.setSize(300, 400);
			panel.setLocation(0, 0);

			lList = new JList(new RoleList());
			JScrollPane jScrollPane1 = new JScrollPane(this.lList);
			lList.addMouseListener(new lListListener());
			list = new JList(new DefaultListModel());
			list.setAutoscrolls(true);
			list.addMouseListener(new ListListener());
			JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					jScrollPane1, list);
			sp.setDividerLocation(150);
			sp.setSize(300, 400);
			sp.setOneTouchExpandable(true);
			sp.setAutoscrolls(true);
			panel.add(sp);

			return panel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		

	}

	/**
	 * Must run before toXMLElement, which reads objects rather than the live list.
	 */
	public void save() {
		DefaultListModel model = (DefaultListModel) list.getModel();
		this.objects = model.toArray();

	}

	/**
	 * Needs the panel built and objects set by save or fromXMLElement; null slots are skipped.
	 */
	public void refresh() 
	{
		DefaultListModel model = (DefaultListModel) list.getModel();
		for (int i = 0; i < objects.length; i++) 
		{
			if (objects[i] != null)
				model.addElement(objects[i]);
		}

	}

	/**
	 * The element is named by this class's full name, which is the tag getAllDefUser later
	 * searches for; null slots in objects produce no child.
	 */
	public Element toXMLElement(Document doc) 
	{

		Element e = doc.createElement(this.getClass().getName());
		for (int i = 0; i < objects.length; i++) 
		{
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

	/**
	 * objects gets one slot per UserAndRole child, and ids the designer's entity manager cannot
	 * find leave null slots that later readers skip.
	 */
	public void fromXMLElement(Element e) {
		try {
			NodeList list = e.getElementsByTagName("UserAndRole");
			this.objects = new Object[list.getLength()];
			for (int i = 0; i < list.getLength(); i++) {
				Element child = (Element) list.item(i);
				String id = child.getAttribute("id");
				BasicResource obj = (BasicResource) DesignerApplet.getApplet()
						.getEntityManager().getObject(id);
				if (obj != null)
					objects[i] = new ListObject(obj);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Lists every resource of type "role" under the entity manager root, reached through the
	 * designer applet.
	 */
	class RoleList extends DefaultListModel {
		private static final long serialVersionUID = 7172856312557933752L;

		LinkedList nodes = new LinkedList();

		public RoleList() throws Exception {
			EntityManagerRMI rmi = DesignerApplet.getApplet()
					.getEntityManager();

			BasicResource root = (BasicResource) rmi.getRoot();
			nodes = root.getAllChildByType("role");
			for (Iterator iter = this.nodes.iterator(); iter.hasNext();) {
				BasicResource item = (BasicResource) iter.next();
				this.addElement(item);
			}

		}
	}

	/**
	 * A double-click wraps the selected role in a ListObject, adds it to the chosen list and
	 * removes it from this one.
	 */
	class lListListener extends MouseAdapter 
	{
		public void mouseClicked(MouseEvent me) 
		{
			if (me.getClickCount() == 2) 
			{
				BasicResource selected = (BasicResource) lList
						.getSelectedValue();
				DefaultListModel model = (DefaultListModel) list.getModel();
				model.addElement(new ListObject(selected));
				((DefaultListModel) lList.getModel())
						.removeElementAt(lList.getSelectedIndex());

			}
		}
	}

	/**
	 * Wraps a resource so the chosen list shows its path instead of the resource's own text.
	 */
	class ListObject 
	{

		private BasicResource object = null;

		public ListObject(BasicResource object) {
			this.object = object;
		}

		public String toString() {
			return this.object.getPath();
		}

		public BasicResource getObject() {
			return this.object;
		}
	}

	/**
	 * A double-click moves the chosen entry back to the role list as the bare resource.
	 */
	class ListListener extends MouseAdapter {
		public void mouseClicked(MouseEvent me) {
			if (me.getClickCount() == 2) {
				ListObject object = (ListObject) list.getSelectedValue();
				DefaultListModel model = (DefaultListModel) list.getModel();
				model.removeElement(object);
				((DefaultListModel) lList.getModel()).addElement(object.getObject());

			}
		}
	}

	public String getUserName(User user)
	{
		return (String)user.getAttributes().get("name");
	}


	/**
	 * Returns false, so an actor is never picked automatically from this selector.
	 */
	public boolean canAutoSelect() {
		return false;
	}
	
	/**
	 * 添加了搜索功能
	 */
	
	protected User user;
	
	/**
	 * Users matched by the current request's search; modifyCellValue bolds their names.
	 */
	protected LinkedList searchResult=new LinkedList();
	
	
	/**
	 * The searchComp attribute names a page element, and that element's "component" attribute
	 * gives the class name to look for among sibling components. A blank or missing searchComp
	 * gives null.
	 */
	private ConditionGenerator getConditionGenerator()
	{
		ConditionGenerator result=null;
		String search=component.getElement().getAttribute("searchComp");
		if(search==null || search.equals(""))
			;
		else
		{
			LinkedList temp=ExtendElement.findElements(component.getPage().getElement(),"name",search);
			String className=((Element)temp.get(0)).getAttribute("component");
			result=getConditionGenerator(className);
		}
		return result;
	}
	
	/**
	 * Scans every sibling and returns the last one whose class name equals className exactly, or
	 * null if none does.
	 */
	private ConditionGenerator getConditionGenerator(String className)
	{
		ConditionGenerator result=null;
		
		Iterator iter=component.getParent().getChildrenComponents();
		
		while(iter.hasNext())
		{
			HTMLBasicComponent hbs=(HTMLBasicComponent)iter.next();
			
			if(hbs.getClass().getName().equals(className))
			{
				result=(ConditionGenerator)hbs;
			}
			
		}
		
		return result;
	}
	
	/**
	 * 获取用户的部门路径
	 */
	
	private String getUserPath(User user)
	{
		// Reads parents from the end of the list to the start and joins the names of Organization
		// parents with dots; for example organization parents [X, Y] give "Y.X". Parents that are
		// not organizations, or have no name, are skipped.
		String result = "";
		LinkedList list = user.getParents();
		for(int i = list.size() - 1; i >= 0; i--)
		{	
			Resource resource = (Resource)list.get(i);
			if((resource instanceof Organization) && resource.getAttributes().get("name") != null)
				result = result + resource.getAttributes().get("name") + ".";	
		}
		if(result.endsWith("."))
            result = result.substring(0,result.length()-1);
		return result;
	}
	
	/**
	 * 获取用户所属角色
	 */
	private String getRoleOfUser(User user)
	{
		// Role names joined by commas, e.g. "A,B"; a user with no roles gives "".
		String result = "";
		LinkedList list = EntityManager.getInstance().getRolesOfUser(user);
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Role role = (Role) iter.next();
			String roleName = (String)role.getAttributes().get("name");
			result+=roleName+",";
		}
		if(result.endsWith(","))
			result=result.substring(0,result.length()-1);
		return result;
	}
	
	/**
	 * 判断是否为查询的用户
	 */

	private boolean isInSearchResult(User user) {

		// A null or empty search result means no row is highlighted.
		if (searchResult != null && searchResult.size() > 0) {
			if (searchResult.contains(user))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}

	/**
	 * Appends an out-of-office marker to the name only when f_isout holds exactly that value.
	 */
	protected String getUserNameAndAddIsout(User user) {
		String text = (String) user.getAttributes().get("f_isout");
		if (text != null && text.equals("是")) {
			return (String) user.getAttributes().get("name") + "【外出】";
		} else
			return (String) user.getAttributes().get("name");
	}
	
	/**
	 * Needs user set by service. The result holds users of the login user's parent organization
	 * and each ancestor organization, plus users of all descendant organizations; a user may
	 * appear more than once, which getAllDefUser's set absorbs.
	 */
	public LinkedList getSameOrgUser()
	{
		
		LinkedList users=new LinkedList();
		
		loadBenAndShangJiUsers(users,user.getParent());
		
		loadXiaJiUsers(users,user.getParent());
		
		return users;
		
	}
	
	/**
	 * Climbing stops at the first parent that is null or not an Organization.
	 */
	public void loadBenAndShangJiUsers(LinkedList list,Resource res)
	{
		if(res !=null && res instanceof Organization)
		{
			list.addAll(((Organization)res).getChildUser());
			
			loadBenAndShangJiUsers(list,res.getParent());
		}
	}
	
	/**
	 * Depth-first over child organizations, adding each one's users before its own children; res
	 * must not be null.
	 */
	public void loadXiaJiUsers(LinkedList list,Resource res)
	{
		LinkedList orgs=res.getChildrenByType("organization");
		
		for(Iterator iter=orgs.iterator();iter.hasNext();)
		{
			Organization o=(Organization)iter.next();	
			list.addAll(o.getChildUser());
			loadXiaJiUsers(list,o);
		}
	}
	
	
	

}
