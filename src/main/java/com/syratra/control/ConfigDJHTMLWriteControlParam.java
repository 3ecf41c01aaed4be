/*
 * Handles a control whose record is keyed by process id alone, unlike the seal variant's process
 * id and control name pair. init finds the process instance with the same parameter priority and
 * loads the manager class from the ControlUserWriteNameRecord properties. It rewrites #url# in the
 * codebase of the control named by controlname, then fills the signdatahidden field from the
 * stored record. service reads the fixed "event" and "sign" parameters, inserts or updates the
 * record, and always refreshes the hidden field. processInstance and curm come from init and must
 * be set before service runs.
 */
package com.syratra.control;

import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;
import com.syratra.workflow.support.FormTransferInstance;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ConfigDJHTMLWriteControlParam extends HTMLBasicComponent{
	private ProcessInstance processInstance;
	private ControlUseRecordManager curm;  
    private String controlName = "";
    private String eventName = "";
    public ConfigDJHTMLWriteControlParam(HTMLBasicComponent parent) throws Exception {
        super(parent);
    }
    
    //初始化
    public void init(HttpServletRequest request,Element e) throws Exception{
        super.init(request, e);

        String activityId = request.getParameter("activityID");
        //取控件名称参数
        controlName = element.getAttribute("controlname");
        //取eventname
        eventName = element.getAttribute("eventname");

        // Parameters are tried in order activityID, id, processinstanceid, processid; the first
        // non-empty one is used.
        if (activityId != null && !activityId.equals("")) {
            //如果是选择流程，则获取参数中的活动实例ID
            processInstance = getActivityInstance(activityId).getProcess();
        } else if (request.getParameter("id") != null && !request.getParameter("id").equals("")) {
            //如果是其它组件打开的选择流程组件并传递了本组件的的ID
            String compId = request.getParameter("id");
            // The opener component's model must be a FormTransferInstance carrying "processid".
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
        setCodeBase(request);
        //赋当前签章数据
        setSignDataToSignHidden();
    }

    private ProcessInstance getProcessInstanceByOpenerCompId(HttpServletRequest request,String compId) throws Exception{
        ProcessInstance result = null;
        HTMLBasicComponent openerComponent = HTMLBasicComponent.getComponentByID(request,compId);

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
	 * 获得控件记录管理器
	 */
	private  ControlUseRecordManager getControlUserRecordManager(){
        try{
        	// This manager comes from a different property section than the seal component's, and
        	// its methods take only a process id.
        	String className = PropertiesService.getProperty("ControlUserWriteNameRecord","manager");
			return (ControlUseRecordManager)Class.forName(className).newInstance();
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

    //设置控件codebase引用路径
    private void setCodeBase(HttpServletRequest request){
    	// The local variable reads the same controlname attribute as the field. Only the first
    	// page element with that name has its codebase rewritten.
    	String controlName = getElement().getAttribute("controlname");
    	Element controlElem = (Element)ExtendElement.findElements(getPage().getElement(),"name",controlName).get(0);
        String codeBase = controlElem.getAttribute("codebase");
        codeBase = codeBase.replaceAll("#url#",getPath(request));
        controlElem.setAttribute("codebase",codeBase);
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
        
        // The event comes from the literal parameter "event", not from the eventname attribute.
        String action = request.getParameter("event");
        String sign = null;
        try {        	
			// The "sign" parameter only decides whether an update happens. The stored value is
			// read from the signdatahidden field in getSealData.
			sign = request.getParameter("sign");
		} catch (Exception e) {
			sign="";
		}
        // event=saveseal inserts and never updates, even when sign is set. With no event and
        // sign="x", the record is updated with the hidden field's value.
        if (action!=null && action.equals("saveseal")) {
			//用户确认签名，保存签名
        	saveSeal(request);
		}
        if (sign!=null && !sign.equals("") && (action==null || !action.equals("saveseal"))) {
        		updateSeal(request);
        }
        // Refreshing runs on every request, so the hidden field always shows what the manager now
        // stores.
        setSignDataToSignHidden();
    }

    //放置签章数据到隐含变量
    private void setSignDataToSignHidden(){
        
    	String processId = processInstance.getId();
    	// The lookup uses the process id only, so every such component in one process shares one
    	// record.
    	String sign = curm.get(processId);
        //获到隐含变量控件
        String signHidden= getSealDataHiddenName();
        Element signHiddenElem = (Element)ExtendElement.findElements(getPage().getElement(),"name",signHidden).get(0);

        signHiddenElem.setAttribute("value",sign);
    }
    
    
    //保存签章记录
  	private void saveSeal(HttpServletRequest request) {
  		try{
  			// Reading the data inside the try makes any failure report the fixed insert message.
  			String sealData = getSealData(request);
  			String processId = this.processInstance.getId();
  			curm.insert(processId, sealData);  			
  		}catch(Exception ex){
  			throw new RuntimeException("存储签名数据失败！！！");
  		}
  	}
  	
    //更新签章记录
   	private void updateSeal(HttpServletRequest request) {
   		try{
   			// A missing hidden field passes null to update.
   			String sealData = getSealData(request);
   			String processId = this.processInstance.getId();
   			curm.update(processId, sealData);   			
   		}catch(Exception ex){
   			throw new RuntimeException("更新印章数据失败！");
   		}
   	}
   	
    //从请求中获得签章数据
	private String getSealData(HttpServletRequest request) {
		String result="";	
		String signDataHiddenName = getSealDataHiddenName();
		// Returns null when the field was not submitted.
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
