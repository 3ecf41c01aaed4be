/*
 * Table model configured entirely from its component element. Column headers come from the td
 * texts of the "head" row template. Per-column dotted attribute paths come from the td "context"
 * attributes of the "tr" row template. Entity types, table names and a condition come from element
 * attributes. service replaces "#param#" placeholders in the condition with quoted request values
 * and loads matching entities by table name or by type; modifyCellValue resolves each column's
 * path on the row's entity. setComponent must be called before service.
 */
package com.syratra.baseadapter;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTableModel;
import com.syratra.tools.XMLTool;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 实体搜索基类
 * 	页面的table的tr的template中的每一个td元素都可以有context属性，属性值即为实体的属性描述，
 * 通过配置实体名称列表和对应实体的条件就可以显示出该实体的某些属性
 * 
 */
public class EntitySearchTableModel implements HTMLTableModel {
	/**
	 * @defaultValue null 列名列表
	 */
	private Object[] names = null;
	/**
	 * @defaultValue null 每列对应的实体属性描述
	 */
	private Object[] contexts = null;
	/**
	 * @defaultValue null 满足条件的实体
	 */
	private Object[] entities = null;
	/**
	 * @defaultValue null 实体类型名称
	 */
	private String[] entityTypes = null;
	/**
	 * @defaultValue null 数据库表名称
	 */
	private String[] tablenames = null;
	/**
	 * @defaultValue null 查询条件
	 */
	private String condition = null;
	
	/**
	 * The header count from setComponent sets the column count.
	 */
	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int index) {
		return (String)names[index];
	}

	public String getColumnEname(int index) {
		return "";
	}
	
	public Object getDatas() {
		return null;
	}

	public int getRowCount() {
		return entities.length;
	}

	public String getType(int col) {
		return "td";
	}

	public void setCondition(String condition) {
	}
	
	/**
	 * Any failure while resolving the path, such as a missing attribute, a null step or a
	 * non-entity step, produces an empty cell.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col) {
		Entity entity = (Entity)entities[row];
		String desc = (String)contexts[col];
		try{
			String context = getContextByDescription(desc,entity);
			Text text = (Text)XMLTool.createTextNode(doc,context);
			ExtendElement.replaceElementContext(td,text);
		}catch(Exception e){
			Text text = doc.createTextNode("");
			ExtendElement.replaceElementContext(td,text);
		}
	}

	/**
	 * 从实体中获取描述的属性
	 */
	private String getContextByDescription(String description, Entity entity) throws Exception {
		// For "customer.name", the first step fetches customer, which must be an Entity, and the
		// second reads name on it. The final value's toString is returned. An empty path list
		// returns null.
		Iterator iter = Tools.stringToLinkedList(description,'.').iterator();
		while(iter.hasNext()){
			String attrName = (String)iter.next();
			Object o = getAttribute(entity,attrName);
			if(!iter.hasNext()) return o.toString();
			entity = (Entity)o;
		}
		return null;
	}

	private Object getAttribute(Entity entity, String attrName) throws Exception {
		// A non-empty attribute wins; otherwise a public getter is called, e.g. "title" →
		// getTitle().
		Object attrValue = entity.getAttributes().get(attrName);
		if(attrValue != null && !attrValue.equals("")){
			return attrValue;
		}
		String temp = attrName.substring(0,1).toUpperCase();
		attrName = temp+attrName.substring(1);
		String methodName = "get" + attrName;
		Method method = entity.getClass().getMethod(methodName);
		return method.invoke(entity);
	}
	
	public void init(HttpServletRequest request) throws Exception {
	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try{
			String condition = getConditionWithParam(this.condition,request);
			if(condition == null || condition.equals("")){
				entities = loadEntities("");
			}else{
				entities = loadEntities(condition);
			}
		}catch(NullConditionException e){
			entities = new Object[0];
		}
		
	}

	/**
	 * 载入实体，tablenames属性有值的时候按表名查询
	 */
	private Object[] loadEntities(String condition) {
		// An empty "tablenames" attribute splits to [""], which routes the lookup to entity types.
		if(tablenames[0].equals("") || tablenames.length == 0){
			return loadEntitiesByEntityType(condition);
		}else{
			return loadEntitiesByTablename(condition);
		}
	}

	private Object[] loadEntitiesByEntityType(String condition){
		Collection result = new LinkedList();
		// Results of each type are appended in the configured order; duplicates are kept.
		for(int i=0;i<entityTypes.length;i++){
			result.addAll(EntityManager.getInstance().getEntities(entityTypes[i],condition));
		}
		return result.toArray();
	}
		
	private Object[] loadEntitiesByTablename(String condition){

		Collection result = new LinkedList();
		for(int i=0;i<tablenames.length;i++){
			result.addAll(EntityManager.getInstance().getEntitiesByTableName(tablenames[i],condition));
		}
		return result.toArray();
	}

	/**
	 * 使用参数的值替换条件式中的参数名
	 */
	private String getConditionWithParam(String condition,
			HttpServletRequest request) throws NullConditionException {
		StringBuilder result = new StringBuilder();
		// Example: "name=#n# and age>#a#" with n=O'Neil and a=5 becomes "name='O''Neil' and
		// age>'5'". A condition with no "#" comes back unchanged.
		int start = condition.indexOf("#");
		int end;
		int last = 0;
		while(start != -1){
			end = condition.indexOf("#",start+1);
			String paramName = condition.substring(start+1,end);
			String paramValue = request.getParameter(paramName);
			if(paramValue == null || paramValue.equals("")){
				throw new NullConditionException();
			}
			// 单引号转义，防止参数值破坏条件式
			result.append(condition, last, start).append("'").append(paramValue.replace("'","''")).append("'");
			last = end+1;
			start = condition.indexOf("#",end+1);
		}
		// Appends the text after the last placeholder.
		result.append(condition.substring(last));
		return result.toString();
	}

	public void setComponent(HTMLBasicComponent component) {
		Element e = component.getElement();
		names = getNames(e);
		contexts = getContexts(e);
		// Missing DOM attributes come back as "", so an absent condition becomes "" and loads with
		// no filter.
		entityTypes = e.getAttribute("entities").split(",");
		tablenames = e.getAttribute("tablenames").split(",");
		condition = e.getAttribute("condition");
	}

	private Object[] getNames(Element element) {
		Collection result = new LinkedList();
		// Uses the first element typed "head" and its first template. Each td's first content node
		// must be a Text node.
		Element tr = (Element)ExtendElement.findElements(element,"type","head").iterator().next();
		tr = (Element)tr.getElementsByTagName("template").item(0);
		NodeList nl = tr.getElementsByTagName("td");
		for(int i=0;i<nl.getLength();i++){
			Element item = (Element)nl.item(i);
			Text text = (Text)ExtendElement.findElementContext(item).iterator().next();
			result.add(text.getData());
		}
		return result.toArray();
	}

	private Object[] getContexts(Element element) {
		Collection result = new LinkedList();
		// Same walk over the "tr" template; a td without "context" gives "", which later yields an
		// empty cell.
		Element tr = (Element)ExtendElement.findElements(element,"type","tr").iterator().next();
		tr = (Element)tr.getElementsByTagName("template").item(0);
		NodeList nl = tr.getElementsByTagName("td");
		for(int i=0;i<nl.getLength();i++){
			Element item = (Element)nl.item(i);
			result.add(item.getAttribute("context"));
		}
		return result.toArray();
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		
	}

}
