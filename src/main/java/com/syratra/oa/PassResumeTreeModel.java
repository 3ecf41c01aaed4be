/*
 * Resets the password of each user picked in a checked tree to the configured default password.
 * When a selection is submitted, setResult calls dispose, which reads the default from
 * PasswordHelper and encrypts it once. dispose keeps the encrypted value in the defaultPass field,
 * which modifyPass then writes into each selected user. Before each reset, an optional
 * "sendrestorepass" action from the page is run for that user. A browser alert reports whether the
 * run succeeded or failed.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.doaction.DoAction;
import com.syratra.doaction.DoActionHelper;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.BasicResource;
import com.syratra.resource.Resource;
import com.syratra.user.User;
import com.telvalia.util.ThreadLocals;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PassResumeTreeModel extends ExtendsResourceTreeModel implements HTMLCheckedTreeModel  {

	@Override
	public void init(HttpServletRequest request) throws Exception {
		super.init(request);
	}
	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
	}
	@Override
	public boolean getChecked(Object o) {
		return false;
	}

	@Override
	public void setResult(String result) throws Exception {
		try {
			// If any user fails, the exception stops dispose part-way, so users already handled
			// keep the new password and the rest do not.
			dispose(result);
			component.getPage().showMessage("alert('恢复成功');");
		} catch (Exception e) {
			component.getPage().showMessage("alert('恢复密码失败');");
		}
	}
	@Override
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}
	@Override
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}
	@Override
	public void setContextNode(Element nodeLink, Object modelNode)
			throws Exception {
	}
	/**
	 * @param obj
	 *            树的一个结点对象
	 * @return 如果给出的树节点对象有子节点，返回true，否则，返回false
	 */
	@Override
	public boolean hasChilds(Object obj) {
		// The node must be a Resource; a node counts as having children if its child iterator
		// yields at least one item.
		Resource res = (Resource) obj;
		return res.getChildren().hasNext();
	}
	
	/**
	 * Holds the encrypted default password that dispose sets and modifyPass reads, so modifyPass
	 * relies on dispose having run first.
	 */
	private String defaultPass = "";
	/**
	 * @param selectedId 选中的用户的id的字符串
	 * @throws Exception
	 */
	public void dispose(String selectedId) throws Exception {
		DoAction doAction = null;
		// The action is optional: it is built only when the page template contains a
		// "sendrestorepass" element, and only the first such element is used.
		NodeList list = component.getPage().getElement().getElementsByTagName("sendrestorepass");
		if (list.getLength() > 0) {
			Element elem = (Element) list.item(0);
			doAction = DoActionHelper.createDoAction(elem, "sendrestorepass");
		}
		defaultPass = PasswordHelper.getDefaultPass();
		EncryptMachine em = GetEncryptMachineTool.getEncryptMachine();
		// The value is encrypted here once, under the "userpassword" key, and stored already
		// encrypted.
		defaultPass = em.getEncryptData(defaultPass, "userpassword");
		LinkedList userList = new LinkedList();
		// The selection string is split into a list of entity ids by Tools.stringToLinkedList.
		userList = Tools.stringToLinkedList(selectedId);

		// 如果是恢复用户的密码
		Iterator iter = userList.iterator();
		while (iter.hasNext()) {
			String id = (String) iter.next();
			BasicResource resource = (BasicResource) EntityManager.getInstance().getObject(id);
			// Ids that resolve to anything other than a User, including unknown ids that come back
			// as null, fail the instanceof test and are skipped.
			if (resource instanceof User) {
				if (doAction != null){
					// The action gets the request from the thread-local holder, because setResult
					// is given only the result string and no request.
					doAction.doAction(null, (HttpServletRequest) ThreadLocals.request.get(), (User) resource);
				}
				modifyPass((User) resource);
			}
		}
	}
	/**
	 * @param 用户实体
	 * @throws Exception
	 * @effects:更新用户的用户属性(密码)为系统默认的密码
	 * @default 默认密码
	 * 
	 */
	public void modifyPass(User user) throws Exception {
		Hashtable ht = user.getAttributes();
		// The old value is removed before the encrypted default is stored under the same key.
		ht.remove("password");
		// 这里传入的参数是加密后的值，不能被再进行加密
		ht.put("password", defaultPass);
		user.update();
	}

}
