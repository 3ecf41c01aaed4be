package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Description: 邮件列表
 * 用来设置在主窗口展现邮件列表的信息
 */

public class MailListModel implements HTMLWithoutHeadTableModel {
	protected LinkedList mails = new LinkedList(); // 邮件链表
	protected User loginUser = null; // 当前用户
	protected HTMLBasicComponent component = null;

	/**
	 * 表格的基本信息，3列，目前只有一列有值，表格行数不固定
	 */
	public int getColumnCount() {
		return 3;
	}

	public int getRowCount() {
		return mails.size();
	}

	public String getType(int col) {
		if (col == 1)
			return "link"; // 列表类型为“link”，列中包含超链接
		else
			return "space";
	}

	public void setCondition(String condition) {
	}

	public void setCondition(Hashtable condition) {
	}

	/**
	 * 模版定义超链接和邮件信息表格的联结处理
	 * 
	 * @pera td
	 * @pera doc
	 * @pera row
	 * @pera col
	 * @pera titleSize
	 *            标题长度
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col,
			int titleSize) {
		Mail mail = (Mail) mails.get(row);
		if (col == 1) { // 模版中的link
			String mailId = (String) mail.getAttributes().get("f_mailid");
			Element e = (Element) ExtendElement.findElements(td,
					"type", "link").get(0); // 读取td中的元素
			String onclick = e.getAttribute("onclick");
			onclick = onclick.replaceAll("id=#nodeid#", "id=" + mail.getID());
			onclick = replaceForMail(onclick, mailId);
			e.setAttribute("onclick", onclick);

			// 获取邮件的标题信息和发送者信息
			Element context = (Element) e.getElementsByTagName("context")
					.item(0);
			String from = (String) mail.getAttributes().get("f_from");
			from.indexOf("<");
			from.indexOf(">");
			String topic = (String) mail.getAttributes().get("f_subject")
					+ "【" + from + "】";
			if (topic.length() > titleSize)
				topic = Tools.getNewTopic(topic, titleSize);
			ExtendElement.replaceElementContext(context, topic);
		}
	}

	private String replaceForMail(String onClick, String mailId) {
		String result = onClick;

		Mailbox mailBox = getMailBox(loginUser);
		String userName = mailBox.getUserName();
		String password = mailBox.getPassword();

		result = result.replaceAll("#username#", Matcher.quoteReplacement(userName));
		result = result.replaceAll("#password#", Matcher.quoteReplacement(password));

		if (mailId != null && !mailId.equals("") && mailId.indexOf("<") != -1
				&& mailId.indexOf(">") != -1) {
			mailId = mailId.substring(mailId.indexOf("<") + 1, mailId
					.lastIndexOf(">"));
		}
		result = result.replaceAll("#jump_mid#", Matcher.quoteReplacement(mailId));

		return result;
	}

	/**
	 * 通过loginUser获取邮箱信息
	 * 
	 * @pera loginUser 用户
	 * @return Mailbox
	 */
	private Mailbox getMailBox(User loginUser) {
		Mailbox result = null;

		try {
			EntityManager manager = EntityManager.getInstance();
			LinkedList mailboxes = manager
					.getObjects("com.syratra.oa.Mailbox");

			Iterator iter = mailboxes.iterator();
			while (iter.hasNext()) {
				Mailbox item = (Mailbox) iter.next();
				String userId = (String) item.getAttributes().get("userid");
				if (loginUser.getID().equals(userId)) {
					result = item;
					break;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return result;
	}

	public void init(HttpServletRequest request) throws Exception {
		loginUser = (User) request.getSession().getAttribute("loginUser");
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String action = request.getParameter("action");

		if (action != null && action.equals("allread"))
			setAllRead();

		try {
			// 先进行收信：
			receiveMailsWithLoginUser(loginUser);

			// 读取数据库里没打开的邮件
			Hashtable conditions = new Hashtable();
			conditions.put("f_foldername", "inbox");
			conditions.put("f_isread", "false");
			conditions.put("userid", loginUser.getID());
			EntityManager manager = EntityManager.getInstance();
			mails = manager.getObjects("com.syratra.oa.Mail", conditions);
			Collections.sort(mails, new MailComparator());

			Document doc = component.getPage().getDocument();
			showRowCount(doc);
		} catch (Exception e) {
		}
	}

	private void setAllRead() {
		Iterator iter = mails.iterator();
		while (iter.hasNext()) {
			try {
				Mail mail = (Mail) iter.next();
				mail.getAttributes().put("f_isread", "true");
				mail.update();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * 更新页面元素
	 * 
	 * @param c
	 *            组件
	 * @throws Exception
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	/**
	 * 更新邮件个数信息
	 */
	public void showRowCount(Document doc) {
		String count = Integer.toString(mails.size());
		NodeList nl = component.getElement().getElementsByTagName("count");
		// 设置count节点中的邮件个数
		if (nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			ExtendElement.replaceElementContext(e, doc.createTextNode(count));
		}
	}

	/**
	 * <code>MailComparator</code>邮件列表比较类，比较两封邮件的时间先后
	 */
	class MailComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			Mail mail1 = (Mail) obj1;
			Mail mail2 = (Mail) obj2;

			String time1 = (String) mail1.getAttributes().get("f_senddate");
			String time2 = (String) mail2.getAttributes().get("f_senddate");
			if (time1 == null || time1.equals("") || time2 == null
					|| time2.equals(""))
				return -1;
			return time2.compareTo(time1);
		}
	}

	/**
	 * 通过登录用户获取邮箱，然后接受邮件
	 * 
	 * @param loginUser
	 *            登录用户
	 */
	private void receiveMailsWithLoginUser(User loginUser) {
		try {
			Hashtable conditions = new Hashtable();
			conditions.put("userid", this.loginUser.getID());

			EntityManager manager = EntityManager.getInstance();
			LinkedList mailboxes = manager
					.getObjects("com.syratra.oa.Mailbox", conditions);

			Mailbox mailBox = (Mailbox) mailboxes.get(0);
			mailBox.receiver(); // 接受邮件
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
