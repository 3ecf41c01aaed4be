/*
 * Fills an HTML table, cell by cell, whose rows mix workflow entities with archivable
 * form-transfer instances that belong to the current parent. service runs the superclass service
 * and then appends matching transfer instances to datas, so it must run before any cell is filled.
 * modifyCellValue picks a branch by the type of the row object. Entity rows read their columns
 * through enames, while transfer rows show title, archiver and archive time in columns 0 to 2.
 * Action cells after the data columns are filled by replaceTD or replace, and the rights-dependent
 * ones are removed when hasRight is false.
 */
package com.syratra.adapter;

import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.ManagerGroup;
import com.syratra.baseadapter.HTMLRightTableModel;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.support.FormTransferInstance;
import com.syratra.workflow.support.FormTransferManager;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 待归档的流程的Model，主要是归档页面中的待归档的流程表
 * @see com.syratra.workflow.support.FormTransferInstance
 * @see com.syratra.baseadapter.HTMLRightTableModel
 */
public class AchivesTableModel extends HTMLRightTableModel
{

	/**
	 * Any exception in a cell is printed and swallowed, so a failing cell keeps its template
	 * content while the rest of the table still renders.
	 */
	public void modifyCellValue(Element td, Document doc, int row, int col)
	{

		try
		{
			Object o = datas.get(row);
			//如果为此流程的实例
			if (o instanceof Entity)
			{
				Entity entity = (Entity) o;
				if (col < cnames.size())
				{
					LinkedList nl =
						ExtendElement.findElements(
							td,
							"type",
							"link");
					// Only the first element marked type=link gets its #nodeid# placeholder
					// replaced, and it is replaced by the entity's id attribute.
					if (nl.size() != 0)
					{
						Element link = (Element) nl.get(0);
						String value = link.getAttribute("onclick");
						String id =
							(String) entity.getAttributes().get(
								"id");
						value = value.replaceAll("#nodeid#", id);
						link.setAttribute("onclick", value);
					}
					String ename = (String) enames.get(col);
					String showContent =
						(String) entity.getAttributes().get(
							ename);
					// A missing attribute is shown as a full-width space instead of an empty cell.
					if (showContent == null)
					{
						showContent = "　";
					}
					ExtendElement.replaceElementContext(
						td,
						doc.createTextNode(showContent));
				} else if (col < cnames.size() + noRightCount)
				{
					// The column ranges are cumulative. With 3 data columns, noRightCount 1 and
					// hasRightCount 3, column 3 is always filled and columns 4 and 5 depend on
					// hasRight. Any later column is left untouched.
					replaceTD(td, entity);
				} else if (col < cnames.size() + hasRightCount)
				{
					if (!hasRight)
					{
						// When the user lacks the right, the cell is removed from its row rather
						// than blanked.
						td.getParentNode().removeChild(td);
					}
					else
						replaceTD(td, entity);
				}
			}
			//如果为可以被归档的流程实例
			else if (o instanceof FormTransferInstance)
			{
				FormTransferInstance ins = (FormTransferInstance) o;
				// 设置标题
				if (col == 0)
				{
					// Transfer rows check the fixed columns 0 to 2 before the range checks, so
					// those columns never reach replace.
					String showContent =
						(String) ins.getAttributes().get(
							"title");
					if (showContent == null)
					{
						showContent = "　";
					}
					ExtendElement.replaceElementContext(
						td,
						doc.createTextNode(showContent));
				}
				// 设置归档者信息
				else if (col == 1)
				{
					String showContent =
						(String) ins.getAttributes().get(
							"pigeonholeuser");
					if (showContent == null)
					{
						showContent = "　";
					}
					ExtendElement.replaceElementContext(
						td,
						doc.createTextNode(showContent));
				}

				// 设置归档时间
				else if (col == 2)
				{
					String showContent =
						(String) ins.getAttributes().get(
							"pigeonholedate");
					if (showContent == null)
					{
						showContent = "　";
					}
					ExtendElement.replaceElementContext(
						td,
						doc.createTextNode(showContent));
				}
				//设置查看及归档按钮
				else if (col < cnames.size() + noRightCount)
				{
					replace(td, ins);
				} else if (col < cnames.size() + hasRightCount)
				{
					if (!hasRight)
					{
						td.getParentNode().removeChild(td);
					}
					else
						replace(td, ins);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void service(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{

		// Matching transfer instances are appended to datas after the superclass service has run.
		super.service(request, response);
		// 添加所有要归档的流程
		Iterator transfers = 
			FormTransferManager
				.getInstance()
				.getObjects()
				.iterator();
		while (transfers.hasNext())
		{
			FormTransferInstance ins = (FormTransferInstance) transfers.next();
			if (ins != null)
			{
				String resid =
					(String) ins.getAttributes().get("parentid");
				// Null instances and instances without a parentid are skipped. Because the id must
				// be non-empty, an empty parentID matches nothing.
				if (resid != null
					&& !resid.equals("")
					&& resid.equals(parentID))
				{
					datas.add(ins);
				}

			}
		}

	}
	/**
	 * Rewrites the onclick of the cell's first link for a transfer row, choosing the rewrite by
	 * which placeholder the script contains.
	 */
	protected void replace(Element td, FormTransferInstance entity)
		throws Exception
	{
		LinkedList nl =
			ExtendElement.findElements(td, "type", "link");
		if (nl.size() != 0)
		{
			Element link = (Element) nl.get(0);
			String value = link.getAttribute("onclick");
			//获得归档活动的节点的ID
			String id =	(String) entity.getAttributes().get("activityid");
			
			//获得流程节点属性中的链接到表单实例中的成员变量id的值
			String insid = "";
 			// The archiving activity is looked up by the transfer's activityid. If it is not
 			// found, insid stays empty and only a console message is printed.
 			ActivityInstance activity = 
				 (ActivityInstance) ManagerGroup
			 							   .getManagerGroup()
			 							   .getObject(id);
			 if (activity != null){
				 insid = (String) ((FormTransferInstance)activity
					.getProcess()
						.getTransfer())
							.getAttributes()
									.get("id");
	 		 }
			 else
			 	System.out.println("没有得到归档活动异常,档案不能不删除");
			String tableName = entity.getTable();
			
			String templatename = entity.getTemplateName();
			
			// Example with id 42 and onclick "x?templatename=a&id=#nodeid#": the placeholder turns
			// into "&id=42". The text between the first '=' and the first '&' becomes the template
			// name plus the archive-template suffix. Then "id=" becomes "activityID=". An '&' must
			// follow the first '=', or substring throws.
			if (value.indexOf("templatename")!=-1) {
				value = value.replaceAll("#nodeid#", id);
				//改变表单模板
				value = value.substring(
					0,
					value.indexOf("=") + 1)
					+templatename
					+ 	"档案模板"
					+ value.substring(value.indexOf("&"), value.length());
				link.setAttribute("title", "归档流程不能被修改");
										
				if (value.indexOf("id=") != -1)
					value =
						value.replaceAll("id=",
						"activityID=");
			}
			// The template branch runs first and already replaces #nodeid# with the activity id.
			// So the replacement here, with the form instance id, only takes effect when the
			// script lacks "templatename". The table name is lowercased before it is inserted.
			if (value.indexOf("#tablename#")!=-1){
				value = value.replaceAll("#nodeid#", insid);
				tableName = tableName.toLowerCase();
				value = value.replaceAll("#tablename#", tableName);
			}
			link.setAttribute("onclick", value);
		}
	}
}
