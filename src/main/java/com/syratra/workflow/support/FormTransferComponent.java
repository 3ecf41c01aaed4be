/*
 * Renders and serves an HTML form bound to a workflow activity, reshaping each page field
 * according to the read, write and not-null permissions that the activity's definition lists for
 * each labelled field. init loads the session user and the activity named by the activityID
 * parameter, then strips expression attributes from fields the activity cannot write.
 * updateElement rewrites the form DOM, taking the activity branch (field permissions,
 * document-text buttons, attachments, form action) or the no-activity branch (archived attachment
 * button). service verifies a posted form when a pagename parameter is present, then either fills
 * default creator, department and time values or stores the names of people who performed named
 * activities as request attributes. The fields activity, activityid, IP and user carry state
 * between these calls; setActiveXAtt reads IP, which only service assigns.
 */
package com.syratra.workflow.support;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.PropertiesNotFoundException;
import com.syratra.PropertiesService;
import com.syratra.Tools;
import com.syratra.archives.PigeonholeFormTranferModel;
import com.syratra.baseadapter.AdvancedSimpleEntity;
import com.syratra.docdispose.DocumentEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.oa.ObjectVerifyTool;
import com.syratra.oa.VerifyFactory;
import com.syratra.tools.BSCalendar;
import com.syratra.user.Organization;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;
import com.syratra.workflow.perform.ProcessInstance;
import com.syratra.workflow.perform.ProcessInstanceManager;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * HTML签收单组件
 */
public class FormTransferComponent extends HTMLFormComponent {
	private static final long serialVersionUID = 1L;
	// 环节实例
	protected String activityid;
	
	/**
	 * Looked up from the activityID parameter in init and set to null by doStart for a circulation
	 * sheet; updateElement chooses its branch on whether it is null.
	 */
	public ActivityInstance activity = null;

	// 页面名字
	protected String pageName = "";

	// 服务器IP
	String IP = "";

	// 登陆用户
	protected User user = null;

	/**
	 * 构造器
	 *
	 * @param parent
	 *            HTMLBasicComponent
	 * @throws Exception
	 */
	public FormTransferComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	
	public void init(HttpServletRequest request, Element e)throws Exception {
		// The parent init runs first; then the session's loginUser is read and activityID
		// resolved, and expression removal happens only when an activity was found.
		super.init(request,e);
		setCalendar();
		user = (User)request.getSession().getAttribute("loginUser");
		String activityID = request.getParameter("activityID");
		activityid = activityID;
		// A missing parameter gives a null activity without any lookup.
		activity = activityID == null ? null : ActivityManager.getActivity(activityID);
		if (activity != null)
			deleteExpression();
	}

	/**
	 * 页面元素的刷新处理
	 */
	protected void updateElement() throws Exception {
		// expressionDispose runs before the parent refresh and only for AdvancedSimpleEntity
		// models; the instanceof test alone already excludes null.
		if (model != null && model instanceof AdvancedSimpleEntity) {
			((AdvancedSimpleEntity) model).expressionDispose();
		}
		super.updateElement();
		// Failures while rewriting fields are logged with a fixed attachment-error message and
		// rethrown, so the print and refreshupdate steps below are skipped.
		try {
			if (activity != null)
				procAcitivityIsNotNull();
			else
				procActivityIsNull();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("附件错误");
			throw e;
		}
		// These two steps run after the field rewrite on both branches.
		setPringParam();
		setRefreshUpdate();
	}
	
	private void setRefreshUpdate(){
		// 在表单中追加隐藏域 refreshupdate
		Element elem = getElement().getOwnerDocument().createElement("input");
		elem.setAttribute("type", "hidden");
		elem.setAttribute("name", "refreshupdate");
		elem.setAttribute("value", "refreshupdate");
		this.getElement().appendChild(elem);
	}

	private void setPringParam() throws Exception {
		// Only the first element whose print attribute equals print is adjusted.
		LinkedList prints = ExtendElement.findElements(getElement(), "print", "print");
		if (prints.size() > 0) {
			Element printElem = (Element) prints.get(0);
			setPrintElemAttrs(printElem);
		}
	}

	protected void setPrintElemAttrs(Element printElem) {
		String onclick = printElem.getAttribute("onclick");
		// Every literal #nodeid# becomes the component name, e.g. print('#nodeid#') with name
		// form1 gives print('form1').
		onclick = onclick.replaceAll("#nodeid#", getName());
		printElem.setAttribute("onclick", onclick);
	}

	/**
	 * procElementAll
	 *
	 * @param process
	 *            Element
	 * @param ee
	 *            Element
	 * @throws Exception
	 */
	public void procElement(Element process, Element ee, Document doc) throws Exception {
		// process is the activity's permission entry and ee the page field it names; a readable
		// field first has its value loaded by setFieldValue.
		if (process.getAttribute("mayReadValue").equals("true")) {
			setFieldValue(ee);
		}
		// Fields without write permission become static content: a textarea turns readonly with
		// the model value, while any other field has its parent replaced by a copy holding only
		// the value text, dropping the input and any siblings in that parent.
		if (!process.getAttribute("mayWriteValue").equals("true")) {
			String value = this.getElementContext(process, ee);
			if (ee.getTagName().equals("textarea")) {
				ee.setAttribute("readonly", "true");
				ee.setAttribute("value", value);
			} else {
				Node oldParent = ee.getParentNode();
				Node newParent = null;
				// cloneNode(false) keeps the parent's tag and attributes but none of its children.
				newParent = oldParent.cloneNode(false);
				newParent.appendChild(doc.createTextNode(value));
				// 替换操作
				oldParent.getParentNode().replaceChild(newParent, oldParent);
			}
		}
	}

	/**
	 * 人机交互表单的元素的内容 可以判断访问权限 有访问权限的 就用模版中的内容 没有的访问权限的 就是根据不同的节点设置不同的节点了
	 *
	 * @param element
	 *            Element
	 * @param ee
	 *            Element
	 * @return String
	 * @throws Exception
	 */
	public String getElementContext(Element element, Element ee)
			throws Exception {
		// Without read permission the field's value is also removed from the model's attribute
		// table, so it is neither shown nor kept there.
		if (!element.getAttribute("mayReadValue").equals("true")) {
			((HTMLFormModel) model).getAttributes().remove(ee.getAttribute("name"));
			return "";
		} else {
			String value = (String) ((HTMLFormModel) model).getAttributes().get(ee.getAttribute("name"));
			// Null or blank values both come back as an empty string, e.g. "  " gives ""; a
			// non-blank value is returned untrimmed.
			if (value == null || value.trim().equals("")) {
				value = "";
			}
			return value;
		}

	}
	

	/**
	 * 服务方法
	 *
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		IP = request.getServerName() + ":" + request.getServerPort();
		pageName = request.getParameter("pagename");
		// A pagename parameter marks a submitted page; if verification fails, service returns
		// before the parent service runs, so nothing is processed.
		if (pageName != null) {
			if (!this.doVerify(request))
				return;
		}

		super.service(request, response);

		// Without pagename the form is being opened (doStart); with it, the submission is being
		// performed (doPerform).
		if (pageName == null) {
			doStart(request, response);
		} else {
			doPerform(request, response);
		}

		// Only action=confirm closes the page with the configured close script; any other value or
		// none does nothing more.
		String action = request.getParameter("action");
		if (action == null) {

		} else if (action.equals("confirm")) {
			String str = getCloseSentence();
			getPage().close(str);
			return;
		}
	}

	private String getCloseSentence(){
		// The script comes from the formtransfer/close property; only a missing property falls
		// back to the default, and other exceptions propagate.
		try{
			return PropertiesService
					.getProperty("formtransfer", "close");
		}catch (PropertiesNotFoundException e) {
			// 未配置时使用默认语句
			return "window.open('page.jsp?templatename=主页面显示模板','right','scrollbars=yes')";
		}
	}

	/**
	 * 活动执行服务方法
	 *
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 */
	private void doPerform(HttpServletRequest request,
			HttpServletResponse response) throws Error, Exception {
		// 填写执行人
		LinkedList elements = this.findPersonActivityElements();
		// For each field carrying personactivity, the names of people assigned to matching
		// activity instances are stored as a request attribute under the field's name; an empty
		// result leaves the request untouched.
		for (int k = 0; k < elements.size(); k++) {
			Element e = (Element) elements.get(k);
			// The activity is reloaded by id on every pass, so activity must already be non-null
			// here.
			Set activities = ActivityManager.getActivity(activity.getId())
					.getActivities();
			String name = this.getPersonName(e, activities);
			if (!name.equals("")) {
				request.setAttribute(e.getAttribute("name"), name);
			}
		}
	}

	/**
	 * 模版执行服务方法
	 *
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 */
	private void doStart(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// With an activityID the model is initialized from the request and blank creator fields
		// are filled in; without one the form is treated as a circulation sheet, with no activity
		// and readOnlyShow set.
		if (request.getParameter("activityID") != null) {
			model.init(request);
			User loginUser = (User) request.getSession().getAttribute(
					"loginUser");
			setInitInfo(loginUser, model);
		} else {
			// 传阅单处理
			activity = null;
			readOnlyShow = true;
		}
		// The model's service runs on both branches.
		model.service(request, response);
	}

	private boolean doVerify(HttpServletRequest request) {
		try{
			// workflowverify holds a list of class names parsed by Tools.stringToLinkedList; an
			// empty attribute means no check at all.
			String verifyClass = this.getElement().getAttribute("workflowverify");
			if(verifyClass == null || verifyClass.equals(""))
				return true;
			LinkedList list = Tools.stringToLinkedList(verifyClass);

			Iterator iter = list.iterator();
			while(iter.hasNext()){
				// Each class is instantiated by reflection through its no-argument constructor and
				// must implement WorkflowVerify; the first that returns false ends verification.
				if(!((WorkflowVerify)Class.forName((String)iter.next()).newInstance()).verify(this, request))
					return false;
				// After each passing class, every registered ObjectVerifyTool checks the model's
				// attributes; the first failure shows its hint in an alert and returns false, and
				// entries of other types are skipped.
				Hashtable ht = ((HTMLFormModel)model).getAttributes();
				VerifyFactory vf = VerifyFactory.getInstance();
				LinkedList vfTools = vf.getVerifyTools();
				Iterator vfs = vfTools.iterator();
				while(vfs.hasNext()){
					Object v = vfs.next();
					if(v instanceof ObjectVerifyTool){
						ObjectVerifyTool ovt= (ObjectVerifyTool)v;
						if(!ovt.verify(request,model,ht,element)){
							getPage().showMessage("alert('" + ovt.getHint() + "')");
							return false;
						}
					}
				}
			}
			return true;
		}catch(Exception e){
			// Reflection and verification errors are rethrown unchecked, so service aborts rather
			// than treating the form as valid.
			throw new RuntimeException(e);
		}
	}

	/**
	 * //1.根节点 //2.用户名 //3.部门名 //4.当前时间
	 *
	 * @param loginUser
	 *            User
	 * @param model
	 *            HTMLBasicModel
	 * @throws Exception
	 */
	public void setInitInfo(User loginUser, HTMLBasicModel model)
			throws Exception {
		// 得到用户model
		HTMLFormModel tran = (HTMLFormModel) model;

		// 得到用户组织部门名
		LinkedList ls = ExtendElement
				.findElements(getElement(), "name", "f_rootorg");
		// Each of the four defaults is written only when the template has a field of that name and
		// the model holds no value for it yet, so values already saved are never overwritten.
		if (ls.size() > 0) {
			String value = (String) tran.getAttributes().get("f_rootorg");
			if (value == null || value.equals("")) {
				Organization org = (Organization) EntityManager.getInstance()
						.getObject("2586252");
				String rootOrg = (String) org.getAttributes().get("name");
				tran.getAttributes().put("f_rootorg", rootOrg);
			}
		}

		// 得到发起人
		String userName = loginUser.getName();
		ls = ExtendElement.findElements(getElement(), "name", "f_initiator");
		if (ls.size() > 0) {
			String value = (String) tran.getAttributes().get("f_initiator");
			if (value == null || value.equals(""))
				tran.getAttributes().put("f_initiator", userName);
		}

		// 得到科室
		String orgName = loginUser.getParent().getAttributes().get("name").toString();
		ls = ExtendElement
				.findElements(getElement(), "name", "f_organization");
		if (ls.size() > 0) {
			String value = (String) tran.getAttributes().get("f_organization");
			if (value == null || value.equals(""))
				tran.getAttributes().put("f_organization", orgName);
		}

		// 获得当前时间
		String time = BSCalendar.now().toString("yyyy-mm-dd hh:tt");
		ls = ExtendElement.findElements(getElement(), "name", "f_time");
		if (ls.size() > 0) {
			String value = (String) tran.getAttributes().get("f_time");
			if (value == null || value.equals(""))
				tran.getAttributes().put("f_time", time);
		}
	}

	/**
	 * Description:
	 *
	 * @param e
	 *            Element
	 * @return String
	 */
	public String getPersonName(Element e, Set activities) {
		// Collects the name of each activity instance whose name equals the field's personactivity
		// attribute, keeping duplicates, and joins them with Tools.LinkedListTostring; doPerform
		// treats an empty string result as no match.
		LinkedList v = new LinkedList();
		Iterator iter = activities.iterator();
		while (iter.hasNext()) {
			ActivityInstance a = (ActivityInstance) iter.next();
			String personactivity = e.getAttribute("personactivity");
			if (personactivity.equals(a.getName())) {
				String name = (String) a.getPerson().getAttributes().get("name");
				v.add(name);
			}
		}
		return Tools.LinkedListTostring(v);
	}

	/**
	 * Description:查询带有personactivity属性的节点集合
	 *
	 * @return LinkedList
	 */
	public LinkedList findPersonActivityElements() {
		// Filters dealElements, which procAcitivityIsNotNull fills with the elements that carry a
		// fieldtype attribute.
		LinkedList v = new LinkedList();
		for (int i = 0; i < dealElements.size(); i++) {
			Element e = (Element) dealElements.get(i);
			String n = e.getAttribute("personactivity");
			if (n != null) {
				v.add(e);
			}
		}
		return v;
	}
	
	private void editText(Element ee)throws Exception{
		// Input buttons are relabelled for editing; image buttons have trans_add_text in their src
		// swapped for trans_edit_text.
		if (!ee.hasAttribute("src")) {
			ee.setAttribute("value", "编辑正文");
		} else {
			String src = ee.getAttribute("src");
			src = src.replaceAll("trans_add_text", "trans_edit_text");
			// 按钮固定为 编辑图片
			ee.setAttribute("src", src);
		}
		//如果是第一环节则须在url参数中增加first=first的信息
		if(ifFirstActivity()){
			// Both onclick variants open docedit.jsp for the id from getGongWen and leave onclick
			// unchanged when no document is found.
			this.setOnclickParamForFirstActivity(ee);
		}else{
			this.setOnclickForModify(ee);
		}
	}
	
	private void setOnclickParamForFirstActivity(Element ee)throws Exception{
		if(getGongWen() != null){
			// first=first is added only for the first activity; it is the only difference from the
			// modify link.
			String onclick = "window.open('docedit.jsp?id=" + getGongWen() + "&sub=update&first=first'" + ",'_blank','status=yes,toolbar=yes,menubar=yes,location=yes,top=0,left=0')";
			ee.setAttribute("onclick",onclick);
		}

	}
	
	private void setOnclickForModify(Element ee)throws Exception{
		if(getGongWen() != null){
			String onclick = "window.open('docedit.jsp?id=" + getGongWen() + "&sub=update" + "','_blank','status=yes,toolbar=yes,menubar=yes,location=yes,top=0,left=0')";
			ee.setAttribute("onclick",onclick);
		}

	}
	
	private void setOnclickForView(Element ee)throws Exception{
		if(getGongWen() != null){
			// readonly=readonly is what separates the view link from the edit link.
			String onclick = "window.open('docedit.jsp?id=" + getGongWen() + "&sub=update&readonly=readonly" + "','_blank','status=yes,toolbar=yes,menubar=yes,location=yes,top=0,left=0')";
			ee.setAttribute("onclick",onclick);
		}

	}
	
	private boolean ifFirstActivity(){
		// An activity with no preceding activity instance counts as the first; activity must be
		// set.
		if(activity.getForeActivityInstance() == null)
			return true;
		else
			return false;
	}
	
	private void newText(Element ee,String userName){
		try{
			// Builds selectTextTemplate.jsp?&userName=...&readOnlyFlag=false&parentid=<process id>
			// wrapped in window.open, e.g. user u1 and process 42 give
			// window.open('selectTextTemplate.jsp?&userName=u1&readOnlyFlag=false&parentid=42');
			String onclick = this.getPageNameOfSelectTextTemplate();
			if (!ee.hasAttribute("src")) {
				// 文本框
				ee.setAttribute("value", "新建正文");
			}
			onclick += "&userName=" + userName + "&readOnlyFlag=false" + "&parentid=" +
				activity.getProcess().getId();
			onclick = "window.open('" + onclick + "');";
			ee.setAttribute("onclick", onclick);
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Description:
	 *
	 * @param processe
	 *            Element
	 * @param ee
	 *            Element
	 * @throws Exception
	 */
	public void procText(Element processe, Element ee) throws Exception {
		// The performer's name is read first, so the activity and its person must exist even when
		// the button ends up removed.
		String userName = (String) activity.getPerson().getAttributes().get("name");
		boolean mayReadValue = processe.getAttribute("mayReadValue")
				.equals("true");
		boolean mayWriteValue = processe.getAttribute("mayWriteValue").equals(
				"true");
		// Write permission with an existing document gives edit, read-only with a document gives
		// view, write without a document gives new, and anything else removes the button.
		if ((mayReadValue && mayWriteValue && this.isHasGongWen()) ||
				(!mayReadValue && mayWriteValue && this.isHasGongWen())) {
			//别人写过 对自己有读 对自己有写权限
			this.editText(ee);
		}else if ((mayReadValue && !mayWriteValue && this.isHasGongWen())) {
			//写过并有读一版权限
			this.viewText(ee);
		}else if (mayWriteValue) {
			//并没有人草拟过 但是对自己有写权限
			this.newText(ee, userName);
		} else {
			// 从页面中去掉这个节点
			ee.getParentNode().removeChild(ee);
		}
	}
	
	//查看正文
	private void viewText(Element ee)throws Exception{
		if (!ee.hasAttribute("src")) {
			ee.setAttribute("value", "查看正文");
		} else {
			String src = ee.getAttribute("src");
			src = src.replaceAll("trans_add_text", "trans_view_text");
			// 按钮固定为 查看图片
			ee.setAttribute("src", src);
		}
		// The image swap uses trans_view_text, mirroring editText.
		this.setOnclickForView(ee);
	}
	
	private boolean isHasGongWen() throws Exception{
		// getGongWen runs up to twice here, each time querying the entity manager; a null or empty
		// id means no document.
		if(this.getGongWen() == null || this.getGongWen().equals(""))
			return false;
		else return true;
	}
	
	private String getGongWen() throws Exception{
		// 按流程实例id查找文档
		Hashtable ht = new Hashtable();
		// Documents are matched by entitytype=document and parentid equal to this activity's
		// process id; when several match, the first in the returned list wins.
		ht.put("entitytype","document");
		ht.put("parentid",activity.getProcess().getId());
		LinkedList result = EntityManager.getInstance().getObjects("com.syratra.docdispose.DocumentEntity", ht);
		if(result.size() > 0){
			DocumentEntity de = (DocumentEntity)result.get(0);
			return de.getID();
		}else{
			//找不到文档记录时，从表单的gongwen和postfix属性中得到
			String gongwen = null;
			String postfix = null;
			// The fallback joins the form's gongwen and postfix values, e.g. abc and .doc give
			// abc.doc; if either is missing or empty the result is null. The model must be a
			// FormTransferInstance.
			gongwen = (String)((FormTransferInstance)model).getAttributes().get("gongwen");
			postfix = (String)((FormTransferInstance)model).getAttributes().get("postfix");
			if(gongwen != null && !gongwen.equals("") && postfix != null && !postfix.equals("")){
				return gongwen + postfix;
			}
			return null;
		}
	}
	
	public String getPageNameOfSelectTextTemplate() {
		return "selectTextTemplate.jsp?";
	}

	/**
	 * 环节执行的上下文 1、页面元素的刷新处理
	 * 
	 * @throws Exception
	 */
	private void procAcitivityIsNotNull() throws Exception {
		// The list of fields to handle is rebuilt on each refresh from the elements carrying a
		// fieldtype attribute.
		dealElements.clear();
		dealElements = ExtendElement.findElementsOfAttr(element, "fieldtype");

		Document doc = getPage().getDocument();

		// 设置ＩＤＳ的控件的动态路径
		this.setActiveXAtt();

		// 对action进行修正
		this.setActionOfForm();

		// 针对每一个字段进行修正
		disposeElemBaseExtendAttOfActivity(doc);

	}

	protected void setActionOfForm() {
		// A non-empty oasubmit moves the activity URL to action2 and points action back to
		// page.jsp; otherwise the form posts straight to performActivity.jsp, e.g. page p1 and
		// activity 7 give performActivity.jsp?pagename=p1&activityID=7.
		if (!element.getAttribute("oasubmit").equals("")) {
			element.setAttribute("action2", "performActivity.jsp?pagename="
					+ getPage().getName() + "&activityID=" + activity.getId());
			element.setAttribute("action", "page.jsp?pagename="
					+ getPage().getName());

		} else {
			element.setAttribute("action", "performActivity.jsp?pagename="
					+ getPage().getName() + "&activityID=" + activity.getId());

		}
	}

	//对本环节没有写权限的元素，删掉其expression属性
	private void deleteExpression(){
		Element e = activity.getDefine().getExtendsAttributes();
		NodeList nodelist = e.getElementsByTagName("com.syratra.workflow.support.ElementPropertyBox");
		// Each ElementPropertyBox in the activity definition names a form field by cname through
		// labelValue; only the first matching field is touched, and entries without a match are
		// ignored.
		for (int i = 0; i < nodelist.getLength(); i++) {
			Element process = (Element) nodelist.item(i);
			String labelName = process.getAttribute("labelValue");
			List l = ExtendElement.findElements(element, "cname", labelName);
			if(l.size() > 0){
				Element ee = (Element)l.get(0);
				// Only fields without write permission lose the attribute; writable ones keep it.
				if (!process.getAttribute("mayWriteValue").equals("true")) {
					ee.removeAttribute("expression");
				}
			}
		}
	}

	private void disposeElemBaseExtendAttOfActivity(Document doc)
			throws Exception {
		// Walks the same permission entries as deleteExpression; for each field matched by cname,
		// not-null is set first, and then the first special kind that applies chooses the handler,
		// in the order shown, with procElement for all other fields.
		Element e = activity.getDefine().getExtendsAttributes();
		NodeList nodelist = e.getElementsByTagName("com.syratra.workflow.support.ElementPropertyBox");
		for (int i = 0; i < nodelist.getLength(); i++) {
			// This local variable shadows the form field of the same name, which is why the form
			// is referred to as this.element below.
			Element element = (Element) nodelist.item(i);
			String labelName = element.getAttribute("labelValue");
			if (ExtendElement.findElements(this.element, "cname", labelName)
					.size() > 0) {
				Element ee = (Element) ExtendElement.findElements(this.element,
						"cname", labelName).get(0);
				// 设置非空字段控制
				setNotNullAttribute(element, ee);
				if (!ee.getAttribute("editfield").equals("")) {
					// 如果是正文元素 单独处理
					disposeZhengWen(element, ee);
				} else if (ee.getAttribute("value").equals("附件")) {
					// 如果是附件 单独处理
					disposeAttachment(element, ee);
				} else if (ee.getAttribute("doc").equals("doc")) {
					// 如果是打开公文元素 单独处理
					this.procOpenText(element);
				} else if(ee.getAttribute("sendconferencenotice").equals("yes")){
					// 如果是发送会议通知按钮 单独处理
					this.procSendNotice(element,ee);
				} else if(ee.getAttribute("archiveprocess").equals("archiveprocess")){
					// 立即归档
					this.procArchiveProcessButton(ee);
				} else if(ee.getAttribute("typebutton").equals("typebutton")){
					// 弹出日历选择窗口
					this.disposeTypeButton(element,ee);
				} else {
					procElement(element, ee, doc);
				}
			}
		}
	}
	
	
	private void procArchiveProcessButton(Element ee)throws Exception{
		FormTransferInstance fti = (FormTransferInstance)model;
		String archiveProcessId = (String)fti.getAttributes().get("archiveprocessid");
		// With no archive target, or with the #processinstanceid# placeholder still in place, the
		// button is removed; otherwise, e.g. id 55 of a process named Contract gives
		// processinstanceid=55 and templatename=Contract档案模板.
		if(archiveProcessId == null || archiveProcessId.equals("") || archiveProcessId.equals("#processinstanceid#")){
			ee.getParentNode().removeChild(ee);
		}else{
			String onclick = ee.getAttribute("onclick");
			onclick = onclick.replaceAll("processinstanceid=", "processinstanceid=" + archiveProcessId);
			onclick = onclick.replaceAll("templatename=", "templatename=" + this.getTemplateName(archiveProcessId) + "档案模板");
			ee.setAttribute("onclick",onclick);
		}
		//获得环节的模板的名字
		//流程的应页面中要有一个隐藏域
		//此元素存放的是归档的processinstance的id
	}
	
	private String getTemplateName(String processInstanceId)throws Exception{
		// The template name is the name attribute of the archived process definition's transfer
		// attributes.
		ProcessInstance processIns = ProcessInstanceManager.getProcess(processInstanceId);
		return processIns.getDefine().getTransferAttributes().getAttribute("name");
	}
	
	private void setNotNullAttribute(Element activityElement, Element pageElement) {
		// notnull is set only when the field is both writable and marked not-null for this
		// activity; otherwise any notnull from the template is removed, so read-only fields are
		// never required.
		if (activityElement.getAttribute("mayWriteValue").equals("true")
				&& activityElement.getAttribute("notNullValue").equals("true")) {
			pageElement.setAttribute("notnull", "notnull");
		} else {
			pageElement.removeAttribute("notnull");
		}
	}
	
	protected void disposeTypeButton(Element element, Element ee) throws Exception{
		boolean mayReadValue = element.getAttribute("mayReadValue").equals("true");
		boolean mayWriteValue = element.getAttribute("mayWriteValue").equals("true");
		// Any write permission puts this activity's id in place of #activityid#; read-only also
		// swaps 维护 for 显示 in the script; with neither permission the button is removed.
		if (mayReadValue && mayWriteValue) {
			// 读写权限都有的时候  
			String onclick = ee.getAttribute("onclick");
			onclick = onclick.replaceAll("#activityid#", activityid);
			ee.setAttribute("onclick",onclick);
		} else if (mayReadValue && !mayWriteValue) {
			String onclick = ee.getAttribute("onclick");
			onclick = onclick.replaceAll("#activityid#", activityid);
			onclick = onclick.replaceAll("维护", "显示");
			ee.setAttribute("onclick",onclick);
		}else if(mayWriteValue){
			String onclick = ee.getAttribute("onclick");
			onclick = onclick.replaceAll("#activityid#", activityid);
			ee.setAttribute("onclick",onclick);
		}else {
			// 从页面中去掉这个节点
			ee.getParentNode().removeChild(ee);
		}
	}

	protected void disposeAttachment(Element element, Element ee)
			throws Exception {
		// attachment=oa selects the OA handler; any other value uses the template-parameter
		// handler.
		if (ee.getAttribute("attachment").equals("oa"))
			procOAAttachment(element, ee);
		else
			procAttachment(element, ee);
	}

	protected void disposeZhengWen(Element element, Element ee)
			throws Exception {
		procText(element, ee);
	}

	/**
	 * 设置IDS的控件路径
	 */
	protected void setActiveXAtt() {
		List ll = ExtendElement.findElements(element, "id", "BSOfficeCtl");
		if (ll.size() > 0) {
			// 得到控件的元素
			Element obj = (Element) ll.get(0);
			String codebase = obj.getAttribute("codebase");
			codebase = codebase.replaceAll("http:///", "http://" + IP + "/");
			obj.setAttribute("codebase", codebase);
		}
	}

	/**
	 * Description:
	 *
	 * @param element
	 *            Element
	 * @param ee
	 *            Element
	 * @throws Exception
	 */
	public void procOAAttachment(Element element, Element ee) throws Exception {
		String onclick = ee.getAttribute("onclick");

		// 只是替换它的id
		onclick = onclick.replaceAll("#id#", ((HTMLFormModel)model).getAttributes().get("id").toString());
		boolean mayReadValue = element.getAttribute("mayReadValue")
				.equals("true");
		boolean mayWriteValue = element.getAttribute("mayWriteValue").equals(
				"true");
		// Only writers keep the button, with the substituted onclick; readers and users with no
		// rights lose it.
		if (mayWriteValue) {
			// 有写权限的时候修正访问点的参数
			ee.setAttribute("onclick", onclick);
		} else if (mayReadValue && !mayWriteValue) {
			// 只读的时候不显示附件按钮 删除这个节点
			ee.getParentNode().removeChild(ee);
		} else if (!mayReadValue && !mayWriteValue) {
			// 读写都无权限的时候 删除这个节点
			ee.getParentNode().removeChild(ee);
		}
	}

	/**
	 * Description:
	 *
	 * @param element
	 *            Element
	 * @param ee
	 *            Element
	 * @throws Exception
	 */
	public void procAttachment(Element element, Element ee) throws Exception {
		String onclick = ee.getAttribute("onclick");
		// 只是替换它的id
		onclick = onclick.replaceAll("point=", "point="+((HTMLFormModel)model).getAttributes().get("id").toString());
		// An onclick that already contains 附件 is returned without setAttribute, so even the id
		// inserted above is not stored.
		if (onclick.indexOf("附件") != -1)
			return;
		// Without write permission the read-only attachment template and readonly=true are filled
		// in; writers get the display template and readonly=false.
		if (!element.getAttribute("mayWriteValue").equals("true")) {
			onclick = onclick.replaceAll("templatename=", "templatename=附件只读模板");
			onclick = onclick.replaceAll("readonly=", "readonly=true");
		} else {
			onclick = onclick.replaceAll("templatename=", "templatename=附件显示模板");
			onclick = onclick.replaceAll("readonly=", "readonly=false");
		}
		ee.setAttribute("onclick", onclick);
	}

	/**
	 * Description:
	 *
	 * @param element
	 *            Element
	 */
	public void procOpenText(Element element) {
		List inputs = ExtendElement.findElementsByTagName(
				this.element, "input", "name", "gongwen");
		// The open-document control is the first input named gongwen, or failing that the first
		// img of that name; if neither exists, get(0) throws.
		Element gongwen = inputs.size() > 0 ? (Element) inputs.get(0) : null;
		if (gongwen == null) {
			gongwen = (Element) ExtendElement.findElementsByTagName(
					this.element, "img", "name", "gongwen").get(0);
		}
		String onclick = gongwen.getAttribute("onclick");
		// The control's onclick becomes the body's onload only when the activity grants both read
		// and write, so the document opens along with the page.
		if (element.getAttribute("mayReadValue").equals("true")
				&& element.getAttribute("mayWriteValue").equals("true")) {
			Element body = (Element) this.getPage().getDocument()
					.getElementsByTagName("body").item(0);
			body.setAttribute("onload", onclick);
		}
	}


	private void procActivityIsNull() throws Exception {
		// 和环节无关的节点要执行的
		// 附件按钮
		LinkedList archiveElements = ExtendElement.findElements(element, "archives", "archives");
		Element archiveElement = null;
		// Only the first element with archives=archives is rewritten, and the model must be a
		// PigeonholeFormTranferModel that supplies the id.
		if (archiveElements.size() > 0) {
			archiveElement = (Element) archiveElements.get(0);
		}
		if (archiveElement != null) {
			String onclick = archiveElement.getAttribute("onclick");
			// Both kinds get the id after point=, the read-only attachment template and
			// readonly=true; input buttons also get a fixed label, and images have
			// trans_add_attack swapped for trans_view_attack in src.
			if (!archiveElement.hasAttribute("src")) {
				// 为文本框
				archiveElement.setAttribute("value", "查阅归档附件");
				onclick = onclick.replaceAll("point=", "point="+((PigeonholeFormTranferModel)model).getAttributes().get("id").toString());
				onclick = onclick.replaceAll("templatename=", "templatename=附件只读模板");
				onclick = onclick.replaceAll("readonly=", "readonly=true");
			} else {
				// 为图片
				onclick = onclick.replaceAll("point=", "point="+((PigeonholeFormTranferModel)model).getAttributes().get("id").toString());
				onclick = onclick.replaceAll("templatename=", "templatename=附件只读模板");
				onclick = onclick.replaceAll("readonly=", "readonly=true");
				String src = archiveElement.getAttribute("src");
				src = src.replaceAll("trans_add_attack", "trans_view_attack");
				// 按钮固定为 查看图片
				archiveElement.setAttribute("src", src);
			}
			archiveElement.setAttribute("onclick", onclick);
		}
	}

	/**
	 * 发送会议通知
	 * @param element Element
	 * @param ee	Element
	 */
	public void procSendNotice(Element element, Element ee) {
		// The button is removed when either permission is exactly false; an absent attribute reads
		// as an empty string, not false, and so keeps the button.
		if (element.getAttribute("mayReadValue").equals("false")||
				element.getAttribute("mayWriteValue").equals("false")) {
			ee.getParentNode().removeChild(ee);
		}
	}
}
