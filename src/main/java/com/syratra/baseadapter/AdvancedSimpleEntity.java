/*
 * Extends SimpleEntity with request-driven behaviour for a form component. service snapshots the
 * attributes into oldAttrs, fills system defaults when a template name is sent, evaluates
 * expressions, and resolves "source" elements into associated entities held in attributeEntitys.
 * processAttributes then copies values from associated entities whose attribute changed,
 * dispatches the action to the EventProcessor and formats fields. Lists of part entities are kept
 * per attribute name, with the attribute holding their string form; insert and update save the
 * main entity first, then delete the old lists and save the current ones. setComponent must run
 * before an action is processed, because it creates the EventProcessor.
 */
package com.syratra.baseadapter;

import com.telvalia.component.format.FormatFactory;
import com.telvalia.entity.EntityType;
import com.telvalia.entity.EntityTypeFactory;
import com.telvalia.entity.propertygather.PropertyGatherFactory;
import com.telvalia.expression.ExpressionGenerator;
import com.telvalia.mvc.event.EventProcessor;
import com.telvalia.util.EntityHelper;
import com.telvalia.util.StringHelper;
import com.telvalia.util.ThreadLocals;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLPage;
import com.syratra.resource.Resource;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdvancedSimpleEntity extends SimpleEntity {

	private final static Logger log = Logger
			.getLogger(AdvancedSimpleEntity.class);

	private static final long serialVersionUID = -705765815829695318L;

	/**
	 * Values copied from associated entities by dealOneValue; cleared together with
	 * attributeEntitys when isNext is true.
	 */
	protected Hashtable source = new Hashtable();

	/**
	 * Attribute name to associated entity, filled by getSource and setAssociateEntity and read
	 * when values flow in (getInitAttrByAttr) and out (updateOtherObjects).
	 */
	protected Map attributeEntitys = new HashMap();

	/**
	 * Created only in setComponent; being transient, it is null after deserialization until
	 * setComponent runs again.
	 */
	private transient EventProcessor eventProcessor;

	/**
	 * Set in service and read by updateAttributes, so service must come first.
	 */
	protected transient HttpServletRequest request;

	/**
	 * Copy of attributes taken in service before defaults and expressions change them; isChanged
	 * compares request input against it.
	 */
	private Map oldAttrs;

	/**
	 * Attribute name to the current list of part entities; replaced per name by setPartEntities.
	 */
	private Map partEntities = new HashMap();

	/**
	 * Snapshot taken only at construction; updatePartEntities deletes these lists before saving
	 * the current ones.
	 */
	private Map oldPartEntities = new HashMap();

	public AdvancedSimpleEntity() {
		super();
	}

	public AdvancedSimpleEntity(Hashtable ht) {
		super(ht);
		// Runs after super(ht) so getID() is available for error messages while loading.
		loadPartEntities(ht);
	}

	/**
	 * Each key starting with "l_" holds an encoded id-to-type string; its values must be Strings
	 * or the cast fails.
	 */
	private void loadPartEntities(Map ht) {
		Iterator iter = ht.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			if (name.startsWith("l_")) {
				List list = loadOnePartEntities(value);
				partEntities.put(name, list);
				// A separate LinkedList, so the snapshot does not share the live list.
				oldPartEntities.put(name, new LinkedList(list));
			}
		}
	}

	/**
	 * 加载一个组件部分实体
	 * 
	 * @param value
	 * @return
	 */
	private List loadOnePartEntities(String value) {
		// Each id/type pair parsed from value is loaded by its own query on that type.
		List result = new LinkedList();
		Iterator iter = StringHelper.parseAttributes(value).entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String id = (String) entry.getKey();
			String type = (String) entry.getValue();
			// Single quotes are doubled before being put in the condition, so id O'Brien becomes
			// id='O''Brien'.
			String cond = new StringBuilder("id='").append(
					id.replace("'", "''")).append("'").toString();
			Collection list = EntityManager.getInstance().getEntities(type,
					cond);
			// Exactly one match is required; zero or several matches abort the whole load with
			// PartEntityException.
			if (list.size() != 1)
				throw new PartEntityException(new StringBuilder(
						"加载部分实体出错：entity=").append(entityType).append(
						",parentid=").append(getID()).append(",childid=").append(
						id).append(",childentity=").append(type)
						.append(",value=").append(value).toString());
			Entity entity = (Entity) list.iterator().next();
			result.add(entity);
		}
		return result;
	}

	/**
	 * 在父类基础上加上请求的数据和此数据的一个备份
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// super.service runs first so attributes hold the request data before they are copied into
		// oldAttrs.
		super.service(request, response);
		this.request = request;
		oldAttrs = new HashMap(attributes);
		String templatename = request.getParameter("templatename");
		if (templatename != null) {
			// Only fields that are missing or empty get defaults; values already supplied are
			// kept.
			updateSystem(attributes);
		}
		action = request.getParameter("action");

		Element componentElement = BasicComponent.getElement();
		expressionDispose();
		// A "refresh" action skips the source lookup and keeps the associated entities already
		// resolved.
		if (action == null || !action.equals("refresh"))
			getSource(componentElement, request);
	}

	/**
	 * 根据请求名name,这个name表示一个entity
	 * 
	 * @param request
	 * @param name
	 * @return
	 */
	protected Entity getEntity(HttpServletRequest request, String name,
			String param) {
		try {
			// Uses the first element whose name attribute equals name; when none exists, next()
			// throws and the error is rethrown wrapped in RuntimeException.
			Element e = (Element) ExtendElement.findElements(
					getComponent().getElement(), "name",
					name).iterator().next();
			String entityType = e.getAttribute("entitytype");
			// 如果底表根据父表ID来建立关联，根据类型返回实体列表，采用底表关联条件动态产生sql
			Iterator ls = null;
			// With an entitytype the typed query uses the page; without one, a BasicEntity lookup
			// by name is used. Either way only the first result is returned, or null.
			if (entityType != null && !entityType.equals("")) {
				ls = EntityManager.getInstance().getEntities(entityType, name,
						param, BasicComponent.getPage()).iterator();
			}
			// 其它的根据name动态产生对应name的sql
			else {
				ls = EntityManager.getInstance().getObjects(
						"com.syratra.baseadapter.BasicEntity", name, param)
						.iterator();
			}
			if (ls.hasNext()) {
				return (Entity) ls.next();
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 根据请求修改属性值,并调用其他Entity的update方法<br>
	 * 此方法特别注意attribute的属性值是动态产生的，原值会被覆盖，需要重新加载
	 */
	public void updateAttributes(Hashtable hashtable) throws Exception {
		super.updateAttributes(hashtable);
		// 如果是添加保存,更新其他实体对象的属性
		if (isShouldInsert()) {
			updateOtherObjListAttr("insert");
			updateOtherObjects(removeInitAttributes(attributes));
		}
		String otherAction = request.getParameter("otheraction");
		if (otherAction != null && !otherAction.equals("")) {
			// 为不规范的，有自己privateUpdate的实体使用
			eventProcessor.processEvent(otherAction, request, hashtable);

		}
		// A non-empty result replaces the attribute table wholesale, not merged.
		Hashtable other = PropertyGatherFactory.getInstance().getOtherProperty(
				request, BasicComponent, attributes);
		if (other != null && !other.isEmpty()) {
			attributes = other;
		}

		/* 从request中取得数据更新实体属性 */
		if (isNext()) {
			Hashtable newAttrs = PropertyGatherFactory.getInstance().getPropertys(
					request, BasicComponent.getElement(), attributes);
			attributes = newAttrs;
			String id = Integer.toString(SequenceFind.getID());
			attributes.put("id", id);
			attributeEntitys.clear();
			source.clear();
		}
	}

	protected void processAttributes(Hashtable hashtable) {
		// Order matters: source values are copied before expressions run, expressions before the
		// event, and formatting comes last.
		super.processAttributes(hashtable);
		// 处理用户从客户端点击的行为
		if (!getComponent().isReadOnlyShow()) {
			getInitAttrByAttr(hashtable, oldAttrs);
		}
		expressionDispose();
		if (action != null && !action.equals(""))
			eventProcessor.processEvent(action, request, hashtable);
		if (action != null && (action.equals("confirm") || action.equals("next"))) {
			// 按格式化信息
			format();
		}
	}

	/**
	 * 将属性按要求格式化
	 */
	private void format() {
		// The component must be an HTMLFormComponent; only fields that already have a value are
		// formatted.
		HTMLFormComponent comp = (HTMLFormComponent) BasicComponent;
		Iterator iter = comp.getDealElements().iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String name = e.getAttribute("name");
			String value = (String) getAttributes().get(name);
			if (value == null)
				continue;
			value = FormatFactory.getInstance().format(value, e);
			attributes.put(name, value);
		}
	}

	/**
	 * 更新组件中部分实体。
	 */
	private void updatePartEntities() {
		// Per name, the old list is deleted before the current list is saved; any failure is
		// rethrown as RuntimeException, and entries must be BasicEntity.
		try {
			Iterator iter = partEntities.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String name = (String) entry.getKey();
				// 删除老的实体
				List oldPartEntities = (List) this.oldPartEntities.get(name);
				EntityHelper.deleteEntities(oldPartEntities);
				// 保存新添加部分实体
				List entities = (List) entry.getValue();
				Iterator liter = entities.iterator();
				while (liter.hasNext()) {
					BasicEntity entity = (BasicEntity) liter.next();
					log.debug(new StringBuilder("part entity is:").append(
							entity.getAttributes().toString()).toString());
					entity.saveOrUpdate();
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private boolean isNext() {
		// True only when there is a non-empty parentID and the action is "next".
		if (parentID != null && !parentID.equals("") && action != null
				&& action.equals("next")) {
			return true;
		}
		return false;
	}

	/**
	 * 表达式生成器
	 */
	public void expressionDispose() {
		// Returns without change when there is no component, or when it is read-only and its
		// element lacks "mustcompute".
		HTMLFormComponent fComponent = (HTMLFormComponent) BasicComponent;
		if (fComponent == null)
			return;
		// 如果是只读，不需要计算
		if (fComponent.readOnlyShow
				&& !fComponent.getElement().hasAttribute("mustcompute"))
			return;
		log.debug(new StringBuilder("expressioning, entity is:").append(
				this.attributes.toString()).toString());
		Map values = ExpressionGenerator.getInstance().generateValues(
				getComponent().getElement(),
				this.attributes, loginUser, getComponent());
		if (values == null) {
			return;
		}
		Iterator iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Collection results become part entities (cast to List) under that key; any other
			// value is stored as a plain attribute.
			if (entry.getValue() instanceof Collection)
				setPartEntities((String) entry.getKey(), (List) entry
						.getValue());
			else
				attributes.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 根据属性删除或添加,删除或添加的是有中间表的List结构属性
	 * 此内函根据action决定是删除还是插入
	 */
	private void updateOtherObjListAttr(String action) {
		// Only the first associateObjListAttr element is used; each associated entity handles the
		// action with itself as the target.
		NodeList list = BasicComponent.getElement().getElementsByTagName(
				"associateObjListAttr");
		if (list.getLength() > 0) {
			Element elem = (Element) list.item(0);
			Iterator iter = attributeEntitys.values().iterator();
			while (iter.hasNext()) {
				SimpleEntity entity = (SimpleEntity) iter.next();
				entity.ListAttrDispose(action, entity, elem);
			}

		} else {
			return;
		}
	}

	/**
	 * 将含有_init标志的属性，如果其值为空将其用对应的非""的同名属性替代。 预处理，去掉所有含有_init的属性
	 * 
	 * @param ht
	 * @return
	 */
	protected Hashtable initAttributes(Hashtable ht) {
		// The base name is the key up to "_init": "dept_init" = "" with "dept" = "5" makes
		// "dept_init" become "5". Replacing the value of an existing key does not disturb the
		// iteration.
		Iterator it = ht.keySet().iterator();
		while (it.hasNext()) {
			String item = (String) it.next();
			int pos = item.indexOf("_init");
			if (pos != -1) {
				String itemValue = ht.get(item).toString();
				if (itemValue.equals("")
						&& ht.get(item.substring(0, pos)) != null) {
					ht.put(item, ht.get(item.substring(0, pos)));
				}
			}

		}
		return ht;
	}

	protected Hashtable removeInitAttributes(Hashtable ht) {
		// Builds a new table without any key containing "_init"; the input table is left
		// unchanged.
		Hashtable result = new Hashtable();
		Iterator it = ht.keySet().iterator();
		while (it.hasNext()) {
			String item = (String) it.next();
			int pos = item.indexOf("_init");
			if (pos == -1) {
				result.put(item, ht.get(item));
			}

		}
		return result;
	}

	public void tipSuccess() {
		// Sets the first body element's onload to show the alert, resubmit the opener's first form
		// and close the window.
		Element e = (Element) BasicComponent.getPage()
				.getDocument()
				.getElementsByTagName("body").item(0);
		e.setAttribute("onload",
				new StringBuilder("alert('").append("提交成功!").append(
						"');opener.document.forms[0].submit();window.close()")
						.toString());
	}

	/**
	 * 当有其它实体的属性改变的时候从其它实体读数据,分发
	 *
	 */
	protected void getInitAttrByAttr(Map inputs, Map oldAttrs) {
		// Null entities are skipped; the others pass their values on only when their attribute
		// counts as changed.
		Iterator iter = attributeEntitys.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String tag = (String) entry.getKey();
			Entity entity = (Entity) entry.getValue();
			if (entity == null)
				continue;
			//如果改变对此属性进行处理
			if (isChanged(inputs, oldAttrs, tag)) {
				dealOneSourceByAttr(tag, entity);
			}
		}
	}

	/**
	 * No element named name gives false; occasion "everytime" gives true; an empty old value gives
	 * true; an empty new value gives false; otherwise values must differ. For example old "3"/new
	 * "" is false, old "3"/new "4" is true.
	 */
	public boolean isChanged(Map inputs, Map oldAttrs, String name) {
		Element element = BasicComponent.getElement();
		List list = ExtendElement.findElements(element, "name", name);
		if (list != null && !list.isEmpty()) {
			Element ele = (Element) list.get(0);
			// The attribute read here is "occasion".
			String occasion = ele.getAttribute("occasion");
			if (occasion != null && occasion.equals("everytime")) {
				return true;
			}
			String rValue = (String) inputs.get(name);
			String aValue = (String) oldAttrs.get(name);
			if (aValue == null || aValue.equals(""))
				return true;
			if (rValue == null || rValue.equals(""))
				return false;
			return !aValue.equals(rValue);
		} else {
			return false;
		}

	}

	/**
	 * 根据属性取得attributeEntitys中对应的Entity或 attributes中对应的bean的某个值的副本
	 * 
	 * @param tag
	 *            属性名
	 */
	public void dealOneSourceByAttr(String tag, Entity entity) {
		Element element = getComponent().getElement();
		// Every element whose source attribute equals tag takes its value from the same entity.
		Iterator iter = ExtendElement.findElements(element, "source", tag)
				.iterator();
		while (iter.hasNext()) {
			Element ee = (Element) iter.next();
			dealOneValue(entity, ee);
		}
	}

	private void dealOneValue(Entity entity, Element ee) {
		String name = ee.getAttribute("name");
		// 获得源激发属性名
		String sourceName = ee.getAttribute("sourcename");
		// sourcename defaults to the element's own name.
		if (sourceName == null || sourceName.equals("")) {
			sourceName = name;
		}
		String entityType = ee.getAttribute("entitytype");
		// Elements with an entitytype yield part-entity lists; the others copy one string
		// attribute, and only when it is non-null.
		if (entityType != null && !entityType.equals("")) {

			disposeEntity(name, sourceName, entityType, entity, ee);
			return;
		} else {
			String value = (String) entity.getAttributes().get(sourceName);
			if (value != null) {
				attributes.put(name, value);
				// 将新产生的属性和值记忆到source中，在sql中使用
				source.put(name, value);
			}
		}
	}

	/**
	 * 处理有实体类型的属性，获得实体类型的实体 第一步是找部分实体
	 * 
	 * @param name
	 * @param sourceName
	 * @param entityType
	 * @param entity
	 * @param element
	 */
	private void disposeEntity(String name, String sourceName,
			String entityType, Entity entity, Element element) {
		// Needs a "property" attribute; it first tries the id list stored on the entity under that
		// property, and only if that key is absent queries entitytype by sourceName equal to the
		// entity's id.
		try {
			List entityList = new LinkedList();
			// 获得结果ID列表串属性
			String property = element.getAttribute("property");
			// 如果没有设置结果属性就退出
			if (property == null || property.equals(""))
				return;
			// 找不到部分实体，重新找实体列表
			if (isFindEntity(entity, property, name))
				return;
			String sourceID = entity.getID();
			HTMLPage page = (HTMLPage) ThreadLocals.page.get();
			Iterator iter = EntityManager.getInstance().getEntities(entityType,
					sourceName, sourceID, page).iterator();
			while (iter.hasNext()) {
				SimpleEntity ent = (SimpleEntity) iter.next();
				// 检查实体条件
				if (!checkEntity(ent, element))
					continue;
				entityList.add(ent);
			}
			setPartEntities(name, entityList);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 比较是否满足条件
	 * 
	 * @param entity
	 * @param element
	 * @return
	 */
	private boolean checkEntity(Entity entity, Element element) {
		// 检查添加实体条件
		String condition = element.getAttribute("conditions");
		// Each name=value pair parsed from conditions must equal the entity's attribute; a missing
		// attribute fails, and empty conditions accept everything.
		if (condition != null && !condition.equals("")) {
			Iterator iter = StringHelper.parseAttributes(condition).entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String name = (String) entry.getKey();
				String value = (String) entity.getAttributes().get(name);
				if (value == null || !value.equals(entry.getValue())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 检查是否找到实体，如找到则设置组件部分实体值
	 * 
	 * @param entity
	 * @param propertyList
	 * @param name
	 * @return
	 */
	private boolean isFindEntity(Entity entity, String propertyList, String name) {
		// Returns true and sets the part entities whenever the entity has the property key,
		// whatever its value.
		if (propertyList != null && !propertyList.equals("")
				&& entity.getAttributes().containsKey(propertyList)) {
			// 取想要得到的结果实体属性
			String ids = (String) entity.getAttributes().get(propertyList);
			// 将部分实体格式化成实体队列
			List list = loadOnePartEntities(ids);
			// 设置组件的部分实体
			setPartEntities(name, list);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得实体，先根据实体类型的创建规则实例化，如果实例化得不到，通过检索唯一的那个
	 * 
	 * @param request
	 * @param e
	 * @return
	 */
	private Entity getEntity(HttpServletRequest request, Element e) {
		// The entity type's own creation rule wins; the lookup below needs a "from" class name and
		// a non-empty input.
		Entity result = EntityHelper.createEntities(request, e, getComponent());
		if (result != null)
			return result;
		String className = e.getAttribute("from");
		if (className == null || className.equals("")) {
			return null;
		}
		String name = e.getAttribute("name");
		String input = getKeyValue(request, name);
		// The literal "选择" is treated like no input.
		if (input == null || input.equals("") || input.equals("选择")) {
			return null;
		}
		String sname = e.getAttribute("sourcename");
		// 如果存在其它属性名，就使用其它属性名为关键字比较,如果前面没有定义过，
		// 这个属性在入口的地方定义
		if (sname != null && !sname.equals("")) {
			// The key value was already read under the element name; only the lookup field
			// switches to sourcename.
			name = sname;
		}
		Iterator it = getEntitys(e, name, className, input).iterator();

		if (!it.hasNext()) {
			// Caught in getSource, which shows the element's error message.
			throw new EntityNotFoundException();
		}
		return (Entity) it.next();
	}

	/**
	 * 当有请求的时候从请求中读数据,并填写关联属性的值及关联实体属性值,一定存在一个关联实体
	 * 
	 * @param componentElement
	 * @param request
	 */
	protected void getSource(Element componentElement,
			HttpServletRequest request) {
		// 取得在属性上定义的关联实体，一个实体只能关联一次,
		// 一定有重复
		Element e = null;
		// Elements whose source attribute is "source"; a failure on one element is handled and the
		// loop continues.
		Iterator iter = ExtendElement.findElements(componentElement, "source",
				"source").iterator();
		while (iter.hasNext()) {
			try {
				e = (Element) iter.next();
				String name = e.getAttribute("name");
				Entity entity = getEntity(request, e);
				if (entity == null) {
					// is everytime and is not canfind and it should remove
					if (e.hasAttribute("occasion")
							&& e.getAttribute("occasion").equals("everytime")) {
						attributes.remove(name);
						attributeEntitys.remove(name);
					}
					continue;
				}
				// 如果存在其它属性名，就使用其它属性名为关键字比较,如果前面没有定义过，
				// 这个属性在入口的地方定义
				String sname = e.getAttribute("sourcename");
				// 如果sourcename不为空，就设置同名属性的值为关联属性值,
				// 这个属性一定存在,如果不存在说明xml文件有错误
				if (sname != null && !sname.equals("")) {
					// With a sourcename, the named field is set from the entity's attribute of
					// that name.
					String value = (String) entity.getAttributes().get(sname);
					attributes.put(name, value);
				}
				attributeEntitys.put(name, entity);
			} catch (EntityNotFoundException ex) {
				// The message is shown only on editable components; e still refers to the failing
				// element.
				if (!getComponent().isReadOnlyShow()) {
					String error = getErrorMessage(e);
					BasicComponent.getPage()
					.showMessage(error);
				}
			} catch (Exception ex) {
				Logger.getLogger(getClass()).warn("带值错误", ex);
			}
		}
	}

	private String getErrorMessage(Element e) {
		String error = e.getAttribute("errormessage");
		if (error != null && !error.equals("")) {
			return error;
		} else {
			// Default message is a script alert string passed to showMessage.
			return "alert('输入数据错误，请重新输入')";
		}
	}

	private String getKeyValue(HttpServletRequest request, String name) {
		// 参数优先：找到关键字的值，先从平面上的表单域找，没有的话再从属性中找
		String input = request.getParameter(name);
		if (input == null || input.equals(""))
			input = (String) attributes.get(name);
		return input;
	}

	private Collection getEntitys(Element e, String name, String className,
			String input) {
		try {
			// 如果配置文件标签中定义了类型就采用指定的entity生成规则从数据库中生成
			// 这种情况
			Collection collection;
			String entityType = e.getAttribute("entitytype");
			// 就符合entitytype标签中配置的实体类型找到实体,获取集合中的第一个实体
			if (entityType != null && !entityType.equals("")) {
				EntityType type = EntityTypeFactory.getInstance()
						.getEntityType(entityType);
				collection = EntityManager.getInstance().getEntities(
						entityType, name, input,
						BasicComponent.getPage());
				Iterator iter = collection.iterator();
				while (iter.hasNext()) {
					String tablename = type.getTableName();
					Entity entity = (Entity) iter.next();
					Hashtable table = entity.getAttributes();
					table.put("tablename", tablename);
					table.put("entitytype", entityType);
				}
			}
			// 符合BasicEntity规则找到实体,名称为源激发属性名，名称前缀为bs_
			else {
				// Without an entitytype, className is used.
				collection = EntityManager.getInstance().getObjects(className,
						name, input);
			}
			return collection;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 用当前登录用户的相对属性替换属性值
	 * 
	 */
	protected void updateSystem(Hashtable hashtable) throws Exception {
		// Each group fills only missing or empty fields, so a field marked in several groups keeps
		// the first value it gets, in this order: operator, systemtime, time, defaultvalue,
		// organizationname.
		LinkedList ls = ExtendElement.findElements(this.BasicComponent
				.getElement(), "operator", "operator");
		Iterator iter = ls.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String name = e.getAttribute("name");
			if (hashtable.get(name) == null || hashtable.get(name).equals("")) {
				hashtable.put(name, loginUser.getAttributes().get("name"));
			}
		}
		// 处理系统当前时间
		ls = ExtendElement.findElements(this.BasicComponent.getElement(),
				"systemtime", "systemtime");
		iter = ls.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String name = e.getAttribute("name");
			if (hashtable.get(name) == null || hashtable.get(name).equals("")) {
				hashtable.put(name, BSCalendar.now().toString());
			}
		}
		// 处理时间
		ls = ExtendElement.findElements(this.BasicComponent.getElement(),
				"time", "time");
		iter = ls.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String name = e.getAttribute("name");
			if (hashtable.get(name) == null || hashtable.get(name).equals("")) {
				// Takes characters 11 through 18, eight characters, of the current time string.
				hashtable.put(name, Tools.getTimeOfToday().substring(
						11, 19));
			}
		}
		// 处理默认值
		ls = ExtendElement.findElementsOfAttr(this.BasicComponent.getElement(),
				"defaultvalue");
		iter = ls.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String name = e.getAttribute("name");
			if (hashtable.get(name) == null || hashtable.get(name).equals("")) {
				hashtable.put(name, e.getAttribute("defaultvalue"));
			}
		}
		// 处理根组织机构名
		ls = ExtendElement.findElements(this.BasicComponent.getElement(),
				"organizationname", "organizationname");
		iter = ls.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String name = e.getAttribute("name");
			if (hashtable.get(name) == null || hashtable.get(name).equals("")) {
				hashtable.put(name, getOrgName(loginUser));
			}
		}
	}

	/**
	 * 根据登录用户去获取用户对应的根组织机构的名称。
	 * 
	 * @param user
	 * @return String 返回长度为根的名称。
	 */
	protected String getOrgName(User user) {
		// Ancestors are collected nearest first, so the last is the root of the tree. Fewer than two
		// ancestors gives "0"; otherwise the one just below that root is the user's root organization.
		Resource parent = user.getParent();
		LinkedList ls = new LinkedList();
		while (parent != null) {
			ls.add(parent);
			parent = parent.getParent();
		}
		// 如果只有一级(操作员)则直接返回0
		if (ls.size() - 1 < 1)
			return "0";

		// With user to dept to company to top, the list is [dept, company, top]: size 3, index 1,
		// so company's name is returned.
		parent = (Resource) ls.get(ls.size() - 2);
		return (String) parent.getAttributes().get("name");

	}

	/**
	 * 更新引用的对象值 这些对象是undate时更新和内存中不对应的对象
	 */
	protected void updateOtherObjects(Hashtable ht) throws Exception {
		// An entity is updated only when at least one element names it in toclassname.
		Iterator iter = attributeEntitys.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String ename = (String) entry.getKey();
			Entity entity = (Entity) entry.getValue();
			Element ce = BasicComponent.getElement();
			List list = ExtendElement.findElements(ce, "toclassname", ename);
			Iterator ls = list.iterator();
			while (ls.hasNext()) {
				Element e = (Element) ls.next();
				writeReturnValue(ht, e, entity);
			}
			if (!list.isEmpty()) {
				// 写入对象到数据库中
				entity.update();
			}
		}

	}

	/**
	 * 从ht是写入entity
	 * 
	 * @param ht
	 * @param e
	 * @param entity
	 */
	private void writeReturnValue(Hashtable ht, Element e, Entity entity) {
		String name = e.getAttribute("name");
		String toName = e.getAttribute("toname");
		// toname defaults to name, and a missing value is written as "".
		if (toName == null || toName.equals(""))
			toName = name;
		String value = (String) ht.get(name);
		if (value == null) {
			value = "";
		}
		String entityType = e.getAttribute("entitytype");
		// 如果是普通属性
		if (entityType == null || entityType.equals("")) {
			entity.getAttributes().put(toName, value);
		} else {
			List partEntities = (List) this.partEntities.get(name);
			if (partEntities == null) {
				entity.getAttributes().put(toName, value);
			} else {
				// The target must be an AdvancedSimpleEntity; setPartEntities gives it clones
				// whose parentid is the target's id.
				AdvancedSimpleEntity aEntity = (AdvancedSimpleEntity) entity;
				aEntity.setPartEntities(toName, partEntities);
			}
		}
	}

	/**
	 * 取得关联的实体，如果存在则取出
	 * 
	 * @param name
	 * @return
	 */
	public Entity getEntity(String name) {
		return (Entity) this.attributeEntitys.get(name);
	}

	/**
	 * 设置组件和事件处理器，在设模板页面时调用
	 */
	public void setComponent(HTMLBasicComponent component) {
		super.setComponent(component);
		// A new EventProcessor is built for each component set.
		this.eventProcessor = new EventProcessor(component);
	}

	/**
	 * 设置组件某个属性值关联一个实体,此属性值和实体属性相同,由开发人员在xml文件中通过xml文件的操作定义
	 * 
	 * @param name
	 * @param entity
	 */
	public void setAssociateEntity(String name, Entity entity) {
		// Registers the entity, copies its same-named attribute when present, then fills every
		// field sourced from it.
		attributeEntitys.put(name, entity);
		// 如果实体属性在元素Attributes中不存在,则不改变
		String value = (String) entity.getAttributes().get(name);
		if (value != null)
			attributes.put(name, value);
		dealOneSourceByAttr(name, entity);
	}

	/**
	 * 取得组件部分实体，用上组件名称做属性得到部分名集索引。
	 * 
	 * @param name
	 */
	public List getPartEntities(String name) {
		return (List) this.partEntities.get(name);
	}

	/**
	 * 设置组件部分实体值,同时更新属性的列表字串值
	 * 
	 * @param name
	 * @param entities
	 */
	public void setPartEntities(String name, List entities) {
		// 对实体列表进行克隆，修改其中的父类ID
		List nEntities = new LinkedList();
		// The caller's entities are not modified: each must be a SimpleEntity, is cloned, and gets
		// parentid set to this entity's id.
		Iterator iter = entities.iterator();
		while (iter.hasNext()) {
			SimpleEntity ent = (SimpleEntity) iter.next();
			SimpleEntity centity = (SimpleEntity) ent.clone();
			// 修改父类ID为当前实体ID
			centity.getAttributes().put("parentid", this.getID());
			nEntities.add(centity);
		}
		// 将实体串格式化
		String ids = EntityHelper.entitiesToMaps(nEntities);
		log.debug(new StringBuilder("set part, name=").append(name).append(
				",ids=").append(ids).toString());
		// 更新实体属性
		attributes.put(name, ids);
		// 更新部分实体
		partEntities.put(name, nEntities);
		log.debug(new StringBuilder("set part, attr=").append(
				attributes.toString()).append(", part=").append(
				partEntities.toString()).toString());
	}

	/**
	 * 更新实体和部分实体,部分实体成功，主实体失败，部分实体放弃工作收回
	 */
	public void update() throws Exception {
		// The main record is saved first; part-entity errors surface as RuntimeException.
		super.update();
		updatePartEntities();
	}

	/**
	 * 当主实体插入成功时再插入部分实体,主实体失败，部分实体尚未开始工作，不需要收回
	 */
	public void insert() throws Exception {
		super.insert();
		updatePartEntities();
	}

	/**
	 * 同时更新元素
	 */
	public void updatePageElement(HTMLBasicComponent hTMLBasicComponent)
			throws Exception {
		super.updatePageElement(hTMLBasicComponent);

	}

	public Map getOldAttrs() {
		return oldAttrs;
	}

	/**
	 * Returns a new map; names with no matching element are copied unformatted, otherwise the
	 * first matching element drives formatting.
	 */
	public Map formatDatas(Map datas) {
		Map result = new HashMap();
		Element element = BasicComponent.getElement();
		Iterator iter = datas.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			LinkedList list = ExtendElement.findElements(element, "name", name);
			if (list == null || list.size() == 0) {
				result.put(name, value);
				continue;
			}
			Element elem = (Element) list.getFirst();
			String str = FormatFactory.getInstance().format(value, elem);
			result.put(name, str);
		}
		return result;
	}
}
