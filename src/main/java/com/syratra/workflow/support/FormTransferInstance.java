/*
 * Runtime record of a form filled in during a workflow step. It is stored as one row of the table
 * named by its template's form element and registered with FormTransferManager. Values whose keys
 * start with blob_ are kept in the row as blob entity ids. updateAttributes swaps incoming content
 * for ids before update writes the row, and getAttributes swaps ids back for content, so callers
 * see text while the table holds ids. service records postfix and the handwriting field to delete,
 * and updateAttributes acts on that field after persisting.
 */
package com.syratra.workflow.support;

import com.telvalia.util.PageHelper;
import com.syratra.ManagerGroup;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.baseadapter.BlobEntity;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.baseadapter.TemplateMissedEntityTypeException;
import com.syratra.dbtools.DBTools;
import com.syratra.doaction.DoActionHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.InitCreator;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.oa.BSHttpServletRequest;
import com.syratra.oa.UserCreator;
import com.syratra.synchronserver.ObjectSychronDispose;
import com.syratra.user.User;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.perform.TransferInstance;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 表单转交实例类。创建时分配新的id，记录processid和模板名称，
 * 并存入数据库和管理器中。
 */
public class FormTransferInstance extends AdvancedSimpleEntity implements
		ObjectSychronDispose, TransferInstance
{
	private static final long serialVersionUID = -2876504562382893599L;
	/**
	 * 标识该实例的唯一性
	 */
	protected String postFix = "";
	protected String templateName = null;
	/**
	 * 此实例关联的页面组件
	 */
	private transient HTMLBasicComponent component = null;
	private String deleteHandWite;

	public FormTransferInstance(ProcessInstance processIns) throws Exception
	{
		attributes.put("id", Integer.toString(SequenceFind.getID()));
		attributes.put("processid", processIns.getId());
		this.templateName = processIns.getDefine().getTransferAttributes().getAttribute("name");
		// insert must follow the templateName assignment, because getTable looks the template up
		// by that name to find the table.
		insert();

	}

	/**
	 * 根据属性来创建实例
	 * 
	 * @param ht
	 *            Hashtable
	 */
	public FormTransferInstance(Hashtable ht)
	{
		// templateName stays null here, so set it with setTemplateName or sychronUpdate before any
		// call that reaches getTable.
		super(ht);
	}

	/**
	 * @param request
	 * @throws Exception
	 *             属性的初始化方法。
	 */
	public void init(HttpServletRequest request) throws Exception
	{
		try
		{
			// A TemplateMissedEntityTypeException from the superclass is ignored, so the creators
			// below still run.
			super.init(request);
		}
		catch (TemplateMissedEntityTypeException e)
		{
			// ignore this exception
		}
		// setComponent must have been called first, or component is null here.
		Element e = component.getElement();
		// inited is read once, before both branches. On a first init both creators run even though
		// getInitParams sets the flag, and later calls skip both.
		String inited = (String) attributes.get("inited");
		if (e.hasAttribute("initcreator")
				&& (inited == null || inited.equals("")))
		{
			Map init = getInitParams(request, e);
			// Returned values overwrite attributes with the same key, and a null map adds nothing.
			if (init != null)
				attributes.putAll(init);
		}
		// 增加对前台提供选择执行用户
		if (e.hasAttribute("usercreator")
				&& (inited == null || inited.equals("")))
		{
			// The users produced by the usercreator class are left in the session under
			// selectorUsers.
			request.getSession().setAttribute("selectorUsers",
					getInitUsers(request, e));
		}
	}

	private String getInitUsers(HttpServletRequest request, Element e)
	{
		try
		{
			// The attribute holds a class name that is instantiated through its no-argument
			// constructor. Any failure, including a bad name or a failed cast, surfaces as a
			// RuntimeException.
			UserCreator init = (UserCreator) Class.forName(
					e.getAttribute("usercreator")).newInstance();
			return init.getUsers(request, e);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	private Map getInitParams(HttpServletRequest request, Element e)
	{
		try
		{
			// The flag is set before the creator runs, so it stays "true" even if the creator
			// fails.
			attributes.put("inited", "true");
			InitCreator init = (InitCreator) Class.forName(
					e.getAttribute("initcreator")).newInstance();
			return init.getInitParams(request, e, (String) getAttributes().get(
					"processid"));
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 显示表单转交页面，动态创建页面
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return String
	 * @throws Exception
	 *             显示失败
	 */
	public String startActivity(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String parentid = getId();
		BSHttpServletRequest bsrequest = new BSHttpServletRequest(request);
		// 把此事务实例的id写成parentid,使界面显示有关此事务的实例数据
		bsrequest.setParameter("id", parentid);
		// The wrapper lets id be overridden without changing the original request, and the page is
		// rendered from the template named templateName.
		return PageHelper.getPageContent(bsrequest, response,
				templateName);

	}

	/**
	 * 执行活动，此实例无需处理
	 */
	public void performActivity(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
	}

	/**
	 * 获取请求参数 <br>
	 * 覆盖父方法是因为直接把Blob类表签代表的内容替换成属性到模板上
	 * 
	 * @return Hashtable 属性表
	 */
	public Hashtable getAttributes()
	{
		// 先处理一遍属性列表中包含的Blob数据
		return replaceBlobContent();

	}

	/**
	 * 替换属性列表中包含的大数据<br>
	 * 将blob_开头的属性值替换成获取到的Blob实体中的实际数据<br>
	 * 此方法将原属性列表指向的内容复制到新的属性列表上再替换新属性列表的值，不影响原属性列表<br>
	 * 这样在表签模板中取到的为真实的数据替换值了<br>
	 * 
	 * @return Hashtable 属性列表
	 */
	private Hashtable replaceBlobContent()
	{
		//结果集
		Hashtable result = new Hashtable();
		// result is filled from attributes and then changed while the loop walks the keys of
		// attributes, so the stored table is never modified. Example: {id=7, blob_memo=42} gives
		// {id=7, blob_memo=<content of blob 42>}, and an empty blob_ value is copied unchanged.
		result.putAll(attributes);
		//获取属性键列表
		Iterator iter = attributes.keySet().iterator();
		while (iter.hasNext())
		{
			//属性名称
			String attrName = (String) iter.next();
			//属性名称为大数据的分割名称
			if (attrName.startsWith("blob_"))
			{
				String blob_id = (String) attributes.get(attrName);
				if (blob_id == null || blob_id.equals(""))
				{
					continue;
				}
				String content = getBlobContent(blob_id);
				result.remove(attrName);
				result.put(attrName, content);
			}
		}
		return result;
	}

	/**
	 * 从Blob实体中获取大数据
	 * 
	 * @param blob_id
	 *            Blob实体的ID
	 * @return 大数据返回值
	 */
	private String getBlobContent(String blob_id)
	{
		//结果集
		String result = null;
		//获取Blob实体
		BlobEntity obe = BlobEntityFactory.getInstance().getBlobEntity(blob_id);
		result = obe.getContent();
		// The content is read before the entity is closed.
		obe.close();
		return result;
	}

	/**
	 * 获取表单对应的表名
	 */
	public String getTable() throws Exception
	{
		TemplateManager tmanager = (TemplateManager) ManagerGroup.getManagerGroup().getManager(("template"));
		Template template = tmanager.getTemplateByName(templateName);
		// 获取xml文档对象
		Document document = template.getDocument();
		Element element = (Element) document.getElementsByTagName("form").item(
				0);
		// Example: a first form element with name="leave_form" gives the table LEAVE_FORM.
		return element.getAttribute("name").toUpperCase();
	}

	/**
	 * 获取待办任务的摘要信息
	 * 
	 * @return String[]
	 */
	public String[] getSummery()
	{
		//标题
		String title = (String) attributes.get("title");
		//结果
		String[] summary = new String[1];
		// A missing title yields a one-element array holding an empty string.
		if (title == null || title.equals(""))
		{
			title = "";
		}
		summary[0] = title;
		return summary;
	}

	/**
	 * 获取选项信息<br>
	 * 此实例没有选项内容
	 * 
	 * @param selectName
	 *            下拉框命名
	 * @return Iterator 总是返回null
	 */
	public Iterator getOptions(String selectName)
	{
		return null;
	}

	/**
	 * 更新属性表<br>
	 * 将属性表中的大数据分离出来单独存入Blob实体中独立管理<br>
	 * 如果设置了删除手写签名域则删除其数据
	 * 
	 * @param attributes
	 *            属性表
	 */
	public void updateAttributes(Hashtable attributes) throws Exception
	{
		// The parameter shadows the field. super receives the raw values, the local copy then gets
		// blob ids, and only after that is it merged into this.attributes and written by update.
		super.updateAttributes(attributes);
		// 先处理一遍设置的大量数据的属性值
		attributes = disposeBigData(attributes);
		// 更新新的属性值
		this.attributes.putAll(attributes);
		update();
		// request is an inherited field, not a parameter.
		String doAction = request.getParameter("doaction");
		if (doAction != null && !doAction.equals(""))
		{
			// Runs once the posted values are stored, against the component given to setComponent.
			DoActionHelper.doAction(component, doAction, request, this);
		}
		//删除手写签名域的数据
		if (deleteHandWite != null && !deleteHandWite.equals(""))
		{
			deleteHasnWriteData();
		}
	}

	public void setAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	/**
	 * 分离属性列表中包含的大数据<br>
	 * 此方法将原属性列表指向的内容复制到新的属性列表上，不影响原属性列表<br>
	 * 将表示大数据的内容分离到Blob实体中，而在表中只保存ID
	 * 
	 * @param attributes
	 *            属性列表
	 * @return 新属性内容
	 * @throws Exception
	 */
	private Hashtable disposeBigData(Hashtable attributes) throws Exception
	{
		Hashtable result = new Hashtable();
		result.putAll(attributes);
		Iterator iter = attributes.keySet().iterator();
		while (iter.hasNext())
		{
			String attrName = (String) iter.next();
			// 属性名称为大数据的分割名称
			if (attrName.startsWith("blob_")
					&& (attributes.get(attrName) != null && !attributes.get(attrName).equals("")))
			{
				// Example: an incoming blob_memo="long text" while the instance already holds
				// blob_memo=42 rewrites blob 42 and puts 42 in result. With no stored id, a new
				// blob is created and its id is used.
				String attrValue = (String) attributes.get(attrName);
				String blob_id = saveBlobContent(attrName, attrValue);
				result.remove(attrName);
				result.put(attrName, blob_id);
			}
		}
		return result;
	}

	/**
	 * 保存大量数据到Blob实体中<br>
	 * 并返回Blob实体的ID
	 * 
	 * @param attrName
	 *            属性名称
	 * @param value
	 *            属性值
	 * @return Blob实体的ID
	 */
	private String saveBlobContent(String attrName, String value)
					throws Exception
	{
		//字符串结果
		String result = "";
		//已有Blob的ID时更新原Blob，否则新建
		if (attributes.get(attrName) != null
				&& !attributes.get(attrName).equals(""))
		{
			//属性值的ID
			result = attributes.get(attrName).toString();
			//Blob实体
			BlobEntity obe = BlobEntityFactory.getInstance().getBlobEntity(
					result);
			// The existing id is taken from the instance's own table, not the incoming one. The
			// bytes use the platform default charset.
			obe.saveOrUpdate(value.getBytes());
		}
		else
		{
			BlobEntity obe = BlobEntityFactory.getInstance().newBlobEntity();
			obe.saveOrUpdate(value.getBytes());
			result = obe.getID();
		}

		return result;
	}

	/**
	 * 更新属性到表单对应的表中<br>
	 * 属性表为最新的，不用合并原来的属性列表
	 * 
	 * @throws Exception
	 *             更新失败
	 */
	public void update() throws Exception
	{
		try
		{
			// The whole current table is written to the row keyed by its id, and an SQLException
			// is rethrown unchanged.
			DBTools.update(getTable(), (String) attributes.get("id"),
					attributes);
		}
		catch (SQLException e)
		{
			throw e;
		}
	}

	/**
	 * 业务处理方法
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 *             业务处理失败
	 */
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		super.service(request, response);
		// postfix is replaced only when the parameter is non-empty. deletehw is always read, so a
		// request without it turns deletion off.
		if (request.getParameter("postfix") != null
				&& !request.getParameter("postfix").equals(""))
		{
			this.postFix = request.getParameter("postfix");
			attributes.put("postfix", postFix);
		}
		deleteHandWite = request.getParameter("deletehw");
	}

	/**
	 * 删除在前台手写签名控件中的手写信息
	 */
	private void deleteHasnWriteData()
	{
		// 手写签名数据以大数据方式保存，只处理blob_开头的属性
		if (!deleteHandWite.startsWith("blob_"))
		{
			return;
		}
		try
		{
			// A key absent from attributes makes toString throw, and the catch reports that as a
			// RuntimeException naming the field.
			String blob_id = attributes.get(deleteHandWite).toString();
			if (blob_id == null || blob_id.equals(""))
			{
				return;
			}
			BlobEntity obe = BlobEntityFactory.getInstance().getBlobEntity(
					blob_id);
			// The entity is closed and then deleted, and the key is reset to an empty string so it
			// no longer points at the removed blob.
			obe.close();
			obe.delete();
			attributes.remove(deleteHandWite);
			attributes.put(deleteHandWite, "");
		}
		catch (Exception e)
		{
			throw new RuntimeException("\u5220\u9664\u624b\u5199\u7b7e\u540d\u6570\u636e" + deleteHandWite + "\u5931\u8d25", e);
		}
	}

	/**
	 * 设置页面组件
	 * 
	 * @param component
	 *            HTMLBasicComponent
	 */
	public void setComponent(HTMLBasicComponent component)
	{
		super.setComponent(component);
		// A separate reference is kept because init and updateAttributes read component from this
		// field.
		this.component = component;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	/**
	 * 更新页面元素在这里没有用处理 <br>
	 * 因为此实例没有解析页面的请求
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception
	{
	}

	public String getTemplateName()
	{
		return this.templateName;
	}

	/**
	 * 获取唯一标识符<br>
	 * 
	 * @return this.postfix String
	 */
	public String getPostFix()
	{
		// Reads the stored postfix, which service keeps equal to the postFix field.
		return (String) attributes.get("postfix");
	}

	/**
	 * 获取所属资源库ID
	 * 
	 * @return String
	 */
	public String getResource()
	{
		return (String) attributes.get("parentid");
	}

	/**
	 * 归档
	 * 
	 * @param resourceID
	 *            String
	 * @param u
	 *            User
	 * @throws Exception
	 */
	public void pigeonhole(String resourceID, User u) throws Exception
	{
		String username = (String) u.getAttributes().get("name");
		// The date uses the default locale's date-time style. User, date and resource id are
		// stored together and written by update.
		String date = SimpleDateFormat.getDateTimeInstance().format(
				new Date());
		attributes.put("pigeonholeuser", username);
		attributes.put("pigeonholedate", date);
		attributes.put("parentid", resourceID);
		update();
	}

	public String getId()
	{
		return (String) getAttributes().get("id");
	}

	/**
	 * 插入此实例到数据库中并加入管理器
	 */
	public void insert()
	{
		try
		{
			// getAttributes passes blob_ values as content rather than ids. If the insert throws,
			// the instance is not added to the manager and the error is rethrown as a
			// RuntimeException.
			DBTools.insert(getTable(), getAttributes());
			FormTransferManager.getInstance().add(this);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 删除
	 */
	public void delete()
	{
		try
		{
			// The instance is removed from the manager before its row is deleted. sychronDelete
			// does only the first step and leaves the row.
			deleteFromManager();
			deleteFromDB();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 从管理器中删除
	 * 
	 * @throws Exception
	 */
	private void deleteFromManager() throws Exception
	{
		FormTransferManager.getInstance().remove(this);
	}

	/**
	 * 从数据库中删除
	 * 
	 * @throws Exception
	 */
	private void deleteFromDB() throws Exception
	{
		DBTools.delete(getTable(), getId());
	}

	/**
	 * 从所在管理器中删除
	 */
	public void sychronDelete()
	{
		try
		{
			deleteFromManager();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public void sychronUpdate(Hashtable attributes)
	{
		try
		{
			// The given table is adopted as is, not copied. The process named by its processid
			// gets this object as its transfer and supplies the template name.
			this.attributes = attributes;
			String processId = Tools.getAttrValue(attributes, "processid");
			ProcessInstance pi = ProcessInstanceManager.getProcess(processId);
			pi.setTransfer(this);
			this.templateName = pi.getDefine().getTransferAttributes().getAttribute("name");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public String getEntityId(String activityId)
	{
		return null;
	}
}
