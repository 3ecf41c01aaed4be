/*
 * Entry points the web layer calls to drive a workflow. startProcess creates a process instance
 * and its first activity, and can link the new process as a child of an existing activity.
 * startActivity and performActivity hand the form work to the process's TransferInstance and then
 * move the activity's state forward. startProcess and startActivity each begin a transaction on
 * the current Hibernate session and commit or roll it back themselves. performActivity does not
 * touch transactions, so its caller must supply one.
 */
package com.syratra.workflow.perform;

import com.syratra.hibernate.HibernateUtil;
import com.syratra.user.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**实现工作流服务的类
 *
 *
 */
public class Server {
	private static Logger log= Logger.getLogger(Server.class);
	static Class classRef;

	/**
	 * 开始一个流程
	 * @param name 流程的名称
	 * @param foreActivityID 父活动的id
	 * @param person User
	 * @param activityName 开始活动的名称，为空时使用流程的开始活动
	 * @return 开始活动实例
	 */
	public static ActivityInstance startProcess(String name,
												String foreActivityID,
												User person, String activityName) {
    	Session session=HibernateUtil.getSessionFactory().getCurrentSession();
		// The transaction begun here ends in this method: the success path commits, and each catch
		// branch below rolls back.
		session.beginTransaction();
		try {
			ProcessDef process =
					ProcessDefManager.getInstance().getProcessDef(name);
			if (process == null)
				throw new RuntimeException("流程不存在：名字=" + name);
			// A null or empty activityName selects the process's start activity. A non-empty name
			// looks up that activity, and a miss is reported by the exception below.
			ActivityDef activity = getActivityDef(process, activityName);
			if (activity == null)
				throw new RuntimeException("流程没有开始活动：名字=" + name);
			ProcessInstance procIns = process.createInstance();
			ActivityInstance actIns = new ActivityInstance(activity,
					procIns, person, null);
			actIns.setState("开始");
			actIns.insert();

			//将父活动写到子流程中
			if (foreActivityID != null && !foreActivityID.equals("")) {
				// Reached only when a parent activity ID was given. The parent is marked "开始子流程"
				// and linked both ways: the child process points to it as its parent, and it
				// points to the child process. ReturnDiversionInstance later follows this link
				// back to the parent.
				ActivityInstance parentActivity = ActivityManager.
						getActivity(foreActivityID);
				ProcessInstance childProcess =
						actIns.getProcess();
				childProcess.setParentActivity(parentActivity);
				//父活动的状态和子流程
				parentActivity.setState("开始子流程");
				parentActivity.setChildProcess(actIns.getProcess());
			}
			session.getTransaction().commit();
			return actIns;
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		}catch(Error e){
			session.getTransaction().rollback();
			throw e;
        }catch (Exception e) {
			session.getTransaction().rollback();
			throw new RuntimeException(e);
		}
	}

	private static ActivityDef getActivityDef(ProcessDef process,String name)
	{
		if(name==null||name.equals(""))
		{
		    return process.getStartActivity();
		}
		else{
		    return process.getActivityByName(name);
		}
	}

	public static String startActivity(HttpServletRequest request,
			                             HttpServletResponse response)
	{
		Session session=HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		try{
			// The acting user comes from the "loginUser" session attribute, and the activity from
			// the "activityID" request parameter.
			User user = (User)request.getSession().getAttribute("loginUser");
			String activityID=request.getParameter("activityID");
			log.debug("开始活动的id:"+activityID);
			ActivityInstance actIns = ActivityManager.getActivity(activityID);
			if (actIns == null)
				throw new RuntimeException("待办事项在不存在：activityID=" + activityID);
			ProcessInstance procIns = actIns.getProcess();
			TransferInstance transfer = procIns.getTransfer();
			// The transfer builds its output first, and the activity is marked started only if
			// that succeeds. The hidden activityID field added to the returned HTML lets the next
			// submit name the same activity.
			String result=transfer.startActivity(request,response);
			actIns.start(user);
			session.getTransaction().commit();
			return result+"<input type='hidden' name='activityID' value='"+actIns.getId()+"'>";
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		}catch(Error e){
			session.getTransaction().rollback();
			throw e;
        }catch (Exception e) {
			session.getTransaction().rollback();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 执行一个活动
	 * @param actIns ActivityInstance
	 * @return 执行结果的提示
	 */
	public static String performActivity(HttpServletRequest request,
			HttpServletResponse response,ActivityInstance actIns) {
		try {
			// The transfer handles the submitted request before actIns.finish(), so a failure
			// there leaves the activity unfinished. Exceptions are converted as in startProcess,
			// but no rollback happens here.
			TransferInstance transfer = actIns.getProcess().getTransfer();
			transfer.performActivity(request, response);
			actIns.finish();
			return "待办事宜执行完毕";
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
