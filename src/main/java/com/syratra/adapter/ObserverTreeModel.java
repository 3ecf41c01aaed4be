/*
 * Builds a monitoring tree over the activity instances of one workflow process and applies the
 * actions a user submits against it. init reads the login user, the opening activity and the
 * "observer" flag, and these fields are shared by every later call. setComponent must also be set
 * before service runs. service reloads the activity and process, rewrites the statement text, and
 * then either strips controls for a read-only viewer and stops, or applies the chosen action to
 * each checked activity and then to the process. The tree callbacks walk from the process's first
 * activity down through getActivities, and the updateLogFor methods write one OperateLog entry per
 * activity change.
 */
package com.syratra.adapter;

import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLStateCheckTreeModel;
import com.syratra.log.OperateLog;
import com.syratra.resource.Resource;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ObserverTreeModel implements HTMLStateCheckTreeModel {
	/**
	 * Process shown in the tree; set in init and fetched again at the start of every service call.
	 */
	private ProcessInstance process = null;

	private HTMLBasicComponent component = null;

	/**
	 * Activity named by the "activityid" request parameter; its person decides whether the viewer
	 * gets full control or a read-only view.
	 */
	private ActivityInstance foreActivity = null;

	private User loginUser = null;

	/**
	 * Raw "observer" request parameter; the exact value "observer" grants the same control as
	 * being the activity's person.
	 */
	private String observer = null;

	/**
	 * Constructor
	 */
	public ObserverTreeModel() {

	}

	/**
	 * Must run before service and the tree callbacks, since they all dereference foreActivity;
	 * getProcess is called on the looked-up activity, so "activityid" has to name an existing
	 * activity.
	 */
	public void init(HttpServletRequest request) throws Exception {
		this.loginUser = (User) request.getSession()
				.getAttribute("loginUser");
		this.foreActivity = ActivityManager
				.getActivity(request.getParameter("activityid"));
		this.process = foreActivity.getProcess();
		this.observer = request.getParameter("observer");

	}

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 页面在请求之间保留本模型：在本次请求的会话中重新读取活动和流程
		this.foreActivity = ActivityManager.getActivity(foreActivity.getId());
		this.process = foreActivity.getProcess();
		// 得到流程实例的发起人或本活动的参与人
		User initial = foreActivity.getPerson();
		// This access test is repeated in getStatement and hasCheckbox, and the three copies must
		// stay in step; a viewer who fails it loses the hidden controls.
		if (!initial.equals(this.loginUser) && (this.observer == null || !this.observer.equals("observer"))) {
			removeButtons();
		}
		// The statement text is written for every viewer, before the read-only early return below.
		String statement = getStatement(this.loginUser, initial);
		setStatement(statement);
		// Read-only viewers stop here, so any action they submit is ignored.
		if (!initial.equals(this.loginUser) && (this.observer == null || !this.observer.equals("observer"))) {
			return;
		}
		// 设置执行操作
		String attname = "a" + component.getName() + "_result";
		LinkedList selected = Tools.stringToLinkedList(request
				.getParameter(attname));
		Iterator iter = selected.iterator();
		String action = request.getParameter("action");
		while (iter.hasNext()) {
			String activityID = (String) iter.next();
			ActivityInstance activity = ActivityManager.getActivity(activityID);
			// Ids that resolve to no activity are skipped, and without an action nothing is done
			// per activity.
			if (activity != null && action != null) {
				processActivity(action, activity, request);
			}
		}
		// 流程操作
		if (action == null || action.equals("")) {

		} else if (action.equals("resumeProcess")) {
			// Process actions run after all per-activity actions; resume and suspend are refused
			// in state "结束", while stopProcess has no state check.
			if (!process.getState().equals("结束")) {
				process.resume();
				component.getPage().showMessage("alert('流程已重起');");
			} else {
				component.getPage().showMessage("alert('流程已被终止，不能重起')");
			}
		} else if (action.equals("suspendProcess")) {
			if (!process.getState().equals("结束")) {
				process.suspend();
				component.getPage().showMessage("alert('流程已挂起');");
			} else {
				component.getPage().showMessage("alert('流程已被终止，不能重起')");
			}
		} else if (action.equals("stopProcess")) {
			process.ObserverStop();
			component.getPage().showMessage("alert('流程已终止');");
		}
	}

	/**
	 * 如果参与人不是当前登录用户，缺省返回的tree中要删除掉一些按钮
	 */
	public void removeButtons() {
		// The matches are held in a separate list, so detaching each node from its parent does not
		// disturb the loop.
		LinkedList ls = ExtendElement.findElements(this.component.getElement(),
				"hidden", "hidden");
		if (ls.size() > 0) {
			Element e;
			Element parent;
			for (int i = 0; i < ls.size(); i++) {
				e = (Element) ls.get(i);
				parent = (Element) e.getParentNode();
				parent.removeChild(e);
			}
		} else {
			return;
		}

	}

	/**
	 * 生成tree缺省返回的文本框服务
	 * 
	 * @param loginUser
	 *            User
	 * @param initial
	 *            User
	 * @return String
	 */
	public String getStatement(User loginUser, User initial) {
		// The initiator comes from foreActivity's person rather than from the initial argument.
		String initiator = this.foreActivity.getPerson().getName();
		String time = (String) this.foreActivity.getAttributes().get(
				"sendtime");
		// "sendtime" is read as at least 12 characters laid out YYYYMMDDhhmm and becomes
		// "YYYY-MM-DD hh:mm"; a shorter value throws StringIndexOutOfBoundsException.
		time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12);
		// 标题
		String title = this.process.getTransfer().getSummery()[0];
		// 流程名称
		String name = this.process.getDefine().getName();
		// Read-only viewers get the "viewing running state" wording, and controlling viewers get
		// the "monitoring" wording.
		if (!initial.equals(loginUser) && (this.observer == null || !this.observer.equals("observer"))) {
			return "您正在查看 " + initiator + " 于 " + time + " 发起的标题为 "
					+ title + " 的 " + name + " 的运行状态。";
		}
		return "您正在对 " + initiator + " 于 " + time + " 发起的标题为 "
				+ title + " 的 " + name + " 进行监控。";
	}

	/**
	 * 设置树的缺省返回
	 * 
	 * @param str
	 *            String
	 */
	public void setStatement(String str) {
		// Only the first "statement" element is changed: the first node of its first "context"
		// child is swapped for a text node holding str.
		LinkedList ls = ExtendElement.findElements(component.getElement(),
				"type", "statement");
		if (ls.size() > 0) {
			Element e = (Element) ls.get(0);
			Element context = (Element) e.getElementsByTagName("context").item(
					0);
			Node child = context.getFirstChild();
			context.removeChild(child);
			context.appendChild(component.getPage().getDocument()
					.createTextNode(str));
		}
	}

	/**
	 * 根据操作处理被选中的活动
	 * 
	 * @param action
	 *            String
	 */
	private void processActivity(String action, ActivityInstance activity,
			HttpServletRequest request) {
		// Checked exceptions from activity calls or logging are wrapped as RuntimeException, so
		// one failure ends the loop in service and skips the process action.
		try {
			if (action.equals("stopActivity")) {
				// Stopping is refused only in state "开始"; every other state, including "结束", goes
				// on to stop and log.
				if (activity.getState().equals("开始")) {
					this.component.getPage().showMessage(
							"alert('活动已经开始，不能停止！');");
				} else {
					activity.stop(request);
					this.component.getPage().showMessage("alert('活动已停止');");
					updateLogForStopActivity(activity);
				}
			} else if (action.equals("suspendActivity")) {
				// Suspending is allowed from "开始活动" or from an already "挂起" state; states other
				// than "开始" and "结束" get no message when refused.
				if (activity.getState().equals("开始活动")
						|| activity.getState().equals("挂起")) {
					activity.suspend();
					this.component.getPage().showMessage("alert('活动已挂起');");
					updateLogForSuspendActivity(activity);
				} else {
					if (activity.getState().equals("开始")) {
						this.component.getPage().showMessage(
								"alert('活动已开始，不能挂起！');");
					} else if (activity.getState().equals("结束")) {
						this.component.getPage().showMessage(
								"alert('活动已结束，不能挂起')");
					}
				}
			} else if (action.equals("resumeActivity")) {
				// Resuming works only from "挂起", and the refusal text depends on whether the state
				// is "结束".
				if (activity.getState().equals("挂起")) {
					activity.resume();
					this.component.getPage().showMessage("alert('活动已重启');");
					updateLogForResumeActivity(activity);
				} else {
					if (activity.getState().equals("结束")) {
						this.component.getPage().showMessage(
								"alert('活动已结束，不能重起')");
					} else {
						this.component.getPage().showMessage(
								"alert('必须是挂起状态才能重启！');");
					}
				}
			} else if (action.equals("callbackActivity")) {
				// 当活动在等待状态下才能收回
				if (activity.getState().equals("开始活动")) {
					// The log is written against the preceding activity, not the recalled one, and
					// the alert script also closes the window.
					if (activity.canCallback()) {
						activity.callback();
						this.component.getPage().showMessage(
								"alert('活动已被收回');window.close()");
						ActivityInstance parent = activity
								.getForeActivityInstance();
						updateLogForCallbackActivity(parent);
					} else {
						this.component.getPage().showMessage(
								"alert('活动状态全为等待才能收回');");
					}
				} else {
					this.component.getPage().showMessage(
							"alert('活动在等待状态下才能被收回');");
				}
			} else if (action.equals("transmitActivity")) {
				// Transmit only checks the state and sends an empty message; the activity itself
				// is not changed here.
				if (activity.getState().equals("开始活动")) {
					this.component.getPage().showMessage("");
				} else {
					this.component.getPage().showMessage(
							"alert('活动在等待状态下才能转发');");
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * 设置本组件指向的HTML界面组件
	 * 
	 * @param component
	 *            HTMLBasicComponent
	 */
	public void setComponent(HTMLBasicComponent component) {
		this.component = component;
	}

	/**
	 * 刷新对应的节点
	 * 
	 * @param c
	 *            HTMLBasicComponent
	 * @throws Exception
	 */
	public void updatePageElement(HTMLBasicComponent c) throws Exception {
	}

	/**
	 * 获得树根节点的对应对象
	 * 
	 * @return Object
	 */
	public Object getRootNode() throws Exception {
		// The root is always the process's first activity, so the tree shows the whole process
		// whichever activity opened the page.
		return this.process.getFirstActivity();
	}

	/**
	 * 获得节点对应资源的子资源
	 * 
	 * @param node
	 *            Object
	 * @return LinkedList
	 */
	public LinkedList getChildNodes(Object node) throws Exception {
		// Copies the node's activity set into a new list, so child order follows the set's
		// iterator.
		LinkedList result = new LinkedList();
		Object item;
		ActivityInstance ai = (ActivityInstance) node;
		Set temp = ai.getActivities();
		Iterator iter = temp.iterator();
		while (iter.hasNext()) {
			item = iter.next();
			result.add(item);
		}
		return result;
	}

	/**
	 * 获得对应资源的姓名
	 * 
	 * @param node
	 *            Object
	 * @return String
	 */
	public String getName(Object node) throws Exception {
		ActivityInstance ai = (ActivityInstance) node;
		//接收人的姓名
		String person = (String) ai.getPerson().getAttributes().get("name");
		//任务发送时间
		String time = (String) ai.getAttributes().get("sendtime");
		// The same 12-character sendtime layout as in getStatement is required here.
		time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10,12);
		//活动名称
		String done = ai.getName();
		//活动的状态
		String state = ai.getState();
		
		// Activities that are not finished read as "received and doing X", and finished ones read
		// as "after X, the form was ...", both ending with the state in brackets.
		if(!state.equals("结束"))
		{
			return person + "在" + time + "接收到流转表单，进行"+done+"【"+ state+ "】";
		}
		else
		{
			return person + "在" + time + done + "后，将流转表单" + "【" + state + "】";
		}
	}

	/**
	 * 获得对应资源的id编码
	 * 
	 * @param node
	 *            Object
	 * @return String
	 */
	public String getID(Object node) throws Exception {
		// The "id" attribute returned here is what getObject later turns back into the activity.
		return (String) ((ActivityInstance) node).getAttributes().get("id");
	}

	/**
	 * 根据id取得对应活动对象
	 * 
	 * @param ID
	 *            String
	 * @throws Exception
	 * @return Object
	 */
	public Object getObject(String ID) throws Exception {
		return ActivityManager.getActivity(ID);
	}

	/**
	 * 此节点是否需要附加check控件
	 * 
	 * @param node
	 *            Object
	 * @return boolean
	 */
	public boolean hasCheckbox(Object node) {
		// 只有自己发起的流程才有节点check项；并且正在进行的活动和结束的活动都不能check
		User initial = this.foreActivity.getPerson();
		// A node is checkable only for a controlling viewer, only when its state is neither "开始"
		// nor "结束", and never for the process's first activity.
		if (!initial.equals(this.loginUser) && (this.observer == null || !this.observer.equals("observer"))) {
			return false;
		} else {
			ActivityInstance act = (ActivityInstance) node;
			if (act.getState().equals("开始") || act.getState().equals("结束")) {
				return false;
			} else {
				// 首活动不能check
				if (act.getProcess().getFirstActivity().equals(act)) {
					return false;
				}
				return true;
			}
		}
	}

	/**
	 * 此节点是否应处于选中状态
	 * 
	 * @param o
	 *            Object
	 * @return boolean
	 */
	public boolean getChecked(Object o) {
		// No node starts out checked.
		return false;
	}

	public void setResult(String value) throws Exception {
	}

	public String getIcon(Object node) {
		return null;
	}

	public void setContextNode(Element element, Object object) throws Exception {
	}

	public boolean hasChilds(Object obj) {
		// The node is cast to Resource, and the result is whether its children iterator has a next
		// element.
		Resource res = (Resource) obj;
		return res.getChildren().hasNext();
	}

	public void updateLogForSuspendActivity(ActivityInstance activity)
			throws Exception {
		// Assumes the activity has a predecessor: the initiator and time come from the preceding
		// activity, and each party is written as actor name followed by person name.
		String initiator = activity.getForeActivityInstance().getPerson()
				.getName();
		String time = (String) activity.getForeActivityInstance()
				.getAttributes().get("sendtime");
		time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12);
		// Title and process name come from this.process, not from the activity's own process.
		String title = this.process.getTransfer().getSummery()[0];
		String processName = this.process.getName();
		String fromPerson = activity.getForeActivityInstance().getDefine()
				.getActor().getName();
		fromPerson += activity.getForeActivityInstance().getPerson().getName();
		String toPerson = activity.getDefine().getActor().getName();
		toPerson += activity.getPerson().getName();
		String operate = "在" + initiator + time + "发起的标题为" + title + "的"
				+ processName + "中, 将" + fromPerson + "发给" + toPerson
				+ "的流转表单挂起。";
		OperateLog oper = new OperateLog();
		oper.addLog(this.loginUser, operate, activity);
	}

	/**
	 * Same message as the suspend log, except for the closing verb for "stopped".
	 */
	public void updateLogForStopActivity(ActivityInstance activity)
			throws Exception {
		String initiator = activity.getForeActivityInstance().getPerson()
				.getName();
		String time = (String) activity.getForeActivityInstance()
				.getAttributes().get("sendtime");
		time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12);
		String title = this.process.getTransfer().getSummery()[0];
		String processName = this.process.getName();
		String fromPerson = activity.getForeActivityInstance().getDefine()
				.getActor().getName();
		fromPerson += activity.getForeActivityInstance().getPerson().getName();
		String toPerson = activity.getDefine().getActor().getName();
		toPerson += activity.getPerson().getName();
		String operate = "在" + initiator + time + "发起的标题为" + title + "的"
				+ processName + "中, 将" + fromPerson + "发给" + toPerson
				+ "的流转表单终止。";
		OperateLog oper = new OperateLog();
		oper.addLog(this.loginUser, operate, activity);
	}

	/**
	 * Same message as the suspend log, except for the closing verb for "restarted".
	 */
	public void updateLogForResumeActivity(ActivityInstance activity)
			throws Exception {
		String initiator = activity.getForeActivityInstance().getPerson()
				.getName();
		String time = (String) activity.getForeActivityInstance()
				.getAttributes().get("sendtime");
		time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12);
		String title = this.process.getTransfer().getSummery()[0];
		String processName = this.process.getName();

		String fromPerson = activity.getForeActivityInstance().getDefine()
				.getActor().getName();
		fromPerson += activity.getForeActivityInstance().getPerson().getName();
		String toPerson = activity.getDefine().getActor().getName();
		toPerson += activity.getPerson().getName();
		String operate = "在" + initiator + time + "发起的标题为" + title + "的"
				+ processName + "中, 将" + fromPerson + "发给" + toPerson
				+ "的流转表单重启。";
		OperateLog oper = new OperateLog();
		oper.addLog(this.loginUser, operate, activity);
	}

	public void updateLogForCallbackActivity(ActivityInstance act)
			throws Exception {
		// Unlike the other log methods, the initiator and time come from the process's first
		// activity, and the process name comes from its definition.
		String initiator = act.getProcess().getFirstActivity().getPerson()
				.getName();
		String time = (String) act.getProcess().getFirstActivity()
				.getAttributes().get("sendtime");
		time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12);
		String title = this.process.getTransfer().getSummery()[0];
		String processName = this.process.getDefine().getName();

		String fromPerson = "";
		// An activity with no predecessor leaves fromPerson empty instead of failing.
		if (act.getForeActivityInstance() != null) {
			fromPerson = act.getForeActivityInstance().getDefine()
					.getActor().getName();
			fromPerson += act.getForeActivityInstance().getPerson().getName();
		}
		String toPerson = act.getDefine().getActor().getName();
		toPerson += act.getPerson().getName();

		String str = "在" + initiator + time + "发起的标题为" + title + "的"
				+ processName + "中, 收回" + fromPerson + "发给" + toPerson
				+ "的流转表单。";
		// Each entry is recorded under loginUser, with the activity passed alongside the text.
		OperateLog oper = new OperateLog();
		oper.addLog(this.loginUser, str, act);
	}
}
