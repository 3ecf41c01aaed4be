/*
 * Sends short messages to users chosen through a separate selector popup. init points the
 * "otherselect" buttons at this component's name. The popup reports the picks through
 * dispose(name, selectId), which fills the named display element, stores the accepted ids in the
 * hidden f_peopleid field and sets action to "selectpeoples". On action "real", service reads
 * those ids from the page, checks that content is present and at most 50 characters, finds each
 * user's mobile number in their personalinfo entity and sends one Note per number.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.note.Note;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 通过内部选择模式向选择的人发送内部短信
 * 即：不通过地址本，直接选择发送人列表，然后向选择的人发送短信。
 *
 */
public class SendNoteForInteriorComponent extends HTMLBasicComponent implements
		DisposeSelectResult {

	public SendNoteForInteriorComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		// super.init must run first so the element is set before replaceCompID searches it.
		super.init(request, e);
		/**
		 * 替换掉引用的另一个component的id
		 */
		replaceCompID();
	}

	protected void updateElement() throws Exception {
		super.updateElement();
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		/**
		 * 响应用户提交的消息
		 */
		String action = request.getParameter("action");
		if (action != null && action.equals("real")) {
			/**
			 * 进行发送，首先判断是否选择了发送的用户
			 */
			String allUserIDS = getSendUserID();
			if (allUserIDS == null || allUserIDS.equals("")) {
				/**
				 * 没有选择接收人员
				 */
				getPage().showMessage("alert('您未选择接收用户，请选择！')");
				return;
			}

			/**
			 * 选择了人员，接着判断是否输入了内容
			 */
			String content = request.getParameter("f_content");
			// Checked before checkContent so that empty content gets its own message; checkContent
			// then tests only the length.
			if (content == null || content.equals("")) {
				/**
				 * 用户没有输入发送内容
				 */
				getPage().showMessage("alert('您未输入发送内容，请输入！')");
				return;
			}

			/**
			 * 校验通过，现在进行发送，看看短信服务是否启动
			 * 首先判断短信内容是合法的
			 */
			if (!checkContent(content)) {
				/**
				 * 返回提示
				 */
				getPage().showMessage("alert('请输入短信,并且不能超过最大长度。')");
				return;
			}

			// The sender is the User stored in the session under "loginUser".
			User loginUser = (User) request.getSession()
				.getAttribute("loginUser");
			LinkedList userList = Tools.stringToLinkedList(allUserIDS);
			Iterator iter = userList.iterator();
			while (iter.hasNext()) {
				String id = (String) iter.next();
				String phone = getUserPhoneNumber(id);
				// Users with no personalinfo record or no mobile number are skipped silently, and
				// the run can still end with the success message.
				if (phone == null || phone.equals("")) {
					/**
					 * 用户没有输入手机号码，则忽略该用户的发送请求
					 */
					continue;
				}

				Note n = new Note(loginUser, phone, content);
				try {
					// The first failed send stops the loop: notes already sent stay sent, later
					// users get none and no success message is shown.
					n.sendMessage();
				} catch (Exception ex) {
					/**
					 * 说明服务没有启动，直接退出
					 */
					getPage().showMessage("alert('服务没有启动,短信发送失败!')");
					return;
				}
			}

			/**
			 * 短信发送成功，提示用户
			 */
			getPage().showMessage("alert('发送成功！')");
		}
	}

	/**
	 * 得到用户的手机号码
	 *
	 * @param id
	 */
	private String getUserPhoneNumber(String id) {
		String result = "";
		// The id must resolve to a User, because getPersonInforEntity calls getID on it.
		User user = (User) EntityManager.getInstance().getObject(id);
		SimpleEntity se = getPersonInforEntity(user);
		if (se != null) {
			result = (String) se.getAttributes().get("f_mobiletelephone");
		}
		return result;
	}

	/**
	 * @function 获取帐号相应的个人信息
	 *
	 * @param user
	 */
	private SimpleEntity getPersonInforEntity(User user) {
		SimpleEntity result = null;
		Hashtable ht = new Hashtable();
		// Queries personalinfo entities by user id; if several match, the first is used.
		ht.put("entitytype", "personalinfo");
		ht.put("userid", user.getID());
		// Query failures are rethrown so the caller does not report the send as successful.
		try {
			LinkedList list = EntityManager.getInstance().getObjects(
					"com.syratra.baseadapter.SimpleEntity", ht);
			if (list != null && list.size() > 0) {
				result = (SimpleEntity) list.get(0);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	public void dispose(String selectid) throws Exception {
		return;
	}

	/**
	 * 资源处理器，将返回回来的人员列表填入到toName
	 */
	public void dispose(String name, String selectId) {
		LinkedList resurceIds = new LinkedList();
		// The element to fill is found by its name attribute; at least one match must exist.
		Element modify = (Element) ExtendElement.findElements(getElement(), "name",
				name).get(0);
		String showResourceType = getShowResourceType(modify);
		String attNames = getShowResourceAttName(modify);
		LinkedList attrs = Tools.stringToLinkedList(attNames);
		LinkedList idS = Tools.stringToLinkedList(selectId);
		Iterator iter = idS.iterator();
		String s = "";
		while (iter.hasNext()) {
			Entity res = (Entity) EntityManager.getInstance().getObject(
					(String) iter.next());
			// Keeps only entities whose "resourcetype" is listed in the element's showresourcetype
			// attribute. For example, with "user,dept", an entity typed "user" is kept.
			if (inShowResuorceType(showResourceType, res)) {
				/**
				 * 将符合条件的对象的id另存入到队列中
				 */
				resurceIds.add(res.getID());
				// Adds the non-empty value of each attribute named in chinaattrname, followed by a
				// comma; two users named A and B give "A,B," before trimming.
				Iterator attsIter = attrs.iterator();
				while (attsIter.hasNext()) {
					String at = (String) attsIter.next();
					at = (String) res.getAttributes().get(at);
					if (at != null && !at.equals("")) {
						s += "" + at + ",";
					}
				}
			}
		}
		// Removes the trailing comma left by the loop.
		if (s.endsWith(",")) {
			s = s.substring(0, s.length() - 1);
		}
		modifyAttribute(name, s);

		/**
		 * 将第二次符合条件的对象的id存入到页面的支持域
		 */
		String ids = Tools.LinkedListTostring(resurceIds);
		// Only the ids that passed the type filter are stored, so getSendUserID later sees the
		// same set.
		modifyHiddenValue(ids);

		/**
		 * 修改action域的值为selectpeoples
		 */
		Element action = (Element) ExtendElement.findElements(getElement(), "name",
				"action").get(0);
		// Marks the next submit as a selection update, so service does not treat it as a send
		// ("real").
		action.setAttribute("value", "selectpeoples");
	}

	protected void modifyHiddenValue(String ids) {
		LinkedList temp = ExtendElement.findElements(getElement(), "name", "f_peopleid");
		if (temp != null && temp.size() != 0) {
			/**
			 * 找到元素
			 */
			Element peopleid = (Element) temp.get(0);
			peopleid.setAttribute("value", ids);
		} else {
			// A page template without the f_peopleid field cannot hold the selection, so this
			// fails at once.
			throw new RuntimeException("未设定f_peopleid隐藏域");
		}
	}

	public void dispose(Hashtable ht) {
	}

	/**
	 * 获取显示的资源的类型
	 *
	 * @param e
	 *            Element
	 * @return String
	 */
	protected String getShowResourceType(Element e) {
		String result = e.getAttribute("showresourcetype");
		if (result != null && !result.equals("")) {
			return result;
		} else {
			throw new RuntimeException("未设置showResourceType属性");
		}
	}

	protected String getShowResourceAttName(Element e) {
		String result = e.getAttribute("chinaattrname");
		if (result != null && !result.equals("")) {
			return result;
		} else {
			throw new RuntimeException("未在需要填充的元素中设定chinaattrname属性");
		}
	}

	/**
	 *
	 * @param showTypes
	 *            String
	 * @param res
	 *            Entity
	 * @return boolean
	 */
	protected boolean inShowResuorceType(String showTypes,
			Entity res) {
		String resourceType = (String) res.getAttributes().get("resourcetype");
		if (resourceType != null && !resourceType.equals("")) {
			// Matches the resource type exactly against each item of the showresourcetype list.
			if (Tools.stringToLinkedList(showTypes).contains(resourceType)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 修改属性— 为了给ToName元素填入相应的内容
	 *
	 * @param name
	 *            String
	 * @param selecteds
	 *            String
	 */
	protected void modifyAttribute(String name, String selecteds) {
		Element e = (Element) ExtendElement.findElements(element, "name", name).get(0);
		/**
		 * 找到元素，然后进行子节点的加添
		 */
		Node node = element.getOwnerDocument().createTextNode(selecteds);
		// Replaces all existing children with a single text node.
		ExtendElement.removeChilds(e);
		e.appendChild(node);
	}

	/**
	 * 得到用户选择的接收人员
	 */
	private String getSendUserID() {
		String result = "";
		Element peopleIDS = (Element) ExtendElement.findElements(element, "name",
				"f_peopleid").get(0);
		result = peopleIDS.getAttribute("value");
		return result;
	}

	/**
	 * 替换掉compid=#compid#,使得"选择收信人"按钮的onclick事件可以正常使用
	 */
	private void replaceCompID() {
		LinkedList temp = ExtendElement.findElements(element, "name", "otherselect");
		Iterator iter = temp.iterator();
		while (iter.hasNext()) {
			Element e = (Element) iter.next();
			String onclick = e.getAttribute("onclick");
			// Puts this component's name into the button's URL so the popup can send its result
			// back here.
			onclick = onclick.replaceAll("compid=#compid#", "compid="
					+ this.getName());
			e.setAttribute("onclick", onclick);
		}
	}

	private boolean checkContent(String content) {
		if (content == null || content.equals("")) {
			return false;
		}
		// The limit counts Java characters: 50 passes and 51 is rejected.
		if (content.length() > 50) {
			return false;
		}

		return true;
	}

	public String getDefaultValue() {
		return null;
	}
}
