/*
 * Transfer form component that fills a follow-up form from the parent activity named by
 * "parentactivityid". After the normal service, it sets the receiver to the person assigned to
 * that activity and the sender to the session's login user. The title is the prefix followed by
 * the first summary entry of the activity's process transfer. Each value is written both to the
 * page element and to the model, so that the shown form and the stored form match. Nothing changes
 * when the parameter is empty or no activity is found.
 */
package com.syratra.oa;

import com.syratra.archives.FormTransferComponentWithoutJSPAdapter;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.support.FormTransferInstance;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class CuibanTransferComponent extends FormTransferComponentWithoutJSPAdapter
{
	public CuibanTransferComponent(HTMLBasicComponent parent) throws Exception
	{
		super(parent);
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		super.service(request, response);
		// Runs after the superclass service, so these field values are written last.
		cuiban(request);
	}
    private void cuiban(HttpServletRequest request)throws Exception{
    	User user = (User)request.getSession().getAttribute("loginUser");
		String activityid = request.getParameter("parentactivityid");
		if (activityid != null && !activityid.equals(""))
		{
			ActivityInstance ai = (ActivityInstance) ActivityManager
					.getObject(activityid);
			if (ai != null)
			{
				User onlineuser = ai.getPerson();
				// get(0) requires an element named "jieshouren" to exist; the same holds below for
				// "fasongren" and "title".
				Element ele = (Element) com.syratra.ExtendElement
						.findElements(getElement(), "name", "jieshouren").get(0);
				ele.setAttribute("value", onlineuser
						.getName());
				FormTransferInstance fti = (FormTransferInstance) getModel();
				fti.setAttribute("jieshouren", onlineuser.getName());
				ele = (Element) com.syratra.ExtendElement.findElements(
						getElement(), "name", "fasongren").get(0);
				ele.setAttribute("value", user.getName());
				fti.setAttribute("fasongren", user.getName());
				// Only index 0 of the summary array is used, after the fixed prefix.
				String title = "催办:"
						+ ai.getProcess().getTransfer().getSummery()[0];
				ele = (Element) com.syratra.ExtendElement
						.findElements(getElement(), "name", "title").get(
								0);
				ele.setAttribute("value", title);
				fti.setAttribute("title", title);
			}
		}    	
    }

}
