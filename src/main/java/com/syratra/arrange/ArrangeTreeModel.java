/*
 * Supplies an HTML tree of categories built from a form template. service reads the form named by
 * the request and keeps the form fields that carry an arrangetype number. constructArranges then
 * grows a tree of Arrange nodes level by level. Each level adds one node for each field of that
 * level, and under it one node for each distinct non-empty value of that column in the form's
 * table. The tree is held in root, so getRootNode returns null until service has run with a
 * formName.
 */
package com.syratra.arrange;

import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;

import java.sql.SQLException;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>Title: ArrangeTreeModel</p>
 * <p>Description:业务分类树</p>
 */
public class ArrangeTreeModel implements HTMLTreeModel{
	Arrange root = null;
	
	public ArrangeTreeModel() {		
	}
	
	public void init(HttpServletRequest request) throws Exception{		
	}
	
	public Object getRootNode() throws Exception{
		return root;
	}
	
	public void setContextNode(Element nodeLink, Object modelNode) throws Exception {}
	
	public LinkedList getChildNodes(Object node) throws Exception {		
		return ((Arrange)node).getChildren();
	}
	
	public String getName(Object node) throws Exception {
		return ((Arrange)node).getName();
	}
	
	public String getID(Object node) throws Exception {
		return ((Arrange)node).getID();
	}
	
	public Object getObject(String ID) throws Exception {
		// Searches the static registry, so it also finds nodes of trees built by earlier requests.
		return Arrange.getArrange(ID);	
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		if(request.getParameter("formName")!=null){
			String templateName = request.getParameter("formName");
			TemplateManager manager = (TemplateManager)ManagerGroup.getManagerGroup().getManager("template");
			Template t = manager.getTemplateByName(templateName);
	
			Document document = t.getDocument();
			Element root = (Element)document.getElementsByTagName("body").item(0);
			LinkedList list = ExtendElement.findElementsOfAttr(root, "fieldtype");			
			Element e = (Element)root.getElementsByTagName("form").item(0);	
			// The name of the first form in the body is used as the table to query.
			String tableName = e.getAttribute("name");		
			list = findArrangeElements(list);
			constructArranges(list, tableName);
		}
		
	}

	public void setContextNode()  {
	}

	public void constructArranges(LinkedList list, String tableName) throws Exception{
		root = new Arrange("分类", "");
		root.setRoot(true);
        
		// index is the highest arrangetype; with no such fields it is 0 and the root stays
		// childless.
		int index = findArrangeIndex(list);		
		for (int i = 0; i < index; i++) {
			LinkedList v = findArrangeElements(list, i + 1);		
			LinkedList temp = new LinkedList();
			// For example, with fields of arrangetype 1 and 2, pass i=0 takes the root itself.
			// Pass i=1 takes the value nodes two generations down, and each of them gets the
			// level-2 fields.
			temp.addAll(root.getGardensons(i));
			for (int j = 0; j < temp.size(); j++) {
				Arrange r = (Arrange)temp.get(j);
				addArranges(r, v, tableName);
			}		
		}
	}

	public void addArranges(Arrange root, LinkedList v, String tableName) throws Exception {
		for (int i = 0; i < v.size(); i++) {
			try{
			Element e = (Element)v.get(i);
			String field = e.getAttribute("name");
			Arrange a = new Arrange(e.getAttribute("cname"), field);
			a.setRoot(true);
			// The field node is attached before the query, so if the query throws SQLException it
			// stays in the tree with no value children.
			root.add(a);
				if (!field.equals("")) {
					// The query has no condition on the parent's value, so every parent at this
					// level gets the same set of values.
					String sql = "select " + field + " from " + tableName + " group by " + field;
					String[][] r = DBTools.executeQueryWithTableHead(sql);
					LinkedList result = new LinkedList();
					// Row 0 is skipped as the table head, and only column 0 is read.
					for (int j = 1; j < r.length; j++) {
						result.add(r[j][0]);					
					}
					for (int j = 0; j < result.size(); j++) {
						if (!((String)result.get(j)).equals("")) {
							Arrange child = new Arrange((String)result.get(j), field);
							child.setRoot(false);
							a.add(child);
						}
					}
				}
			}catch(SQLException s){
				System.out.println("分类检索数据库出错");
			}
		}
	}	
	
	public int findArrangeIndex(LinkedList elements) {
		int index = 0;
		
		for (int i = 0; i < elements.size(); i++) {
			Element e = (Element)elements.get(i);
			int j = Integer.parseInt(e.getAttribute("arrangetype"));
			if (j > index)
				index = j;
		}		
		
		return index;		
	}
	
	public LinkedList findArrangeElements(LinkedList elements) {
		LinkedList temp = new LinkedList();
		
		for (int i = 0; i < elements.size(); i++) {
			Element e = (Element)elements.get(i);
			if(e.getAttribute("arrangetype")!=null && !e.getAttribute("arrangetype").equals("")){
				temp.add(e); 
			}
		}
		
		return temp;
	}
	
	public LinkedList findArrangeElements(LinkedList elements, int index) {
		LinkedList temp = new LinkedList();
		
		for (int i = 0; i < elements.size(); i++) {
			Element e = (Element)elements.get(i);
			String str = e.getAttribute("arrangetype");
			int j = Integer.parseInt(str);
			if (j == index) 
				temp.add(e);						
		}		
		
		return temp;
	}
	
	public void setComponent(HTMLBasicComponent component){
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception{
	}
	
	public String getIcon(Object node) {
		return null;
	}	
}
