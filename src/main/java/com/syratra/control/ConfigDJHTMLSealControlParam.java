/*
 * Drives a seal control on a workflow form page. init finds the process instance from whichever
 * request parameter is present and loads a record manager class named in properties. It then
 * rewrites the #url# and #sessionid# placeholders, reading the session id from the aip_session
 * table, and copies the stored seal into the hidden field named by the signdatahidden attribute.
 * service reads that hidden field back from the request. It inserts, updates or deletes the record
 * keyed by process id and control name, depending on the action and event parameters.
 * processInstance and curm are set only in init and are read by every later step, so init has to
 * run first.
 */
package com.syratra.control;

import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.dbtools.BSConnection;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.support.FormTransferInstance;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigDJHTMLSealControlParam extends HTMLBasicComponent{
	private User loginUser;
	private ProcessInstance processInstance;
	private MultiControlUseRecordManager curm;  
    private String controlName = "";
    private String eventName = "";
    public ConfigDJHTMLSealControlParam(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }
    
    //初始化
    public void init(HttpServletRequest request,Element e) throws Exception{
        super.init(request, e);

        // The user from the session is kept only as the key for the aip_session lookup in
        // getSessionId.
        loginUser = (User) request.getSession().getAttribute("loginUser");
        
        //取eventname
        eventName = element.getAttribute("eventname");

        //取页面传入的控件名称参数
        controlName = element.getAttribute("controlname");
       

        // Parameters are tried in a fixed order: activityID, id, processinstanceid, processid. The
        // first non-empty one wins, and if none is present processInstance stays null.
        String activityId = request.getParameter("activityID");
        if (activityId != null && !activityId.equals("")) {
            //如果是选择流程，则获取参数中的活动实例ID
            processInstance = getActivityInstance(activityId).getProcess();
        } else if (request.getParameter("id") != null && !request.getParameter("id").equals("")) {
            //如果是其它组件打开的选择流程组件并传递了本组件的的ID
            String compId = request.getParameter("id");
            // Here id names another component on the request. Its model supplies the process id.
            processInstance = getProcessInstanceByOpenerCompId(request,compId);
        } else if (request.getParameter("processinstanceid") != null && !request.getParameter("processinstanceid").equals("")){
            String processId = request.getParameter("processinstanceid");
            processInstance = getProcessInstance(processId);
        } else if (request.getParameter("processid") != null && !request.getParameter("processid").equals("")){
            String processId = request.getParameter("processid");
            processInstance = getProcessInstance(processId);
        }

        //获得签章记录管理器
        curm = getControlUserRecordManager();
        // curm is assigned just above because setSignDataToSignHidden, at the end of init, reads
        // the current seal through it.
        setCodeBase(request);
        //设置onload
        setSignOnload(request);

        //赋当前签章数据
        setSignDataToSignHidden();
    }

    private ProcessInstance getProcessInstanceByOpenerCompId(HttpServletRequest request,String compId) throws Exception{
        ProcessInstance result = null;
        HTMLBasicComponent openerComponent = HTMLBasicComponent.getComponentByID(request,compId);

        // The opener's model must be a FormTransferInstance whose attribute map holds a
        // "processid" string, or the cast fails.
        FormTransferInstance fti = (FormTransferInstance) openerComponent.getModel();

        String processId=(String)fti.getAttributes().get("processid");
        result = getProcessInstance(processId);
        return result;
    }

    private ProcessInstance getProcessInstance(String processId) throws Exception{
        ProcessInstance result = null;
        result = ProcessInstanceManager.getProcess(processId);
        return result;
    }


    /**
	 * 获得签章记录管理器
	 */
	private  MultiControlUseRecordManager getControlUserRecordManager(){
        try{
        	// The class name comes from the "manager" key of the ControlUserRecord properties and
        	// is built through its no-argument constructor. A missing key, an unknown class or a
        	// wrong type all surface as one RuntimeException with the cause text appended.
        	String className = PropertiesService.getProperty("ControlUserRecord","manager");
			return (MultiControlUseRecordManager)Class.forName(className).newInstance();
		}catch(Exception ex){
			throw new RuntimeException("取控件记录管理器类名失败!"+ex);
		}
	}
	
    //根据ID得得实例
	private ActivityInstance getActivityInstance(String activityId) throws Exception{
        ActivityInstance result = null;
        result = ActivityManager.getActivity(activityId);
        return result;
    }

    private void setSignOnload(HttpServletRequest request){

        // Uses the same aip_session lookup as ControlAttrSetComponent, and throws if it fails.
        String sessionId = getSessionId();
        Element e = getElement();
        String onLoad = e.getAttribute("onload");
        // replaceAll treats its first argument as a regex; "#" has no special meaning there, so
        // the placeholders match literally.
        onLoad = onLoad.replaceAll("#sessionid#",sessionId);
        onLoad = onLoad.replaceAll("#url#",getPath(request));

        // Only the first component to reach this point sets the page's sign onload; later ones
        // leave the stored value untouched.
        String signOnload=getPage().getSignOnload();
        if(signOnload==null || signOnload.equals(""))
            getPage().setSignOnload(onLoad);
    }


    private String getSessionId(){
        String result="";
        Connection c = null;
        Statement state = null;
        try{

            // Only the first matching row's SESSION_ID is used. With no row, reading the column
            // fails and surfaces as the RuntimeException below.
            String sql = "select * from aip_session where MY_USER_ID='"+loginUser.getID()+"'";

            BSConnection conn = new BSConnection();
            c = conn.getConnection();
            state = c.createStatement();
            ResultSet rs=state.executeQuery(sql);
            rs.next();
            result=rs.getString("SESSION_ID");
            state.execute(sql);

            // Closing and nulling here keeps the finally block from closing the same objects
            // twice. The finally block only does work on the failure path.
            state.close();
            state = null;
            c.close();
            c = null;
		}catch(Exception ex){
			throw new RuntimeException("查找该用户的sessionid失败" + ex);
		}finally{
			try{ if(state!=null) state.close(); }catch(Exception ignore){}
			try{ if(c!=null) c.close(); }catch(Exception ignore){}
		}
        return result;
    }


    //设置控件codebase引用路径
    private void setCodeBase(HttpServletRequest request){
        // Every object element in the page has #url# replaced in its codebase, not only this
        // component's control.
        NodeList objects = getPage().getElement().getElementsByTagName("object");
        for(int i=0;i<objects.getLength();i++){
           Element elem = (Element)objects.item(i);
           String codeBase = elem.getAttribute("codebase");
           codeBase = codeBase.replaceAll("#url#",getPath(request));
           elem.setAttribute("codebase",codeBase);
        }
    }

    private String getPath(HttpServletRequest request){
        String result="";
        String mScriptName;   //当前Servlet的URL名称
        String mHttpUrlName;   //当前Servlet过滤之前的URL名称
        mHttpUrlName=request.getRequestURI();
        mScriptName=request.getServletPath();

        result=request.getScheme()+"://"+ request.getServerName() + ":" + request.getServerPort()+
                mHttpUrlName.substring(0, mHttpUrlName.lastIndexOf(mScriptName))+"/";

        return result;
    }

    public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
        super.service(request,response);          
        // The name of the event parameter comes from this component's eventname attribute, so two
        // seal components can listen for different parameters.
        String event = request.getParameter(eventName);
        String sign = null;
        try {        	
			// A missing hidden field gives null, and any exception gives "". Either way the
			// record-changing branch below is skipped.
			sign = getSealData(request);
		} catch (Exception e) {
			sign="";
		}
        if (sign!=null && !sign.equals("")) {
			String action=request.getParameter("action");
			// The saveseal check stops a confirm request from inserting twice. For example,
			// action=confirm with event=saveseal inserts once through the branch below.
			if (action!=null && action.equals("confirm") && !"saveseal".equals(event)) {
				//用户确认了签名，保存签名
				saveSeal(sign);
			}
	        // A non-empty event inserts or deletes and then refreshes the field; any other event
	        // only refreshes. An empty event updates the existing record with the submitted data.
	        if (event != null && !event.equals("")) {
	        	if(event.equals("saveseal")){
	        		saveSeal(sign);        		
	        	}else if(event.equals("deleteseal")){
	        		deleteseal();
	        	}
	        	setSignDataToSignHidden();
	        }else{
	        	updateSeal(sign);
	        }
	        // Returning here skips the refresh below. After updateSeal, the hidden field keeps
	        // whatever value it already held.
	        return;
		}
        // Reached only when no seal data was submitted; the field simply shows the stored record.
        setSignDataToSignHidden();
    }
    
    private void deleteseal() {
    	String id = processInstance.getId();    	
    	// The record is removed by the same process id and control name pair that get and insert
    	// use.
    	curm.delete(id,controlName);
    }

    //放置签章数据到隐含变量
    private void setSignDataToSignHidden(){
        
    	String processId = processInstance.getId();
    	String sign = curm.get(processId,controlName);
        //获到隐含变量控件
        String signHidden= getSealDataHiddenName();
        // Takes the first page element whose name equals the signdatahidden attribute. With no
        // match, get(0) throws.
        Element signHiddenElem = (Element)ExtendElement.findElements(getPage().getElement(),"name",signHidden).get(0);

        signHiddenElem.setAttribute("value",sign);
    }
    
    
    //保存签章记录
  	private void saveSeal(String sealData) {
  		try{
  			String processId = this.processInstance.getId();
  			curm.insert(processId,controlName, sealData);  			
  		}catch(Exception ex){
  			// The original exception is not chained; only this fixed message reaches the caller.
  			throw new RuntimeException("存储印章数据失败！");
  		}
  	}
  	
    //更新签章记录
   	private void updateSeal(String sealData) {
   		try{
   			String processId = this.processInstance.getId();
   			curm.update(processId,controlName, sealData);   			
   		}catch(Exception ex){
   			throw new RuntimeException("更新印章数据失败！");
   		}
   	}
   	
    //从请求中获得签章数据
	private String getSealData(HttpServletRequest request) {
		String result="";	
		String signDataHiddenName = getSealDataHiddenName();
		// Seal data travels in the same hidden field that setSignDataToSignHidden fills, so a
		// round trip sends the shown value back.
		result = request.getParameter(signDataHiddenName);
		return result;
	}
	
    //获得签章隐含控件名称
	private String getSealDataHiddenName() {
		String result="";
		result = getElement().getAttribute("signdatahidden");
		return result;
	}
}
