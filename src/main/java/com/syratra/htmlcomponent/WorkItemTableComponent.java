/*
 * Lays out child tables from the template into a grid inside the component element, one table per
 * group of a GroupWorkItemTableModel and colcount tables per row. init copies the element into
 * contents, empties it and builds the grid before calling super.init, so element and model must
 * already be set when init runs. service ignores requests, and updateElement only clears the
 * model's data.
 */
package com.syratra.htmlcomponent;

import com.telvalia.model.GroupWorkItemTableModel;
import com.syratra.ExtendElement;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class WorkItemTableComponent extends HTMLTableComponent {

	private List children = new LinkedList();  //所有子表
	private Element contents;

	public WorkItemTableComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	// 复制子表
	public void init(HttpServletRequest request, Element e) throws Exception {
		contents = (Element) element.cloneNode(true);
		ExtendElement.removeChilds(element);
		processChildTable();
		super.init(request, e);
	}

	// 不处理请求
	public void service(HttpServletRequest request, HttpServletResponse response) {
	}

	public void updateElement() {
		if (model instanceof GroupWorkItemTableModel) {
			((GroupWorkItemTableModel) model).clearDatas();
		}
	}

	// 将模板中匹配的子表按组装在外表表格中
	private void processChildTable() {
		int cols = Integer.parseInt(element.getAttribute("colcount"));
		Element template = (Element) contents
				.getElementsByTagName("templates").item(0);
		int c = 0;
		// 行
		Element tr = (Element) template.getElementsByTagName("tr").item(0)
				.cloneNode(true);

		Iterator iter = (((GroupWorkItemTableModel) model).getGroup().keySet()).iterator();
		while (iter.hasNext()) {
			// 组的键为 id/名称
			String str = (String) iter.next();
			// Group keys split at the first slash: 12/Approval gives id 12 and name Approval.
			String id = str.substring(0, str.indexOf("/"));
			String name = str.substring(str.indexOf("/") + 1, str.length());
			// 找第一个匹配的子表
			Iterator iterator = ExtendElement.findElementsOfAttr(contents,"activity").iterator();
			while (iterator.hasNext()) {
				Element table = (Element) iterator.next();
				String activity = table.getAttribute("activity");
				if (table.getAttribute("process").equals(name)
						&& activity.indexOf(id) != -1) {
					String child = activity + "/" + name;
					// A table already placed for the same activity/name ends the search for this
					// group without adding it again.
					if (children.contains(child))
						break;
					children.add(child);
					// With colcount 3, new rows start at the 1st, 4th and 7th table; a missing
					// colcount fails parseInt and 0 fails the modulo.
					if (c % cols == 0) {
						tr = (Element) template.getElementsByTagName("tr")
								.item(0).cloneNode(true);
					}
					// 单元格，放入模板
					Element td = (Element) template
							.getElementsByTagName("td").item(0).cloneNode(true);
					Element clone = (Element) table.cloneNode(true);
					td.appendChild(clone);
					tr.appendChild(td);
					// Appending the same tr again moves it rather than copying it, as DOM
					// appendChild does for a node already in the tree.
					element.appendChild(tr);
					c++;
					break;
				}
			}
		}
	}

}
