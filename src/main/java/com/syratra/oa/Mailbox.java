/*
 * Holds one user's mail account settings as attributes and talks to the mail servers through
 * JavaMail. receiver() opens a POP3 store on f_receiveserver with f_username and f_password, reads
 * the inbox read-only, decodes each subject, and keeps one Mail per new Message-Id in mailMap,
 * which getMessages exposes. send builds an SMTP session, connects a transport and closes it in a
 * finally block after Mail.send. For the settings form, service copies in the user's single stored
 * mailbox and remembers it, and that choice steers isShouldInsert, isShouldUpdate and
 * updateAttributes.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.baseadapter.SimpleEntity;

import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <code>Mailbox</code>
 * 邮箱管理类：邮箱的设置信息,邮箱内邮件管理
 * 
 * 邮箱设定包括smtp,pop3,用户名和密码的设定。
 */

public class Mailbox extends SimpleEntity {
	private static final long serialVersionUID = -2592966553850072790L;

	/**
	 * Keyed by the first Message-Id header value and kept for the life of this object, so repeated
	 * receiver calls on the same instance skip messages already turned into Mail objects.
	 */
	private Map mailMap = new HashMap(); // 邮件信息集合
	/**
	 * The stored mailbox that service found for the logged-in user; null means none was loaded,
	 * which makes this entity count as new.
	 */
	private Mailbox mailbox; // 邮箱对象

	public Mailbox() {
		super();
	}

	public Mailbox(Hashtable attr) {
		super(attr);
	}

	/**
	 * 登录到邮箱，并收取邮件
	 */
	public void receiver() {
		try {
			Store store = getReceiverStore();// 初始化连接属性
			// If connecting fails, no mail is read but the store is still closed; receive errors
			// are only printed, so the close still runs after them.
			if (connetion(store)) {// 连接邮箱
				try {
					receiver(store); // 收取邮件
				} catch (Exception ex1) {
					System.out.println("邮箱" + getUserName() + "收邮件错误");
					ex1.printStackTrace();
				}
			}
			store.close();
		} catch (Exception ex) {
			System.out.println("邮箱收邮件错误");
			ex.printStackTrace();
		}
	}

	/**
	 * 获取邮箱的连接属性
	 * 
	 * @throws Exception
	 * @return Store
	 */
	public Store getReceiverStore() throws Exception {
		// System properties serve only as defaults behind the host set below, so settings such as
		// mail.pop3.port come from the JVM.
		Properties prop = new Properties(System.getProperties()); // 初始化邮箱服务属性，端口等取系统属性 mail.pop3.*
		prop.put("mail.pop3.host", POP3()); // 设置收信服务器地址POP3服务器

		Session session = Session.getDefaultInstance(prop, null);
		return session.getStore("pop3");
	}

	/**
	 * 连接邮箱
	 * 
	 * @param store :Store
	 * @return true:连接成功 false:连接失败
	 */
	public boolean connetion(Store store) {
		try {
			// Only MessagingException counts as failure; otherwise the result depends on
			// isConnected rather than on the call simply returning.
			store.connect(POP3(), getUserName(), getPassword());
		} catch (MessagingException ex) {
			return false;
		}
		return store.isConnected();
	}

	/**
	 * 获得邮件地址
	 * 
	 * @return String
	 */
	public String getMailAddress() {
		return (String) attributes.get("f_mailaddr");
	}

	/**
	 * 获得用户名
	 * 
	 * @return String
	 */
	public String getUserName() {
		return (String) attributes.get("f_username");
	}

	/**
	 * 获得密码
	 * 
	 * @return String
	 */
	public String getPassword() {
		return (String) attributes.get("f_password");
	}

	/**
	 * 返回发送邮件服务器（SMTP）地址
	 * 
	 * @return String
	 */
	public String getSMTP() {
		return (String) attributes.get("f_sendserver");
	}

	/**
	 * 返回接收邮件服务器（POP3）地址
	 * 
	 * @return String
	 */
	public String POP3() {
		return (String) attributes.get("f_receiveserver");
	}

	/**
	 * 发送邮件
	 * 
	 * @param mail Mail
	 * @throws Exception
	 */
	public void send(Mail mail) throws Exception {
		Session session = getSendTransport();
		Transport transport = session.getTransport("smtp");
		transport.connect(); // 连接
		try {
			mail.send(this, session, transport); // 发送邮件
		} finally {
			transport.close(); // 关闭连接
		}
	}

	/**
	 * 获得发送邮件Session
	 * 
	 * @throws Exception
	 * @return Session
	 */
	public Session getSendTransport() throws Exception {
		// 初始化邮件属性
		Properties props = new Properties(System.getProperties()); // 端口等取系统属性 mail.smtp.*

		// 指定使用激活用户验证
		SendMailAuthenticator authenticator = new SendMailAuthenticator();
		authenticator.check(getUserName(), getPassword());
		props.put("mail.smtp.host", getSMTP()); // 设置SMTP服务器
		props.put("mail.smtp.auth", "true");
		// getInstance builds a fresh session on every call, so each send uses this mailbox's
		// current SMTP host and authenticator.
		Session sendMailSession = Session.getInstance(props, authenticator); // 发送邮件会话
		return sendMailSession;
	}

	/*
	 * 判断传入的参数是否为当前用户id
	 * 
	 * @param userid user id
	 * 
	 * @return true:是当前用户 false:不是当前用户
	 */
	public boolean isEqualsUser(String userid) {
		// A missing userid attribute never matches, even when the userid passed in is null.
		if ((attributes.get("userid") != null)
				&& (attributes.get("userid").equals(userid))) {
			return true;
		}
		return false;
	}

	/**
	 * 将base64 进行解码
	 * 
	 * @param content base64
	 * @param charset 编码字中声明的字符集
	 * @throws Exception
	 */
	private String base64Decoder(String content, String charset) throws Exception {
		// The MIME decoder skips characters outside the Base64 alphabet; javaCharset maps the MIME
		// charset name to the matching Java charset name.
		byte[] bytes = Base64.getMimeDecoder().decode(content);
		return new String(bytes, MimeUtility.javaCharset(charset));
	}

	/**
	 * 收取邮件
	 * 
	 * @param store Store
	 */
	public void receiver(Store store) throws Exception {
		// 获得用户收件箱信息
		Folder folder = store.getFolder("inbox");
		// 以只读方式打开收件箱
		folder.open(javax.mail.Folder.READ_ONLY);
		// 收取邮件信息
		Message[] messages = folder.getMessages();
		for (int k = 0; k < messages.length; k++) {
			Message message = messages[k];
			Flags flags = message.getFlags();// 得到所有的系统标志
			Flags.Flag flag[] = flags.getSystemFlags();

			// 输出邮件的系统标志
			for (int j = 0; j < flag.length; j++) {
				Flags.Flag f = flag[j];
				System.out.print(f + "    ");
			}

			// 设置邮件标题字符集
			String subject = "";
			String[] subjects = message.getHeader("Subject");
			// A message with no Subject header, or an empty header array, gets the fixed untitled
			// text.
			if ((subjects == null) || (subjects.length == 0)) {
				subject = "无标题";
			} else {
				subject = subjects[0].trim();
				// If the subject contains ?=, it is decoded word by word on spaces, and tokens
				// with neither ?B? nor ?Q? add nothing. Without ?=, the header's characters are
				// turned back into ISO-8859-1 bytes and decoded again in the platform default
				// charset.
				if (subject.indexOf("?=") != -1) {// 是多编码的邮件

					String contain = "";

					StringTokenizer mulEncodeToken = new StringTokenizer(
							subject, " ");
					while (mulEncodeToken.hasMoreTokens()) {
						String sub = mulEncodeToken.nextToken();

						if (sub.indexOf("?B?") != -1) {
							if (sub.indexOf("?=") != -1) {
								// For a token like =?UTF-8?B?xxxx?=, charset becomes UTF-8 and the
								// payload becomes xxxx, the text between ?B? and the last ?=.
								String charset = sub.substring(sub.indexOf("=?") + 2, sub.indexOf("?B?"));
								sub = sub.substring(sub.indexOf("?B?") + 3, sub
										.lastIndexOf("?="));

								if (sub.indexOf("?=") != -1) {
									sub = sub.substring(0, sub.indexOf("?="))
											+ sub.substring(sub
													.indexOf("B?") + 2); // 编码有错
								}
								sub = base64Decoder(sub, charset);

								contain += sub;
							}
						} else if (sub.indexOf("?Q?") != -1) {
							if (sub.indexOf("?=") != -1) {
								try {
									// A Q-encoded word that decodeText cannot handle becomes the
									// untitled text instead of aborting the whole message.
									sub = MimeUtility.decodeText(sub);
								} catch (Exception ex1) {
									sub = "无标题";
								}
								contain += sub;
							}
						}

					}
					subject = contain;
				} else
					subject = new String(subject.getBytes("iso8859-1"));
			}

			String[] messageIds = message.getHeader("Message-Id");
			// A message with no Message-Id, or with one already in mailMap, is not stored; a
			// failing Mail constructor only prints a note, so the rest of the inbox is still read.
			if ((messageIds != null) && (messageIds.length != 0)
					&& (!mailMap.containsKey(messageIds[0]))) {
				try {
					mailMap
							.put(messageIds[0], new Mail(this, message, subject,
									messageIds[0]));
				} catch (Exception ex) {
					System.out.println("收邮件时发生错误");
				}
			}
		}
		// Passing false closes the folder without expunging, which matches the read-only open.
		folder.close(false);
	}

	/**
	 * 返回HashMap类型messages
	 * 
	 * @return Map
	 */
	public Map getMessages() {
		return this.mailMap;
	}

	private String getGB2312(String str) {
		StringBuffer sb = new StringBuffer(str);
		StringBuffer sb2 = new StringBuffer("");
		int length = sb.length();
		for (int i = 0; i < length; i++) {
			if (sb.length() == 0)
				break;
			if (sb.charAt(0) == '=') {
				String hex = sb.substring(1, 3);

				sb.delete(0, 3);

				int num1 = Integer.valueOf(hex, 16).intValue();
				if (num1 > 127) {
					hex = sb.substring(1, 3);
					sb.delete(0, 3);
					int num2 = Integer.valueOf(hex, 16).intValue();
					byte a = (byte) num1;
					byte b = (byte) num2;
					byte[] c = new byte[2];

					c[0] = a;
					c[1] = b;
					sb2.append(new String(c));
				} else {
					byte[] c = new byte[1];
					c[0] = (byte) num1;
					sb2.append(new String(c));
				}
			} else {
				// 没有后续编码字符时取剩余全部内容
				int next = sb.indexOf("=");
				if (next == -1)
					next = sb.length();
				String s = sb.substring(0, next);
				sb.delete(0, next);
				sb2.append(s);
			}
		}
		return new String(sb2);
	}

	/*
	 * 是否应该插入 当(mailbox==null)时，说明是新的实体，应该插入
	 * 
	 * @return true:应该插入 false:不该插入
	 */
	protected boolean isShouldInsert() {
		// Whether this entity is inserted or updated depends only on whether service found an
		// existing mailbox for the user.
		if (mailbox == null)
			return true;
		else
			return false;
	}

	/*
	 * 是否应该更新 当(mailbox!=null)时，说明是已有的实体，应该更新 否则，这个实体是一个普通的简单实体(baseEntity)
	 * 
	 * @return true:应该更新 false:不该更新
	 */
	protected boolean isShouldUpdate() {
		if (mailbox != null)
			return true;
		else
			return false;
	}

	/**
	 * 更新用户修改后的属性值
	 * 
	 * @param newAttributes :Hashtable
	 * @throws Exception
	 */
	public void updateAttributes(Hashtable newAttributes) throws Exception {
		// Both copies get the new values: the stored entity is the one update is called on, and
		// this object keeps the form state in step with it.
		if (isShouldUpdate()) {
			mailbox.getAttributes().putAll(newAttributes);
			getAttributes().putAll(newAttributes);
			mailbox.update();
		} else
			super.updateAttributes(newAttributes);
	}

	/**
	 * 取得用户的新建申请对请求对象（request）的操作
	 * 
	 * @param request :HttpServletRequest
	 * @param response :HttpServletResponse
	 * @throws Exception 获取邮箱信息错误
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);
		LinkedList list = EntityManager.getInstance().getObjects(
				"com.syratra.oa.Mailbox", "userid", loginUser.getID());
		// Zero or several stored mailboxes both leave this entity unlinked and set
		// f_defaultsetting; only exactly one match is copied in.
		if (list.size() == 1) {
			Mailbox entity = (Mailbox) list.get(0);
			Hashtable entityAttributes = entity.getAttributes();
			this.getAttributes().putAll(entityAttributes);
			this.mailbox = entity;
		} else {
			this.getAttributes().put("f_defaultsetting", "是");
		}
	}
}
