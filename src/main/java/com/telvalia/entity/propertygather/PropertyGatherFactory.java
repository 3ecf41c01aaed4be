/*
 * Singleton that creates the PropertyGather classes named in page configuration and merges their
 * results. Each of the three entry points reads a different element kind (propertyGather,
 * otherproperty, specialprop) and creates a fresh gatherer per element by reflection. The maps are
 * merged in element order, so for the same name a later gatherer overwrites an earlier one.
 */
package com.telvalia.entity.propertygather;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// PropertyGather生成工厂
public class PropertyGatherFactory {
	// 惟一实例
	private static PropertyGatherFactory self = new PropertyGatherFactory();

	// 隐藏构造函数
	private PropertyGatherFactory() {
	}

	// 获取惟一实例
	public static PropertyGatherFactory getInstance() {
		return self;
	}

	/*
	 * 搜集属性.
	 * 
	 * @param request 请求对象 @param pageElem 配置文件
	 * 
	 * @param attrs 实体属性 @return 锁定的属性，Map(属性名，锁定值)
	 */
	public Hashtable getPropertys(HttpServletRequest request, Element pageElem,
			Hashtable attrs) {
		Hashtable result = new Hashtable();

		Element elem;
		String className;
		NodeList list = pageElem.getElementsByTagName("propertyGather");
		for (int i = 0; i < list.getLength(); i++) {
			elem = (Element) list.item(i);
			className = elem.getAttribute("className");
			PropertyGather pg = createPropertyGather(className);
			// Each gatherer receives the whole page element rather than its own propertyGather
			// element, and a null component. Results are merged into a Hashtable, which rejects
			// null keys and values.
			result.putAll(pg.gather(request, pageElem, null, attrs));
		}
		return result;
	}

	/*
	 * 搜集其它属性.
	 * 
	 * @param request 请求对象 @param component html组件
	 * 
	 * @param attrs 实体属性 @return 锁定的属性，Map(属性名，锁定值)
	 */
	public Hashtable getOtherProperty(HttpServletRequest request,
			HTMLBasicComponent component, Hashtable attrs) {
		// Writes into the caller's attrs table itself, so the returned table is the same object,
		// with gathered values overriding existing attributes.
		Hashtable result = attrs;

		Element elem;
		String className;
		String action = request.getParameter("action");
		List list = ExtendElement.findElements(component.getElement(),
				"otherproperty", "otherproperty");
		for (int i = 0; i < list.size(); i++) {
			Map map;
			elem = (Element) list.get(i);

			// 获取搜索元素是否在搜索时采集
			String occasion = elem.getAttribute("occasion");
			// Elements whose occasion is search run only when the action parameter is search. All
			// other elements run on every request.
			if (occasion != null && occasion.equals("search")
					&& (action == null || !action.equals("search"))) {
				continue;
			}

			className = elem.getAttribute("classname");
			PropertyGather pg = createPropertyGather(className);

			// Each gatherer gets its own otherproperty element and attrs. Because result is that
			// same table, attrs already holds the values merged from earlier gatherers.
			map = pg.gather(request, elem, component, attrs);
			if (map != null && !map.isEmpty()) {
				result.putAll(map);
			}
		}
		return result;
	}

	public Map getSpecialProperty(HttpServletRequest request,
			HTMLBasicComponent component) {
		Map result = new HashMap();
		Element elem;
		String className;
		List list = ExtendElement.findElements(component.getElement(),
				"specialprop", "specialprop");
		for (int i = 0; i < list.size(); i++) {
			elem = (Element) list.get(i);
			className = elem.getAttribute("classname");
			PropertyGather pg = createPropertyGather(className);
			// Special gatherers are passed null attrs, so only gatherers that do not read attrs
			// work here.
			Map attrs = pg.gather(request, elem, component, null);
			if (attrs != null && !attrs.isEmpty()) {
				result.putAll(attrs);
			}
		}
		return result;
	}

	// 根据类名创建属性搜集对象
	private PropertyGather createPropertyGather(String className) {
		try {
			PropertyGather result = null;
			// The class needs a public no-argument constructor. Any lookup or instantiation
			// failure is rethrown as a RuntimeException.
			result = (PropertyGather) Class.forName(className).newInstance();
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
