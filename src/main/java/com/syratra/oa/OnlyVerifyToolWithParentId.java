/*
 * Checks that a submitted value is not already held by another entity of the same type, optionally
 * only among entities that share a parent field. verify reads the parentfieldname attribute into
 * fieldKey and takes the first descendant carrying the key attribute. pass builds an equality
 * condition on the trimmed column and asks EntityManager for matching entities of the model's
 * type. isContentForSimpleEntity then looks among them for one in the same area with a different
 * id. Failures add the field's cname to the error list returned by getErrorList.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicModel;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

@SuppressWarnings("all")
public class OnlyVerifyToolWithParentId implements ObjectVerifyTool {

	protected String key;

	/**
	 * Parent field name, read again from the form element on each verify call; when it is empty,
	 * inSameArea imposes no area restriction.
	 */
	private String fieldKey;

	protected LinkedList list = new LinkedList();

	private String hint = "重复.";

	public OnlyVerifyToolWithParentId() {
	}

	public boolean verify(HttpServletRequest request, HTMLBasicModel model,
                          Hashtable ht, Element element) {
		try {
			this.fieldKey = element.getAttribute("parentfieldname");

			Element e = null;
			Iterator iter = ExtendElement.findElementsOfAttr(element, key)
					.iterator();
			while (iter.hasNext()) {
				e = (Element) iter.next();
				boolean pass = pass(request, model, ht, e);
				if (pass == false) {
					String cName = e.getAttribute("cname");
					list.add(cName);
					return false;
				}
				// Only the first element carrying the key is checked; the loop exits after a
				// single pass.
				break;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return true;
	}

	private boolean pass(HttpServletRequest request, HTMLBasicModel model,
                         Hashtable ht, Element e) {
		SimpleEntity obj = (SimpleEntity) model;
		try {
			String condition = getSQLCondition(request, e);
			String type = obj.getEntityType();
			// The database lookup applies only the value condition; area and id are compared in
			// memory afterwards.
			Iterator entids = EntityManager.getInstance().getEntities(type,
					0, 1, condition).iterator();

			boolean isContent = isContentForSimpleEntity(request, entids, obj, e);

			if (isContent) {
				return false;
			}

			return true;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

	}

	/**
	 * 生成新的查询条件
	 * 
	 * @param e
	 * @return
	 */
	private String getSQLCondition(HttpServletRequest request,
                                   Element e) {
		String name = e.getAttribute("name");
		String value = request.getParameter(name);
		// 转义单引号, 防止拼接到条件中的值破坏语句
		if (value != null) {
			value = value.replace("'", "''");
		}

		// For an input named f_code with submitted value A'1, the condition is
		// trim(f_code)='A''1'.
		return "trim(" + name + ")='" + value + "'";
	}

	/**
	 * 判断两个实例属性区域是否相同.
	 * 
	 * @param obj
	 * @param entity
	 * @return
	 */
	private boolean inSameArea(SimpleEntity obj, BasicEntity entity) {
		if (fieldKey != null && !fieldKey.equals("")) {

			String area1 = (String) obj.getAttributes().get(fieldKey);
			String area2 = (String) entity.getAttributes().get(fieldKey);

			// When fieldKey is set, an entity missing that field on either side counts as outside
			// the area, so it cannot clash.
			if (area1 == null || area2 == null) {
				return false;
			}
			return area1.equals(area2);
		}
		// With no parent field configured, every entity counts as being in the same area.
		return true;
	}

	private boolean isContentForSimpleEntity(HttpServletRequest request,
                                             Iterator iter, SimpleEntity obj, Element e) {
		while (iter.hasNext()) {
			BasicEntity item = (BasicEntity) iter.next();
			if (inSameArea(obj, item)) {
				// 平级编号相同则相等
				if (item.getID().equals(obj.getID())) {
					continue;
				} else {
					// Any other entity in the same area with a different id is a duplicate.
					return true;
				}
			}
		}

		return false;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public java.util.LinkedList getErrorList() {
		return list;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

}
