/*
 * Represents one mail message stored in t_mail, reached by two paths: a web form, where init,
 * service and updateAttributes fill, file and optionally send a composed mail through the user's
 * first Mailbox; and the Mailbox/Message constructor, which parses a received javax.mail Message,
 * stores its attachments and inserts the record. init must run before service so the id exists for
 * the attachment lookup, and service must run before updateAttributes, getAllBox and getMessage
 * because it sets loginUser. The f_foldername attribute places the mail in a folder, and delete
 * moves it to trash before clearing it. The box's message map, keyed by f_mailid, is kept in step
 * on update and delete.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.baseadapter.BlobEntityFactory;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class Mail extends SimpleEntity{
	private static final long serialVersionUID = -6713849352970552028L;

	/**
	 * Mailbox this mail belongs to; set by the receiving constructor and by createRelation from
	 * parentid.
	 */
	public Mailbox box;
	
	/**
	 * Raw "issend" request parameter; only the value "send" selects the sendbox folder and
	 * triggers delivery in updateAttributes.
	 */
	public  String isSend;
	
	public  MailFolder folder;
	
	/**
	 * Copy of the "id" attribute, used as the parentid when attachments are looked up.
	 */
	public String  id;
	
	/**
	 * Raw "savesend" parameter; only "on" lets updateAttributes choose a folder.
	 */
	private String saveSend;
	
	/**
	 * Session user captured in service; getMessage and getAllBox read it, so they fail if service
	 * has not run.
	 */
	private User loginUser;
	
	public Mail(){
		
	}
	public Mail(Hashtable attr){
		super(attr);
	}
	
	
	public String getSubject(){
		
		return (String)attributes.get("f_subject");
	}
	
	public void init(HttpServletRequest request) throws Exception{
		super.init(request);
		// A missing or empty id gets a fresh sequence number, so attachments uploaded before the
		// first save can already point at this mail through parentid.
		if(attributes.get("id") == null || attributes.get("id").equals("")){
			attributes.put("id", Integer.toString(SequenceFind.getID()));
		}
		id = (String)attributes.get("id");
		setAttachmentButton((String)attributes.get("id"));
		cuiban(request);
	}
	/**
	 * Prefills a reminder mail when the request carries an activityid: recipient is the first
	 * mailbox address of the activity's performer, subject is a fixed prefix plus the first
	 * summary entry; an unknown activity or a performer with no mailbox leaves the attributes
	 * unchanged.
	 */
	private void cuiban(HttpServletRequest request) throws Exception{
		String activityid = request.getParameter("activityid");
		if(activityid == null || activityid.equals(""))
			return;
		ActivityInstance ai = ActivityManager.getActivity(activityid);
		if(ai == null){
			return;
		}
		else
		{
			User onlineuser = ai.getPerson();
			LinkedList ls = 
				EntityManager.getInstance().getObjects(
						"com.syratra.oa.Mailbox", "userid", onlineuser.getID());
			if(ls.size() > 0){
				Mailbox box = (Mailbox)ls.get(0);
				String add = box.getMailAddress();
				attributes.put("f_toaddr", add);
				attributes.put("f_subject", "催办:"+ai.getProcess().getTransfer().getSummery()[0]);
			}
		}
	}
	/**
	 * 同时设置文档的附件按钮
	 * @param id 
	 *
	 */
	private void setAttachmentButton(String id){
		// Only the first element named "attachment" is rewritten, e.g. id 42 turns "parentid=#id#"
		// in its onclick into "parentid=42"; with no such element nothing happens.
		LinkedList list = ExtendElement.findElements(BasicComponent.getElement(), "name", "attachment");
		if(list.size() > 0){
			Element button = (Element)list.get(0);
			String onclick = button.getAttribute("onclick");
			onclick = onclick.replaceAll("parentid=#id#", "parentid=" + id);
			button.setAttribute("onclick", onclick);
			button.setAttribute("parentid", id);
		}
	}
	
	public boolean isRead(){
		// Only the exact string "true" counts as read; null or any other value means unread.
		String isread = (String)attributes.get("f_isread");
		if(isread == null){
			return false;
		}
		if(isread.equals("true")){
			return true;
		}
		return false;
		
	}
	/**
	 * 将邮件插入到数据库中
	 */
	public void insertToDB(boolean createTable){
		// Checked failures from the entity manager are rethrown unchecked.
		try{
			EntityManager.getInstance().insertToDB(this, createTable);
		}catch(Exception e){throw new RuntimeException(e);}
	}
	
	public void service(HttpServletRequest request,HttpServletResponse response) 
	throws Exception {
		super.service(request, response);
		// Requires a loginUser in the session; the sender name is taken from it.
		loginUser = (User)request.getSession().getAttribute("loginUser");
		attributes.put("f_from", loginUser.getName());
		attributes.put("f_senddate", BSCalendar.now().toString("yyyy年mm月dd日 hh:tt"));
		saveSend = request.getParameter("savesend");
		isSend = request.getParameter("issend");
		// Collects the ids of attachments whose parentid is this mail's id and stores them joined
		// by Tools.LinkedListTostring, or an empty string when none; this key is f_attackment, not
		// the f_attachment key that received mails fill and hasAttachment reads.
		LinkedList atts = 
			 			   EntityManager.getInstance().getObjects(
							"com.syratra.oa.AttackmentEntity", "parentid", id);
		LinkedList attids = new LinkedList();
		for(int i=0;i<atts.size();i++)
		{
			AttackmentEntity attachment = (AttackmentEntity)atts.get(i);
			attids.add(attachment.getID());
		}
		if(attids.size() > 0)
		{
			String ids = Tools.LinkedListTostring(attids);
			//For Attackment Field
			attributes.put("f_attackment", ids);
		}else{
			attributes.put("f_attackment","");
		}
	}
	
	public void updateAttributes(Hashtable values) throws Exception{
		// The folder is chosen before super.updateAttributes so it is saved with the other values:
		// savesend "on" with issend "send" gives sendbox, savesend "on" alone gives draft,
		// otherwise the folder is left as it was.
		if( saveSend != null && saveSend.equals("on")){
			if(isSend != null && isSend.equals("send")){
				attributes.put("f_foldername", "sendbox");
			}else{
				attributes.put("f_foldername", "draft");
			}
		}
		super.updateAttributes(values);
		if(isSend != null && isSend.equals("send")) {
			Element body = (Element)(BasicComponent.getPage().getDocument().getElementsByTagName("body").item(0));
			// The close alert is set on the page body before the mailbox check, and the page is
			// only closed when sending succeeds; on a missing mailbox or a send failure a message
			// is shown, the page refreshed and the method returns.
			body.setAttribute("close", "alert('邮件已发送')");
			LinkedList ls = getAllBox();
			if(ls.size() <= 0){
				BasicComponent.getPage().showMessage("alert('没有设置邮箱，不能发送信息！')");
				BasicComponent.getPage().refresh();
				return;
			}
			else{
				// Only the user's first mailbox is used for sending.
				Mailbox mailbox = (Mailbox)ls.get(0);
				try{
					mailbox.send(this);	
				}
				catch(Exception ex){
					ex.printStackTrace();
					BasicComponent.getPage().showMessage("alert('发送邮件失败，请检查邮箱的设置是否正确,和收件人地址是否正确.')");
					BasicComponent.getPage().refresh();
					return;
				}
			}
			BasicComponent.getPage().close();
		}
		
	}
	
	/**
	 * 处理 邮件中的Part
	 * @param part
	 * @return 返回邮件的内容,附件的部分单独由一个方法处理
	 */
	private String dealPart(Part part){
		// Returns the readable text of one part and stores attachment-like parts as a side effect;
		// parts of other types, and saved attachments, add nothing to the returned text.
		try{
			String content = "";
			String disposition = part.getDisposition();
			if(disposition == null){
				if(part.isMimeType("text/html")){
					String partContent = (String)part.getContent();
					content += partContent;
					attributes.put("f_htmlmail", "true");
				}else if(part.isMimeType("text/plain")){
					String partContent = (String)part.getContent();
					content += partContent;
				}else if(part.isMimeType("multipart/alternative")){
					Multipart multipart = (Multipart)part.getContent();
					content += getAlternative(multipart);
				}else if(part.isMimeType("multipart/*")){
					Multipart multipart = (Multipart)part.getContent();
					int counts = multipart.getCount();
					for(int i=0;i<counts;i++){
						content += dealPart(multipart.getBodyPart(i));
					}
					return content;
				}
			}else if(disposition.equals("attachment")){
				// Disposition is compared case-sensitively, so only exactly "attachment" or
				// "inline" take these branches.
				savaAttackment(part);
			}
			/**
			 * 处理内嵌在邮件中的部分
			 */
			else if(disposition.equals("inline")){
				if(part.isMimeType("text/html")){
					String partContent = (String)part.getContent();
					content += partContent;
					attributes.put("f_htmlmail", "true");
				}else if(part.isMimeType("text/plain")){
					String partContent = (String)part.getContent();
					content += partContent;
				}else if(part.isMimeType("application/*") || part.isMimeType("image/*")){
					savaAttackment(part);					
				}
			}
			return content;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Concatenates only the text/html alternatives, so an alternative with just text/plain yields
	 * an empty string; it does not set f_htmlmail itself.
	 */
	private String getAlternative(Multipart multipart){
		try {
			String content = "";
			int counts = multipart.getCount();
			for(int i=0;i<counts;i++){
				Part bodyPart = multipart.getBodyPart(i);
				if(bodyPart.isMimeType("text/html")){
					content += bodyPart.getContent();
				}
			}
			return content;
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	
	/**
	 * The message content must be a Multipart; any exception, including one wrapped by the
	 * part-level dealPart, replaces f_content with a fixed failure text, while attachments saved
	 * before the failure remain stored.
	 */
	private void dealPart(Message message){
		try{
			String content = "";
			Multipart multipart = (Multipart)message.getContent();
			int multipartCount = multipart.getCount();
			String type = multipart.getContentType();
			ContentType ct = new ContentType(type);
			if(!ct.match("multipart/alternative")){
				for(int j=0;j<multipartCount;j++){
				Part part = multipart.getBodyPart(j);
				content += dealPart(part);
				}
			}
			else{
				content += getAlternative(multipart);
			}
			attributes.put("f_content", content);
		}catch(Exception e){
			attributes.put("f_content","邮件没有接收成功");
			e.printStackTrace();
		}
	}
	/**
	 * Builds and inserts a received mail; box must be non-null. f_senddate is the receive time in
	 * the default SimpleDateFormat pattern, not the message's own date.
	 */
	public  Mail(Mailbox box,Message message,String subject,String mailID)
	throws Exception{
		this.box = box;
		attributes.put("userid", box.getAttributes().get("userid"));
		attributes.put("f_isread", "false");
		attributes.put("f_mailid", mailID);
		
		attributes.put("f_subject", subject);
		attributes.put("f_from", getAddress(message));
		attributes.put("f_senddate", SimpleDateFormat.getInstance().format(new Date(System.currentTimeMillis())));
		attributes.put("f_size", Integer.toString(message.getSize()));
		// Lowercasing maps a server folder such as "INBOX" to "inbox", the key the summary panel
		// uses for new-mail counts.
		attributes.put("f_foldername", message.getFolder().getName().toLowerCase());
		
		if(message.isMimeType("text/*")){
			attributes.put("f_content", message.getContent());
			if(message.isMimeType("text/html")){
				attributes.put("f_htmlmail", "true");
			}
		}else if(message.isMimeType("multipart/*")){
			// Attachments saved while parsing are inserted before this mail's id is assigned, so
			// they are linked only through the comma list in f_attachment; other top-level types
			// leave f_content unset.
			dealPart(message);
		}
		tableName = "t_mail";
		entityType = "mail";
		attributes.put("tablename", "t_mail");
		attributes.put("entitytype", "mail");
		entityType = "mail";
		attributes.put("parentid", this.box.getID());
		id = Integer.toString(SequenceFind.getID());
		attributes.put("id", id);
		insert();
	}

	private String getAddress(Message message){
		try{
			String[] froms = message.getHeader("From");
			String from = froms[0];
			
				from = from.replaceAll("\"", "");
				if(from.indexOf("?=") != -1){
					String result = "";
					StringTokenizer token = new StringTokenizer(from," ");
					while(token.hasMoreElements()){
						String value = (String)token.nextElement();
						String v = value.toLowerCase();
						if(value.indexOf("?=")!= -1 && v.indexOf("?q?") != -1){
							// Q-encoded words are decoded by MimeUtility over the span from "=?"
							// to the last "?=".
							value = MimeUtility.decodeWord(value.substring(value.indexOf("=?"),value.lastIndexOf("?=")+2));
						}
						else if(value.indexOf("?=")!= -1){
							// The marker is searched in the lowercase copy so "?B?" and "?b?" are
							// both found; the text after it up to the last "?=" is Base64-decoded.
							value = value.substring(v.indexOf("?b?")+3,value.lastIndexOf("?="));
							value = base64Decoder(value);
						}
						else{
							// Unencoded pieces are turned back into ISO-8859-1 bytes and re-read
							// with the platform default charset.
							value = new String(value.getBytes("iso8859-1"));
						}
						result += value;
						
					}
					from = result;
					
				}
				else{
					from = new String(from.getBytes("iso8859-1"));
				}
			
			return from;
		}catch(Exception e){
			e.printStackTrace();
			return "地址不明";
		}		
	}
	public boolean isHtml(){
		Object is = attributes.get("f_htmlmail");
		if(is != null && is.equals("true")){
			return true;
		}
		return false;
	}
	/**
	 * A missing file name becomes "attachment"; for an encoded name only the space-separated
	 * pieces containing "?=" are kept and Base64-decoded, and other pieces are dropped.
	 */
	private void savaAttackment(Part part) throws Exception{
		
		
		String fileName = part.getFileName();
		if(fileName == null){
			fileName = "attachment";
		}
		
		if(fileName.indexOf("?=") != -1){
			String result = "";
			StringTokenizer token = new StringTokenizer(fileName," ");
			while(token.hasMoreElements()){
				String value = (String)token.nextElement();
				if(value.indexOf("?=")!= -1){
					value = value.substring(value.toLowerCase().indexOf("?b?")+3,value.lastIndexOf("?="));
					value = base64Decoder(value);
					result += value;
				}
			}
			fileName = result;
			
		}
		else{
			fileName = new String(fileName.getBytes("iso8859-1"));
		}
		if(fileName.indexOf("\\") != -1){
			// Keeps the text after the last backslash, e.g. "C:\docs\a.txt" becomes "a.txt".
			fileName = fileName.substring(fileName.lastIndexOf("\\")+1);
		}
		saveAttackment(part.getInputStream(),fileName);
		
	}
	private String base64Decoder(String content) throws Exception{
		// The MIME decoder skips line separators and other non-alphabet characters; the bytes are
		// read with the platform default charset.
		byte[] bytes = Base64.getMimeDecoder().decode(content);
		return new String(bytes);
		
	}
	/**
	 * 将附件输入到邮件中
	 * @param inputStream
	 * @param fileName
	 * @throws Exception
	 */
	private void saveAttackment(InputStream inputStream,String fileName) throws Exception{
		AttackmentEntity attachment = new AttackmentEntity();
		attachment.getAttributes().put("tablename", "t_attackment");
		attachment.getAttributes().put("entitytype", "attackment");
		attachment.setTableName("t_attackment");
		attachment.setEntityType("attackment");
		attachment.save(inputStream, fileName);
		attachment.insert();
		// Appends the new attachment id to the comma list, e.g. empty then "17", then "17,18".
		String attack = (String)attributes.get("f_attachment");
		if(attack == null || attack.equals("")){
			attributes.put("f_attachment", attachment.getID());
		}else{
			attack += ","+attachment.getID();
			attributes.put("f_attachment", attack);
		}
		
	}
	/**
	 * Registers this mail in its mailbox's message map under f_mailid; nothing happens when
	 * parentid names no mailbox.
	 */
	public void createRelation(){
		box = getMailBox();
		if(box == null){
			return;

		}
		box.getMessages().put(getMailId(), this);
	}
	private Mailbox getMailBox(){
		String boxid = (String)getAttributes().get("parentid");
		
		return (Mailbox)EntityManager.getInstance().getObject(boxid);
	}
	/**
	 * 
	 * @param box  使用该邮箱发送邮件
	 * @param session 邮件服务器封装的类
	 * @param transport 发送邮件的传输对象(已连接)
	 * @throws Exception
	 */
	public void send(Mailbox box,Session session,Transport transport) throws Exception{
		// Recipients are read from the built message, i.e. only the TO addresses taken from
		// f_toaddr.
		Message message = getMessage(box,session);		
		Address[] adds = message.getAllRecipients();
		message.saveChanges();
		transport.sendMessage(message,adds);
	}
	
	public Message getMessage(Mailbox box,Session session) throws Exception{
		
		Message message = new MimeMessage(session);
		//设置发送人的地址
		message.setFrom(new InternetAddress(box.getMailAddress(),loginUser.getName()));
		//设置邮件主题
		message.setSubject((String)getAttributes().get("f_subject"));
		//设置收件人地址
		LinkedList ls = Tools.stringToLinkedList((String)getAttributes().get("f_toaddr"));
		for(int i=0;i<ls.size();i++)
		{
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(
										  (String)ls.get(i)));
		}
		
		// Attachments are found by parentid equal to this mail's id, i.e. those uploaded through
		// the attachment button; each stream is read fully into memory before it is closed.
		LinkedList atts = 
			 EntityManager.getInstance().getObjects(
			"com.syratra.oa.AttackmentEntity", "parentid", id);
			//如果有附件，则分段处理
		   if(atts.size() > 0)
		   {
			   Multipart mp = new MimeMultipart();
				for(int i=0;i<atts.size();i++){
					AttackmentEntity attachment = (AttackmentEntity)atts.get(i);
					MimeBodyPart mbp = new MimeBodyPart();
					InputStream is = BlobEntityFactory.getInstance().getBlobEntity(
							(String)attachment.getAttributes().get("blob_id")).getInputStream();
					mbp.setDataHandler(new DataHandler(new ByteArrayDataSource(is, "application/octet-stream")));
					is.close();
					mbp.setFileName(attachment.getFileRealName());
					mp.addBodyPart(mbp);
				}
				// The body text is added after all attachments, so it is the last part; it is
				// always sent as plain text, whatever f_htmlmail says.
				MimeBodyPart bp = new MimeBodyPart();
				bp.setText((String)getAttributes().get("f_content"));
				mp.addBodyPart(bp);
				message.setContent(mp);
		   }else{
			    
			    message.setText((String)getAttributes().get("f_content"));
		   }
			
		
		return message;
	}
 	public void delete() throws Exception{

		// Two-stage delete: a mail outside trash is moved to trash; one already in trash has its
		// folder cleared. Requires f_foldername to be set.
		if(attributes.get("f_foldername").equals("trash")){
			quiteDelete();
		}
		else{
			attributes.put("f_foldername","trash");
			this.update();
		}
	}
	
	public String getSize(){
		return (String)getAttributes().get("f_size");
		
	}

	public String getMailId(){
		return (String)getAttributes().get("f_mailid");
	}
	
	public boolean isEqualsUser(String userid,String type){
		// Matches only when both userid and folder name equal the arguments exactly.
		if(attributes.get("userid") != null && attributes.get("userid").equals(userid)
				&& attributes.get("f_foldername") != null && attributes.get("f_foldername").equals(type)){
			return true;
		}
		return false;
	}
	public boolean hasAttachment(){
		if(attributes.get("f_attachment") != null 
				&& !attributes.get("f_attachment").equals("")){
			return true;
		}
		return false;
	}

	public LinkedList getAllBox() throws Exception{
		 return EntityManager.getInstance().getObjects("com.syratra.oa.Mailbox","userid",loginUser.getID());
	}
	
	/**
	 * @return 返回邮件所属文件夹的名称
	 */
	public String getFolderName(){
		return (String)getAttributes().get("f_foldername");
	}
	
	/**
	 * Keeps the record and only sets the folder name to an empty string.
	 */
	public void quiteDelete() throws Exception{
		getAttributes().put("f_foldername", "");
		update();
	}
	
	public void updatePageElement(HTMLBasicComponent component) throws Exception{
		
	}
	
	public void sychronUpdate(Hashtable attributes) {
		// The old entry is removed before the superclass changes the attributes, because f_mailid
		// and parentid may change; removing afterwards would use the new key.
		deleteRelateion();
		super.sychronUpdate(attributes);
		createRelation();
	}
	
	private void deleteRelateion(){
		if(box != null){
			box.getMessages().remove(getMailId());
		}
	}
	public void sychronDelete() {
		// Drops the mail from its mailbox's map before the superclass handles the deletion.
		deleteRelateion();
		super.sychronDelete();
	}
}
