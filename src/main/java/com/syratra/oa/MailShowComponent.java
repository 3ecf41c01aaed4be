/*
 * Renders one mail for its owner. init loads the mail named by the id request parameter, rejects
 * other users, marks the mail read, and lifts the "attachment" template element out of the page,
 * keeping its parent and a deep copy. updateElement needs those fields, so it must run after init.
 * It fills in sender and subject, appends one filled copy of the template per attachment id, and
 * points the content element at mailcontent.jsp for this mail.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/*
 * Description: 邮件显示组件，负责将邮件信息显示出来
 */

public class MailShowComponent extends HTMLBasicComponent {

	/**
	 * 构造方法
	 * 
	 * @param parent
	 *            邮件列表父组件
	 * @throws Exception
	 */
	public MailShowComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	private Mail mail; // 邮件对象
	private Element att; // 附件
	private Element parent; // 附件的父节点Element

	/**
	 * 初始化邮件显示组件，负责将当前邮件的信息显示出来
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param e
	 *            Element
	 * @throws Exception
	 */
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		String id = request.getParameter("id");
		EntityManager manager = EntityManager.getInstance();
		mail = (Mail) manager.getObject(id); // 获取邮件对象
		User loginUser = (User) request.getSession().getAttribute("loginUser");
		// The read flag is set and stored only after the ownership check passes, so a request from
		// another user leaves the mail unread.
		if (!mail.isEqualsUser(loginUser.getID())) // 只能查看自己的邮件
			throw new RuntimeException("不能查看别人的邮件");
		mail.getAttributes().put("f_isread", "true"); // 设置已读标志
		mail.update();
		// The page must contain an element named attachment; only the first one is used as the
		// template, and get(0) throws if none is found.
		Element element = (Element) ExtendElement.findElements(this.element,
				"name", "attachment").get(0);
		parent = (Element) element.getParentNode(); // 附件的上级节点
		att = (Element) element.cloneNode(true); // clone一份attachment，以备处理多个附件时有2个以上件使用
		// Removing the template keeps the template itself from being rendered; only the copies
		// appended in updateElement show up under parent.
		element.getParentNode().removeChild(element); // 删除替换的原来的节点
	}

	/**
	 * javadoc: 更新页面元素
	 * 
	 * @throws Exception
	 */
	protected void updateElement() throws Exception {
		super.updateElement();
		replaceElement("sender", (String) mail.getAttributes().get("f_from")); // 替换发件人
		replaceElement("subject", (String) mail.getAttributes().get("f_subject")); // 替换主题
		LinkedList attachmentIds = Tools
				.stringToLinkedList((String) mail.getAttributes().get(
						"f_attachment")); // 将附件字符串转换成链表，放入变量attachmentIds中

		/*
		 * 模版中的attachment节点作为样板，每个附件克隆一个节点，
		 * 追加到附件的父节点下并填入附件名
		 */
		Element attachment = (Element) att.cloneNode(true); // 替换模版里的附件
		// Each id gets its own deep copy of the pristine att, so three ids in f_attachment append
		// three elements to parent.
		for (int i = 0; i < attachmentIds.size(); i++) { // 加载附件到页面
			Element e = (Element) attachment.cloneNode(true);
			parent.appendChild(e); // 添加附件
			EntityManager manager = EntityManager.getInstance(); // 获得EntityManager实例
			AttackmentEntity attachmentEntity = (AttackmentEntity) manager
					.getObject((String) attachmentIds.get(i)); // 获取附件实体信息
			// When an id resolves to no entity, the copy is still appended but keeps the
			// template's text and onclick unchanged.
			if (attachmentEntity != null) {
				ExtendElement.replaceElementContext(e, attachmentEntity
						.getFileRealName()); // 替换附件文件的真实名称到e的子元素内容里
				String onclick = e.getAttribute("onclick");
				onclick = onclick.replaceAll("#attach#", attachmentEntity.getID());
				e.setAttribute("onclick", onclick);
			}
		}

		// 加载邮件内容
		Element content = (Element) ExtendElement.findElements(element, "name",
				"content").get(0);
		content.setAttribute("src", "mailcontent.jsp?id=" + mail.getID()); // 设置邮件信息
	}

	/**
	 * 根据元素名称得到元素
	 * 
	 * @param value
	 *            元素名
	 * @return e Element
	 */
	private Element getEle(String value) {
		return (Element) ExtendElement.findElements(element, "name", value)
				.get(0);
	}

	/**
	 * 替换元素的显示内容
	 * 
	 * @param element
	 *            元素名
	 * @param value
	 *            替换元素的显示内容
	 */
	private void replaceElement(String element, String value) {
		Element e = this.getEle(element);
		ExtendElement.replaceElementContext(e, value);
	}
}
