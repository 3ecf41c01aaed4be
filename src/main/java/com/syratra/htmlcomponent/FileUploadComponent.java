/*
 * Handles a file upload. init captures parentid and itemName, and service parses the multipart
 * request and stores the first uploaded file as an attachment under parentid, unless a
 * templatename parameter is present. updateElement appends pagename and parentid to the form's
 * action so the next submit carries them. When itemName is set, the page is sent on load to a
 * preview template with the item name, id and stored file name.
 */
package com.syratra.htmlcomponent;

import com.syratra.ManagerGroup;
import com.syratra.servertext.Attackment;
import com.syratra.servertext.AttackmentGroup;
import com.syratra.servertext.MIMEParser;

import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * 文件上传。使用MIMEParser封装上传并存入磁盘,之后调用addFile进行后续的存入data数据库操作
 */
public class FileUploadComponent extends HTMLBasicComponent {
	private String parentid = null;
	
	private String itemName = null;
	
	private MIMEParser upload = null;
	
	public FileUploadComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	
	public void init(HttpServletRequest request,Element e) throws Exception{
		super.init(request, e);
		// Once set, parentid and itemName are not replaced by later requests to the same instance.
		if (parentid == null)
			parentid = request.getParameter("parentid");
		if (itemName == null)
			itemName = request.getParameter("itemName");
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		super.service(request,response);
		String templatename = request.getParameter("templatename");
		// When templatename is present, no upload parsing or saving happens.
		if(templatename == null){
			upload = new MIMEParser(request);
			addFile();
		}
	}
	
	/**
	 * 取Hashtable的第一个key并插入数据库
	 */
	public void addFile(){
		try{
			Hashtable ht = upload.getFileAndAddress();
			// Only the first key from the table's enumeration is used. An empty table throws
			// NoSuchElementException, which the catch only prints.
			String name = (String)ht.keys().nextElement();
			String address = (String)ht.get(name);
			Attackment attackment = new Attackment(name,parentid,address);
			AttackmentGroup manager = (AttackmentGroup)ManagerGroup.getManagerGroup().getManager("attackment");
			manager.add(attackment);
			attackment.save();
			//图片上传后交给图片预览模板, 加入表单的itemName属性
			if (itemName != null)
				getPage().addOnload("location='page.jsp?templatename=图片预览模板&itemname=" + URLEncoder.encode(itemName, "UTF-8")
						+ "&id=" + URLEncoder.encode(String.valueOf(parentid), "UTF-8")
						+ "&address=" + URLEncoder.encode(address.substring(address.lastIndexOf("/") + 1), "UTF-8") + "'");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 将parentid的参数取出放置在action缺省中
	 */
	protected void updateElement() throws Exception {
		String actionstr = element.getAttribute("action");
		
		if (!actionstr.equals("")) {
			// The separator depends on whether the action already has a query. With page P and
			// parentid 5, "up.jsp" becomes "up.jsp?pagename=P&parentid=5", and "up.jsp?a=1"
			// becomes "up.jsp?a=1&pagename=P&parentid=5".
			if (actionstr.indexOf('?') == -1)
				element.setAttribute("action", actionstr + "?" + "pagename="
						+ getPage().getName()+"&parentid="+parentid);
			else
				element.setAttribute("action", actionstr + "&" + "pagename="
						+ getPage().getName()+"&parentid="+parentid);
		}
		
		super.updateElement();
	}
	
	
}
