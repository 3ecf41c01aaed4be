/*
 * Builds initial parameters for a page component from the attributes of the object that started a
 * workflow. Each attrmap child of the configuration element yields one entry, keyed by its name
 * attribute, with its value template filled from those attributes by Tools.replaceAttrs. Looking
 * up the source may also create a document record when the entity carries a blob.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.SequenceFind;
import com.syratra.Tools;
import com.syratra.docdispose.DocumentEntity;
import com.syratra.htmlcomponent.InitCreator;
import com.syratra.workflow.support.FormTransferInstance;
import com.syratra.workflow.support.FormTransferManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AttributeMapCreator implements InitCreator {

	public Map getInitParams(HttpServletRequest request, Element e, String parentId) {
		Map attrs = getAttributes(request, parentId);
		// Null when neither an entity nor a form transfer matches the id.
		if(attrs != null) return getMapAttributes(attrs, e);
		return null;
	}
	
	private Map getMapAttributes(Map attrs, Element e){
		Map result = new HashMap();
		NodeList list = e.getElementsByTagName("attrmap");
		// When attrmap names repeat, the last value wins.
		for(int i = 0; i < list.getLength(); i++){
			Element node = (Element)list.item(i);
			String value = Tools.replaceAttrs(node.getAttribute("value"), attrs);
			result.put(node.getAttribute("name"), value);
		}
		return result;
	}
	
	/**
	 * @param request
	 * @return
	 */
	private Map getAttributes(HttpServletRequest request, String parentId) {
		// 启动流程时带来的实体id；startActivity把id换成了transfer的id
		String id = request.getParameter("initid");
		if (id == null)
			id = request.getParameter("id");
		Entity entity = (Entity)EntityManager.getInstance().getObject(id);
		if (entity != null) {
			// Each lookup of an entity with a non-empty blob_id creates another document record
			// under parentId that shares the same blob.
			if(hasBlobAttr(entity)) 
				createNewDocumentEntity(entity, parentId);
			return entity.getAttributes();
		}
		FormTransferInstance transfer = (FormTransferInstance)FormTransferManager.getInstance().getObject(id);
		if(transfer != null){
			return transfer.getAttributes();
		}	
		return null;
	}
	
	/**
	 * 判断是否有blob_id
	 * @param entity
	 * @return
	 */
	private boolean hasBlobAttr(Entity entity) {
		if(entity.getAttributes().get("blob_id") == null || entity.getAttributes().get("blob_id").equals("")) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * 创建实体
	 * @param entity
	 */
	private void createNewDocumentEntity(Entity entity, String parentId) {
		try {
			String blob_id = (String)entity.getAttributes().get("blob_id");
			Hashtable attrs = new Hashtable();
			// Table, display name and action are fixed values; the id is a new sequence number.
			attrs.put("tablename", "t_documents");
			attrs.put("realname", "test.xls");
			attrs.put("blob_id", blob_id);
			attrs.put("parentid", parentId);
			attrs.put("entitytype", "document");
			attrs.put("action", "confirm");
			attrs.put("id", String.valueOf(SequenceFind.getID()));
			DocumentEntity se = new DocumentEntity();
			se.updateAttributes(attrs);
		}catch (Exception e) {
			throw new RuntimeException("创建DocumentEntity实体时发生错误", e);
		}
	}

}
