/*
 * Copies attribute values from the current component's entity onto entities created earlier in the
 * same process. For each finished activity of the process given by attrs' "processid", it loads
 * that activity's entity and the template elements linked to the source form named by config's
 * "form". It keeps the elements whose label the activity definition marks with mayReadValue "true"
 * and copies the current entity's values for those names. setComponent must run before
 * performAction, because it sets the model the values are read from.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.telvalia.util.WorkflowHelper;
import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * FormModifyAction
 * 当流程结束，执行另一个组态界面的时候，将原来组态界面与另一个创建的组态界面相应的属性替换掉。
 * 简单说来，是这样的，我们有两个组态界面：Form1，Form2，我先用Form1进行操作，然后生成Form2，然后编辑Form2，这时，我们要用Form2替换Form1，
 * 这时就用到了FormModifyAction，加上&lt;event type="button.click" className="com.telvalia.entity.action.FormModifyAction" form="Form1"/&gt;
 * 其中的form表示mapping过来的组态，用于说明它们之间的关系。
 * 使用FormModifyAction时，要注意以下几点
 * 1.因为是对后面的组态界面进行修改，根据流程来判断，所以前面执行的组态界面应该都在同一个流程里面。
 * 2. 因为这里所用到的组态是根据组态联合字段标签的form属性来判断两个组态之间的关系，所以在实体之间必须要有联合字段标签。
 * 
 * 
 */
public class FormModifyAction extends Action
{
    /**
     * Receives a debug line for each finished activity and warnings for labels that do not match
     * and for failures.
     */
    Logger log = Logger.getLogger(FormModifyAction.class);

	// 当前组件的实体
	private AdvancedSimpleEntity model;

	// 用来存放取到的实体
	Map<String, Entity> entities = new HashMap<String, Entity>();

	// 按模板名存放模板中对应的元素
	Map<String, List<Element>> templates = new HashMap<String, List<Element>>();

	/**
	 * Besides the base behaviour, captures the component's model as an AdvancedSimpleEntity;
	 * setValues reads every copied value from this field.
	 */
	public void setComponent(HTMLBasicComponent component)
	{
		super.setComponent(component);
		model = (AdvancedSimpleEntity) component.getModel();
	}

	/**
	 * performAction
	 * 
	 * @see com.telvalia.mvc.event.Action#performAction(org.w3c.dom.Element,javax.servlet.http.HttpServletRequest,java.util.Map)
	 */
	public void performAction(Element config, HttpServletRequest request, Map attrs)
	{
		// 得到当前流程
		String id = (String) attrs.get("processid");
		ProcessInstance pi = ProcessInstanceManager.getProcess(id);
		// 得到流程中的所有活动实例
		Set<ActivityInstance> ais = pi.getActivities();
		// Collected in a set so an entity reached through several finished activities is updated
		// only once.
		Set<Entity> modified = new HashSet<Entity>();
		try
		{
			// 遍历所有的活动实例
			for (ActivityInstance ai : ais)
			{
				// 如果活动的状态不是结束，则跳过
				if (!ai.getState().equals("结束"))
					continue;
                log.debug("process activity:" + ai.getId());
				// 得到这个活动对应的实体
				Entity entity = getEntity(ai);
				// 得到这个活动对应模板中与源组态关联的元素
				List<Element> elements = getElements(ai, config.getAttribute("form"));
				// 得到两个模板的交集属性
				List<String> names = getNames(elements, ai);
				// Entities with no matching names are neither changed nor updated.
				if (names.size() > 0)
				{
					modified.add(entity);
					// 设置修改的属性值
					setValues(entity, names);
				}
			}
			// 修改所有的变化的实体
			for (Entity entity : modified)
			{
				// Updates run only after every activity has been processed, so an exception while
				// collecting means no update call is made.
				entity.update();
			}
		}
		catch (Exception e)
		{
            // Any exception is logged at warn level and rethrown unchecked.
            log.warn(e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 修改实体的属性，原来属性对应成现在的。
	 * 
	 * @param entity
	 *            修改的实体
	 * @param names
	 *            对应的属性
	 */
	@SuppressWarnings("unchecked")
	private void setValues(Entity entity, List<String> names)
	{
		Map attrs = entity.getAttributes();
		for (String name : names)
		{
			// The current model's values overwrite the target entity's values for the same keys.
			// The change stays in memory until performAction calls update.
			attrs.put(name, model.getAttributes().get(name));
		}
	}

	/**
	 * 得到过程中的一个实体，存入Map中
	 * 
	 * @param ai
	 *            过程中的一个活动
	 * @return
	 * @throws RemoteException
	 * @throws Exception
	 */
	private Entity getEntity(ActivityInstance ai) throws RemoteException, Exception
	{
		// 拿到实体id
		String eid = WorkflowHelper.getEntityId(ai);
		// 从map里面拿出实体
		Entity entity = entities.get(eid);
		// 如果没有
		if (entity == null)
		{
			WorkflowHelper.getTemplateName(ai);
			// 新模板创建的实体
			entity = WorkflowHelper.getEntity(ai);
			// 将这个实体存入map
			entities.put(entity.getID(), entity);
		}
		// Later activities with the same entity id return this cached instance, so every setValues
		// call for that id changes one object.
		return entity;
	}

	/**
	 * 得到活动对应模板中与源组态关联的元素，按模板名缓存
	 * 
	 * @param ai
	 * @return
	 * @throws RemoteException
	 * @throws Exception
	 */
	private List<Element> getElements(ActivityInstance ai, String source) throws RemoteException, Exception
	{
		// 获得模板的名字
		String name = WorkflowHelper.getTemplateName(ai);
		// 获得模板里面的元素列表
		List<Element> elements = templates.get(name);
		if (elements == null)
		{
			// The cache key is the template name alone, and the maps are instance fields, so a
			// computed list is reused on every later lookup of that template.
			elements = getElements(name, source);
			templates.put(name, elements);
		}
		return elements;
	}

	/**
	 * 得到两个组态文件的交集属性
	 * 
	 * @param elements
	 * @param ai
	 * @return
	 */
	private List<String> getNames(List<Element> elements, ActivityInstance ai)
	{
		// Returns form field names, not labels; matching uses each element's cname against the
		// definition's labelValue.
		List<String> result = new LinkedList<String>();
		// 得到流程定义的拓展属性
		Element e = ai.getDefine().getExtendsAttributes();
		for (Element formE : elements)
		{
			// 得到每一个属性的中文名称
			String cname = formE.getAttribute("cname");
			// 找到流程定义的拓展属性中所有和现在的属性相同的属性名字
			List l = ExtendElement.findElements(e, "labelValue", cname);
			// 如果找到的属性不是恰好一个
			if (l.size() != 1)
			{
                // Both zero matches and more than one match skip the element after a warning.
                log.warn("流程定义里没有该元素：" + cname);
				continue;
			}
			// 取出同名的拓展属性中文名称，这个属性中文名称是流程中的属性，不是组态的属性。
			Element readE = (Element) l.get(0);
			// Only a mayReadValue of exactly "true" adds the form field's name. Any other value,
			// including an empty attribute, skips it.
			String readOnly = readE.getAttribute("mayReadValue");
			// 得到属性是只读还是可以编辑
			if (readOnly.equals("true"))
				result.add(formE.getAttribute("name"));
		}
		return result;
	}

	/**
	 * 从一个组态文件里面，得到与源组态关联的所有元素的列表。
	 * 
	 * @param target
	 * @param source
	 * @return
	 */
	private List<Element> getElements(String target, String source)
	{
		List<Element> result = new LinkedList<Element>();
		try
		{
			Template template = TemplateManager.getInstance().getTemplateByName(target);
            // 得到组态中的实体模板
            Element element = (Element) template.getDocument().getElementsByTagName("form").item(0);
            // These pairs are passed to findElements to select link fields whose entityfind names
            // ForeEntityFinder and whose templatename is the source form.
            Hashtable map = new Hashtable();
            map.put("entityfind", "com.telvalia.entity.entityfinder.ForeEntityFinder");
            map.put("templatename", source);
            // Each match is a link field to the source form; its name then selects, through the
            // "source" attribute, the fields fed from that link.
            List<Element> l = ExtendElement.findElements(element, map);
            if (l.size() <= 0)
                return result;
            // Example: one link field named parent and two fields with source "parent" add those
            // two fields to the result.
            for (Element e : l) {
                String eSource = e.getAttribute("name");
                // 得到form里面的所有元素
                List<Element> el = ExtendElement.findElements(element, "source", eSource);
                for (Element ee : el) {
                    // 将获得的所有元素加到列表里面
                    result.add(ee);
                }
            }
			return result;
		}
		catch (Exception e)
		{
			// Template lookup failures are rethrown unchecked; when no link field exists, the
			// empty list is returned instead.
			throw new RuntimeException(e);
		}
	}
}
