/*
 * Produces drop-down options listing the activity names of the process definition named by the
 * element's "processname" attribute. When the request parameter named by "parentname" holds a
 * start activity name, the list begins at that activity; otherwise every activity is listed, in
 * the order getActivities returns them. The last step maps activity definitions to their names.
 */
package com.telvalia.component.select;

import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ProcessDef;
import com.syratra.workflow.perform.ProcessDefManager;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/*
    用于得到流程定义中的活动名
*/
public class ActivityNameSelect implements SelectContent
{
	public List getSelectItem(Element element, HttpServletRequest request)
	{
		List result = new LinkedList();
		List list = new LinkedList();
		String proName = element.getAttribute("processname");
		
		//得到流程的定义
		ProcessDef proDef = ProcessDefManager.getInstance().getProcessDef(
				proName);
		String parentname = element.getAttribute("parentname");
		// The "parentname" attribute holds the name of a request parameter, not the start
		// activity's name itself.
		String startName = request.getParameter(parentname);
		
		//如果有开始活动的名字存在的话
		if (startName != null && !startName.equals(""))
		{
			// Example: for activities A, B, C and a startName of "B" the options are B, C. For an
			// unknown name they are A, B, C.
			list = getAllActivities(proDef.getActivities(),startName);
		}
		else
		{
			//否则就取全部的流程活动
			list.addAll(proDef.getActivities());
		}
		result = disposeResult(list);
		return result;
	}

	/*
	 * 处理传过来的List，因为传过来的list元素是活动定义，
	 * 而我们要的是活动的名字。
	 */
	private List disposeResult(List list)
	{
		List result = new LinkedList();
		for (int i = 0; i < list.size(); i++)
		{
			ActivityDef act = (ActivityDef) list.get(i);
			String name = act.getName();
			result.add(name);
		}
		return result;
	}

	/*
	 *去掉list里名字为name的活动之前的全部item，找不到时返回全部
	 */
	private List getAllActivities(List list, String name)
	{
		List result = new LinkedList();
		result.addAll(list);
		List temp = new LinkedList();
		for (int i = 0; i < list.size(); i++)
		{
			ActivityDef act = (ActivityDef) list.get(i);
			if (act.getName().equals(name))
			{
				// removeAll drops the activities collected before the match, so the matched
				// activity and everything after it stay in the result.
				result.removeAll(temp);
				break;
			}
			temp.add(act);
		}
		return result;
	}

}
