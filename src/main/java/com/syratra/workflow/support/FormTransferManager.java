/*
 * Keeps an in-memory registry of transfer instances keyed by id, filled once by load() and then
 * kept current through add, remove and the synchron* methods. load() first builds objects from
 * each table listed under the formtransfer element of the properties document. It then walks every
 * deployed process definition whose transfer attributes name FormTransfer and loads the rows of
 * the table named by that template's form. The constructor stores itself as the static instance,
 * so getInstance() returns null until one manager has been constructed, and the most recently
 * constructed one wins.
 */
package com.syratra.workflow.support;

import com.telvalia.util.ObjectHelper;
import com.syratra.Manager;
import com.syratra.ManagerGroup;
import com.syratra.PropertiesService;
import com.syratra.dbtools.DBTools;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.htmlcomponent.TemplateNotFoundException;
import com.syratra.workflow.perform.ProcessDef;
import com.syratra.workflow.perform.ProcessDefManager;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.perform.TransferInstance;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormTransferManager implements Manager{

	private static final long serialVersionUID = -8455210949544683843L;
	/**
	 * objects中存放的是TransferInstance类的对象
	 */
	public Hashtable objects = new Hashtable();
	private static FormTransferManager instance = null;
	public static FormTransferManager getInstance(){
		return instance;
	}
	public FormTransferManager(){
		instance = this;
	}
	public void add(TransferInstance ti){
		objects.put(ti.getId(),ti);
	}
	public void remove(TransferInstance ti){
		objects.remove(ti.getId());
	}
	//防止重复加载formTransfer
	private LinkedList templates = new LinkedList();
	public Object getObject(String id){
		// A null id returns null before reaching Hashtable.get, which would throw
		// NullPointerException on a null key.
		if(id==null) return null;
		return objects.get(id);
	}
	
	public Collection getObjects(){
		return objects.values();
	}

	/*
	 * 读取条件为所有的已经部署的流程.其中的Templatename
	 */
	public void load() throws Exception {
		//从属性文件加入formTransfer
		loadFormTransferFromProperties();
		// Property-defined tables are loaded before the process templates, so a template row with
		// an id already present replaces the earlier entry, since put overwrites.
		ProcessDefManager manager = (ProcessDefManager) ManagerGroup
				.getManagerGroup().getManager("processdef");
		Enumeration processes = manager.getProcesses();
		while (processes.hasMoreElements()) {
			ProcessDef process = (ProcessDef) processes.nextElement();
			try {
				// Only transfer elements whose tag is the FormTransfer class name are loaded here;
				// processes with other or no transfer attributes are skipped.
				Element e = process.getTransferAttributes();
				if (e != null
						&& e.getTagName().equals(
								"com.syratra.workflow.support.FormTransfer")) {
					TemplateManager tmanager = (TemplateManager) ManagerGroup
							.getManagerGroup().getManager("template");
					Template template = tmanager.getTemplateByName(e
							.getAttribute("name"));
					//这样防止重复加载formTransfer
					if(!templates.contains(template)) {
						// The templates list stops a template shared by several processes from
						// being read twice; contains compares with Template.equals.
						load(template);
						templates.add(template);
					}
				}
			} catch (TemplateNotFoundException e) {
				System.out.println("流程中传递的模板不存在，流程为："+process.getName()+"，模板为："
						+ e.getTemplateName());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Reads the name attribute of the template's first form element as a table name and selects
	 * every row. Each data row becomes a FormTransferInstance tagged with the template name and
	 * keyed by its own "id" column. An SQLException is printed and swallowed, so rows put before
	 * it stay registered.
	 */
	private void load(Template template) throws Exception {
		String tableName = "";
		try {
			Document document = template.getDocument();
			Element element = (Element) document.getElementsByTagName("form")
					.item(0);
			tableName = element.getAttribute("name");
			String[][] result = DBTools
					.executeQueryWithTableHead("select * from " + tableName);
			// Row 0 of the result holds the column heads, so the loop starts at 1; a result of
			// length 3 yields two instances, from rows 1 and 2.
			for (int i = 1; result != null && i < result.length; i++) {
				Hashtable ht = DBTools.getAttributes(result, i);
				FormTransferInstance fti = new FormTransferInstance(ht);
				fti.setTemplateName(template.getName());
				objects.put((String) fti.attributes.get("id"), fti);
			}
		} catch (SQLException e) {
			// 错误
			System.out.println("从数据库表中装载传递对象错误，模板为："+template.getName()+"，表名为："
					+ tableName);
		}
	}
	
	//同步增加的方法
	public void synchronAdd(String className, Hashtable attributes) {
		try{
			// Registers the instance first and then attaches it to the process named by its
			// processid. If that lookup fails, the exception is only printed, and the entry
			// already put in objects stays.
			FormTransferInstance fti = new FormTransferInstance(attributes);
			objects.put((String) fti.getAttributes().get("id"),fti);
			String processId = (String) fti.getAttributes().get("processid");
			ProcessInstance  pi = ProcessInstanceManager
			.getProcess(processId);
			pi.setTransfer(fti);
		}catch (Exception e ) {
			System.out.println("同步添加操作发生错误!");
		}
	}
	//同步删除的方法
	public void synchronRemove(String id){
		// An unknown id is ignored; otherwise the removal is left to the instance's own
		// sychronDelete.
		FormTransferInstance fti = (FormTransferInstance)getObject(id);
		if(fti==null) return;
		fti.sychronDelete();
	}
	//同步更新的方法
	public void synchronUpdate(String id,Hashtable attributes){
		// The cast requires the id to belong to a FormTransferInstance, not to another
		// TransferInstance type held in the same table.
		FormTransferInstance fti = (FormTransferInstance)objects.get(id);
		fti.sychronUpdate(attributes);
	}
	//根据给定的processInstanceId返回相应的transferInstance
	public TransferInstance getTransferInstanceByProcessId(String processId){
		// Linear scan over all instances; the first one whose processid matches is returned, in
		// Hashtable iteration order, and null if none does.
		for(Iterator iter = objects.values().iterator();iter.hasNext();){
			TransferInstance ti = (TransferInstance) iter.next();
			String pid = (String)ti.getAttributes().get("processid");
			if(pid.equals(processId)) return ti;
		}
		return null;
	}
	//从properties.xml文件中加载FormTransfer
	private void loadFormTransferFromProperties() throws Exception{
		// Each element child of the first formtransfer element names a table by its tag and a
		// class by its classname attribute; text and comment children are skipped by the node-type
		// check.
		Document  doc = PropertiesService.getDocument();
		Node formTransfer = doc.getElementsByTagName("formtransfer").item(0);
		NodeList children = formTransfer.getChildNodes();
		for (int i = 0 ; i < children.getLength();i++) {
			if(children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element)children.item(i);
				String tableName = child.getTagName();
				String className = child.getAttribute("classname");
				String result[][] = DBTools.executeQueryWithTableHead("select * from " + tableName);
				//实例按processid找流程实例（Hibernate），启动时没有请求的事务
				Session session = HibernateUtil.getSessionFactory().getCurrentSession();
				// The transaction wraps only the object creation and is committed before the
				// objects are merged into the registry.
				session.beginTransaction();
				List instances = ObjectHelper.newObjects(result,className);
				session.getTransaction().commit();
				// putAll replaces any entry already registered under the same id.
				objects.putAll(getTransferEntity(instances));
				System.out.println("loaded table"+tableName);
			}
		}
	}
	/**
	 * 将相应的传递转换成实体对象
	 * @param list
	 * @return
	 */
	private Hashtable getTransferEntity(List list){
		// Later list items with a duplicate id overwrite earlier ones in the returned table.
		Hashtable result = new Hashtable();
		for(Iterator iter = list.iterator();iter.hasNext();) {
			TransferInstance transfer = (TransferInstance)iter.next();
			result.put(transfer.getId(),transfer);
		}
		return result;
	}
}
