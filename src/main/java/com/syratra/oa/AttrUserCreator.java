/*
 * Returns a workflow assignee value taken from the attributes of the object named by the request's
 * id.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.workflow.support.FormTransferInstance;
import com.syratra.workflow.support.FormTransferManager;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

public class AttrUserCreator implements UserCreator{

	/**
	 * 根据实体的属性获取分配节点
	 * @param request
	 * @return
	 */
	public String getUsers(HttpServletRequest request, Element e){
		Map attrs = getAttributes(request);
		// The element's users attribute names which attribute to return; the result is null when
		// that attribute is absent.
		return (String)attrs.get(e.getAttribute("users"));
	}
	
	private Map getAttributes(HttpServletRequest request){
		String id = request.getParameter("id");
		Entity entity = (Entity)EntityManager.getInstance().getObject(id);
		if (entity != null) {
			return entity.getAttributes();
		}
		// If no entity has that id, the form transfer registry is tried. If neither has it, a
		// RuntimeException ends the call.
		FormTransferInstance transfer = (FormTransferInstance)FormTransferManager.getInstance().getObject(id);
		if(transfer != null){
			return transfer.getAttributes();
		}
		throw new RuntimeException("没有找到原对象");
	}
	
}
