/*
 * Renders a picture gallery for the content item given by the request's id parameter. Add, modify
 * and delete controls appear only for users who hold the 编辑新闻 right on the content's column. init
 * resolves the content, the right and a template copy of the prictureroom element. service clears
 * the prigroup container, reloads the image attachments and records any pending modification.
 * updateElement then wires the add button, shows or hides it, and appends one cloned prictureroom
 * per attachment.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.user.User;
import com.syratra.website.Content;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class HTMLPictureShowComponent extends HTMLBasicComponent 
{
	private String parentid = "";
	private boolean hasRight = false;
	private Content content = null;
	private LinkedList imageAttackments = new LinkedList();
	private String action = "";
	private Element prigroup = null;
	private Element prictureRoom = null;
	/**
	 * modifyImgID and imgNumBeforeModify survive between requests, so a later request can tell
	 * whether a replacement picture was uploaded.
	 */
	private String modifyImgID = "";
	private int imgNumBeforeModify = 0;
	public HTMLPictureShowComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}

	public void init(HttpServletRequest request, Element e) throws Exception{
		super.init(request, e);		
		parentid = request.getParameter("id");
		content = getContentObject(request, parentid);
		setRight(request);
		setPrictureElement();
	}
	
	private void setPrictureElement(){
		prigroup = (Element)ExtendElement.findElements(element,"prigroup","prigroup").get(0);
		Element temp = (Element)ExtendElement.findElements(prigroup,"prictureroom","prictureroom").get(0);
		// A deep copy is kept as the template, because service removes the original along with
		// every other child of prigroup.
		prictureRoom = (Element)temp.cloneNode(true);
	}
	
	private void setRight(HttpServletRequest request) throws Exception {
	    User u = (User)request.getSession().getAttribute("loginUser");
	    hasRight = LicensePolicyTool.hasRight(u,content.getColumn(),"编辑新闻");	    
	}
	private Content getContentObject(HttpServletRequest request,String id){
		// Looks the id up in the entity manager first, and otherwise uses the model of the
		// component registered under that id.
		content = (Content)EntityManager.getInstance().getObject(id);
		if(content == null){
			HTMLBasicComponent basic = HTMLBasicComponent.getComponentByID(request,id);
			content = (Content)basic.getModel();
		}
		return content;
	}
	
	protected void updateElement() throws Exception {
		// The return action skips every element update.
		if(action != null && action.equals("return"))
			return;
		setButtonAction();
		setIsButtonShow();
		setPictrue();
		
	}
	
	private void setIsButtonShow(){
		Element button = getAddImageElem();
		if(button != null){
			if(!hasRight)
				button.setAttribute("style","display:none");
			else
				button.setAttribute("style","display:block");
		}
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ExtendElement.removeChilds(prigroup);
		imageAttackments = this.getAllPictureAttackments();
		action = request.getParameter("action");
		// A modification is recorded only for users with the right, together with the attachment
		// count at that moment.
		if(action != null && action.equals("modifyimage") && hasRight){
			modifyImgID = request.getParameter("modifyID");
			imgNumBeforeModify = imageAttackments.size();
		}
		// A pending modification is resolved on the next request that has no action.
		if((action == null || action.equals(""))&& (modifyImgID != null && !modifyImgID.equals("") && imgNumBeforeModify != 0))
			disposeModify();
	}
	
	/*
	 * 在这里，修改图片属于覆盖。即在修改时，原来的图片仍在，在修改成功后，原来的图片就被删除
	 * 如果修改不成功，则原来的图片还是存在
	 */
	private void disposeModify() throws Exception{
		int nowAtts = imageAttackments.size();
		// A higher count means the new upload arrived; for example, 3 before and 4 now causes the
		// old picture to be removed from the list and deleted. If the count did not grow, the old
		// picture is kept, and in both cases the pending state is reset.
		if(nowAtts > imgNumBeforeModify){
            SimpleEntity obj = (SimpleEntity)EntityManager.getInstance().getObject(modifyImgID);
			if(obj != null && imageAttackments.remove(obj))
			    obj.delete(true);
		    modifyImgID = "";
		    imgNumBeforeModify = 0;
		}
		else{
			modifyImgID = "";
			imgNumBeforeModify = 0;
		}
	}
	
	private LinkedList getAllPictureAttackments() throws Exception{
		Hashtable cond = new Hashtable();
		// Attachments are selected by the content's id and the entity type imageatt.
		cond.put("parentid",content.getID());
		cond.put("entitytype","imageatt");
		return EntityManager.getInstance().getObjects("com.syratra.oa.AttackmentEntity",cond);
	}
	
	public void setButtonAction(){
		Element button = this.getAddImageElem();
		if(button != null){
			String onclick = button.getAttribute("onclick");
			// Puts the content id into the add button's parentid=#id# placeholder.
			onclick = onclick.replaceAll("parentid=#id#","parentid=" + content.getID());
			button.setAttribute("onclick",onclick);
		}
	}
	
	private Element getAddImageElem(){
		Element result = null;
		// The add button is the first element in the whole page whose name is attachment; if there
		// is none, the result is null and callers skip the button.
		LinkedList list = ExtendElement.findElements(getPage().getElement(),"name","attachment");
		if(list.size() > 0)
			result = (Element)list.get(0);
		return result;
	}
	
	public void setPictrue() throws Exception{
		for(int i = 0 ; i < imageAttackments.size(); i ++){
			SimpleEntity se = (SimpleEntity)imageAttackments.get(i);
			setPictureShow(se, prictureRoom);
		}
	}
	
	private void setPictureShow(SimpleEntity se, Element prictureRoom){
		// The image source is the download component, addressed by the attachment's id.
		String pictureSrc = "../annexDownloadConmponent?id=" + se.getID();
		// Each picture gets its own copy of the template, and the copy is appended to prigroup.
		Element prictureclone = (Element)this.prictureRoom.cloneNode(true);
		Element picture = (Element)ExtendElement.findElements(prictureclone,"picture","picture").get(0);
		picture.setAttribute("src",pictureSrc);
		prigroup.appendChild(prictureclone);
		if(hasRight){
			setDeleteElemParam(prictureclone, se);
		    setMofifyElemParam(prictureclone, se);
		}
		else{
			// Without the right, the delete and modify controls are removed from the copy; both
			// must exist, or get(0) throws.
			Element prictureDelete = getDeleteElement(prictureclone);
			prictureDelete.getParentNode().removeChild(prictureDelete);
			Element prictureModfiy = getModifyElement(prictureclone);
			prictureModfiy.getParentNode().removeChild(prictureModfiy);
		}
	}
	
	private void setDeleteElemParam(Element elem, SimpleEntity se){
		Element prictureDelete = getDeleteElement(elem);
		String deleteOnclick = prictureDelete.getAttribute("onclick");
		// Puts the attachment's id into the delete control's id=#nodeid# placeholder.
		deleteOnclick = deleteOnclick.replaceAll("id=#nodeid#","id=" + se.getID());
		prictureDelete.setAttribute("onclick",deleteOnclick);
	}
	
	private void setMofifyElemParam(Element elem, SimpleEntity se){
		Element prictureModfiy = getModifyElement(elem);
		String onclick = prictureModfiy.getAttribute("onclick");
		onclick = onclick.replaceAll("parentid=#id#","parentid=" + content.getID());
		// The modify control carries both the content id and the id of the picture being replaced,
		// which service later reads back as modifyID.
		onclick = onclick.replaceAll("#modifyID#",se.getID());
		prictureModfiy.setAttribute("onclick",onclick);
	}
	
	
	private Element getDeleteElement(Element elem){
		return (Element)ExtendElement.findElements(elem,"picdelete","picdelete").get(0);
	}
	
	private Element getModifyElement(Element elem){
		return (Element)ExtendElement.findElements(elem,"picmodify","picmodify").get(0);
	}
}
