/*
 * Shows the document body for a completed work item, or hides everything related to it when the
 * item has none. During init it finds the process instance from the "processid" request parameter,
 * falling back to "processinstanceid", and checks whether t_blob_entity holds a row with that
 * instance's id. If a row exists, it prefixes the weboffice control's codebase with the server
 * URL, reads the parent page's configs element and fills the placeholder tokens in the body's
 * onload script. If none exists, it blanks the page's onload, hides the viewtext button and
 * removes the control's enclosing element. Init sets process before hasContent and configs before
 * setOnloadParams, and both of those depend on that order.
 */
package com.syratra.control;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * 已办工作菜单中,在点击工作项后看到的html中,显示正文的组件.
 * 若没有正文可显示,则隐藏查看正文按钮并移除控件.<br>
 * 组件参数:<br>
 * web_url:web路径.
 * record_id:正文id
 * file_type:文档类型.
 * template_name:模板名称
 * show_type:显示类型
 */
public class WorkedItemPageShowComponent extends HTMLBasicComponent {
	/**
	 * The parent component; its page supplies the configs element and the body whose onload is
	 * rewritten.
	 */
	private HTMLBasicComponent trasnferComponent;
	private ProcessInstance process;
	private Element configs;
	
	public WorkedItemPageShowComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	@Override
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		
		String processId = getProcessId(request);
		// Any lookup failure becomes a RuntimeException naming the id, so init stops here when the
		// id is unknown.
		process = getProcessInstance(processId);
		trasnferComponent = getParent();
		if(hasContent()){
		    setCodeBase(request);
			configs = getConfigsElem();
		    setOnloadParams(request);
		}else{
		    deleteOnload();
			deleteButton();
			deleteControlObject();
		}
	}
	
    /**
     * An empty "processid" counts as missing, the same as null.
     */
    private String getProcessId(HttpServletRequest request){
        String result = request.getParameter("processid");
        if(result == null || result.equals("")){
            result = request.getParameter("processinstanceid");
        }
        return result;
    }
	
	private void deleteOnload(){
		getPage().getElement().setAttribute("onload", "");
	}
	
	private void deleteButton(){
		Element elem = getViewTextElem();
		setStyleNone(elem);
	}
	
	private void deleteControlObject(){
		Element object = getControlObjectElement();
		Element parent = (Element)object.getParentNode();
		// Removes the control's parent element from the grandparent, so the wrapper around the
		// object goes along with it.
		parent.getParentNode().removeChild(parent);
	}
	
	/**
	 * 获得控件(object)的xml配置节点.
	 */
	private Element getControlObjectElement(){
		LinkedList list = ExtendElement.findElements(getPage().getElement(), "name", "weboffice");
		if(list.size() > 0){
			return (Element)list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * 获得transfer页面中配置参数组件(configs)的配置节点.
	 */
	private Element getConfigsElem(){
		return (Element)trasnferComponent.getPage().getElement()
			.getElementsByTagName("configs").item(0);
	}
	
	public void setOnloadParams(HttpServletRequest request){
		Element body = (Element)trasnferComponent.getPage().getDocument()
			.getElementsByTagName("body").item(0);
		String onload = body.getAttribute("onload");
		onload = onload.replace("web_url", "'" + getControlServerPath(request) + "/" 
				+ getConfigValue("web_url") + "'");
		onload = onload.replace("record_id", "'" + getConfigValue("record_id") + "'");
        // The file_name token takes the process instance id, not a config value.
        onload = onload.replace("file_name", "'" + getProcessId() + "'");
		onload = onload.replace("file_type", "'" + getConfigValue("file_type") + "'");
		onload = onload.replace("user_name", "'" + getLoginUserName(request) + "'");
		// edit_type is fixed to '0,1'. The pattern contains no regex metacharacters, so replaceAll
		// acts like replace here.
		onload = onload.replaceAll("edit_type", "'0,1'");
		onload = onload.replace("template_name", "'" + getConfigValue("template_name") + "'");
		onload = onload.replace("show_type", "'" + getConfigValue("show_type") + "'");
		body.setAttribute("onload", onload);
	}
	
	private String getControlServerPath(HttpServletRequest request){
		String serverIp = request.getServerName();
		String port = String.valueOf(request.getServerPort());
		String contextPath = request.getContextPath();
		String result = request.getScheme() + "://" + serverIp + ":" + port;
	    if(contextPath != null && !contextPath.equals("")){
		    result += contextPath;
	    }
	    return result;
	}
	
	private String getLoginUserName(HttpServletRequest request){
		String result = "";
		// Reads the User stored under the session attribute "loginUser".
		User user = (User)request.getSession().getAttribute("loginUser");
		result = user.getName();
		return result;
	}
	/**
	 * 获得配置参数组件(configs)中的指定配置项.
	 */
	private String getConfigValue(String configName){
		String result = "";
		// get(0) throws on an empty list, so every name passed here must exist as an item under
		// configs.
		Element config = (Element)ExtendElement.findElements(configs, "name", configName).get(0);
		result = config.getAttribute("value");
		return result;
	}
	
	public void setCodeBase(HttpServletRequest request) {
		Element webOfficeElem = (Element)ExtendElement.findElements(trasnferComponent.getElement(), "name", "weboffice").get(0);
		String mHttpUrlName = request.getRequestURI();
		String mScriptName = request.getServletPath();
		String codebaseURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + mHttpUrlName.substring(0,mHttpUrlName.lastIndexOf(mScriptName)) + "/";
		String codebase = webOfficeElem.getAttribute("codebase");
		webOfficeElem.setAttribute("codebase", codebaseURL + codebase);
	}
	
	private ProcessInstance getProcessInstance(String id){
		try{
			return ProcessInstanceManager.getProcess(id);
		}catch(Exception ex){
			throw new RuntimeException("未找到id为" + id + "的活动实例");
		}
	}
	
	/**
	 * 获得 查看正文控件(button)的配置节点.
	 */
	private Element getViewTextElem(){
		return (Element)ExtendElement.findElements(getElement(), "name", "viewtext").get(0);
	}
	
    /**
     * 将指定元素隐藏.
     * @param elem 包含style属性配置的xml对象
     */
    private void setStyleNone(Element elem){
        elem.setAttribute("style", "display:none");
    }
	
	/**
	 * 判断当前任务中是否有正文(正文表中存在该任务的id则表示有正文).
	 * @return 有内容返回true,否则返回false.
	 */
	private boolean hasContent(){
		try{
			String tableName = "t_blob_entity";
			if(!DBTools.isTableExist(tableName)){
				return false;
			}else{
                String id = getProcessId();
				// The id is passed through quoteLiteral before it is placed inside the quoted SQL
				// literal.
				String sql = "select * from " + tableName + " where id = '" + quoteLiteral(id) + "'";
				String[][] datas = DBTools.executeQueryWithTableHead(sql);
				// A result length above 1 is treated as a match; going by the method name, row 0
				// holds the column heads.
				if(datas.length > 1){//有正文的id
					return true;
				}else{
					return false;
				}
			}
		}catch(Exception ex){
			throw new RuntimeException("查着正文实体时出错");
		}
	}
	
	private String getProcessId(){
		return process.getId();
	}

	/**
	 * Doubles backslashes and single quotes, e.g. O'Neil becomes O''Neil. Null yields an empty
	 * string.
	 */
	private static String quoteLiteral(String value){
		if(value == null){
			return "";
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
