/*
 * Renders resource tree nodes by choosing, for each node, a template element from the description
 * element by expanded state, presence of children, selection and node type, then writing the
 * node's ID into its click handler.
 */
package com.syratra.resource;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLTreeComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;

import java.util.List;

import org.w3c.dom.Element;

public class ResourceTreeComponent extends HTMLTreeComponent
{
	/**
	 * Returns the first element under e with the given tag whose key attribute equals value, and
	 * throws a runtime exception when the template has none.
	 */
	private Element getElement(Element e, String tag, String key, String value)
	{
		List l = ExtendElement.findElementsByTagName(e, tag, key, value);
		if (l.size() < 1)
		{
			throw new RuntimeException("找不到节点：<" + tag + " " + key + "=" + value);
		}
		return (Element) l.get(0);
	}

	public ResourceTreeComponent(HTMLBasicComponent parent) throws Exception
	{
		super(parent);
	}

	/**
	 * 获得当前节点使用的树节点标签
	 * 
	 * @param modelNode -
	 *            当前节点
	 * @return 树节点标签
	 * @throws Exception
	 */
	protected Element getTreeNode(Object modelNode) throws Exception
	{
		// Nodes that are neither Resource nor RightNode look up templates with an empty type
		// attribute.
		String type = "";
		if (modelNode instanceof Resource)
		{
			type = ((Resource) modelNode).getType();
		}
		else if (modelNode instanceof RightNode)
		{
			type = ((RightNode) modelNode).getType();
		}
		// Expanded nodes use expand templates even without children; collapsed nodes with children
		// use unexpand, others leaf, each taking the "cur" variant when its ID equals selectedID.
		if (this.isExpanded(modelNode))
		{
			if (((HTMLTreeModel) this.model).getID(modelNode).equals(this.selectedID))
			{
				return this.getElement(this.descriptionElement, "curexpand", "type", type);
			}
			return this.getElement(this.descriptionElement, "expand", "type", type);
		}
		else
		{
			if (((HTMLTreeModel) this.model).getChildNodes(modelNode).size() > 0)
			{
				if (((HTMLTreeModel) this.model).getID(modelNode).equals(this.selectedID))
				{
					return this.getElement(this.descriptionElement, "curunexpand", "type", type);
				}
				return this.getElement(this.descriptionElement, "unexpand", "type", type);
			}
			if (((HTMLTreeModel) this.model).getID(modelNode).equals(this.selectedID))
			{
				return this.getElement(this.descriptionElement, "curleaf", "type", type);
			}
			return this.getElement(this.descriptionElement, "leaf", "type", type);
		}
	}

	/**
	 * 复制当前节点用于显示的标签
	 * 
	 * @param nodeLink -
	 *            节点链接标签
	 * @param node -
	 *            树节点标签
	 * @param modelNode -
	 *            当前节点对象
	 * @throws Exception
	 */
	protected void setContextNode(Element nodeLink, Element node, Object modelNode) throws Exception
	{
		super.setContextNode(nodeLink, node, modelNode);
		String link = nodeLink.getAttribute("onclick");
		String id = ((HTMLTreeModel) this.model).getID(modelNode);
		// Only the first "selectedid" placeholder in the handler is replaced with this node's ID.
		link = link.replaceFirst("selectedid", id);
		if (nodeLink.hasAttribute("forum"))
		{
			String state = (String) ((Resource) modelNode).getAttributes().get("f_state");
			// For a link marked with a forum attribute on a node whose f_state is "关闭", both
			// maintenance templates are swapped for the closed one.
			if (state != null && state.equals("关闭"))
			{
				link = link.replaceAll("板块维护模板", "板块关闭模板");
				link = link.replaceAll("主题维护模板", "板块关闭模板");
			}
		}
		nodeLink.setAttribute("onclick", link);
	}

}
