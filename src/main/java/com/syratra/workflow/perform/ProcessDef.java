/*
 * Builds an in-memory process definition from a diagram's root element. setElement() clears and
 * refills actors, activities, transfers and the transfer element, so it can be called again on the
 * same object. Activities are read per Actor first, then Diversion elements are resolved against
 * them, then DiversionGroup elements against the diversions, so the element order in the file does
 * not matter. All lookups are linear scans by id or name. createInstance() saves a ProcessInstance
 * and has the TransferDef class named in the transfer element create its runtime transfer.
 */
package com.syratra.workflow.perform;

import com.syratra.Tools;
import com.syratra.dbtools.DBTools;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 流程定义，由流程设计器保存的流程图生成。
 * 根元素WorkflowDiagram下直接读取：传递对象(标签名为根的transferName)、Actor(其下的Activity)、
 * Diversion和DiversionGroup；invalids中去掉的部分不读。
 */
public class ProcessDef extends FlowDef {
	private static final long serialVersionUID = -3650405236853307123L;

	private Element transferAttr = null;//传递对象的参数

	private LinkedList actors = new LinkedList();

	private LinkedList activities = new LinkedList();

	private LinkedList diversions = new LinkedList();

	public ProcessDef(Element root) {
		setElement(root);
	}

	public void setElement(Element root) {
		super.setElement(root);
		// Resetting first keeps a second call from mixing old and new parts.
		transferAttr = null;
		actors.clear();
		activities.clear();
		diversions.clear();
		String transferName = root.getAttribute("transferName");
		// Transfers and groups are held back until the loop ends, because their endpoints can only
		// be resolved once every Actor's activities are known.
		LinkedList diversionElements = new LinkedList();
		LinkedList groupElements = new LinkedList();
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element e = (Element) nl.item(i);
			String tag = e.getTagName();
			if (tag.equals("Actor")) {
				addActor(e);
			} else if (tag.equals("Diversion")) {
				diversionElements.add(e);
			} else if (tag.equals("DiversionGroup")) {
				groupElements.add(e);
			} else if (tag.equals(transferName) && transferAttr == null) {
				transferAttr = e;
			}
		}
		//转移的首尾活动都在流程中才有效
		for (int i = 0; i < diversionElements.size(); i++) {
			Element e = (Element) diversionElements.get(i);
			ActivityDef head = getActivity(e.getAttribute("head"));
			ActivityDef tail = getActivity(e.getAttribute("tail"));
			// A transfer whose head or tail activity is unknown is dropped without error.
			if (head != null && tail != null)
				diversions.add(new DiversionDef(head, tail, e));
		}
		for (int i = 0; i < groupElements.size(); i++) {
			addDiversionGroup((Element) groupElements.get(i));
		}
	}

	private void addActor(Element e) {
		ActorDef actor = new ActorDef(e);
		actors.add(actor);
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() == Node.ELEMENT_NODE
					&& nl.item(i).getNodeName().equals("Activity")) {
				ActivityDef activity = new ActivityDef(actor, this, (Element) nl.item(i));
				// The activity is registered with its actor and also kept in this definition's
				// flat list.
				actor.setActivities(activity);
				activities.add(activity);
			}
		}
	}

	/**
	 * 转移组的子元素Diversion用ID属性指向组中的转移
	 */
	private void addDiversionGroup(Element e) {
		DiversionGroupDef group = new DiversionGroupDef(e);
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			DiversionDef div = getDiversionDefById(((Element) nl.item(i)).getAttribute("ID"));
			// Unknown IDs are skipped. The group is kept nowhere here except through
			// setDiversionGroupDef() on its member transfers.
			if (div != null) {
				group.getDiversions().add(div);
				div.setDiversionGroupDef(group);
			}
		}
	}

	/**
	 * 创建流程实例：保存流程实例，再由传递对象的transferDef类创建传递实例
	 * @return ProcessInstance
	 */
	public ProcessInstance createInstance() throws Exception {
		ProcessInstance process = new ProcessInstance(this);
		// The process is saved first and then passed to the TransferDef, which builds the transfer
		// instance for it.
		process.insert();
		Element transfer = getTransferAttributes();
		if (transfer == null)
			throw new RuntimeException("流程没有传递对象：名字=" + getName());
		// The class is loaded by the name in the transferDef attribute and needs a public
		// no-argument constructor.
		TransferDef transferDef = (TransferDef) Class.forName(
				transfer.getAttribute("transferDef")).newInstance();
		process.setTransfer(transferDef.createInstance(process));
		return process;
	}

	/**
	 * 全部活动定义，按流程图中的顺序
	 */
	public List getActivities() {
		return activities;
	}

	public ActivityDef getActivity(String id) {
		for (int i = 0; i < activities.size(); i++) {
			ActivityDef activity = (ActivityDef) activities.get(i);
			// Returns the first match in diagram order, or null.
			if (activity.getID().equals(id))
				return activity;
		}
		return null;
	}

	public ActivityDef getActivityByName(String name) {
		for (int i = 0; i < activities.size(); i++) {
			ActivityDef activity = (ActivityDef) activities.get(i);
			if (activity.getName().equals(name))
				return activity;
		}
		return null;
	}

	/**
	 * 开始活动：没有转移指向的活动
	 */
	public ActivityDef getStartActivity() {
		for (int i = 0; i < activities.size(); i++) {
			ActivityDef activity = (ActivityDef) activities.get(i);
			// The first activity in diagram order with no incoming transfer. The result is null
			// when every activity has one.
			if (activity.getJoins().size() == 0)
				return activity;
		}
		return null;
	}

	public List getActors() {
		return actors;
	}

	/**
	 * 取得从fore到tail的转移，没有时返回null
	 */
	public DiversionDef getDiverison(ActivityDef fore, ActivityDef tail) {
		for (int i = 0; i < diversions.size(); i++) {
			DiversionDef div = (DiversionDef) diversions.get(i);
			// Matches by activity ID, not by object identity, and returns the first such transfer.
			if (div.getHead().getID().equals(fore.getID())
					&& div.getTail().getID().equals(tail.getID()))
				return div;
		}
		return null;
	}

	public DiversionDef getDiversionDefById(String id) {
		for (int i = 0; i < diversions.size(); i++) {
			DiversionDef div = (DiversionDef) diversions.get(i);
			if (div.getID().equals(id))
				return div;
		}
		return null;
	}

	public LinkedList getDiversions() {
		return diversions;
	}

	/**
	 * 传递对象的参数：name为模板名，transferDef为创建传递实例的类
	 */
	public Element getTransferAttributes() {
		return transferAttr;
	}

	/**
	 * 正在委托本流程的用户：委托人姓名 -> 被委托人姓名（表t_wt）
	 */
	public HashMap getWeiTuoUser() {
		HashMap result = new HashMap();
		try {
			if (!DBTools.isTableExist("t_wt"))
				return result;
			String[][] datas = DBTools.executeQueryWithTableHead(
					"select weituouser,f_peopleinvited,f_state,f_shiwu from t_wt");
			// Row 0 is skipped as the head row of the query result.
			for (int i = 1; i < datas.length; i++) {
				String state = datas[i][2];
				// Rows with an empty state or "正在委托" are kept; any other state is skipped.
				if (!"".equals(state) && !"正在委托".equals(state))
					continue;
				// f_shiwu is split into a list that must contain this process's exact name. A
				// later row for the same delegator overwrites an earlier one.
				if (Tools.stringToLinkedList(datas[i][3]).contains(getName()))
					result.put(datas[i][0], datas[i][1]);
			}
			return result;
		} catch (Exception e) {
			// Table and query failures reach the caller unchecked.
			throw new RuntimeException("查询委托信息失败", e);
		}
	}

	public String toString() {
		return getName();
	}
}
