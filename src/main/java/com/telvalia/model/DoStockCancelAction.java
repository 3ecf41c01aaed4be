/*
 * Undoes a stock record named by the request's id, choosing the undo by its f_state attribute.
 * Each undo deletes the record and the entity named by its parentid. In three of the four states
 * the goods entity whose f_goodsname equals the record's f_wupin first gets f_repertorynumber set
 * back to the record's f_oldamount. An unrecognised state does nothing, and any exception,
 * including a missing f_state, is rethrown as a RuntimeException.
 */
package com.telvalia.model;

import com.syratra.Entity;
import com.syratra.EntityManager;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

public class DoStockCancelAction implements Action {
	private Entity entity = null;
	public void doAction(HttpServletRequest request) {
		String id = request.getParameter("id");
		entity = (Entity) EntityManager.getInstance().getObject(id);
		doCancel(entity);
	}

	private void doCancel(Entity entity) {
		try {
			String state = (String)entity.getAttributes().get("f_state");
			String parentId = (String)entity.getAttributes().get("parentid");
			Entity parent = (Entity) EntityManager.getInstance().getObject(parentId);
			if(state.equals("添加")) {
				doAddCancel(entity, parent);
				return;
			}
			if(state.equals("入库")) {
				doPutInCancel(entity, parent);
				return;
			}
			if(state.equals("出库")) {
				doGetOutCancel(entity, parent);
				return;
			}
			if(state.equals("盘点")) {
				doCheckCancel(entity, parent);
				return;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * In this state no goods entity is touched; the parent is deleted before the record.
	 */
	private void doAddCancel(Entity entity, Entity parent) throws Exception {
		parent.delete();
		entity.delete();
	}
	
	private void doPutInCancel(Entity entity, Entity parent) throws Exception {
		String name = (String) entity.getAttributes().get("f_wupin");
		Entity wupin = getWupinEntity(name);
		String number = (String) entity.getAttributes().get("f_oldamount");
		// Restores the stock amount saved in the record before deleting it.
		wupin.getAttributes().put("f_repertorynumber", number);
		wupin.update();
		entity.delete();
		parent.delete();
	}
	private void doCheckCancel(Entity entity, Entity parent) throws Exception{
		String name = (String) entity.getAttributes().get("f_wupin");
		Entity wupin = getWupinEntity(name);
		String number = (String) entity.getAttributes().get("f_oldamount");
		wupin.getAttributes().put("f_repertorynumber", number);
		wupin.update();
		entity.delete();
		parent.delete();
	}
	
	private void doGetOutCancel(Entity entity, Entity parent) throws Exception{
		String name = (String) entity.getAttributes().get("f_wupin");
		Entity wupin = getWupinEntity(name);
		String number = (String) entity.getAttributes().get("f_oldamount");
		wupin.getAttributes().put("f_repertorynumber", number);
		wupin.update();
		entity.delete();
		parent.delete();
	}
	private Entity getWupinEntity(String name) throws Exception {
		Hashtable ht = new Hashtable();
		ht.put("entitytype", "goodsmaintenance");
		ht.put("f_goodsname", name);
		LinkedList list = EntityManager.getInstance().getObjects(
				"com.syratra.baseadapter.SimpleEntity", ht);
		// Uses the first goods entity with a matching name; an empty result throws
		// IndexOutOfBoundsException.
		return (Entity)list.get(0);
	}
}
