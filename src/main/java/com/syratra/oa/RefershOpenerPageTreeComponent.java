/*
 * Runs a checkbox tree that records which nodes the user has toggled and then sends that selection
 * back to the window that opened it. service reads the ids posted in the "a<name>_result" field.
 * Each posted id toggles that node and all its descendants in the shared changed list. A later
 * "submit" hands the list to the checked-tree model and runs script that submits the opener's form
 * and closes the window. updateElement and setCheckNode rename the template's "result" field and
 * handlers to match, and draw each checkbox from the model's state combined with changed.
 */
package com.syratra.oa;

import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.Tools;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLCheckedTreeModel;
import com.syratra.htmlcomponent.HTMLTreeComponent;
import com.syratra.htmlcomponent.HTMLTreeModel;
import com.syratra.resource.BasicResource;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class RefershOpenerPageTreeComponent extends HTMLTreeComponent
{
	/**
	 * Ids toggled since the last submit, with descendants included; service clears it on submit.
	 */
	protected LinkedList changed=new LinkedList();
    public RefershOpenerPageTreeComponent(HTMLBasicComponent parent) throws Exception
    { 
       super(parent);
    }

    public void service(HttpServletRequest request, HttpServletResponse response)throws Exception
    {
    	// The hidden field is named "a" plus the component name plus "_result"; updateElement and
    	// setCheckNode rename the template to match.
    	String result=request.getParameter("a"+name+"_result");
    	String action=request.getParameter("action");
        if(result!=null&&action!=null&&action.equals("checked"))
    	{
           LinkedList list=Tools.stringToLinkedList(result);
           Iterator nodes=list.iterator();
           while(nodes.hasNext())
           {
               Object node=nodes.next();
               // The first toggle adds the node and all its descendants' ids, and expands those
               // descendants so the change is visible. A second toggle of the same node removes
               // the node and those descendants again.
               if(!changed.contains(node)){
                  changed.add(node);
                  BasicResource resource=(BasicResource)EntityManager.getInstance().getObject((String)node);
                  Collection temp=resource.getAllChildrens();
                  Collection objs=getObjectId(temp);
                  changed.addAll(objs);
                  Iterator iter=objs.iterator();
                  while(iter.hasNext())
                  {
                     Object obj=iter.next();
                     if(!expandedNodes.contains(obj))
                     {
                	 expandedNodes.add(obj);
                     }
                  }
              }else{
			    changed.remove(node);
			    BasicResource resource=(BasicResource)EntityManager.getInstance().getObject((String)node);
			    Collection temp=resource.getAllChildrens();
			    Collection objs=getObjectId(temp);
			    changed.removeAll(objs);
        	  }
           }
    	}
        // Runs only with a non-empty change set; the model receives the joined ids before changed
        // is cleared.
        if(result!=null&&changed.size()>0&&action!=null&&action.equals("submit"))
        {
          ((HTMLCheckedTreeModel)model).setResult(Tools.LinkedListTostring(changed));
          changed.clear();
          String onload="opener.document.t_internalconference.submit();window.close();";
          getPage().showMessage(onload);
        }
    	// Always runs afterwards so that the tree itself is rendered on every request.
    	super.service(request, response);
    }
    protected void updateElement()throws Exception
    {
    	super.updateElement();
        LinkedList list=ExtendElement.findElements(element,"name","result");
		if(list.size()>0)
		{
			Element result=(Element)list.get(0);
			result.setAttribute("name","a"+name.concat("_result"));
		}
    }
    
    protected void setNode(Element node,Object modelNode)throws Exception{
          super.setNode(node,modelNode);
          Element check=(Element)ExtendElement.findElements(node,"type","checkbox").get(0);
          setCheckNode(check,node,modelNode);   
    }
    /**
     * While changes are pending, a box is shown checked when the model's checked state differs
     * from its presence in changed. For example, a model-checked node that is in changed shows
     * unchecked. Without changes, only the model's state counts.
     */
    protected void setCheckNode(Element check,Element node,Object modelNode)throws Exception
    {
    	 String name=((HTMLCheckedTreeModel)model).getID(modelNode);
		 check.setAttribute("name",name);
		 if(changed.size()>0){
			 if(!((HTMLCheckedTreeModel)model).getChecked(modelNode)){
				 if(!changed.contains(((HTMLCheckedTreeModel)model).getID(modelNode))){
					 check.removeAttribute("checked");
				 }else{
					 check.setAttribute("checked","checked");
				 }
			 }else{
				 if(!changed.contains(((HTMLCheckedTreeModel)model).getID(modelNode))){
					 check.setAttribute("checked","checked");
				 }else{
					 check.removeAttribute("checked");
				 }
			 }	 
		 }else if(changed.size()==0){
			 if(((HTMLCheckedTreeModel)model).getChecked(modelNode)){
				 check.setAttribute("checked","checked");
			 }else{
			     check.removeAttribute("checked");
			}
	    }
	    check.setAttribute("onclick",check.getAttribute("onclick").replaceAll("result","a"+this.name.concat("_result")));
    }
    protected void setContextNode(Element nodeLink,Element node,Object modelNode)throws Exception{
    	Text name=getPage().getDocument().createTextNode(((HTMLTreeModel)model).getName(modelNode));
    	ExtendElement.replaceElementContext(nodeLink,name);
    }

    /**
     * Maps each BasicResource to its id, in iteration order.
     */
    private Collection getObjectId(Collection objects){
    	Collection result=new LinkedList();
    	Iterator iter=objects.iterator();
    	while(iter.hasNext()){
    		BasicResource resource=(BasicResource)iter.next();
    		result.add(resource.getID());
    	}
    	return result;
    }
}
