/*
 * Narrows the inherited work-item list to items whose activity definition has an
 * extended-attribute element labelled "新建公文" with mayReadValue "true" and mayWriteValue "false".
 * It then sorts the items and shows the count the same way as the parent model.
 */
package com.syratra.workflow.perform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AllWorkItemReadListModel extends AllWorkItemListModel {

	public void service(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ArrayList ls = ActivityManager.getWorkitemOfUser(loginUser);
		List temp = new LinkedList();
		Iterator iter = ls.iterator();
		while (iter.hasNext()) {
			Object[] obj = (Object[]) iter.next();
			ActivityInstance item = (ActivityInstance) obj[0];
			Element att = item.getDefine().getExtendsAttributes();
			NodeList nl = att.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				// Skips text and other non-element child nodes.
				if (!(nl.item(i) instanceof Element))
					continue;
				Element e = (Element) nl.item(i);
				String lable = e.getAttribute("labelValue");
				// The item is added once for each matching element, so several matching elements
				// add the same item more than once.
				if (lable != null && lable.equals("新建公文")
						&& e.getAttribute("mayReadValue").equals("true")
						&& e.getAttribute("mayWriteValue").equals("false"))
					temp.add(obj);
			}

		}
		workItems = temp.toArray();
		Arrays.sort(workItems, this.new WorkItemComparator(reverse));
		Document doc = component.getPage().getDocument();
		showRowCount(doc);

	}

}
