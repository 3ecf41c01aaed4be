/*
 * Workflow actor selector that takes its actors from the session. On the first service call it
 * resolves the "selectorUsers" session attribute through EntityManager.getEntities and keeps the
 * result, which getResult returns. The persistence, XML and template hooks do nothing, and
 * isAffirm and canAutoSelect always return true.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActorSelector;

import java.io.Serializable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SessionUsersSelector implements ActorSelector, Serializable, HTMLBasicModel {

	private static final long serialVersionUID = -415178679166193074L;
	private LinkedList users = null;

	public void init(HttpServletRequest request) throws Exception {
		/**
		 * 此处可以考虑如何进行相应的动态改变.例如使用单独的表(带一些过滤)等等
		 */
	}

	/**
	 * 说明该对象是有效的
	 * @return boolean
	 */
	public boolean isAffirm() {
		return true;
	}

	public void service(HttpServletRequest request, HttpServletResponse response) {
		// The list is loaded once per instance; later changes to "selectorUsers" are not seen
		// unless the load gave null.
		if (users == null) {
			String ids = (String)request.getSession().getAttribute("selectorUsers");
			users = EntityManager.getEntities(ids);
		}
	}

	public LinkedList getResult() {
		// Stays null until service has run.
		return users;
	}

	private ActivityDef activityDef = null;

	public void setActivityDef(ActivityDef def) {
		activityDef = def;
	}

	public ActivityDef getActivityDef() {
		return activityDef;
	}

	public JPanel getTemplatePanel() {
		return null;
	}

	public void save() {
	}

	public void refresh() {
	}

	public Element toXMLElement(Document doc) {
		return null;
	}

	public void fromXMLElement(Element e) {
	}

	public void setComponent(HTMLBasicComponent component) {
		//不需要此函数，因为不需要重载前端界面
	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {
		//不需要此函数，因为不需要重载前端界面
	}

	/**
	 * 该对象是否可以自动通过程序进行选择
	 * @return boolean
	 */
	public boolean canAutoSelect() {
		return true;
	}
}
