/*
 * Site-wide search component. service reads wholesearchkey and, when it is present, calls
 * getDescription(). That method scans the templates whose names end in 编辑模板 or 单 and, for each one
 * carrying a wholesearch marker, records the form's table name, its wholesearchname and per-field
 * show flags. search then queries each table with the key ORed across every recorded field,
 * appends the entities to searchResult and notes the entity type on the description. updateElement
 * renders all results into one table, and isShow looks up the descriptions by entity type to
 * decide which cells appear.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class WholeSearch extends HTMLBasicComponent{
	private LinkedList searchDescription=new LinkedList();//查询描写
	/**
	 * Replaced on each request; a missing or empty key returns before any template or table is
	 * read.
	 */
	private String key=new String();//查询的key值
	LinkedList searchResult=new LinkedList();
	
	public WholeSearch(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
		this.key=request.getParameter("wholesearchkey");
		if(this.key==null||this.key.equals("")){
			return;}
		getDescription();//获取整个系统{索引表名+wholesearch=searchDescription}
		search();//完成整体查询
	}
	
	/**
	 * 获取所有的描写,在wholeseach=true的描写中,清出相关数据
	 */
	private void getDescription(){
		// Any exception is swallowed, leaving only the descriptions gathered before it.
		try{
			TemplateManager manager=(TemplateManager)ManagerGroup.getManagerGroup().getManager("template");
			LinkedList templateNames=manager.getTemplateNames();
			Iterator it=templateNames.iterator();
			while(it.hasNext()){
				String name=(String)it.next();
				if(!(name.endsWith("编辑模板")||name.endsWith("单")))
					continue;
				Template template=manager.getTemplateByName(name);
				if(isWholeSearch(template)){
					Hashtable description=getDescription(template);
					// An empty description comes from the template overload failing, since it only
					// fills its table after every read succeeds.
					if(!description.isEmpty())
						searchDescription.add(description);
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 按每个描写中的字段,用key以or条件查询对应的表,结果加入searchResult
	 */
	private void search(){
		Iterator it=searchDescription.iterator();
		while(it.hasNext()){
			Hashtable ht=(Hashtable)it.next();
			
			// Copies the field map, then sets every value to the key, so the condition is
			// field=key for each field joined by or; the description's own fields map keeps its
			// show flags for isShow.
			Hashtable attribute=new Hashtable();
			attribute.putAll((Hashtable)ht.get("fields"));
			Enumeration e=attribute.keys();
			while(e.hasMoreElements())
				attribute.put((String)e.nextElement(),key);
			
			String tableName=(String)ht.get("tablename");
			String condition=DBTools.hashtableToSQLCondition(attribute,true,"or");
			
			Collection result=EntityManager.getInstance().getEntitiesByTableName(tableName,condition);
			// The entity type is taken from the first result only; a description whose query
			// returns nothing gets no entityType, so isShow never matches it.
			if(!result.isEmpty()&&((BasicEntity)result.iterator().next()).entityType!=null)
				ht.put("entityType",((BasicEntity)result.iterator().next()).entityType);
			searchResult.addAll(result);
		}
	}

	/**
	 * 更新结果到页面上去
	 * 但这里的searchResult是一直在增加的搜索结果,也就会导致输出混乱
	 */
	protected void updateElement() throws Exception
	{
		// The fixed string is used as the header text of the single rendered table.
		if(searchResult.size()>0)
			showOneResult("asdfsadf",searchResult);
	}
	
	
	/**
	 * 得到template描写的东西:表名、wholesearchname以及各字段是否显示
	 */
	private Hashtable getDescription(Template template)
	{
		Hashtable retHashtable=new Hashtable();
		try
		{
			Document doc =template.getDocument();
			Element body=(Element)(doc.getElementsByTagName("body")).item(0);
			//获取到整个文件的body体
			String name =((Element)((body.getElementsByTagName( "form")).item(0))).getAttribute("name");
			//获取到form表及所对应的具体的表名,以确定是哪张表
			
			String wholesearchName =((Element)((body.getElementsByTagName( "form")).item(0))).getAttribute("wholesearchname");
			Hashtable fields=new Hashtable();
			Iterator it=ExtendElement.findElementsOfAttr(body,"fieldtype").iterator();
			while(it.hasNext()){
				Element hr=(Element)it.next();
				// Any non-empty show attribute marks the field as shown; other fields are still
				// recorded with an empty flag so they are searched but not displayed.
				String show=hr.getAttribute("show");
				
				if(show!=null&&!show.equals(""))
					fields.put(hr.getAttribute("name"),"show");
				else
					fields.put(hr.getAttribute("name"),"");
			}
			retHashtable.put("tablename",name);
			retHashtable.put("wholesearchname",wholesearchName);
			retHashtable.put("fields",fields);
			return retHashtable;
		}
		catch ( Exception e )
		{
		}
		return retHashtable;
	}
	
	
	
	private boolean isWholeSearch(Template template)
	{
		try
		{
			Document doc = template.getDocument();
			Element body =(Element)( doc.getElementsByTagName("body")).item(0);
			// Matches elements whose wholesearch attribute equals wholesearch; any failure reading
			// the template counts as not searchable.
			LinkedList wholesearchs=ExtendElement.findElements(body,"wholesearch","wholesearch");
			if(wholesearchs.size()>0)//找到值了,说明就是整体查询
				return true;
		}
		catch ( Exception e )
		{
		}

		return false;
	}
	
	private void showOneResult(String title,LinkedList detail)
	{
		// Each lookup takes the first element with that name, and a missing one makes get(0)
		// throw.
		Element tableTemplate = (Element)(ExtendElement.findElements(element,"name","tabletemplate")).get(0);
		Element tr_title = (Element)(ExtendElement.findElements(element,"name","tr_title")).get(0);
		Element td_title = (Element)(ExtendElement.findElements(element,"name","td_title")).get(0);
		Element tr_detail = (Element)(ExtendElement.findElements(element,"name","tr_detail")).get(0);
		Element td_detail = (Element)(ExtendElement.findElements(element,"name","td_detail")).get(0);
		
		
		NodeList ll=tableTemplate.getChildNodes();
		// The child list is live and shrinks with each removal, so item(0) is always the next
		// child to remove.
		while(ll.getLength()>0){
			tableTemplate.removeChild(ll.item(0));
		}
		
		// Shallow clones copy the element and its attributes but no children, so each title, row
		// and cell starts empty.
		Element tr_titleClone=(Element)tr_title.cloneNode(false);
		Element td_titleClone=(Element)td_title.cloneNode(false);
		Text text_title=this.getPage().getDocument().createTextNode(title);
		
		tableTemplate.appendChild(tr_titleClone);
		tr_titleClone.appendChild(td_titleClone);
		td_titleClone.appendChild(text_title);
		
		
		// One detail row per entity; its cells follow the Hashtable's key enumeration order, and
		// only fields accepted by isShow get a cell.
		for(int i=0;i<detail.size();i++){
			Element tr_detailClone=(Element)tr_detail.cloneNode(false);
			tableTemplate.appendChild(tr_detailClone);
			
			BasicEntity entity=null;
			entity=(BasicEntity)detail.get(i);
			Hashtable ht=entity.getAttributes();
			Enumeration en=ht.keys();
			while(en.hasMoreElements()){
				String fieldName=(String)en.nextElement();
				if(this.isShow(entity,fieldName)){
					String value=(String)ht.get(fieldName);
					Text text_detail=this.getPage().getDocument().createTextNode(value);
					
					Element td_detailClone=(Element)td_detail.cloneNode(false);
					tr_detailClone.appendChild(td_detailClone);
					td_detailClone.appendChild(text_detail);
				}
			}
		}
	}
	
	private boolean isShow(BasicEntity entity,String fieldName){
		
		Iterator searchDescriptonIt=searchDescription.iterator();
		while(searchDescriptonIt.hasNext()){
			Hashtable entity_attribute=(Hashtable)searchDescriptonIt.next();
			String entityType=(String)entity_attribute.get("entityType");
			
			// The first description with the entity's type that lists the field decides; if none
			// does, the field is hidden.
			if(entityType!=null&&entityType.equals(entity.entityType)){
				Hashtable fieldsAttr=(Hashtable)entity_attribute.get("fields");
				if(containKey(fieldsAttr,fieldName))
				{
					String value=(String)fieldsAttr.get(fieldName);
					return value.equals("show");
				}				
			}				
		}
		return false;
	}
	
	/**
	 * Linear scan over the keys, giving the same answer as ht.containsKey for String keys.
	 */
	private boolean containKey(Hashtable ht,String key){
		Enumeration keys=ht.keys();
		while(keys.hasMoreElements()){
			String hashtableKey=(String)keys.nextElement();
			if(hashtableKey.equals(key))
				return true;
		}
		return false;
	}
	
}
