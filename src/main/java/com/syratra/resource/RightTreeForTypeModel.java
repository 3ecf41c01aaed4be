/*
 * Shows a resource tree and lets one target resource's rights be toggled. service loads the target
 * from the "id" request parameter into a shared field. getChecked and setResult both read that
 * field: until service has set it, getChecked returns false and setResult does nothing. setResult
 * reads a result string whose entries are a resource id or "id.type". For each entry it removes a
 * matching right or adds a new one, then stores the target's right ids and updates it.
 */
package com.syratra.resource;

import com.syratra.EntityManager;
import com.syratra.ManagerGroup;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;

import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class RightTreeForTypeModel implements RightTypeCheckedTreeModel {

	public void init(HttpServletRequest request) throws Exception {
	}
	
	/**
	 * Target resource whose rights are shown and edited; set only in service and kept on this
	 * instance between calls.
	 */
	private Resource resource = null;
	public LinkedList getChildNodes(Object node) throws Exception {
		return Tools.iteratorToList(((Resource)node).getChildren());
	}

	public String getName(Object node) throws Exception {
		return (String)((Resource)node).getAttributes().get("name");
	}

	public Object getObject(String id) throws Exception {
		EntityManager entitymanager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
		return entitymanager.getObject(id);
	}

	public String getID(Object node) throws Exception {
		return (String)((Resource)node).getAttributes().get("id");
	}

	public Object getRootNode() throws Exception {
		EntityManager entitymanager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
		// Only the first resource of type "function" under the entity root is used, and the tree
		// starts at its parent, so that resource's siblings appear as well.
		BasicResource resource = (BasicResource)((BasicResource)entitymanager.getRoot()).getSpecialResByType("function").get(0);//会出现多个
		return resource.getParent();
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String id = request.getParameter("id");
		// With no id parameter the earlier target, if any, stays in place.
		if(id!=null)
		{
			EntityManager entitymanager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
			resource = (Resource)entitymanager.getObject(id);
		}

	}

	public boolean getChecked(Object o) {
		// Checks by resource alone, so a right of any type on that resource counts as checked.
		if(resource!=null) return isContain(resource.getRights(),(Resource)o);
		else return false;
	}
	
	public boolean getChecked(Object o,String rightType) {
		if(resource!=null) return isContain(resource.getRights(),(Resource)o,rightType);
		else return false;
		
	}
	
	public void setResult(String result) throws Exception {
		if(result!=null&&resource!=null)
		{
			EntityManager entitymanager = (EntityManager)ManagerGroup.getManagerGroup().getManager("entity");
			// Each entry without a dot is a whole entity id; an entry with a dot is split there
			// into a resource id and a right type.
			LinkedList lists = Tools.stringToLinkedList(result);//解析得到checked结果
			for(int i=0;i<lists.size();i++)
			{
				//添加权限
				Resource res = null;
				String rightType = null;
				if(((String)lists.get(i)).indexOf(".")==-1)
				{
					res = (Resource)entitymanager.getObject((String)lists.get(i));
				}
				else
				{
					String resourceName = Tools.getFirstStringByCh((String)lists.get(i),".");
					rightType = Tools.getlastStringByCh((String)lists.get(i),".");
					res = (Resource)entitymanager.getObject(resourceName);				
				}
				// Each entry toggles: a matching right is removed, otherwise one is added, so
				// sending the same entry twice restores the first state. An untyped entry matches
				// a right of any type on the resource.
				if(rightType==null?isContain(resource.getRights(),res):isContain(resource.getRights(),res,rightType))
				{//如果已经存在了那么就删除权限
					if(rightType==null) resource.removeRightByResource(res);
					else resource.removeRightByResourceAndType(res,new RightType(rightType));
				}
				else 
				{
					Right right = new Right(res);
					RightType type = new RightType();
					// An untyped entry is stored with an empty type string.
					type.setType(rightType==null?"":rightType);
					right.setType(type);
					resource.addRight(right);
				}
				
				// The "rightid" attribute is rebuilt from every current right and update runs
				// after each entry, not once per batch.
				LinkedList temp = resource.getRights();
				LinkedList t = new LinkedList();
				for(int j=0;j<temp.size();j++)
				{
					t.add(((Right)temp.get(j)).getID());
				}
				resource.getAttributes().put("rightid",Tools.LinkedListTostring(t));
				resource.update();
			}
		}
	}

	public void setComponent(HTMLBasicComponent component) {

	}

	public void updatePageElement(HTMLBasicComponent c) throws Exception {

	}

	/**
	 * 该方法用于判断权限资源列表中是否含有某资源
	 * @param rights
	 * @param res
	 * @return
	 */
	public boolean isContain(LinkedList rights,Resource res)
	{
		for(int i=0;i<rights.size();i++)
		{
			Right right = (Right)rights.get(i);
			Resource resource = right.getResource();
			// Uses identity (==), so a match needs the entity manager to hand back the same
			// instance for an id.
			if(resource==res) return true;
		}
		return false;
	}
	
	
	public boolean isContain(LinkedList rights,Resource res,String rightType)
	{
		for(int i=0;i<rights.size();i++)
		{
			Right right = (Right)rights.get(i);
			Resource resource = right.getResource();
			// Rights whose type is null never match; the type strings are compared with equals.
			if(resource==res&&right.getType()!=null&&right.getType().getType().equals(rightType)) return true;
		}
		return false;
	}
	
	public void setContextNode(Element nodeLink, Object modelNode) throws Exception {
		// 不用实现
	}

	public boolean hasChilds(Object obj) {
		Resource res = (Resource)obj;
		return res.getChildren().hasNext();
	}

	public String getIcon(Object node) {
		return null;
	}
}
