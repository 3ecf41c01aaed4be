/*
 * Checks that a submitted form value is not already used by another record of the same entity type
 * owned by the logged-in user. verify reads the session user and collects the form's input
 * elements that carry a fieldtype attribute. It tests only the first of these that also has the
 * configured key attribute. pass loads all objects of the model's class from EntityManager, and
 * isContent scans them for a clash. A failure adds the field's cname to the error list, which
 * getErrorList returns and getHint pairs with a message.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.BasicEntity;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 审核该字段在登录用户的数据中是否重复. 重复时,使用提示信息.
 */
@SuppressWarnings("all")
public class OnlyVerifyToolWithLoginUser implements ObjectVerifyTool {

	/**
	 * Name of the element attribute that marks a field for this check; verify reads it on the form
	 * and on each input, so it must be set through setKey first.
	 */
	protected String key;

	/**
	 * Collects cname values of failed fields; it is never cleared here, so it grows over calls on
	 * the same instance.
	 */
	protected LinkedList list = new LinkedList();

	private User user;

	private String hint = "重复.";

	public OnlyVerifyToolWithLoginUser() {
	}

	public boolean verify(HttpServletRequest request, HTMLBasicModel model,
                          Hashtable ht, Element element) {
		// 如果该字段不需要验证,直接过.
		String formKey = element.getAttribute(key);
		// An empty or missing key attribute on the form element means the form is not subject to
		// this check.
		if (formKey == null || formKey.equals("")) {
			return true;
		}
		// Stored in a field because isContent compares each record's f_user against this user's
		// name.
		this.user = (User) request.getSession().getAttribute("loginUser");
		LinkedList dealElements = getDealElements(element);
		Iterator iter = dealElements.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			if (e.getAttribute(key) != null && !e.getAttribute(key).equals("")) {
				boolean pass = pass(request, model, ht, e);
				if (pass == false) {
					String cName = e.getAttribute("cname");
					list.add(cName);
					return false;
				}
				// 只验证第一个需要验证的字段
				return true;
			}
		}

		return true;
	}

	private boolean pass(HttpServletRequest request, HTMLBasicModel model,
                         Hashtable ht, Element e) {
		BasicEntity obj = (BasicEntity) model;
		try {
			// Loads every stored object of the model's class; filtering by type, owner and value
			// happens afterwards in isContent.
			LinkedList objects = EntityManager.getInstance().getObjects(
					model.getClass().getName());

			boolean isContent = isContent(request, objects, obj, e);

			if (isContent) {
				return false;
			}

			return true;
		} catch (Exception ex) {
			// Lookup failures propagate as an unchecked exception instead of being reported as a
			// failed check.
			throw new RuntimeException(ex);
		}

	}

	/**
	 * 得到能处理的字段
	 * 
	 * @param element
	 * @return
	 */
	private LinkedList getDealElements(Element element) {
		LinkedList result = new LinkedList();
		NodeList nl = element.getElementsByTagName("input");
		for (int i = 0; i < nl.getLength(); i++) {
			Element input = (Element) nl.item(i);
			// Only inputs with a fieldtype attribute are candidates, in document order as returned
			// by getElementsByTagName.
			if (input.hasAttribute("fieldtype")) {
				result.add(input);
			}
		}

		return result;
	}

	private boolean isContent(HttpServletRequest request, LinkedList objs,
                              BasicEntity obj, Element e) {
		// The submitted value is looked up by the input's name attribute, and the same name is
		// used as the attribute key on each stored record.
		String fieldValue = request.getParameter(e.getAttribute("name"));
		Iterator iter = objs.iterator();
		while (iter.hasNext()) {
			BasicEntity item = (BasicEntity) iter.next();
			// Records with no entity type or no f_user are skipped, so only typed, owned records
			// can clash.
			if (item.entityType == null) {

			} else {
				if (item.entityType.equals(obj.entityType)) {
					if (item.getAttributes().get("f_user") == null) {

					} else {
						if (item.getAttributes().get("f_user").equals(
								user.getName())) {
							// 平级编号相同则相等
							if (item.getID().equals(obj.getID())) {
								continue;
							}
							// 判断值是否相同
							Object itemValue = item.getAttributes().get(
									e.getAttribute("name"));
							// The stored value is compared with the trimmed submission, e.g.
							// stored "A101" matches submitted " A101 "; the stored value itself is
							// not trimmed.
							if (itemValue != null && fieldValue != null
									&& itemValue.equals(fieldValue.trim())) {
								return true;
							}
						}
					}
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

	public LinkedList getErrorList() {
		return list;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

}
