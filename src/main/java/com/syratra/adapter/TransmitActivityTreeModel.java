/*
 * Forwards a started workflow activity to another user picked in a resource tree. init loads the
 * activity named by the activityID request parameter, records its current person and the login
 * user, and makes the page close on load when the activity is not in its start state. setResult
 * then moves the activity to the chosen user only when exactly one user was picked, shows the
 * form's success or failure text, and on success writes an operation log entry describing the
 * forward.
 */
package com.syratra.adapter;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.hibernate.HibernateUtil;
import com.syratra.log.OperateLog;
import com.syratra.resource.Resource;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.Session;
import org.w3c.dom.Element;

//任务转发
public class TransmitActivityTreeModel extends GivenResourceCheckTreeModel
{
	private ActivityInstance activity=null;
	
	private ActivityInstance beforeAct = null;
	
	/**
	 * Captured in init before any forward so the log can still name the previous handler.
	 */
	private User beforeUser = null;//转发前的处理人
	
	private User loginUser =null;

	/**
	 * Needs init to have set activity; update attaches it to the current Hibernate session before
	 * it is changed. Only a single id that resolves to a User forwards; no id, several ids or a
	 * non-user id show the failure text.
	 */
	public void setResult(String result)throws Exception
	{
		Session hSession = HibernateUtil.getSessionFactory().getCurrentSession();
		hSession.update(activity);
		boolean tip=false;
		LinkedList ls=Tools.stringToLinkedList(result);
		if(ls.size()==1){
			String id=(String)ls.get(0);
			Resource res=(Resource)EntityManager.getInstance().getObject(id);
			if(res instanceof User){
				activity.transmit((User)res);
				tip=true;
			}
		}
		setOnload(tip);
		if(tip)
			updateLogForTransmitActivity(beforeAct,activity);
	}
	
	private void setOnload(boolean tip)
	{
		Element form=component.getElement();

		// Message texts come from the form element's sucessfull and failing attributes.
		String sucessfull=form.getAttribute("sucessfull");
		String failing=form.getAttribute("failing");
		if(tip)
			component.getPage().showMessage(sucessfull);
		else
			component.getPage().showError(failing);
		
	}
	
	public void init(HttpServletRequest request)throws Exception
	{
		super.init(request);
		String activityID=request.getParameter("activityID");
		if(activityID!=null)
		{
			activity=ActivityManager.getActivity(activityID);
			beforeUser=activity.getPerson();
			if(!activity.getState().equals("开始活动")){
				Element body=(Element)component.getPage().getDocument().getElementsByTagName("body").item(0);
				body.setAttribute("onload","window.close();");
			}
		}
		// beforeAct refers to the same object as activity, so after transmit it reflects the new
		// state; the earlier handler is read from beforeUser.
		beforeAct = activity;
		loginUser = (User)request.getSession().getAttribute("loginUser");
	}
	
	/**
     * 增加日志
     */
    public void updateLogForTransmitActivity(ActivityInstance beforeActivity,ActivityInstance nowActivity)throws Exception{
    	String initiator = beforeActivity.getForeActivityInstance().getPerson().getName(); 		//发起人
    	String time = (String)beforeActivity.getForeActivityInstance().getAttributes().get("sendtime"); 		//发起时间
		// sendtime is read as a digit string: characters 0-3, 4-5, 6-7, 8-9 and 10-11 become
		// "yyyy-MM-dd HH:mm"; a string shorter than twelve characters throws here.
		time = time.substring(0,4)+"-"+time.substring(4,6)+"-"+time.substring(6,8)+" "+time.substring(8, 10)+":"+time.substring(10, 12);
		String title = beforeActivity.getProcess().getTransfer().getSummery()[0];		//标题
		String processName = beforeActivity.getProcess().getDefine().getName();			//流程名称
		String fromPerson = beforeActivity.getForeActivityInstance().getDefine().getActor().getName(); 	//流转来自人
		fromPerson += beforeActivity.getForeActivityInstance().getPerson().getName();
		String toPerson = beforeActivity.getDefine().getActor().getName();				//流转到人
		toPerson += beforeUser.getName();
		
		// The entry names the initiator, send time, title, process, the original sender and
		// receiver, and the new actor and person.
		String operate = "在"+initiator+time+"发起的标题为"+title+"的"+processName+"中"+
		", 将"+fromPerson+"发给"+toPerson+"的流转表单转发给"+nowActivity.getDefine().getActor().getName()+nowActivity.getPerson().getName();
		
		OperateLog oper = new OperateLog();
		oper.addLog(loginUser, operate, nowActivity);
    }

}
