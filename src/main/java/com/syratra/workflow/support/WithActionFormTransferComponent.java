/*
 * Renders a workflow transfer form so each field and button matches the current activity's read
 * and write permissions. service sets the state: an activityID parameter binds the activity and
 * makes its process's transfer the model, its absence clears the activity and turns on read-only
 * display, and a pagename parameter instead publishes names of people who performed listed
 * activities as request attributes. updateElement then applies the activity definition's
 * permissions when an activity is bound, or renders the archived form with read-only document and
 * attachment buttons when not. The host and port captured in service go into the office control's
 * download address.
 */
package com.syratra.workflow.support;

import com.syratra.ExtendElement;
import com.syratra.PropertiesService;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.archives.PigeonholeFormTranferModel;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLBasicModel;
import com.syratra.htmlcomponent.HTMLFormComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WithActionFormTransferComponent extends HTMLFormComponent {
	/**
	 * Id of the bound activity; substituted for #activityid# in type-button handlers.
	 */
	protected String activityid;
	protected ActivityInstance activity;

	/**
	 * Activity starts null, so rendering follows the archived, read-only path until service
	 * receives an activityID.
	 */
	public WithActionFormTransferComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
		this.activity=null;
	}

	public void init(HttpServletRequest request,Element e) throws Exception {
		super.init(request,e);
	}

	/**
	 * Any failure is logged with a fixed message and rethrown unchanged.
	 */
	protected void updateElement() throws Exception {
		try {
			if(this.activity!=null) {
				procAcitivityIsNotNull();
			}else {
				super.updateElement();
				procActivityIsNull();
			}
		}
		catch(Exception e) {
			System.out.println("附件错误");
			throw e;
		}
	}

	/**
	 * process carries the permission flags, ee is the form field. A readable field gets its value
	 * filled in; a non-writable textarea becomes read-only with that value, while any other
	 * non-writable field's parent is replaced by a shallow copy holding only the text, so siblings
	 * under the same parent vanish too.
	 */
	public void procElement(Element process,Element ee,Document doc) throws Exception {
		if(process.getAttribute("mayReadValue").equals("true")) {
			setFieldValue(ee);
		}
		if(!process.getAttribute("mayWriteValue").equals("true")) {
			String	value=getElementContext(process,ee);
			if(ee.getTagName().equals("textarea")) {
				ee.setAttribute("readonly","true");
				ee.setAttribute("value",value);
			}
			else {
				Node	oldParent=ee.getParentNode();
				Node	newParent=null;
				newParent=oldParent.cloneNode(false);
				newParent.appendChild(doc.createTextNode(value));
				oldParent.getParentNode().replaceChild(newParent,oldParent);
			}
		}
	}

	/**
	 * Yields the placeholder character when the field is unreadable or the model holds no
	 * non-blank value under the field's name.
	 */
	public String getElementContext(Element element, Element ee) throws Exception   {
		if(!element.getAttribute("mayReadValue").equals("true")) {
			return	"\uE5E5";
		}
		String	value=(String)((HTMLFormModel)model).getAttributes().get(ee.getAttribute("name"));
		if(value==null || value.trim().equals("")) value="\uE5E5";
		return value;
	}

	public void service(HttpServletRequest request,HttpServletResponse response) throws Exception {
		IP=request.getServerName()+":"+request.getServerPort();
		String pageName=request.getParameter("pagename");
		// Relies on this.activity having been bound by an earlier request carrying activityID.
		if(pageName!=null) {
			LinkedList	elements=findPersonActivityElements();	// 添加转交数据模型文本值列表
			for(int k=0; k<elements.size(); k++) {
				Element	e=(Element)elements.get(k);
				Set activities=ActivityManager.getActivity(this.activity.getId()).getActivities();
				String	name=getPersonName(e,activities);
				// Only non-empty name lists are exposed, under the element's own name attribute.
				if(!name.equals("")) {
					request.setAttribute(e.getAttribute("name"),name);
				}
			}
			super.service(request,response);
			return;
		}
		if(request.getParameter("activityID")!=null) {
			String activityID=request.getParameter("activityID");
			this.activity=ActivityManager.getActivity(activityID);
			this.activityid=activityID;
			HTMLBasicModel model=(HTMLBasicModel)activity.getProcess().getTransfer();
			setModel(model);
		}else {
			this.activity=null;
			this.readOnlyShow=true;
		}
		// The model is the newly installed transfer, or the one already held when no activityID
		// came.
		this.model.service(request,response);
	}

	/**
	 * host:port of the latest request, used to complete the office control's codebase URL.
	 */
	String IP="";

	/**
	 * Collects the name attribute of the person behind each activity whose name equals the
	 * element's personactivity attribute, then joins them with Tools.LinkedListTostring.
	 */
	public String getPersonName(Element e,Set activities) {
		LinkedList v=new LinkedList();
		Iterator iter=activities.iterator();
		while(iter.hasNext()) {
			ActivityInstance a=(ActivityInstance)iter.next();
			String	personactivity=e.getAttribute("personactivity");
			if(personactivity.equals(a.getName())) {
				String	name=(String)a.getPerson().getAttributes().get("name");
				v.add(name);
			}
		}
		return	Tools.LinkedListTostring(v);
	}

	/**
	 * Scans dealElements, which procAcitivityIsNotNull rebuilds from the fieldtype-bearing
	 * elements.
	 */
	public LinkedList findPersonActivityElements() {
		LinkedList	v=new LinkedList();
		for(int i=0; i<dealElements.size(); i++) {
			Element	e=(Element)dealElements.get(i);
			String	n=e.getAttribute("personactivity");
			if(n!=null) {
				v.add(e);
			}
		}
		return	v;
	}

	/**
	 * Chooses the text button's behaviour from the two flags: read and write opens the file for
	 * editing, read only opens it read-only, write only creates a new file and points at a
	 * template picker, and neither removes the button.
	 */
	public void procText(Element processe,Element ee) throws Exception {
		String		pageName=getPageNameOfSelectTextTemplate();
		String		userName=(String)this.activity.getPerson().getAttributes().get("name");
		HTMLFormModel		model=(HTMLFormModel)this.model;
		String	textFileName=(String)model.getAttributes().get(ee.getAttribute("name"));
		// A stored name without a dot gets the model's suffix: 1203 with .doc becomes 1203.doc;
		// with an empty suffix it stays 1203 and the button is later removed.
		if(textFileName!=null && textFileName.indexOf(".")==-1) {
			textFileName=textFileName+((TransferInstanceAdapter)this.model).getPostFix();
		}
		boolean	mayReadValue=processe.getAttribute("mayReadValue").equals("true");
		boolean	mayWriteValue=processe.getAttribute("mayWriteValue").equals("true");
		String	filetype=ee.getAttribute("filetype");
		if(mayReadValue && mayWriteValue) {
			ee.setAttribute("value","编辑正文");
			String		para="operateText.jsp?userName="+userName+"&readOnlyFlag=false&textFileName="+textFileName;
			ee.setAttribute("onclick",ee.getAttribute("onclick").replaceAll("url",para));
			if(textFileName!=null && textFileName.indexOf(".")==-1) {
				ee.getParentNode().removeChild(ee);
			}
		}else if(mayReadValue && !mayWriteValue ) {
			ee.setAttribute("value","查阅正文");
			String		para="operateText.jsp?userName="+userName+"&readOnlyFlag=true&textFileName="+textFileName;
			ee.setAttribute("onclick",ee.getAttribute("onclick").replaceAll("url",para));
			if(textFileName!=null && textFileName.indexOf(".")==-1) {
				ee.getParentNode().removeChild(ee);
			}
		}else if(!mayReadValue && mayWriteValue) {
			ee.setAttribute("value","新建正文");
			// New names come from SequenceFind plus the suffix; the configured attachment path is
			// prefixed directly, so it must end with a separator.
			textFileName=Integer.toString(SequenceFind.getID())+((TransferInstanceAdapter)this.model).getPostFix();
			File	file=new File(PropertiesService.getProperty("attackment","path")+textFileName);
			if(!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					System.out.println("文件路径错误："+file.getAbsolutePath());
					throw e;
				}
			}
			// Storing the name under the field's name ties the created file to this form's data.
			model.getAttributes().put(ee.getAttribute("name"),textFileName);
			String para=new String();
			// A missing filetype attribute reads as empty and reaches the last branch, which uses
			// the generic page from getPageNameOfSelectTextTemplate.
			if (filetype == null){
				para=pageName+"userName="+userName+"&readOnlyFlag=false&textFileName="+textFileName;
			}
			else if(filetype.equals("word")){
				para="selectTextTemplateWord.jsp"+"?userName="+userName+"&readOnlyFlag="+"false"+"&textFileName="+textFileName;
			}
			else if(filetype.equals("excel")){
				para="selectTextTemplateExcel.jsp"+"?userName="+userName+"&readOnlyFlag="+"false"+"&textFileName="+textFileName;
			}
			else if(filetype.equals("shiwushenpi")){
				para="selectTextTemplateShiwushenpi.jsp"+"?userName="+userName+"&readOnlyFlag="+"false"+"&textFileName="+textFileName;
			}
			else if(filetype.equals("qita")){
				para="selectTextTemplateQita.jsp"+"?userName="+userName+"&readOnlyFlag="+"false"+"&textFileName="+textFileName;
			}else{
				para=pageName+"userName="+userName+"&readOnlyFlag="+"false"+"&textFileName="+textFileName;
			}
			ee.setAttribute("onclick",ee.getAttribute("onclick").replaceAll("url",para));
		}else {
			ee.getParentNode().removeChild(ee);
		}

	}

	/**
	 * Ends with ? so procText can append the query directly; subclasses may return another page.
	 */
	public String getPageNameOfSelectTextTemplate() {
		return "selectTextTemplate.jsp?";
	}
	
	/**
	 * Fills the attachment handler's point= with the model id and picks the read-only or display
	 * template from the write flag; the model must hold an id.
	 */
	public void procAttachment(Element element,Element ee) throws Exception {
		String	onclick=ee.getAttribute("onclick");
		onclick=onclick.replaceAll("point=","point="+((HTMLFormModel)model).getAttributes().get("id").toString());
		if(!element.getAttribute("mayWriteValue").equals("true")) {
			onclick=onclick.replaceAll("templatename=","templatename=附件只读模板");
			onclick=onclick.replaceAll("readonly=","readonly=true");
		}else {
			onclick=onclick.replaceAll("templatename=","templatename=附件显示模板");
			onclick=onclick.replaceAll("readonly=","readonly=false");
		}
		ee.setAttribute("onclick",onclick);
	}

	/**
	 * When the field is both readable and writable, the page body's onload runs the gongwen
	 * input's click handler so the document opens with the page; that input must exist in the
	 * form.
	 */
	public void procOpenText(Element element) {
		Element	gongwen=(Element)ExtendElement.findElementsByTagName(this.element,"input","name","gongwen").get(0);
		String	onclick=gongwen.getAttribute("onclick");
		if(element.getAttribute("mayReadValue").equals("true") && element.getAttribute("mayWriteValue").equals("true")) {
			Element	body=(Element)this.getPage().getDocument().getElementsByTagName("body").item(0);
			body.setAttribute("onload",onclick);
		}
	}

	/**
	 * Archived view: the file name is the model's gongwen value plus its postfix, so 55 and .doc
	 * give 55.doc. The first editfield element becomes an anonymous read-only viewer, removed when
	 * the name has no dot, and the first archives element opens attachments read-only.
	 */
	private void procActivityIsNull() throws Exception{
		String	textFileName=((PigeonholeFormTranferModel)this.model).getAttributes().get("gongwen")+
			(String)((PigeonholeFormTranferModel)this.model).getAttributes().get("postfix");
		Element	docElement=ExtendElement.findElements(this.element,"editfield","editfield").size()>0 ? (Element)ExtendElement.findElements(this.element,"editfield","editfield").get(0) : null;
		if(docElement!=null) {
			String	userName=new String("anonym");
			docElement.setAttribute("value","查阅归档文件");
			String		para="operateText.jsp?userName="+userName+"&readOnlyFlag=true&textFileName="+textFileName;
			docElement.setAttribute("onclick",docElement.getAttribute("onclick").replaceAll("url",para));
			if(textFileName!=null && textFileName.indexOf(".")==-1) {
				docElement.getParentNode().removeChild(docElement);
			}
		}
		Element	archiveElement=ExtendElement.findElements(this.element,"archives","archives").size()>0 ? (Element)ExtendElement.findElements(this.element,"archives","archives").get(0) : null;
		if(archiveElement!=null) {
			archiveElement.setAttribute("value","查阅归档附件");
			String	onclick=archiveElement.getAttribute("onclick");
			onclick=onclick.replaceAll("point=","point="+((PigeonholeFormTranferModel)this.model).getAttributes().get("id").toString());
			onclick=onclick.replaceAll("templatename=","templatename=附件只读模板");
			onclick=onclick.replaceAll("readonly=","readonly=true");
			archiveElement.setAttribute("onclick",onclick);
		}
	}

	public void procAcitivityIsNotNull() throws Exception {
			dealElements.clear();
			dealElements=ExtendElement.findElementsOfAttr(this.element,"fieldtype");
			Document doc=this.getPage().getDocument();
			Element obj=(Element)ExtendElement.findElements(this.element,"id","BSOfficeCtl").get(0);
			String	codebase=obj.getAttribute("codebase");
			codebase=codebase.replaceAll("http:///","http://"+IP+"/");
			obj.setAttribute("codebase",codebase);
			this.element.setAttribute("action","performActivity.jsp?pagename="+this.getPage().getName()+"&activityID="+this.activity.getId());
			Element e=this.activity.getDefine().getExtendsAttributes();
			NodeList nodelist=e.getChildNodes();
			for(int i=0; i<nodelist.getLength(); i++) {
				// Only element children of the definition's extended attributes carry permissions;
				// text nodes are skipped.
				if(!(nodelist.item(i) instanceof Element)) continue;
				Element	element=(Element)nodelist.item(i);
				String	labelName=element.getAttribute("labelValue");
				if(ExtendElement.findElements(this.element,"cname",labelName).size()>0) {
					Element	ee=(Element)ExtendElement.findElements(this.element,"cname",labelName).get(0);
					// Checks run in order and the first match wins: editfield, attachment label,
					// doc marker, typebutton, then ordinary field.
					if(!ee.getAttribute("editfield").equals("")) {
						procText(element,ee);
					}else if(ee.getAttribute("value").equals("附件")) { 
						procAttachment(element,ee);
					}else if(ee.getAttribute("doc").equals("doc")) { 
						procOpenText(element);
					}else if(ee.getAttribute("typebutton").equals("typebutton")) { 
						boolean	mayReadValue=element.getAttribute("mayReadValue").equals("true");
						boolean	mayWriteValue=element.getAttribute("mayWriteValue").equals("true");
						if(mayReadValue && mayWriteValue) {
							String onclick=ee.getAttribute("onclick");
							onclick=onclick.replaceAll("#activityid#",activityid);
							ee.setAttribute("onclick",onclick);
						}else if(mayReadValue && !mayWriteValue ) {
							String onclick=ee.getAttribute("onclick");
							onclick=onclick.replaceAll("#activityid#",activityid);
							// Read-only access also swaps the maintenance wording for the display
							// wording in the handler.
							onclick=onclick.replaceAll("维护","显示");
							ee.setAttribute("onclick",onclick);
						}else if(mayWriteValue) {
							String onclick=ee.getAttribute("onclick");
							onclick=onclick.replaceAll("#activityid#",activityid);
							ee.setAttribute("onclick",onclick);
						}else {
							ee.getParentNode().removeChild(ee);
						}
					}else{ 
						procElement(element,ee,doc);
					}
				}
			}
	}

	/**
	 * Instantiates the named class, casts it to TransferFromAction and runs it on the model, which
	 * must be a TransferInstanceAdapter; a null or empty name does nothing, and any failure is
	 * printed and swallowed.
	 */
	public void executeActions(HTMLBasicModel model, String amanager) {
		if(amanager!=null && !amanager.equals("")) {
			try {
				Object obj=Class.forName(amanager).newInstance();
				((TransferFromAction) obj).executeAction((TransferInstanceAdapter) model);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
