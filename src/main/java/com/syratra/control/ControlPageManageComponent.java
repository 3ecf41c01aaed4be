/*
 * Prepares a page that hosts a document-editing control for one workflow activity. init reads the
 * login user from the session and the activity from the activityID parameter. It then finds the
 * activity definition entry whose labelValue equals this element's deflabelname and uses its
 * mayReadValue and mayWriteValue flags to pick an edit type, hiding or removing the newtext,
 * viewtext, edittext and savetext buttons to match. Next it prefixes the weboffice element's
 * codebase with the request base URL, caches the page's first configs element, and swaps
 * placeholder words in the body onload attribute for quoted values. setOnloadParams reads
 * activity, configs and editType, so it has to run after they are set.
 */
package com.syratra.control;

import com.syratra.ExtendElement;
import com.syratra.dbtools.DBTools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class ControlPageManageComponent extends HTMLBasicComponent{
    private ActivityInstance activity;
    /**
     * Holds the page's first configs element; getConfigValue reads its entries, so it must be set
     * before setOnloadParams runs.
     */
    private Element configs;
    /**
     * Two comma-separated digits chosen by setReadOrWrite, for example "2,1", which are
     * substituted for edit_type in the onload script.
     */
    private String editType;
    private User loginUser;
    /**
     * 构造函数
     *
     * @param parent 该组件的父组件
     * @throws Exception 构造该组件出现异常
     */
    public ControlPageManageComponent(HTMLBasicComponent parent) throws Exception {
       super(parent);
    }

    /**
     * A failed activity lookup surfaces as a RuntimeException, and a missing definition entry,
     * button or config element makes a get(0) call throw, so init either completes fully or fails.
     */
    public void init(HttpServletRequest request,Element e)throws Exception{
        super.init(request,e);
        loginUser = (User)request.getSession().getAttribute("loginUser");
        String activityId = request.getParameter("activityID");
        activity = getActivityInstance(activityId);
        // The deflabelname attribute on this component's element selects which activity definition
        // entry governs read and write rights.
        String defLabelName = getElement().getAttribute("deflabelname");
        Element defElem = getActivityDefElement("labelValue",defLabelName);
        editType = setReadOrWrite(defElem);
        setCodeBase(request);
        configs = getConfigsElem();
        setOnloadParams(request);
    }

    /**
     * Returns the first configs element under the page root, or null if there is none.
     */
    private Element getConfigsElem() {
        return (Element)(getPage().getElement().getElementsByTagName("configs").item(0));
    }

    /**
     * Each replace turns a bare placeholder word into a single-quoted JavaScript string, so
     * record_id becomes '42' when the config entry named record_id has value 42; file_name takes
     * the process id rather than a config value.
     */
    public void setOnloadParams(HttpServletRequest request) {
        // 设置weboffice传进的参数
        Element body = (Element)(getPage().getDocument().getElementsByTagName("body").item(0));
        String onload = body.getAttribute("onload");
        onload = onload.replace("web_url", "'" + getControlServerPath(request) + "/" + getConfigValue("web_url") + "'");
        onload = onload.replace("record_id", "'" + getConfigValue("record_id") + "'");
        onload = onload.replace("file_name", "'" + activity.getProcess().getId() + "'");
        onload = onload.replace("file_type", "'" + getConfigValue("file_type") + "'");
        onload = onload.replace("user_name", "'" + getLoginUserName(request) + "'");
        onload = onload.replaceAll("edit_type", "'" + editType + "'");
        onload = onload.replace("template_name", "'" + getConfigValue("template_name") + "'");
        onload = onload.replace("show_type", "'" + getConfigValue("show_type") + "'");
        body.setAttribute("onload",onload);
    }

    private String getControlServerPath(HttpServletRequest request) {
        String serverIp = request.getServerName();
        String port = String.valueOf(request.getServerPort());
        String contextPath = request.getContextPath();
        String result = request.getScheme() + "://" + serverIp + ":" + port;
        if((contextPath!=null)&&(!contextPath.equals(""))){
            result = result+contextPath;
        }
        return result;
    }

    private String getLoginUserName(HttpServletRequest request) {
        String result = "";
        result = loginUser.getName();
        return result;
    }

    /**
     * Takes the value attribute of the first match that ExtendElement.findElements returns for
     * name=configName under configs; with no match, get(0) throws.
     */
    private String getConfigValue(String configName) {
        String result = "";
        Element config =(Element)(ExtendElement.findElements(configs,"name",configName).get(0));
        result = config.getAttribute("value");
        return result;
    }

    public void setCodeBase(HttpServletRequest request) {
        Element webOfficeElem = (Element)(ExtendElement.findElements(getPage().getElement(),"name","weboffice").get(0));
        String mHttpUrlName = request.getRequestURI();
        String mScriptName = request.getServletPath();
        String codebaseURL = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() +
                mHttpUrlName.substring(0,mHttpUrlName.lastIndexOf(mScriptName))+ "/";
        String codebase = webOfficeElem.getAttribute("codebase");
        webOfficeElem.setAttribute("codebase",codebaseURL+codebase);
    }

    /**
     * Cases are tested in order: read and write with stored content edits ("2,1"); any other write
     * case creates new text ("1,0"); read only views ("0,0"); neither removes all four buttons
     * ("0,1"). hasContent is called only when both flags are true, because && short-circuits.
     */
    private String setReadOrWrite(Element defElem) {
        String editType = "";
        // Each flag counts as true only for the exact string true, so a missing attribute means
        // false.
        boolean mayReadValue = defElem.getAttribute("mayReadValue").equals("true");
        boolean mayWriteValue = defElem.getAttribute("mayWriteValue").equals("true");
        if((mayReadValue)&&(mayWriteValue)&&(hasContent())){
            editText();
            editType = "2,1";
        }else if(mayWriteValue){
            newText();
            editType = "1,0";
        }else if((mayReadValue)&&(!mayWriteValue)){
            viewText();
            editType = "0,0";
        }else{
            deleteButtons();
            editType = "0,1";
        }
        return editType;
    }

    /**
     * Any lookup failure becomes a RuntimeException naming the id; the original exception is not
     * attached.
     */
    private ActivityInstance getActivityInstance(String id) {
        try{
            return ActivityManager.getActivity(id);
        }catch(Exception ex){
            throw new RuntimeException("未找到id为"+id+"的活动实例");
        }
    }

    /**
     * Leaves edittext and savetext visible.
     */
    private void editText() {
        Element newTextElem = getNewTextElem();
        Element viewTextElem = getViewTextElem();
        setStyleNone(newTextElem);
        setStyleNone(viewTextElem);
    }

    /**
     * Leaves newtext and savetext visible.
     */
    private void newText() {
        Element viewTextElem = getViewTextElem();
        Element editTextElem = getEditTextElem();
        setStyleNone(viewTextElem);
        setStyleNone(editTextElem);
    }

    /**
     * Leaves only viewtext visible.
     */
    private void viewText() {
        Element newTextElem = getNewTextElem();
        Element editTextElem = getEditTextElem();
        Element saveTextElem = getSaveTextElem();
        setStyleNone(newTextElem);
        setStyleNone(editTextElem);
        setStyleNone(saveTextElem);
    }

    /**
     * Unlike the other modes, this detaches the buttons from the DOM instead of hiding them.
     */
    private void deleteButtons() {
        Element newTextElem = getNewTextElem();
        Element viewTextElem = getViewTextElem();
        Element editTextElem = getEditTextElem();
        Element saveTextElem = getSaveTextElem();
        newTextElem.getParentNode().removeChild(newTextElem);
        viewTextElem.getParentNode().removeChild(viewTextElem);
        editTextElem.getParentNode().removeChild(editTextElem);
        saveTextElem.getParentNode().removeChild(saveTextElem);
    }

    /**
     * Each button getter returns the first element with the given name under this component's
     * element; if there is none, get(0) throws.
     */
    private Element getNewTextElem(){
        return (Element)(ExtendElement.findElements(this.getElement(),"name","newtext").get(0));
    }

    private Element getViewTextElem(){
        return (Element)(ExtendElement.findElements(this.getElement(),"name","viewtext").get(0));
    }

    private Element getEditTextElem(){
        return (Element)(ExtendElement.findElements(this.getElement(),"name","edittext").get(0));
    }

    private Element getSaveTextElem(){
        return (Element)(ExtendElement.findElements(this.getElement(),"name","savetext").get(0));
    }

    /**
     * Overwrites any style the element already had.
     */
    private void setStyleNone(Element elem){
        elem.setAttribute("style","display:none");
    }

    /**
     * Reports whether t_blob_entity holds a row whose id is the process id. The query result
     * carries a header row, so a length above one means at least one data row. A missing table
     * counts as no content, and any error becomes a RuntimeException.
     */
    private boolean hasContent() {
        try{
            String tableName = "t_blob_entity";
            if(DBTools.isTableExist(tableName)){
                String id = getProcessId();
                String sql = "select * from t_blob_entity where id = '"+id+"'";
                String [][] datas = DBTools.executeQueryWithTableHead(sql);
                if(datas.length>1)return true;
                else return false;
            }else{
              return false;
            }
        }catch(Exception ex){
            throw new RuntimeException("查着正文实体时出错");
        }

    }

    private String getProcessId() {
        String result = "";
        result = activity.getProcess().getId();
        return result;
    }

    private Element getActivityDefElement(String labelName,String value) {
        Element defElems = activity.getDefine().getExtendsAttributes();
        return (Element)(ExtendElement.findElements(defElems,"labelValue",value).get(0));
    }

}
