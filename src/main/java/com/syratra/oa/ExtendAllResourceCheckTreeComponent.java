/*
 * Resource check tree in which a toggle on a node applies to all its descendants. Each checkbox
 * shows the model's checked state inverted for ids held in changed. service updates changed and
 * expandedNodes from the "a<name>_result" list exactly as the all-check tree does, then delegates
 * to the base service. setCheckNode names each checkbox with the model id. It also rewrites its
 * onclick script so that it writes to this component's own result field.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.Tools;
import com.syratra.adapter.ResourceCheckTreeComponent;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.resource.BasicResource;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class ExtendAllResourceCheckTreeComponent extends ResourceCheckTreeComponent{

	public ExtendAllResourceCheckTreeComponent(HTMLBasicComponent parent) throws Exception{
		super(parent);
	}
	public void init(HttpServletRequest request, Element e) throws Exception{
		super.init(request,e);
	}
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception{
		String result = request.getParameter("a" + this.name +"_result");
		String action = request.getParameter("checked");
		if(result != null && action != null && action.equals("checked")){
			LinkedList list = Tools.stringToLinkedList(result);
			Iterator nodes = list.iterator();
			while(nodes.hasNext()){
				Object node = nodes.next();
				// A node whose id is not in changed adds all descendant ids to changed and expands
				// them; otherwise those ids are removed from changed.
				if (!this.changed.contains(node)){
					BasicResource resource = (BasicResource)EntityManager.getInstance().getObject((String)node);
					Collection temp = resource.getAllChildrens();
					Collection objs = getObjectId(temp);
					Iterator iterID = objs.iterator();
					while(iterID.hasNext()){
						String id = (String)iterID.next();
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
		// Delegates after updating the sets, so the base class sees the new state.
		super.service(request, response);
	}
	protected void updateElement() throws Exception{
		super.updateElement();
	}
	protected void setCheckNode(Element check, Element node, Object modelNode)
			 throws Exception{
		String name = ((HTMLCheckedTreeModel) this.model).getID(modelNode);
		check.setAttribute("name",name);
		this.setChecked(check, modelNode);
		// replaceAll swaps every occurrence of "result" in the onclick script for
		// "a<name>_result". "result" contains no regex metacharacters, so it matches literally.
		check.setAttribute("onclick",
						   check.getAttribute("onclick").
						   replaceAll("result", "a" + (this.name + "_result")));
	}
	private void setChecked(Element check,Object modelNode){
		try{
			// changed works as a toggle set: the box is checked when the model's checked state
			// differs from membership in changed. For example, model checked with id in changed
			// gives unchecked, and model unchecked with id in changed gives checked.
			if (this.changed.size()>0){
				if (!((HTMLCheckedTreeModel)this.model).getChecked(modelNode)){
					if (!this.changed.contains(((HTMLCheckedTreeModel)this.model).getID(modelNode))){
						check.removeAttribute("checked");
					}else{
						check.setAttribute("checked","checked");
					}
				}else{
					if (!this.changed.contains(((HTMLCheckedTreeModel)this.model).getID(modelNode))){
						check.setAttribute("checked","checked");
					}else{
						check.removeAttribute("checked");
					}
				}
			}else if (this.changed.size() == 0){
				if (((HTMLCheckedTreeModel)this.model).getChecked(modelNode)){
					check.setAttribute("checked","checked");
				}else{
					check.removeAttribute("checked");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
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
