/*
 * Inserts a new entity built from the template named by the config's "form" attribute. The
 * template's first form element supplies the entity type and table name, and the parent id comes
 * from the current component's model. Each field declared with a fieldtype takes its value from
 * attrs when one is present. Expression-generated values are then merged in, the map is formatted,
 * and the result is copied into a fresh HTMLLazyEntityModel and inserted.
 */
package com.telvalia.entity.action;

import com.telvalia.component.format.FormatFactory;
import com.telvalia.expression.ExpressionGenerator;
import com.telvalia.mvc.event.Action;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLLazyEntityModel;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.Template;
import com.syratra.htmlcomponent.TemplateManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 
 * 实现的功能是通过一个模板，新建一个实体，并且对里面的属性进行赋非空的值。
 * 		&lt;event type="button.click" className="com.telvalia.entity.action.CreateEntityAction" form="aa"&gt;
 *			&lt;attr name="f_name"&gt;share&lt;/attr&gt;
 *			&lt;attr name="f_birthday"&gt;123&lt;/attr&gt;
 *		&lt;/event&gt;
 * 
 * 其中的form是模块的名字，里面的attr是用来对实体的值进行定义的，其中的value是从页面上所输出的值。
 */
public class CreateEntityAction extends Action
{

	public void performAction(Element config, HttpServletRequest request,
			Map attrs)
	{
		// 得到配置文件的模板的组态的名字
		try
		{
			String formName = config.getAttribute("form");
			Template template = TemplateManager.getInstance().getTemplateByName(
					formName);
			// 得到模板里面的实体组态文件root
			Element root = template.getDocument().getDocumentElement();
			Element formElem = (Element) root.getElementsByTagName("form").item(0);
			HTMLLazyEntityModel entity = new HTMLLazyEntityModel();
			Map map = new HashMap();
			map.put("entitytype", formElem.getAttribute("entitytype"));
			map.put("tablename", formElem.getAttribute("tablename"));
			// The new entity gets the same parent as the entity behind the triggering component,
			// with getParentId converted to a string by String.valueOf.
			map.put("parentid", String.valueOf(((SimpleEntity) component.getModel()).getParentId()));
			// 得到实体里面的所有属性
			for (Iterator iter = ExtendElement.findElementsOfAttr(formElem, "fieldtype").iterator(); iter.hasNext();)
			{
				Element e = (Element) iter.next();
				String name = e.getAttribute("name");
				String value = (String) attrs.get(name);
				// Fields with no value in attrs are left out of the map rather than stored as
				// null.
				if (value != null)
					map.put(name, value);
			}
			// 根据表达式生成属性值并加入map，然后格式化
			Map nmap = ExpressionGenerator.getInstance().generateValues(formElem,
					map, null, null);
			// Generated values are applied after the submitted ones, so a generated value replaces
			// a submitted value under the same key.
			map.putAll(nmap);
			// Formatting runs on the merged map before it is copied into the entity's attributes.
			FormatFactory.format(formElem, map);

			entity.attributes.putAll(map);
			entity.insert();
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
