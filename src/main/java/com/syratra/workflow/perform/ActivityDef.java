package com.syratra.workflow.perform;

import java.util.Hashtable;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 活动定义信息
 */

public class ActivityDef extends FlowDef {
	private static final long serialVersionUID = 6631734491662904499L;
	private ProcessDef process = null;//所属流程
	private ActorDef actor = null;

	/**
	 * Transient, so it is not serialized and is null after deserialization until setElement runs
	 * again.
	 */
	private transient Element extendsAttr = null;//其他相关参数
	private String task = "";//任务

	/**
	 * The actor and process are stored before the element is parsed, and getJoins, getSplits and
	 * getGroupSplits later read the process's diversion list.
	 */
	public ActivityDef(ActorDef actor,ProcessDef process, Element activityElement) {
		this.actor = actor;
		this.process = process;
		setElement(activityElement);
	}

	/**
	 * 根据xml信息定义当前节点属性
	 * @param element Element
	 */
	public void setElement(Element element) {
		super.setElement(element);
		/**
		 * 拷贝设置扩展属性
		 */
		NodeList extendsNodeList = element.getElementsByTagName(element.getAttribute("activityPanel"));
		extendsAttr = (Element)extendsNodeList.item(0);

		/**
		 * 设置任务类
		 */
		NodeList taskdefinepanels = element.getElementsByTagName("com.syratra.workflow.define.ActivityTaskDefinePanel");
		// Without a task panel element, task keeps its empty default; with several, only the first
		// one's taskclass is read.
		if (taskdefinepanels.getLength() > 0) {
			Element taskdefinepanel = (Element) taskdefinepanels.item(0);
			task = taskdefinepanel.getAttribute("taskclass");
		}
	}

	public String getTask() {
		return task;
	}

	/**
	 * 获取其他扩展属性
	 * @return Element
	 */
	public Element getExtendsAttributes() {
		return extendsAttr;
	}

	/**
	 * 取得对应的进程
	 * @return ProcessDef
	 */
	public ProcessDef getProcess() {
		return process;
	}

	public ActorDef getActor(){
		return actor;
	}

	/**
	 * 当前节点为尾节点，获取与当前节点之间的转移对象
	 * @return LinkedList
	 */
	public LinkedList getJoins() {
		LinkedList joinList = new LinkedList();//合并点
		LinkedList divList = process.getDiversions();
		for (int i = 0; i < divList.size(); i++) {
			DiversionDef divDef = (DiversionDef) divList.get(i);
			// Matches by object identity, so only diversions whose tail is this exact instance are
			// collected.
			if (divDef.getTail() == this) {
				joinList.add(divDef);
			}
		}
		return joinList;
	}

	/**
	 * 节点为起始节点，则获取与当前节点之间的转移对象
	 * @return LinkedList
	 */
	public LinkedList getSplits() {
		LinkedList splitsList = new LinkedList();//分流点
		LinkedList divList = process.getDiversions();
		for (int i = 0; i < divList.size(); i++) {
			DiversionDef divDef = (DiversionDef) divList.get(i);
			if (divDef.getHead() == this) {
				splitsList.add(divDef);
			}
		}
		return splitsList;
	}

	/**
	 *获取扩展的分组信息
	 */
	public LinkedList getGroupSplits() {
		LinkedList splitsList = new LinkedList();//分流点
		LinkedList divList = process.getDiversions();
		for (int i = 0; i < divList.size(); i++) {
			DiversionDef divDef = (DiversionDef) divList.get(i);
			// Unlike getSplits, heads are matched by ID here, so a different instance with the
			// same ID also matches.
			if (divDef.getHead().getID().equals(this.getID())) {
				if (divDef.getDiversionGroupDef() != null) {
					// Grouped diversions collapse into a single entry per group, while ungrouped
					// diversions are each added as they are.
					if (!find(splitsList, divDef.getDiversionGroupDef())) {
						splitsList.add(divDef.getDiversionGroupDef());
					}
				} else {
					splitsList.add(divDef);
				}
			}
		}
		return splitsList;
	}

	/**
	 * 获取下一节点信息
	 */
	public LinkedList getNextActivities() {
		LinkedList myActivities = new LinkedList();
		//分支信息
		LinkedList splitsNodes = this.getGroupSplits();
		Hashtable nodeDefExtendMsg = null;
		for (int i = 0; i < splitsNodes.size(); i++) {
			Object obj = splitsNodes.get(i);
			// A new map is built for each split entry, so entries never share keys.
			nodeDefExtendMsg = new Hashtable();
			if (obj instanceof DiversionDef) {
				DiversionDef div = (DiversionDef) obj;
				if (div.getType().equals("归档")) {
					nodeDefExtendMsg.put("type", div.getType());
				}
				nodeDefExtendMsg.put("activityDefID", div.getTail().getID());
				nodeDefExtendMsg.put("type", div.getType());
				nodeDefExtendMsg.put("nextActivityName", div.getName());
			} else if (obj instanceof DiversionGroupDef) {
				DiversionGroupDef divGroup = (DiversionGroupDef) obj;
				// The group's tail IDs are joined with commas; tails with IDs A and B give "A,B".
				String tails = "";
				LinkedList divList = divGroup.getDiversions();
				DiversionDef divDef = null;
				String nodeid = "";
				for (int j = 0; j < divList.size(); j++) {
					divDef = (DiversionDef) divList.get(j);
					nodeid = divDef.getTail().getID();
					if (j != 0) {
						tails += ",";
					}
					tails += nodeid;
				}
				nodeDefExtendMsg.put("activityDefID", tails);
				// The group entry takes its name from the first diversion only, and unlike a
				// single diversion it gets no "type" key.
				divDef = (DiversionDef) divList.get(0);
				nodeDefExtendMsg.put("nextActivityName", divDef.getName());
			}
			myActivities.add(nodeDefExtendMsg);
		}
		return myActivities;
	}

	/**
	 * Compares by reference rather than equals, which is what keeps each group to one entry in
	 * getGroupSplits.
	 */
	public boolean find(LinkedList list, Object obj) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == obj) {
				return true;
			}
		}
		return false;
	}

}
