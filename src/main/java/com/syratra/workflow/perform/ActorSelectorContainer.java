/*
 * Lets the user choose who handles each outgoing diversion of the current activity, then performs
 * that activity. init reads the activity and form parameters from the request and builds one
 * ActorSelector for each "一般" diversion id. It clones the template components once per selector
 * into the insertpoint element and replaces the old children with those clones. service runs after
 * init and uses the same selectors map and activityId. It performs the activity when every
 * selector can auto-select or reallysubmit equals "reall"; on NotSelectUserException it shows an
 * alert and rolls back the current Hibernate transaction.
 */
package com.syratra.workflow.perform;

import com.syratra.Tools;
import com.syratra.adapter.RoleUserSelector;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.htmlcomponent.ChildPrecedence;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.oa.BSHttpServletRequest;
import com.syratra.oa.ConditionGenerator;
import com.syratra.workflow.support.NextSelectorComponent;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.Session;
import org.w3c.dom.Element;

public class ActorSelectorContainer extends HTMLBasicComponent implements
		ChildPrecedence {
	/**
	 * Keys are diversion definition ids parsed from activityDefID and values are their
	 * ActorSelectors; createUserSelector fills it in init, and service, getSelectorComponents and
	 * addDiversionToActivity read it.
	 */
	private Hashtable selectors = new Hashtable();

	/**
	 * Overwritten with the type of each diversion visited by createUserSelector and
	 * addDiversionToActivity, so after either loop it holds the last diversion's type.
	 */
	private String type = "";

	private String activityId = "";

	private String activityDefId = "";

	private String formPageName = "";//待办事项表单的页面

	private String realSubmit;

	public ActorSelectorContainer(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		activityId = request.getParameter("activityID");
		activityDefId = request.getParameter("activityDefID");
		formPageName = request.getParameter("pagename");

		// Order matters: selectors must exist before getSelectorComponents runs, and both template
		// lookups read components before clearOldComponent empties it.
		selectors = createUserSelector();
		NextSelectorComponent comp = getPersonComponent();
		// Only the first insertpoint element receives the cloned components.
		Element ee = (Element) e.getElementsByTagName("insertpoint").item(0);
		Collection comps = getSelectorComponents(request, comp, ee);
		// Detaches the template elements from the DOM so only the clones added next remain as
		// children.
		clearOldComponent();
		components.addAll(comps);
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.service(request, response);

		realSubmit = request.getParameter("reallysubmit");
		// && binds tighter than ||, so this reads canAutoSelect() || "reall".equals(realSubmit);
		// with an empty selectors map canAutoSelect is true and the activity is performed without
		// a real submit.
		if (canAutoSelect() || realSubmit != null && realSubmit.equals("reall")) {

			Session hibSession = HibernateUtil.getSessionFactory()
					.getCurrentSession();
			try {
				ActivityInstance activity = ActivityManager
						.getActivity(activityId);
				// An activity already in state "结束" is not performed again; the page alerts and
				// closes instead.
				if (activity.getState().equals("结束")) {
					getPage()
							.showError("alert('您已经提交过了！');window.close();");
					return;
				}
				// Diversion instances must be attached before performActivity runs, because they
				// carry the chosen selectors.
				addDiversionToActivity(activity);
				//传递实例按请求中的活动和表单页面执行
				((BSHttpServletRequest) request).setParameter("activityID", activityId);
				((BSHttpServletRequest) request).setParameter("pagename", formPageName);
				Server.performActivity(request, response, activity);
				getPage().close();
			} catch (NotSelectUserException e) {
				// Re-enables the checkboxes of role selectors so the user can choose again after
				// the alert.
				Iterator iter = selectors.values().iterator();
				while (iter.hasNext()) {
					ActorSelector selector = (ActorSelector) iter.next();
					if (selector instanceof RoleUserSelector) {
						((RoleUserSelector) selector).setCheckBoxs();
					}
				}
				String outStr = "alert('你没有选择人，或者选择的角色、部门里没有人！');";
				getPage().showError(outStr);
				// Rolls back only while the session is still open, so nothing from the failed
				// attempt is committed.
				if (hibSession.isOpen())
					hibSession.getTransaction().rollback();
				return;
			}
		}

	}

	/**
	 * Assumes every component element still has a parent node in the DOM.
	 */
	private void clearOldComponent() {
		for (int k = 0; k < components.size(); k++) {
			HTMLBasicComponent hbc = (HTMLBasicComponent) components.get(k);
			hbc.getElement().getParentNode().removeChild(hbc.getElement());
		}
		components.clear();
	}

	/**
	 * Returns the first child that is a NextSelectorComponent, or null when there is none.
	 */
	private NextSelectorComponent getPersonComponent() {
		for (int i = 0; i < components.size(); i++) {
			HTMLBasicComponent component = (HTMLBasicComponent) components
					.get(i);
			if (component instanceof NextSelectorComponent)
				return (NextSelectorComponent) component;
		}
		return null;
	}

	/**
	 * For each selector this appends a cloned person component, then an optional search component,
	 * then the cloned selector component, both to ee and to the returned list in that order;
	 * checked exceptions are wrapped in RuntimeException.
	 */
	private Collection getSelectorComponents(HttpServletRequest request,
			NextSelectorComponent sc, Element ee) {
		LinkedList v = new LinkedList();
		try {
			Iterator iter = selectors.values().iterator();
			while (iter.hasNext()) {
				ActorSelector sel = (ActorSelector) iter.next();
				NextSelectorComponent tempSelectComp = (NextSelectorComponent) getComponentByTemplate(sc);
				ee.appendChild(tempSelectComp.getElement());
				v.add(tempSelectComp);
				tempSelectComp.setActorSelector(sel);
				HTMLBasicComponent component = getSelectorTemplateComponent(sel);
				HTMLBasicComponent tempComponent = getComponentByTemplate(component);
				// The selector itself serves as the component's model, so every ActorSelector used
				// here must also be an HTMLBasicModel.
				tempComponent.setModel((HTMLBasicModel) sel);
				tempComponent.setElement((Element) component.getElement()
						.cloneNode(true));
				HTMLBasicComponent searchComp = getConditionGeneratorOfAct(tempComponent);
				if (searchComp != null) {
					// The matched ConditionGenerator object is reused, not re-instantiated; only
					// its element is swapped for a fresh clone on each pass.
					searchComp.setElement((Element) searchComp.getElement()
							.cloneNode(true));
					ee.appendChild(searchComp.getElement());
					v.add(searchComp);
				}
				ee.appendChild(tempComponent.getElement());
				v.add(tempComponent);
				// init runs after the element is attached to ee, so it sees the element in its
				// final place in the document.
				tempComponent.init(request, tempComponent.getElement());

			}
			return v;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Finds the sibling ConditionGenerator whose name attribute equals this element's searchComp
	 * attribute; getAttribute returns "" when the attribute is absent, which yields null here.
	 */
	private HTMLBasicComponent getConditionGeneratorOfAct(
			HTMLBasicComponent selectorComp) {
		HTMLBasicComponent result = null;
		String name = selectorComp.getElement().getAttribute("searchComp");
		if (name == null || name.equals(""))
			return result;
		Iterator iter = selectorComp.getParent().getChildrenComponents();
		while (iter.hasNext()) {
			result = (HTMLBasicComponent) iter.next();
			if (result instanceof ConditionGenerator) {
				String conditionName = result.getElement().getAttribute("name");
				if (name.equals(conditionName)) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a new instance of the template's runtime class through its public
	 * (HTMLBasicComponent) constructor, with this container as parent, and gives it a deep clone
	 * of the template element; any class used as a template needs that constructor.
	 */
	private HTMLBasicComponent getComponentByTemplate(
			HTMLBasicComponent selectorComp) {
		try {
			Class[] c = new Class[1];
			c[0] = Class.forName("com.syratra.htmlcomponent.HTMLBasicComponent");
			Object[] o = new Object[1];
			o[0] = this;

			Constructor cons = selectorComp.getClass().getConstructor(c);
			HTMLBasicComponent tempSelectComp = (HTMLBasicComponent) cons
					.newInstance(o);
			tempSelectComp.setElement((Element) selectorComp.getElement()
					.cloneNode(true));
			return tempSelectComp;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Matches the actorselector attribute against the selector's fully qualified class name and
	 * returns the first match, or null.
	 */
	private HTMLBasicComponent getSelectorTemplateComponent(ActorSelector sel) {
		for (int i = 0; i < components.size(); i++) {
			HTMLBasicComponent component = (HTMLBasicComponent) components
					.get(i);
			String name = sel.getClass().getName();
			if (component.getElement().getAttribute("actorselector")
					.equals(name))
				return component;
		}
		return null;
	}

	public HTMLBasicComponent getComponentInChildrens(
			HTMLBasicComponent component, ActorSelector sel) {
		Iterator iter = component.getChildrenComponents();
		String name = sel.getClass().getName();
		while (iter.hasNext()) {
			HTMLBasicComponent hbs = (HTMLBasicComponent) iter.next();
			if (hbs.getElement().getAttribute("actorselector").equals(name))
				return hbs;
		}
		return null;
	}

	/**
	 * Returns an empty map when activityId is null or empty. Only "一般" diversions get a selector,
	 * created by the tail activity's actor and bound to that tail definition; other types get no
	 * entry.
	 */
	private Hashtable createUserSelector() {
		try {
			Hashtable result = new Hashtable();
			if (activityId == null || activityId.equals(""))
				return result;
			ActivityInstance actIns = ActivityManager.getActivity(activityId);
			ProcessDef process = actIns.getDefine().getProcess();
			Iterator iter = Tools.stringToLinkedList(activityDefId).iterator();
			while (iter.hasNext()) {
				String item = (String) iter.next();
				ActorSelector selector = null;
				DiversionDef def = process.getDiversionDefById(item);
				type = def.getType();
				if (type.equals("一般")) {
					selector = def.getTail().getActor().createSelector();
					selector.setActivityDef(def.getTail());
				}
				if (selector != null) {
					result.put(item, selector);
				}
			}
			return result;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Adds one diversion instance per id, choosing the class by diversion type. Only "一般"
	 * diversions receive a selector from the map; the other types get null. A type matching no
	 * branch passes a null divIns to addDiversion.
	 */
	private void addDiversionToActivity(ActivityInstance actIns) {
		try {
			ProcessDef process = actIns.getDefine().getProcess();
			Iterator iter = Tools.stringToLinkedList(activityDefId).iterator();
			while (iter.hasNext()) {
				String item = (String) iter.next();
				DiversionInstance divIns = null;
				ActorSelector selector = null;
				DiversionDef def = process.getDiversionDefById(item);
				type = def.getType();
				if (type.equals("一般")) {
					selector = (ActorSelector) selectors.get(item);
					divIns = new GeneralDiversionInstance(def, actIns
							.getProcess(), selector, actIns);
				} else if (type.equals("结束")) {
					divIns = new StopDiversionInstance(def, actIns.getProcess(),
							selector, actIns);
				} else if (type.equals("自转移")) {
					divIns = new SelfDiversionInstance(def,
							actIns.getProcess(), selector, actIns);
				} else if (type.equals("回退")) {
					divIns = new BackDiversionInstance(def,
							actIns.getProcess(), selector, actIns);
				} else if (type.equals("返回发起人")) {
					divIns = new FirstPersonDiversionInstance(def, actIns
							.getProcess(), selector, actIns);
				} else if (type.equals("回到原流程")) {
					divIns = new ReturnDiversionInstance(def,
							actIns.getProcess(), selector, actIns);
				}
				actIns.addDiversion(divIns);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True only when every selector can auto-select, and also when the map is empty.
	 */
	private boolean canAutoSelect() {

		Iterator iter = selectors.values().iterator();
		while (iter.hasNext()) {
			ActorSelector item = (ActorSelector) iter.next();
			if (!item.canAutoSelect())
				return false;
		}
		return true;
	}

}
