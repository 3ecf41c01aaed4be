/*
 * Drives a forum thread page. When an id parameter is given, init loads that OAPost and its parent
 * resource and raises the post's view count. It also rewrites the new-thread and reply buttons so
 * their onclick carries a parentid. service applies the puttop or canceltop action and then shows
 * the matching pin buttons. updateElement removes buttons the login user has no right to use, and
 * the lock element when the post is already locked.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;
import com.syratra.user.User;

import java.util.Iterator;
import java.util.LinkedList;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class PostComponent extends HTMLBasicComponent{

	/**
	 * Set in init; theme and resource stay null when there is no id parameter.
	 */
	protected OAPost theme = null;
	protected User loginUser = null;
	protected Resource resource = null;
	public PostComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
    public void init(HttpServletRequest request,Element e) throws Exception
    {
    	super.init(request,e);
    	this.loginUser = (User)request.getSession().getAttribute("loginUser");
        String id = request.getParameter("id");
        if(id != null && !id.equals("")){
        	this.theme = (OAPost)EntityManager.getInstance().getObject(id);
        	String parentID = (String)this.theme.getAttributes().get("parentid");
        	this.resource = (Resource)EntityManager.getInstance().getObject(parentID);
        	// Each init with an id counts as one view and saves the post right away.
        	this.setViewCount();
        }
        LinkedList ls = ExtendElement.findElements(e,"theme","theme");
        if(ls.size()>0){
        	Element add = (Element)ls.get(0);
        	String onclick = add.getAttribute("onclick");
        	String spaceid = request.getParameter("parentid");
        	// Every "spaceid=" becomes parentid=<encoded value>. String.valueOf turns a missing
        	// parentid into the text "null" before encoding.
        	onclick = onclick.replace("spaceid=","parentid="+URLEncoder.encode(String.valueOf(spaceid),"UTF-8"));
        	add.setAttribute("onclick", onclick);
        }
        ls = ExtendElement.findElements(e,"reply","reply");
        if(ls.size()>0){
        	Element add = (Element)ls.get(0);
        	String onclick = add.getAttribute("onclick");
        	String themeid = request.getParameter("id");
        	// Every "themeid=" becomes parentid=<encoded thread id>, so replies are created under
        	// this thread.
        	onclick = onclick.replace("themeid=","parentid="+URLEncoder.encode(String.valueOf(themeid),"UTF-8"));
        	add.setAttribute("onclick", onclick);
        }
    }
    public void service(HttpServletRequest request,HttpServletResponse response) throws Exception{
    	// Without a loaded post, there is nothing to pin or display.
    	if(this.theme == null){
    		return;
    	}
    	String action = request.getParameter("action");
    	if(action != null && action.equals("puttop")){
    		setSpaceTop();
    	}else if(action != null && action.equals("canceltop")){
    		cancelSpacetop();
    	}
    	// Runs after the actions, so the buttons reflect the f_istop value just saved.
    	setPutAndCancelButton();
    }
    /**
     * The two checks are independent. "true" hides put-top and shows cancel, and "false" shows
     * put-top and hides cancel. A missing or other value shows both buttons.
     */
    private void setPutAndCancelButton(){
    	String istop = (String)this.theme.getAttributes().get("f_istop");
    	if(istop != null && istop.equals("true")){
    		Element e = getPuttopElement();
    		if(e != null)
    			e.setAttribute("style","display:none");
    	}else{
    		Element e = getPuttopElement();
    		if(e != null)
    			e.setAttribute("style","display:block");
    	}
    	if(istop != null && istop.equals("false")){
    		Element e = getCancelElement();
    		if(e != null)
    			e.setAttribute("style","display:none");
    	}else{
    		Element e = getCancelElement();
    		if(e != null)
    			e.setAttribute("style","display:block");
    	}
    }
    @SuppressWarnings("unchecked")
	private Element getPuttopElement(){
    	Element result = null;
    	LinkedList list = ExtendElement.findElements(this.getPage().getElement(),"puttop","puttop");
    	if(list.size()>0){
    		result = (Element)list.get(0);
    	}
    	return result;
    }
    @SuppressWarnings("unchecked")
	private Element getCancelElement(){
    	Element result = null;
    	LinkedList list = ExtendElement.findElements(this.getPage().getElement(),"canceltop","canceltop");
    	if(list.size()>0){
    		result = (Element)list.get(0);
    	}
    	return result;
    }
    @SuppressWarnings("unchecked")
	private  void setSpaceTop() throws Exception{
    	this.theme.getAttributes().put("f_istop","true");
    	this.theme.update();
    }
    @SuppressWarnings("unchecked")
	private void cancelSpacetop() throws Exception{
    	this.theme.getAttributes().put("f_istop","false");
    	this.theme.update();
    }
    @SuppressWarnings("unchecked")
	protected void setViewCount() throws Exception{
    	// A missing or empty count starts at 0, so the first view stores "1".
    	String viewcount = (String)this.theme.getAttributes().get("f_viewcount");
    	if(viewcount == null || viewcount.equals("")){
    		viewcount = "0";
    	}
    	int count = Integer.parseInt(viewcount);
    	count++;
    	this.theme.getAttributes().put("f_viewcount",Integer.toString(count));
    	this.theme.update();
    }
    @SuppressWarnings("unchecked")
    protected void updateElement() throws Exception{
    	LinkedList ls = ExtendElement.findElements(this.getElement(),"rightbutton","rightbutton");
    	if(ls.size()>0){
    		Iterator iter = ls.iterator();
    		while(iter.hasNext()){
    			Element rb = (Element)iter.next();
    			String righttype = rb.getAttribute("righttype");
    			if(!LicensePolicyTool.hasRight(this.loginUser,this.resource,righttype)){
    				rb.getParentNode().removeChild(rb);
    			}
    		}
    	}
    	ls = ExtendElement.findElements(this.getElement(),"lock","lock");
    	// The lock element is removed only when a post is loaded and its f_islock is "true".
    	if(ls.size()>0 && this.theme != null){
    		Element lock = (Element)ls.get(0);
    		String isLock = (String)this.theme.getAttributes().get("f_islock");
    		if(isLock != null && isLock.equals("true")){
    			lock.getParentNode().removeChild(lock);
    		}
    	}
    }
}
