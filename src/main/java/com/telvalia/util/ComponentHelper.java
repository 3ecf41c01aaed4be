/*
 * Helpers for navigating the component tree and resolving variables. Components are found by class
 * up the parent chain, down through the children, or by exact class name in an iterator.
 * getAttribute resolves a name from a component's public field or method, then its form model,
 * then its parent's form model, then the request. disposeHidden applies page conditions to hidden
 * elements and records the request that getAttribute falls back to, so it must run first for
 * request parameters to be reachable.
 */
package com.telvalia.util;

import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.htmlcomponent.HTMLPage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.management.Attribute;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 组件助手
 * 
 *
 */
@SuppressWarnings("unchecked")
public class ComponentHelper {

	/**
	 * 保存disposeHidden传入的request，供getAttribute从请求中取参数
	 */
	public static HttpServletRequest selrequest = null;

	/**
	 * Per-thread copy of the request set by disposeHidden; getAttribute prefers it over the static
	 * selrequest, which any thread can overwrite.
	 */
	private static final ThreadLocal<HttpServletRequest> threadRequest = new ThreadLocal<HttpServletRequest>();

	/**
	 * 根据类名称，在组件之集中查找该类的实例
	 * 
	 * @param componentsIter
	 *            组件之集
	 * @param className
	 *            类名称
	 * @return 若找到，则返回该实例，否则返回null
	 */
	public static HTMLBasicComponent findComponentInstance(Iterator componentsIter, String className)
	{
		while (componentsIter.hasNext())
		{
			// 遍历组件之集的每一个组件
			HTMLBasicComponent subcomp = (HTMLBasicComponent) componentsIter.next();

			// 如果该组件为参数中指定的类的实例，则返回
			String compClassName = subcomp.getClass().getName();
			// Only the exact runtime class name matches, so subclasses are not returned, and the
			// iterator is left just past the match.
			if (compClassName.equals(className))
			{
				return subcomp;
			}
		}
		return null;
	}

	/**
	 * 获得指定类的组件
	 * 
	 * @param child
	 *            当前执行的组件
	 * @param c
	 *            指定的类
	 * @return 指定类的对象，不存在时返回null
	 */
	public static HTMLBasicComponent getComponent(HTMLBasicComponent child, Class c)
	{
		HTMLBasicComponent comp = child;
		// The search starts at child itself, so a child already of class c is returned; reaching a
		// null parent ends the walk with null.
		while (comp != null&&!c.isInstance(comp))
		{
			comp = comp.getParent();
		}
		return comp;
	}

	/**
	 * 根据变量名获得变量值,位置如下： 1.组建定义的类属性;2.实体类;3.request
	 * 
	 * @param comp
	 *            当前的组件
	 * @param variable
	 *            变量名
	 * @return 值
	 */
	public static String getAttribute(HTMLBasicComponent comp, String variable)
	{
		try
		{
			String result = new String();

			Attribute attribute = getComponentAttribute(comp, variable);
			if (attribute != null)
			{
				result = (String) attribute.getValue();
				return result;
			}

			attribute = getModelAttribute(comp, variable);
			if (attribute != null)
			{
				result = (String) attribute.getValue();
				return result;
			}

			// 如果comp不在form中，取component的父form中的值
			HTMLBasicComponent component = comp.getParent();
			// Only the direct parent's model is checked, not further ancestors.
			attribute = getModelAttribute(component, variable);
			if (attribute != null)
			{
				result = (String) attribute.getValue();
				return result;
			}

			// 直接从request中 getParameter
			HttpServletRequest request = threadRequest.get() != null ? threadRequest.get() : selrequest;
			result = request.getParameter(variable);
			if (result != null)
			{
				return result;
			}
			return null;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取组件自定义的属性
	 * 
	 * @param comp
	 * @param variable
	 * @return
	 * @throws Exception
	 */
	private static Attribute getComponentAttribute(HTMLBasicComponent comp, String variable) throws Exception
	{
		String text = new String();
		Field field = null;
		Method method = null;
		try
		{
			// 应用类中找公有属性变量，private的找不到
			field = comp.getClass().getField(variable);
			if (field != null)
			{
				Object value = field.get(comp);
				text = value == null ? null : value.toString();
				if (text != null)
				{
					return new Attribute(variable, text);
				}
			}
		}
		catch (NoSuchFieldException e)
		{
			// When no such field exists, a public no-argument method named by
			// upperFirstCharacter(variable) is invoked and its toString result returned.
			// NoSuchMethodException is ignored, so resolution moves on to the model.
			String newvariable = StringHelper.upperFirstCharacter(variable);
			try
			{
				// 应用类中 找方法
				method = comp.getClass().getMethod(newvariable);
				if (method != null)
				{
					text = method.invoke(comp).toString();
					if (text != null)
					{
						return new Attribute(variable, text);
					}
				}
			}
			catch (NoSuchMethodException ex)
			{}
		}
		return null;
	}

	/**
	 * 获取当前form中的数据,注在这里面是有缓存的,注意刷新数据
	 * 
	 * @param comp
	 * @param variable
	 * @return
	 * @throws Exception
	 */
	private static Attribute getModelAttribute(HTMLBasicComponent comp, String variable) throws Exception
	{
		// 获取实体中的属性
		HTMLBasicModel model = comp.getModel();

		// 只处理表单模型
		if (model instanceof HTMLFormModel)
		{
			String value = (String) ((HTMLFormModel) model).getAttributes().get(variable);
			if (value != null)
			{
				return new Attribute(variable, value);
			}
		}
		return null;
	}

	/**
	 * Depth-first search starting with parent itself. Children are visited in iterator order, and
	 * the first match in any subtree is returned, or null if none.
	 */
	public static HTMLBasicComponent getChildComponent(HTMLBasicComponent parent, Class c)
	{
		// 找到本身
		if (c.isInstance(parent))
		{
			return parent;
		}

		// 得到其子组件
		Iterator iter = parent.getChildrenComponents();

		// 递归找到子 子组件中的对应值
		while (iter.hasNext())
		{
			HTMLBasicComponent comp = (HTMLBasicComponent) iter.next();
			HTMLBasicComponent result = getChildComponent(comp, c);
			if (result != null)
				return result;
		}
		return null;
	}

	/**
	 * 获取form中的实体
	 * 
	 * @param component
	 * @return
	 */
	public static Entity getFormEntity(HTMLBasicComponent component)
	{
		// 没有父节点了，直接返回空
		if (component != null)
		{
			// Climbs the parents until it finds a component whose model is an Entity. A field
			// inside a form gets the form's entity, and a chain with no Entity model ends in null.
			if (!(component.getModel() instanceof Entity))
			{
				return getFormEntity(component.getParent());
			}
		}
		else
		{
			return null;
		}
		return (Entity) component.getModel();
	}

	/**
	 * 设置组件的隐藏或显示
	 * 
	 * @param request
	 * @param component
	 */
	public static void disposeHidden(HttpServletRequest request, HTMLBasicComponent component)
	{
		// 让ComponentHelper中定义的静态变量selrequest与request指向同一个地址
		// 是因为getAttribute中会用到selrequest;
		// 页面本身不做处理
		if(component instanceof HTMLPage){
			return;
		}
		
		ComponentHelper.selrequest = request;
		threadRequest.set(request);

		// 找到此组件中所有需要显示隐藏的元素
		Iterator iter = ExtendElement.findElements(component.getElement(), "hiddens", "hiddens").iterator();

		while (iter.hasNext())
		{
			Element hidelement = (Element) iter.next();
			// 得到页面元素
			Element parent = component.getPage().getElement();

			// 查找页面中与该隐藏元素名称对应的条件元素
			Iterator iterator = ExtendElement.findElements(parent, "hidname", hidelement.getAttribute("name"))
					.iterator();

			while (iterator.hasNext())
			{
				// Every page element whose hidname matches the hidden element's name is applied in
				// turn, so with several conditions the last one processed decides the attribute.
				Element condition = (Element) iterator.next();
				// 没有condition属性则跳过
				if (!condition.hasAttribute("condition"))
				{
					continue;
				}
				else
				{
					// 获取条件表达式
					String expression = condition.getAttribute("condition");
					Element hidaction = (Element) condition.getElementsByTagName("hidaction").item(0);

					// "height"
					String attrname = hidaction.getAttribute("attrname");
					// "100px"
					String yesvalue = hidaction.getAttribute("yesvalue");
					// "0px"
					String novalue = hidaction.getAttribute("novalue");
					if (ExpressionHelper.getLogicValue(component, expression))
					{
						hidelement.setAttribute(attrname, yesvalue);
					}
					else
					{
						// An empty or absent novalue removes the attribute instead. With attrname
						// height, yesvalue 100px and no novalue, a true condition sets height to
						// 100px and a false one removes height.
						if (novalue != null && !novalue.equals(""))
						{
							hidelement.setAttribute(attrname, novalue);
						}
						else
						{
							// 没有否定值时去掉该属性
							hidelement.removeAttribute(attrname);
						}
					}
				}
			}
		}
	}
}
