/*
 * Renders one attachment row of a page and trims its controls to what the current user may do.
 * init stores the logged-in user from the session. initParam writes the file name, description and
 * attachment id into the row, then applies read-only or workflow-activity limits. updateElement
 * later decides whether the delete control stays. updateElement uses the id that initParam saved,
 * and the rights check uses the user saved by init, so the calls are expected in that order.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.archives.ArchivesEntity;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.LicensePolicyTool;
import com.syratra.resource.Resource;
import com.syratra.user.User;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActivityInstance;
import com.syratra.workflow.perform.ActivityManager;

import java.util.HashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public final class AttachmentDisplayComponent extends HTMLBasicComponent implements ContainerParam{

	protected User loginUser = null;
	/**
	 * Attachment id read from the params in initParam, and later used as the delete link's node
	 * id.
	 */
	private String id;
	
	public AttachmentDisplayComponent(HTMLBasicComponent parent)
			throws Exception {
		super(parent);
	}

	@Override
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
		loginUser = (User)request.getSession().getAttribute("loginUser");
	}
	
	public void initParam(HttpServletRequest request, HashMap params) {
		id = (String)params.get("id");
		String filename = (String)params.get("realname");
		String illustrate = (String)params.get("illustrate");
		
		Element e = getElement();
		
		// The id is passed as both the element id and the save name, so #attach# in the download
		// link becomes the id.
		setAtts(e, id, filename, id, illustrate);
		
		String activityId = request.getParameter("activityID");
		String readOnly = request.getParameter("readonly");
		// A readonly request hides only the delete control and never reads the activity settings.
		// Otherwise, a non-empty activityID lets the workflow step's attachment settings decide.
		if(readOnly != null && readOnly.equals("readonly")){
			deleteButton(element);
		}else if(activityId != null && !activityId.equals("")){
			disposeAttachmentShow(element,activityId);
		}

	}
	
	/**
	 * Only the first filename cell and its first link are used. A filename cell without a link
	 * throws, and that exception, like any other here, is printed rather than passed up. The
	 * description is written only when a value was given.
	 */
	private void setAtts(Element element, String id, String filename, String savename, String illustrate){
		try{
			LinkedList ls = ExtendElement.findElements(element, "filename", "filename");
			if(ls.size() > 0){
				Element td = (Element)ls.get(0);
				Element link = (Element)ExtendElement.findElements(td, "type", "link").get(0);
				ExtendElement.replaceElementContext(link, filename);
				String onclick = link.getAttribute("onclick");
				onclick = onclick.replaceAll("#attach#", savename);
				link.setAttribute("onclick", onclick);
				if(illustrate != null){
					LinkedList list = ExtendElement.findElements(element, "illustrate", "illustrate");
					if(list.size() > 0){
						Element elem = (Element)list.getFirst();
						ExtendElement.replaceElementContext(elem, illustrate);			
					}else{
						System.out.println("附件显示表格中没有illustrate!");
					}
					
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void updateElement() throws Exception {
		LinkedList ls = ExtendElement.findElements(element, "delete", "delete");
		if(ls.size() > 0){
			processDeleteButton(ls, id);
		}
	}
	
	private void processDeleteButton(LinkedList ls, String id){
		Element td = (Element)ls.get(0);
		// The attachment element is searched for in the whole page body, not just in this row.
		// When it is absent, the delete cell is handed to removeChilds.
		Element body = (Element)getPage().getDocument().getElementsByTagName("body").item(0);
		LinkedList list = ExtendElement.findElements(body, "name", "attachment");
		if(list.size() > 0){
			processAttachemnt(list, td, id);
		}else{
			ExtendElement.removeChilds(td);
		}
	}
	
	private void processAttachemnt(LinkedList list, Element td, String id){
		try{
			if(isDeleteButton(list)){
				ExtendElement.removeChilds(td);
			}else{
				LinkedList temp = ExtendElement.findElements(td, "type", "link");
				if(temp.size() > 0){
					Element link = (Element)temp.get(0);
					String onclick = link.getAttribute("onclick");
					onclick = onclick.replaceAll("#nodeid#", id);
					link.setAttribute("onclick", onclick);
				}
			}
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Returns true when the delete control must go. The button's parentid names an archive entity,
	 * and that entity's own parentid names the resource checked for the destroy-archives right. A
	 * parentid that does not resolve to an ArchivesEntity returns false, which keeps the control.
	 */
	private boolean isDeleteButton(LinkedList list){
		try{
			Element button = (Element)list.get(0);
			String pid = button.getAttribute("parentid");
			Object entity = EntityManager.getInstance().getObject(pid);
			if(!(entity instanceof ArchivesEntity)) return false;
			String parentid = (String)((ArchivesEntity)entity).getAttributes().get("parentid");
			Resource resource = (Resource)EntityManager.getInstance().getObject(parentid);
			return !(LicensePolicyTool.hasRight(loginUser, resource, "销毁档案"));
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	
	private void disposeAttachmentShow(Element element,String activityId){
		try{
			ActivityInstance ai = ActivityManager.getActivity(activityId);
			if(ai == null) return;
			ActivityDef ad = ai.getDefine();
			Element attDef = (Element)ExtendElement.findElements(ad.getExtendsAttributes(), "labelValue", "附件").get(0);
			String mayReadValue = attDef.getAttribute("mayReadValue");
			String mayWriteValue = attDef.getAttribute("mayWriteValue");
			
			// Read and write both true leaves the row as it is. Read true with write false drops
			// only delete. Any other pair, such as read false, also clears the filename cell.
			if(mayReadValue.equals("true") && mayWriteValue.equals("true")){
				return;
			}else if(mayReadValue.equals("true") && mayWriteValue.equals("false")){
				deleteButton(element);
			}else{
				deleteLinkAndButton(element);
			}
		}catch(NumberFormatException ex){
		}
	}
	
	private void deleteButton(Element e){
		LinkedList list = ExtendElement.findElements(e, "delete", "delete");
		if(list != null && list.size() > 0){
			Element deleteElem = (Element)list.get(0);
			ExtendElement.removeChilds(deleteElem);
		}
	}
	
	private void deleteLinkAndButton(Element e){
		LinkedList list = ExtendElement.findElements(e, "filename", "filename");
		if(list != null && list.size() > 0){
			Element file = (Element)list.get(0);
			ExtendElement.removeChilds(file);
		}
		deleteButton(e);
	}
}
