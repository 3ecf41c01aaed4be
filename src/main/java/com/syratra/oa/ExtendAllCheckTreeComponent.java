/*
 * Extends the all-checked tree so that toggling a node applies to all of its descendants. On a
 * request with checked=checked, it splits the "a<name>_result" parameter into resource ids. A node
 * not yet in changed adds every descendant id to changed and to expandedNodes. A node already in
 * changed removes its descendants' ids from changed. The base service then runs with the updated
 * sets.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLAllCheckedTreeComponent;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.resource.BasicResource;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ExtendAllCheckTreeComponent extends HTMLAllCheckedTreeComponent{
	public ExtendAllCheckTreeComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	public void init(HttpServletRequest request, Element e) throws Exception{
		super.init(request,e);
	}
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The per-component parameter name matches the "a<name>_result" field and onclick rewrite
		// used by the sibling tree components.
		String result = request.getParameter("a" + this.name +"_result");
		String action = request.getParameter("checked");
		if(result != null && action != null && action.equals("checked")){
			LinkedList list = Tools.stringToLinkedList(result);
			Iterator nodes = list.iterator();
			while(nodes.hasNext()){
				Object node = nodes.next();
				// Whether the node's own id is already in changed decides between adding and
				// removing its descendants.
				if (!this.changed.contains(node)){
					BasicResource resource = (BasicResource)EntityManager.getInstance().getObject((String)node);
					Collection temp = resource.getAllChildrens();
					Collection objs = getObjectId(temp);
					Iterator iterID = objs.iterator();
					while(iterID.hasNext()){
						String id = (String)iterID.next();
						// Membership checks keep changed and expandedNodes free of duplicate ids
						// when subtrees overlap.
						if (!changed.contains(id)){
							changed.add(id);
						}
					}
					Iterator iter = objs.iterator();
					while(iter.hasNext()){
						Object obj = iter.next();
						if (!this.expandedNodes.contains(obj)){
							this.expandedNodes.add(obj);
						}
					}
				}else{
					BasicResource resource = (BasicResource)EntityManager.getInstance().getObject((String)node);
					Collection temp = resource.getAllChildrens();
					Collection objs = getObjectId(temp);
					this.changed.removeAll(objs);
				}
			}
		}
		// Runs after the changes above, so the base class sees the updated changed and
		// expandedNodes.
		super.service(request, response);
	}
	protected void updateElement() throws Exception{
		super.updateElement();
	}
	/**
	 * Maps resources to their ids in iteration order.
	 */
	protected Collection getObjectId(Collection objects){
		Collection result = new LinkedList();
		Iterator iter = objects.iterator();
		while(iter.hasNext()){
			BasicResource resource = (BasicResource)iter.next();
			result.add(resource.getID());
		}
		return result;
	}
}
