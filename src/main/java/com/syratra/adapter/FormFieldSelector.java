/*
 * Workflow actor selector that also drives a six-column user table. At design time a text field
 * holds form field names, which are saved into XML under an element named after this class. At run
 * time service loads the process form data for the activity, resolves the resources named in those
 * fields into users, selects all of them and adds an onload script that submits the form again.
 * Checkbox toggles are kept in changed across requests and are added to selected on a real submit.
 * An optional linked search component makes matching users bold.
 */
package com.syratra.adapter;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.oa.ConditionGenerator;
import com.syratra.resource.Resource;
import com.syratra.user.Organization;
import com.syratra.user.Role;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ActorSelector;
import com.syratra.workflow.support.FormTransferInstance;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class FormFieldSelector implements ActorSelector,HTMLTableModel,Serializable{
	private static final long serialVersionUID = -5509180526112490182L;
protected HTMLBasicComponent component;
  /**
   * IDs of rows whose checkbox state the user toggled, kept between requests until a real submit.
   */
  protected LinkedList changed=new LinkedList();//记录改变的项目的list
  /**
   * Accumulated selection returned by getResult; both setResult methods add without duplicates and
   * never remove.
   */
  protected Collection selected=new LinkedList();//存放选择后的user
  protected String condition;
  protected LinkedList users=new LinkedList();
  private LinkedList searchResult=new LinkedList();//查询结果
  protected String fields=null;
  protected ActivityDef activityDef=null;
  JTextField text=null;
  FormTransferInstance transfer=null;
/**
 * Columns 0 and 5 are spacers, 1 to 3 show department, roles and name, and 4 holds the checkbox,
 * matching getType and modifyCellValue.
 */
public int getColumnCount(){return 6;}
public String getColumnName(int index){
	 String []cnames={"","所属部门","所属角色","姓    名","",""};
	 return cnames[index];
}
public String getColumnEname(int index){
	return "";
}
public Object getDatas(){return null;}
  public void setCondition(String condition){
	  this.condition=condition;
  }
  public boolean isAffirm(){return true; }
  public int getRowCount(){
	  return users.size();
  }
  public String getType(int col){
	  String []types={"space","td","td","td","check","space"};
	  return types[col];
  }
 public void service(HttpServletRequest request,
                    HttpServletResponse response) {
   try{
     String activityID=request.getParameter("activityID");
      // transfer is assigned only here, and getAllDefUser reads from it. A request without an
      // activityID therefore uses the value left by an earlier request, if any.
      if(activityID!=null && !activityID.equals("")){
          ActivityInstance ai=ActivityManager.getActivity(activityID);
          transfer=(FormTransferInstance)ai.getProcess().getTransfer();
      }
      String res=request.getParameter("resultdarpent_"+component.getName());
      LinkedList v=Tools.stringToLinkedList(res);
       // Each posted ID toggles membership: with changed = [a] and a posted list of a and b, the
       // result is [b], since a is removed and b added.
       for(int i=0;i<v.size();i++){
         if(changed.contains(v.get(i))) changed.remove(v.get(i));
         else changed.add(v.get(i));
       }
      String reallsubmit=request.getParameter("reallysubmit");
      // On a real submit the toggled IDs become selected users and the pending list is reset.
      if(reallsubmit!=null && changed.size()>0 && !reallsubmit.equals("")){
          setResult(LinkedListTostring(changed));
          changed.clear();
      }
      // Rebuilt on every request from the activity definition and form data, so the row count
      // follows the current field values.
      users=getAllDefUser();
      // Runs before the search handling, so every request that gets this far selects all resolved
      // users and schedules another submit.
      autoSubmit();
      
      
      //查询功能，加入查询结果
      String action = request.getParameter("issearch_"+component.getElement().getAttribute("searchComp"));
      // Cleared on each request, so highlighting lasts only for the page rendered after a search.
      searchResult.clear();
      if (action != null&&action.equals("search")) { //说明用户点击了查询按钮
          ConditionGenerator gg = getConditionGenerator();
          // Without a linked search component the method ends here, after selection and auto
          // submit have already run.
          if(gg==null)return;
          Hashtable conditionts = gg.getConditons();//获得查询条件
          if (conditionts == null||conditionts.size()==0) {//没有查询条件
              component.getPage().showMessage("alert('您未输入查询条件!')");
              return;
          }
          String userName = (String) conditionts.get("user");
          // The "user" condition is matched loosely against user names. The hits are only bolded
          // in column 3; the table rows stay the same.
          searchResult=EntityManager.getInstance().getUserFromCnameWithBlurSearch(userName);//模糊查询
      }
    }catch(Exception ex){
     // Checked exceptions are rethrown unchecked because this service signature declares none.
     throw new RuntimeException(ex);
    }
 }
 private void autoSubmit(){
	 this.setResult(users);
	 Element body=(Element)component.getPage().getDocument().getElementsByTagName("body").item(0);
     // Adds an onload script that resubmits the first form, and sets the hidden reallysubmit field
     // so the next request takes the real-submit branch when changed is not empty. The page must
     // contain an element named reallysubmit.
     component.getPage().addOnload("document.forms[0].submit();reallysubmit='reall'");
	 Element real=(Element)ExtendElement.findElements(body,"name","reallysubmit").get(0);
	 real.setAttribute("value", "reall");
 }
 public String LinkedListTostring(LinkedList v){
     String end="";
         // Joins with commas: [a, b] gives "a,b"; an empty list gives "".
         for(int i=0;i<v.size();i++) end+=v.get(i)+",";
         if(!end.equals("")) end=end.substring(0,end.length()-1);
    return end;
 }
public void setResult(String result){
    LinkedList items=Tools.stringToLinkedList(result);
    for(int i=0;i<items.size();i++){
      // IDs are resolved through ManagerGroup and cast to User, so every ID must belong to a user.
      User user=(User)ManagerGroup.getManagerGroup().getObject((String)items.get(i));
      if(!selected.contains(user)) selected.add(user);
    }
}

public void setResult(LinkedList result){
	Iterator iter=result.iterator();
	while(iter.hasNext()){
		User user=(User)iter.next();
		if(!selected.contains(user)) selected.add(user);
	}
}
  public void modifyCellValue(Element td,Document doc,int row,int col){
	  try{
		  User user=(User)users.get(row);
		  // row indexes into users, which is rebuilt in service, so cells must be rendered after
		  // service. A null entry removes the cell instead of filling it.
		  if(user==null) td.getParentNode().removeChild(td);
		  else{
			  if(col==1){//获得该用户所属的部门
				  String path=getUserPath(user);
				  if (path==null) path="";
				  ExtendElement.replaceElementContext(td,doc.createTextNode(path));
			  }else if(col==2){//获得该用户所属的角色
				  String roles=getRoleOfUser(user);
				  ExtendElement.replaceElementContext(td,doc.createTextNode(roles));
			  }else if(col==3){
				Text content=doc.createTextNode(getUserNameAndAddIsout(user));
				ExtendElement.replaceElementContext(td,content);
				// Moves the text node into a new strong element under the same parent, so search
				// hits appear bold.
				if(this.isInSearchResult(user)){
					Element strong=td.getOwnerDocument().createElement("strong");
					Element contentParent=(Element)content.getParentNode();
					contentParent.removeChild(content);
					contentParent.appendChild(strong);
					strong.appendChild(content);
				}
			  }
	    	// The checkbox marked choice="true" is checked while the row user's ID is in changed,
	    	// so pending toggles survive a redisplay.
	    	if(col==4){
  	    	//对选择框进行处理
	    		Element e=(Element)ExtendElement.findElements(td, "choice", "true").get(0);
    	    	String str=e.getAttribute("name");
    	    	str=str.replaceAll(str,user.getID());
    	    	e.setAttribute("name",str);
    	    	if(changed.contains(user.getID())) e.setAttribute("checked","checked");
    	    }
		  }
	  }catch(Exception ee){
		  // A failure stops work on that cell only and is printed, so the rest of the table still
		  // renders.
		  ee.printStackTrace();
	  }
  }
  public void setComponent(HTMLBasicComponent component) {
    this.component = component;
  }

public void updatePageElement(HTMLBasicComponent c) throws Exception {
	// Elements whose button attribute is "button" get the #comid# placeholder in their onclick
	// replaced by the component name, so their scripts address this component.
	LinkedList ls=ExtendElement.findElements(c.getElement(),"button","button");
	Iterator iter=ls.iterator();
	while(iter.hasNext()){
		Element item=(Element)iter.next();
		String onclick=item.getAttribute("onclick");
		onclick=onclick.replaceAll("#comid#",c.getName());
		item.setAttribute("onclick",onclick);
	}
}
public void init(HttpServletRequest request) throws Exception {}
 public LinkedList getAllDefUser()throws Exception{//获得所有的Actor
   Set result=new HashSet();
   // Needs activityDef to be set, and its actor to contain an element named after this class, as
   // written by toXMLElement.
   Element e=getActivityDef().getActor().getElement();//获得字段域
   Element temp=(Element)e.getElementsByTagName(getClass().getName()).item(0);
   String allID=this.getAllID(temp);
   LinkedList sele=Tools.stringToLinkedList(allID);
   Iterator iter=sele.iterator();
   while (iter.hasNext()){
       String id=(String)iter.next();
       Entity entity=(Entity)EntityManager.getInstance().getObject(id);
       // Users are added as they are, roles expand to their users, and organizations expand to all
       // descendant users; other entities are ignored. The HashSet drops duplicates but loses
       // order, so row order is not fixed.
       if (entity instanceof User) result.add(entity);
       else if(entity instanceof Role) result.addAll(((Role)entity).getUsers());
       else if(entity instanceof Organization) result.addAll(((Organization)entity).getAllChildByType("user"));
   }
   return new LinkedList(result);
 }
  public LinkedList getResult(){return (LinkedList)selected;}
 private String getAllID(Element e){//获得字段中所列资源的ID
     LinkedList result=new LinkedList();
     // The first fields element's name attribute lists form field names. Each field's value in the
     // process form data is read as a list of resource names.
     NodeList nl=e.getElementsByTagName("fields");
     String names=((Element)nl.item(0)).getAttribute("name");
     Iterator iter=Tools.stringToLinkedList(names).iterator();
     while(iter.hasNext()){
       String item=(String)iter.next();
       String resNames=(String)transfer.getAttributes().get(item);
       result.addAll(getIDs(resNames));
     }
    return Tools.LinkedListTostring(result);
 }
 private LinkedList getIDs(String names){
   LinkedList result=new LinkedList();
   LinkedList ls=Tools.stringToLinkedList(names);
   Iterator iter=ls.iterator();
   while(iter.hasNext()){
     String name=(String)iter.next();
     // Names with no matching resource are skipped.
     Resource re=EntityManager.getInstance().getResourceFromName(name);
     if(re!=null) result.add(re.getID());
   }
   return result;
 }
public void setActivityDef(ActivityDef def) {
    activityDef=def;
}
public ActivityDef getActivityDef() {
	return activityDef;
}
/**
 * Design-time editor with a single text field for the field names. It must be built before save,
 * refresh or toXMLElement, which all use text.
 */
public JPanel getTemplatePanel() {
	try{
	JPanel panel=new JPanel();
	panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
	panel.setSize(300,400);
	panel.setLocation(0,0);
	text=new JTextField();
	panel.add(text);
	return panel;
	}catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}
public void save() {
	// Copies the typed names into fields; refresh writes them back into the text field.
	fields=text.getText();

}

	protected String getUserNameAndAddIsout(User user){
		// Appends 【外出】 to the name when f_isout equals "是"; otherwise returns the plain name
		// attribute.
		String text=(String)user.getAttributes().get("f_isout");
		if(text!=null&&text.equals("是"))
			return ((String)user.getAttributes().get("name"))+"【外出】";
		else
			return (String)user.getAttributes().get("name");
	}

public void refresh() {
	text.setText(fields);
}
public Element toXMLElement(Document doc) {
	Element e=doc.createElement(this.getClass().getName());
	Element child=doc.createElement("fields");
	// Writes the text field's current content rather than fields, so unsaved edits are included.
	child.setAttribute("name",text.getText());
	e.appendChild(child);
	return e;
}
public void fromXMLElement(Element e) {
	NodeList list=e.getElementsByTagName("fields");
	Element child=(Element)list.item(0);
	// Restores only fields; refresh must follow to show the value in the editor.
	fields=child.getAttribute("name");
}
public boolean canAutoSelect() {
	return false;
}

public boolean getChecked(Object o) {
	return false;
}
private ConditionGenerator getConditionGenerator(){
    ConditionGenerator result=null;
    // searchComp names a page element whose component attribute gives the class of the search
    // component. An empty or missing attribute means no search.
    String search=component.getElement().getAttribute("searchComp");
    if(search==null||search.equals("")) return result;
    LinkedList temp=ExtendElement.findElements(component.getPage().getElement(),"name",search);
    String className=((Element)temp.get(0)).getAttribute("component");
    result=getConditionGenerator(className);
    return result;
}
private ConditionGenerator getConditionGenerator(String className){
    ConditionGenerator result=null;
    Iterator iter=component.getParent().getChildrenComponents();
    while(iter.hasNext()){
      HTMLBasicComponent hbs=(HTMLBasicComponent)iter.next();
      // All sibling components are scanned, so if several share the class the last one is used; if
      // none match, the result is null.
      if(hbs.getClass().getName().equals(className))result=(ConditionGenerator)hbs;
    }
    return result;
}


private boolean isInSearchResult(User user) {
	if(searchResult==null||searchResult.size()<=0)return false;
	if(searchResult.contains(user))return true;
	return false;
}
private String getUserPath(User user){
	String result="";
	LinkedList list=user.getParents();
	// Walks the parents from last to first and joins named organizations with dots: parents [x, y]
	// give "y.x", and no organization gives "".
	for(int i=list.size()-1;i>=0;i--){
		Resource resource=(Resource)list.get(i);
		if(resource instanceof Organization&&resource.getAttributes().get("name")!=null)
			result+=resource.getAttributes().get("name")+".";
	}
	if(result.endsWith("."))
		result=result.substring(0,result.length()-1);
	return result;
}
private String getRoleOfUser(User user){
	String result="";
	LinkedList list=EntityManager.getInstance().getRolesOfUser(user);
	Iterator iter=list.iterator();
	while(iter.hasNext()){
		Role role=(Role)iter.next();
		String roleName=(String)role.getAttributes().get("name");
		// Role names are joined with commas and the trailing comma is removed; a user without
		// roles gets "".
		result+=roleName+",";
	}
	if(result.endsWith(","))
		result=result.substring(0,result.length()-1);
	return result;
}
}
