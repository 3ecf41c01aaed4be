/*
 * For each attr child of the event configuration, changes the expiration number kept in the field
 * named by its "expiration" attribute. If the attr's entitytype equals the triggering entity's
 * type, that entity is changed. Otherwise the first entity of the named type with the same
 * parentid is changed, searched for within the page held for this thread. Nothing happens when no
 * such entity is found.
 */
package com.telvalia.entity.action;

import com.telvalia.mvc.event.Action;
import com.telvalia.util.ThreadLocals;
import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.htmlcomponent.HTMLPage;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * expiration number action，改变过期号
 * 
 * 使用方法： &lt;event type="button.click" className="com.telvalia.entity.action.ExpirationNumberAction"&gt; &lt;attr
 * expiration="f_times" entitytype="perform_type"/&gt; &lt;/event&gt;
 * 
 * 其中expiration的属性表示，需要修改实体过期号的字段。 其中entitytype表示，需要修改的实体的类型。
 * 
 * 
 */
public class ExpirationNumberAction extends Action
{

	public void performAction(Element config, HttpServletRequest request,
			Map attrs)
	{
		// 得到触发这个事件的实体。
		AdvancedSimpleEntity model = (AdvancedSimpleEntity) component
				.getModel();
		// 得到配置文件中的attr节点列表
		NodeList nodes = config.getElementsByTagName("attr");
		// 遍历所有的attr节点列表
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// Each attr is handled on its own, so two attrs naming the same type and field change
			// the same entity twice.
			Element node = (Element) nodes.item(i);
			// 得到过期号的字段名
			String name = node.getAttribute("expiration");
			// 得到实体的类型
			String entityType = node.getAttribute("entitytype");

			// 如果与当前实体类型相同，修改当前实体的过期号，否则修改同父亲下该类型的实体的过期号
			if (model.getEntityType().equals(entityType))
			{
				model.expirationNumber(name);
			}
			else
			{
				// The sibling lookup keys on the triggering entity's parentid attribute, so that
				// attribute must hold the shared parent's id.
				String parentid = (String) model.getAttributes().get("parentid");
				// 取出页面
				HTMLPage page = (HTMLPage) ThreadLocals.page.get();
				Collection list = EntityManager.getInstance().getEntities(
						entityType, "parentid", parentid, page);
				if (list != null && !list.isEmpty())
				{
					// Only the first entity the collection's iterator yields is changed, even when
					// several share the parent.
					Entity ent = (Entity) list.iterator().next();
					((BasicEntity) ent).expirationNumber(name);
				}
			}
		}
	}
}
