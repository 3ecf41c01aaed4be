/*
 * Table adapter for external meetings that drops the cell element titled "发送通知" once the meeting's
 * end time has passed. Every other cell, and that cell while the meeting is still running, goes
 * through the base class rendering.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.HTMLBasicTableModelAdapter;
import com.syratra.tools.BSCalendar;

import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * 外部会议的表格模型
 */
public class ExteriorMeetingTableModelAdapter extends
		HTMLBasicTableModelAdapter
{

	protected void replaceTD(Element td, Entity entity)
	{
		// findElements may return null, which is handled like an empty match.
		LinkedList list = ExtendElement.findElements(td, "title", "发送通知");
		if (list != null && list.size() > 0)
		{
			// 如果会议时间已过，去掉发送通知元素，不进行处理
			if (meetingAlreadEnd(entity))
			{
				Element send = (Element) list.get(0);
				send.getParentNode().removeChild(send);
				// Returning here skips super.replaceTD, so the rest of that cell is left
				// unprocessed.
				return;
			}
			super.replaceTD(td, entity);
		} else
		{
			super.replaceTD(td, entity);
		}
	}

	private boolean meetingAlreadEnd(Entity entity)
	{
		// Uses f_conferencefinishtime, or f_finishtime when that is missing or empty; with neither
		// present the meeting never counts as ended.
		String meetingEndTime = (String) entity.getAttributes()
				.get("f_conferencefinishtime");
		if (meetingEndTime == null || meetingEndTime.equals(""))
		{
			meetingEndTime = (String) entity.getAttributes().get(
					"f_finishtime");
		}
		// The check is a plain string comparison, so it is only right when the stored value is
		// written in the same fixed-width form this pattern produces.
		String nowTime = BSCalendar.now().toString("yyyy-mm-dd hh:tt");
		if (meetingEndTime != null && nowTime.compareTo(meetingEndTime) > 0)
			return true;
		return false;
	}

}
