/*
 * Supplies a table container with the attachment entities (AttackmentEntity) whose parentid
 * matches one parent id. service resolves that id once per instance and loads the matching list
 * into datas; getCount and getInitParams read that list, so they return data only after service
 * has run. The parent id is taken first from an enclosing form component, then from request
 * parameters in a fixed order, then from the page's attachment button. When an activity and an
 * entity id are both given, the entity's attachments are first copied under the new parent. For a
 * process instance that is not in memory, the id is read from the form's database table, found
 * through the process definition XML and the template.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.PropertiesService;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.listener.ContextListener;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.support.FormTransferComponent;
import com.syratra.workflow.support.FormTransferInstance;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 显示附件的表格容器模型类
 */
public class HTMLAttachmentTableContainerModel implements HTMLTableContainerModel
{

	/**
	 * 表格容器所在的构件
	 */
	protected HTMLBasicComponent component = null;
	/**
	 * 用于显示附件的数据
	 */
	protected LinkedList datas = null;
	/**
	 * 父id
	 */
	protected String parentid;

	/**
	 * No request-time setup is needed; all work happens in service.
	 */
	public void init(HttpServletRequest request) throws Exception
	{
	
	}

	/**
	 * 通过表格容器的父构件获取表单的id
	 * @return 返回一个null，或者所属输入的父构件模板的Id
	 */
	private String getParentId()
	{
		try
		{
			/** 首先获取parent */
			HTMLBasicComponent parent = component.getParent();
			String result = null;
			/** 判断parent是不是输入模板 */
			if (parent != null && !(parent instanceof FormTransferComponent) && parent instanceof HTMLFormComponent)
			{
				HTMLFormModel model = (HTMLFormModel) parent.getModel();
				String id = (String) model.getAttributes().get("id");
				if (id != null && !id.equals(""))
				{
					result = id;
				}
			}
			return result;
		} catch (Exception e)
		{
			// Checked exceptions are wrapped so this helper can be called without a throws clause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取父ID
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private String getParentId(HttpServletRequest request) throws Exception
	{
		String result = getParentId();
		if (result != null)
		{
			return result;
		}
		String activityIdParam = request.getParameter("activityID");
		String processinstanceid = request.getParameter("processinstanceid");
		String processid = request.getParameter("processid");
		String id = request.getParameter("id");
		// The lookup order below is: template flag "entityId", then activityID, processinstanceid,
		// processid, plain id, and finally the page's attachment button.
		String parentIdAttr = component.getElement().getAttribute("parentid");
		/** 下面的代码是通过参数或者其他的值获取参数，获取附件 */
		/** 模板指定以实体id作为父id */
		if (parentIdAttr != null && parentIdAttr.equals("entityId"))
		{
			// Returns the id parameter even when it is null, skipping every later source.
			return id;
		}
		/** 通过活动实例获取表单容器的id */
		if (activityIdParam != null)
		{
			ActivityInstance activity = ActivityManager.getActivity(activityIdParam);
			result = activity.getProcess().getTransfer().getAttributes().get("id").toString();
			if(id != null && !id.equals(""))
			{
				/** 将原来的附件表中的数据传递到新表中 */
				parentid = result;
				diposeAttakments(id);
			}
		}
		else if (processinstanceid != null)
		{
			result = getFormTransferId(processinstanceid);
		}
		else if (processid != null)
		{
			ProcessInstance process = ProcessInstanceManager.getProcess(processid);
			// If no process is found, result stays null.
			if (process != null)
			{
				result = ((FormTransferInstance) process.getTransfer()).getAttributes().get("id").toString();
			}
		}
		/** 直接使用请求中的id */
		else if(id != null)
		{
			result = id;
		}
		else
		{
			// Last resort: the first element named "attachment" in the body supplies its parentid
			// attribute; if no such element exists, get(0) throws.
			Element body = (Element) component.getPage().getDocument().getElementsByTagName("body").item(0);
			Element button = (Element) ExtendElement.findElements(body, "name", "attachment").get(0);
			result = button.getAttribute("parentid");
		}
		return result;
	}

	/**
	 * 通过流程处理实例获取BDA生成的流程信息的ID
	 * @param processId
	 * @return 返回表单信息的容器id
	 * @throws Exception 
	 */
	private String getFormTransferId(String processId) throws Exception
	{
		// Stays "" when neither the in-memory process nor a table row is found.
		String result = "";
		/** 首先判断是否是流程处理中心运行的实例 */
		ProcessInstance process = ProcessInstanceManager.getProcess(processId);
		if (process != null)
		{
			result = ((FormTransferInstance) process.getTransfer()).getAttributes().get("id").toString();
		}
		else
		{
			/** 获取模板的名称 */
			String templateName = getTemplateName(processId);
			/** 获取数据库表的名称 */
			String tableName = getTableName(templateName);
			/** 获取处理信息 */
			String sql = " select * from " + tableName + " where processid = '" + processId.replace("'", "''") + "' ";
			String[][] tranferContent = DBTools.executeQueryWithTableHead(sql);
			// Row 0 holds the column names, so a length above 1 means at least one data row; only
			// the first data row is used.
			if (tranferContent.length > 1)
			{
				Hashtable ht = DBTools.getAttributes(tranferContent, 1);
				result = (String) ht.get("id");
			}
		}
		return result;
	}

	/**
	 * 将id对应实体的附件复制到当前父id下
	 * @param id
	 */
	private void diposeAttakments(String id)
	{
		Entity entity = (Entity) EntityManager.getInstance().getObject(id);
		// An unknown id copies nothing.
		if(entity != null)
		{
			/** 获取所有关联表单ID的附件 */
			LinkedList attacks = getAttackmentEntities(entity);
			/** 在数据库中创建出所有的关联 */
			if(attacks.size() > 0 )
			{
				createNewAttackmentEntities(attacks, parentid);
			}
		}
	}
	
	/**
	 * 通过流程ID获取模板名称
	 * @param processInstanceId
	 * @return 返回模板的名称
	 * @throws Exception
	 */
	private String getTemplateName(String processInstanceId) throws Exception
	{
		// tranferName[1][0] is the name column of the first data row; it selects the process
		// definition file path + name + ".xml".
		String[][] tranferName = DBTools.executeQueryWithTableHead("select name from processins where id = '" + processInstanceId.replace("'", "''") + "'");
		ServletContext context = ContextListener.getContext();
		String path = PropertiesService.getProperty("ProcessDef", "path");
		InputStream is = context.getResourceAsStream(path + tranferName[1][0] + ".xml");
		Document document;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = builder.parse(new InputSource(is));
		} finally
		{
			// The stream is closed even when parsing fails.
			if (is != null)
			{
				is.close();
			}
		}
		// The first FormTransfer element's name attribute is taken as the template name.
		Element elem = (Element) document.getElementsByTagName("com.syratra.workflow.support.FormTransfer").item(0);
		return elem.getAttribute("name");
	}

	/**
	 * 通过模板的名称，获取对应的表名称
	 * @param templateName
	 * @return 表的名称
	 * @throws Exception
	 */
	private String getTableName(String templateName) throws Exception
	{
		TemplateManager tmanager = (TemplateManager) ManagerGroup.getManagerGroup().getManager("template");
		Template template = tmanager.getTemplateByName(templateName);
		Document document = template.getDocument();
		Element element = (Element) document.getElementsByTagName("form").item(0);
		// The form's name, upper-cased, is used directly as the table name in getFormTransferId's
		// query.
		return element.getAttribute("name").toUpperCase();
	}
	
	/**
	 * 通过实体获取所有与其关联的附件实体
	 * @param entity 实体
	 * @return 返回所有相关附件实体
	 */
	private LinkedList getAttackmentEntities(Entity entity)
	{
		try
		{
			String entityId = entity.getID();
			return EntityManager.getInstance().getObjects("com.syratra.oa.AttackmentEntity","parentid",entityId);
		}catch(Exception e)
		{
			throw new RuntimeException("查找附件实体发生错误",e);
		}
	}

	/**
	 * 复制给定的附件实体，并关联到新的父id
	 * @param attacks 附件实体
	 * @param parentId 新的父id
	 */
	private void createNewAttackmentEntities(LinkedList attacks, String parentId)
	{
		Iterator iter = attacks.iterator();
		while (iter.hasNext())
		{
			Entity entity = (Entity) iter.next();
			// Each copy starts from the source's attributes and only parentid is replaced; a
			// failed insert stops the loop, and copies already inserted remain.
			AttackmentEntity ae = new AttackmentEntity(entity.getAttributes());
			ae.getAttributes().put("parentid", parentId);
			try
			{
				ae.insert();
			}catch(Exception e)
			{
				throw new RuntimeException("插入附件实体失败",e);
			}
		}
	}

	public int getCount()
	{
		// 0 before service has loaded data, or when no parent id was resolved.
		if (datas == null)
		{
			return 0;
		}
		else
		{
			return datas.size();
		}
	}

	/**
	 * 根据附件数据中的第number条，返回一个持有表格显示构件以及下面子构件的初始化参数的HashMap
	 * @param number
	 * @return
	 */
	public HashMap getInitParams(int number)
	{
		HashMap result = new HashMap();
		// number is a zero-based index into datas; an index outside the list throws.
		AttackmentEntity entity = (AttackmentEntity)datas.get(number);
		result.put("id",entity.getID());
		result.put("realname", (String) entity.getAttributes().get("realname"));
		result.put("savename",(String) entity.getAttributes().get("savename"));
		result.put("blob_id",(String) entity.getAttributes().get("blob_id"));
		result.put("illustrate",(String) entity.getAttributes().get("illustrate"));
		return result;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// The parent id is resolved only once per instance, and later requests reuse it.
		if(parentid==null||parentid.equals("")){
			parentid = getParentId(request);
		}
		/** 重新获取值 */
		if (parentid != null && !parentid.equals(""))
		{
			datas=EntityManager.getInstance().getObjects("com.syratra.oa.AttackmentEntity", "parentid", parentid);
		}
	}

	public void setComponent(HTMLBasicComponent component)
	{
		this.component = component;
	}

	/**
	 * The page element is left unchanged.
	 */
	public void updatePageElement(HTMLBasicComponent container) throws Exception
	{
	}

}
