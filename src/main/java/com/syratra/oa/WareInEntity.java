/*
 * Records goods coming into stock on top of a plain entity and keeps a matching ware row in table
 * t_kcxx in step. A search action looks up the ware by name and copies its name, type and
 * department into this entity's attributes. A confirm action writes the entered name, type and
 * department to the ware and adds inputnumber to its total. It then inserts the ware if it has no
 * id, or updates it otherwise. updateAttributes acts on the action stored by the latest service
 * call.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.StringTool;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WareInEntity extends SimpleEntity {
	private static final long serialVersionUID = 8057068122182639081L;

	/**
	 * Cached ware row; once set, it is reused by later searches and by confirm in the same
	 * instance.
	 */
	private SimpleEntity wareEntity;

	private String action;

	public WareInEntity() {}

	public WareInEntity(Hashtable attr) {
		super(attr);
	}

	@Override
	public void updatePageElement(HTMLBasicComponent component)
			throws Exception {
	}

	@Override
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
	}

	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.service(request, response);
		action = request.getParameter("action");
		// Because of the wareEntity == null check, only the first search per instance queries by
		// name; a later search with another name keeps the first ware.
		if ((action != null) && action.equals("search") && (wareEntity == null)) {
			String name = request.getParameter("name");
			wareEntity = getWareEntity(name);
			updateAttr();
		}
	}

	private void updateAttr() {
		getAttributes().put("name", getWareEntityAttr("name"));
		getAttributes().put("type", getWareEntityAttr("type"));
		getAttributes().put("department", getWareEntityAttr("department"));
	}

	/**
	 * A missing attribute becomes an empty string, never null.
	 */
	private String getWareEntityAttr(String attrName) {
		String result = "";
		if (wareEntity.getAttributes().get(attrName) != null) {
			result = (String) wareEntity.getAttributes().get(attrName);
		}
		return result;
	}

	/**
	 * Exactly one match is used as found. No match, or several matches, yields a new entity built
	 * from the name with counts of zero; attr sets no id, and updateWareEntity inserts any ware
	 * whose id is missing.
	 */
	public SimpleEntity getWareEntity(String wareName) throws Exception {
		SimpleEntity result = null;
		Hashtable cond = new Hashtable();
		cond.put("name", wareName);
		cond.put("entitytype", "ware");
		cond.put("tablename", "t_kcxx");
		LinkedList list = EntityManager.getInstance().getObjects(
				"com.syratra.baseadapter.SimpleEntity", cond);
		if (list.size() == 1) {
			result = (SimpleEntity) list.get(0);
		} else {
			Hashtable attr = new Hashtable();
			attr.put("entitytype", "ware");
			attr.put("tablename", "t_kcxx");
			attr.put("zongshu", "0");
			attr.put("ylsl", "0");
			attr.put("wlsl", "0");
			attr.put("name", wareName);
			result = (SimpleEntity) EntityManager
					.newObject(
							"com.syratra.baseadapter.SimpleEntity",
							attr);
		}
		return result;
	}

	@Override
	public void updateAttributes(Hashtable hashtable) throws Exception {
		super.updateAttributes(hashtable);
		if ((action != null) && action.equals("confirm")) {
			updateWareEntity();
		}
	}

	private void updateWareEntity() throws Exception {
		if (wareEntity == null) {
			// Without a prior search, the ware is found by this entity's name attribute.
			wareEntity = getWareEntity((String) getAttributes().get("name"));
		}
		updateWareEntityAttr();
		if (wareEntity.getAttributes().get("id") == null) {
			// A new row takes its id from SequenceFind before it is inserted.
			wareEntity.getAttributes().put("id",
					String.valueOf(SequenceFind.getID()));
			wareEntity.insert();
		} else {
			wareEntity.update();
		}
	}

	private void updateWareEntityAttr() {
		String wareName = (String) getAttributes().get("name");
		String type = (String) getAttributes().get("type");
		String department = (String) getAttributes().get("department");
		String number = (String) getAttributes().get("inputnumber");

		wareEntity.getAttributes().put("name", wareName);
		wareEntity.getAttributes().put("type", type);
		wareEntity.getAttributes().put("department", department);
		// The entered quantity adds to the stored total, e.g. zongshu "10" plus inputnumber "5"
		// stores "15" in zongshu; wlsl is that total less ylsl, which is left unchanged.
		int stockNumber = StringTool.stringToInt((String) wareEntity
				.getAttributes().get("zongshu"));
		int inputNumber = StringTool.stringToInt(number);
		String total = StringTool.intToString(stockNumber + inputNumber);
		wareEntity.getAttributes().put("zongshu", total);
		wareEntity.getAttributes().put("wlsl", StringTool.intToString(stockNumber + inputNumber
				- StringTool.stringToInt((String) wareEntity.getAttributes().get("ylsl"))));
	}
}
