/*
 * Loads a user's personal profile record, fills the profile page template from it, and saves the
 * user's edits. service runs the base service and then fills the portrait, email, homepage and
 * role-title elements from this entity's current attributes. After that, it looks up the stored
 * record that getCondition picks from the request's id or point parameter and merges that record's
 * attributes in. If there is no single match and the viewer is on their own profile, it uses the
 * login user's name and ename instead. updateAttributes inserts or updates the login user's record
 * for this entity type and then writes an operation log entry.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.log.OperateLog;
import com.syratra.user.User;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class PersonalInfo extends SimpleEntity{

	private static final long serialVersionUID = -7085159540094585674L;

	public PersonalInfo(){
	}

	public PersonalInfo(Hashtable attr) {
		super(attr);
	}
	/**
	 * Builds the filter passed to EntityManager.getObjects, in order of precedence. A non-empty id
	 * selects by record id. Otherwise a non-empty point selects by userid equal to point.
	 * Otherwise, when someone is logged in, it selects by the login user's ID. Every branch also
	 * adds entitytype, and the result is empty when none applies. Example: id="" and point="42"
	 * gives {userid=42, entitytype=<this type>}.
	 */
	private Hashtable getCondition(HttpServletRequest request) {
		Hashtable ht = new Hashtable();
		String id = request.getParameter("id");
		String point = request.getParameter("point");
		if (id != null && !id.equals("")) { // 如果点击某个版面链接则从request中到得到用户id

			ht.put("id", id);
			ht.put("entitytype", this.entityType);
		} else if ((point == null || point.equals("")) && (id == null || id.equals(""))
				&& this.loginUser != null) { //考察否用户登录状态和树是否刷新过
			ht.put("userid", this.loginUser.getID());
			ht.put("entitytype", this.entityType);
		} else if (point != null && !point.equals("")) { 
			ht.put("userid", point);
			ht.put("entitytype", this.entityType);
		} 
		return ht;
	}

	@Override
	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{

		super.service(request, response);
		// These four calls read the attributes held at this point, before the lookup below merges
		// in the stored record's attributes.
		replacePortrait();
		setEmail();
		setHomepage();
		setSystemTitle();
		LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo",this.getCondition(request));
		// Attributes are merged only on exactly one match; zero or several matches fall through to
		// the name fallback.
		if(ls.size() == 1){
			SimpleEntity entity = (SimpleEntity)ls.get(0);
			Hashtable hashtable = entity.getAttributes();
			this.getAttributes().putAll(hashtable);
		}else if(this.loginUser != null
				&& (request.getParameter("id") == null || request.getParameter("id").equals(""))
				&& (request.getParameter("point") == null || request.getParameter("point").equals("")
						|| request.getParameter("point").equals(this.loginUser.getID()))){
			// The fallback needs a login user, no id, and a point that is empty or equal to the
			// login user's own ID. It copies name and ename into f_name and f_ename.
			String name = this.loginUser.getAttributes().get("name").toString();
			String ename = this.loginUser.getAttributes().get("ename").toString();
			this.getAttributes().put("f_name", name);
			this.getAttributes().put("f_ename", ename);
		}

	}
	public void updateAttributes(Hashtable hashtable) throws Exception{
		Hashtable ht = new Hashtable();
		// The existing record is found by the login user's ID and this entity type, not by this
		// instance's ID.
		ht.put("userid", this.loginUser.getID());
		ht.put("entitytype",this.entityType);
		LinkedList ls = EntityManager.getInstance().getObjects("com.syratra.oa.PersonalInfo",ht);
		if(ls.size() == 0){
			// New record: parentid is the string "null", and entitytype and tablename come from
			// this instance before the caller's values are merged.
			this.getAttributes().put("parentid", "null");
			this.getAttributes().put("entitytype", this.entityType);
			this.getAttributes().put("tablename", tableName);
			if(this.entityType.equals("personalforuminfo")){
				// Only forum profiles get f_registertime, taken as the first 16 characters of
				// Tools.getTimeOfToday().
				this.getAttributes().put("f_registertime", Tools.getTimeOfToday().substring(0,16));
			}
			// Merging after the defaults lets keys in hashtable override parentid, entitytype or
			// tablename.
			this.getAttributes().putAll(hashtable);
			createRelation();
			insert();
		}else{
			// Only the first match is updated. The edits are also copied into this instance, which
			// is the object handed to the log below.
			SimpleEntity se = (SimpleEntity)ls.get(0);
			se.getAttributes().putAll(hashtable);
			this.getAttributes().putAll(hashtable);
			se.update();
		}
		// The log entry is written after both the insert path and the update path.
		OperateLog operateLog = new OperateLog();
		operateLog.updateLog(this.loginUser, this);
	}
	/**
	 * 把存入的portrait的value赋给portrait元素的src
	 */
	@SuppressWarnings("unchecked")
	protected void replacePortrait() {
		LinkedList ls = ExtendElement.findElements(BasicComponent.getElement(),
				"portrait", "portrait");
		if (ls.size() > 0) {
			org.w3c.dom.Element portrait = (org.w3c.dom.Element) ls.get(0);
			String po = (String) this.getAttributes().get("f_portrait");
			// A missing or empty f_portrait falls back to the default image path.
			if (po != null && !po.equals("")) {
				portrait.setAttribute("src", po);
			}else{
				portrait.setAttribute("src", "../images/portrait_00.gif");
			}
		}
	}
	/**
	 * 把email元素里的a的href及说明设定
	 */
	@SuppressWarnings("unchecked")
	protected void setEmail(){
		LinkedList ls = ExtendElement.findElements(BasicComponent.getElement(),
				"mail", "mail");
		if (ls.size() > 0) {
			org.w3c.dom.Element element = (org.w3c.dom.Element) ls.get(0);
			String email = (String)this.getAttributes().get("f_email");
			if(email != null && !email.equals("")){
				// The anchor is taken as the first child node of the matched mail element. It gets
				// a mailto: href and the address as its text.
				org.w3c.dom.Element link = (org.w3c.dom.Element)element.getChildNodes().item(0);
				link.setAttribute("href", "mailto:"+email);
				ExtendElement.replaceElementContext(link, email);
			}else{
				// Without an address, the mail element's content is replaced with an empty string.
				ExtendElement.replaceElementContext(element, "");
			}
		}
	}
	/**
	 * 把homepage元素里的a的href及说明设定
	 */
	@SuppressWarnings("unchecked")
	protected void setHomepage(){
		LinkedList ls = ExtendElement.findElements(BasicComponent.getElement(),
				"homepage","homepage");
		if (ls.size() > 0) {
			org.w3c.dom.Element element = (org.w3c.dom.Element) ls.get(0);
			String homepage = (String)this.getAttributes().get("f_homepage");
			if(homepage != null && !homepage.equals("")){
				String lower = homepage.toLowerCase();
				if(!lower.startsWith("http://") && !lower.startsWith("https://")){
					homepage = "http://"+homepage;
				}
				Element link = (Element)element.getChildNodes().item(0);
				link.setAttribute("href", homepage);
				ExtendElement.replaceElementContext(link, homepage);
			}else{
				ExtendElement.replaceElementContext(element, "");
			}
		}
	}
	/**
	 * Resolves the user who owns this profile by reloading this entity by its ID, reading its
	 * userid attribute and loading that object. Returns null when this instance has no ID.
	 */
	protected User getUser() {
		if(this.getID() == null){
			return null;
		}
		PersonalInfo entity = (PersonalInfo) EntityManager.getInstance().getObject(
				this.getID());
		String userid = (String)entity.getAttributes().get("userid");
		return (User) EntityManager.getInstance().getObject(userid);
	}
	
	protected void setSystemTitle(){
		
		try {
			User user = getUser();
			if(user == null){
				return;
			}
			// With no owning user, the role-title element is left untouched.
			LinkedList ls = ExtendElement.findElements(BasicComponent
					.getElement(), "systemtitle", "systemtitle");
			if (ls.size() > 0) {
				Element systemtitle = (Element)ls.get(0);
				LinkedList spaces = EntityManager.getInstance().getObjects("com.syratra.oa.OASpace");
				// The manager check wins over the moderator check. The labels mean forum
				// administrator, moderator and member.
				if(ForumTool.isManager(user, spaces)){
					ExtendElement.replaceElementContext(systemtitle, "论坛管理员");
				}else if(ForumTool.isModerator(user, spaces)){
					ExtendElement.replaceElementContext(systemtitle, "版主");
				}else{
					ExtendElement.replaceElementContext(systemtitle, "会员");
				}
			}
		} catch (Exception ex) {
			// Any failure is printed and swallowed, so the rest of service still runs.
			ex.printStackTrace();
		}
	
	}
}
