/*
 * Renders an actor selector inside a form, suffixing its inputs with the component's name so
 * several selectors can share one page. updateElement writes the next activity and role from the
 * ActorSelector model, then renames the alignselect, selected and selectedname inputs and the
 * button scripts before the parent form processing runs. service reads the suffixed parameters
 * back, strips the suffix and passes them to the form model.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;
import com.syratra.workflow.perform.ActivityDef;
import com.syratra.workflow.perform.ActorSelector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HTMLSelectorComponent extends HTMLFormComponent {
    private static final long serialVersionUID = 1L;

    /**
	 * Basic constructor
	 * 
	 * @throws Exception
	 */
	public HTMLSelectorComponent() throws Exception {
		super(null);

	}

    /*
	 * (non-Javadoc)
	 * 
	 * @see com.syratra.htmlcomponent.HTMLFormComponent#updateElement()
	 */
    public void updateElement() throws Exception {
		// The model must be an ActorSelector; the appended text is the role name, spaces and a
		// colon, then the activity name.
		ActorSelector selectorModel = (ActorSelector) model;
		ActivityDef def = selectorModel.getActivityDef();

		String activityName = def.getName();
		String roleName = def.getActor().getName();
		Element ee = (Element) this.element.getElementsByTagName(
				"nextActivityAndRole").item(0);
		Node node = getPage().getDocument().createTextNode(
				roleName + "   :      " + activityName);
		ee.appendChild(node);
		// Buttons are elements whose tbutton attribute equals "tbutton"; their onclick scripts get
		// the same suffixes, e.g. with name "r1" "selected_" becomes "selected_r1".
		LinkedList v = ExtendElement.findElements(this.element, "tbutton",
		"tbutton");
		for (int i = 0; i < v.size(); i++) {
			Element e = (Element) v.get(i);// name为变的地方
			String onclick = e.getAttribute("onclick");
			onclick = onclick.replaceAll("alignselect_", "alignselect_"+name);
			onclick = onclick.replaceAll("selectedname_", "selectedname_"+name);
			onclick = onclick.replaceAll("selected_", "selected_"+name);
			e.setAttribute("onclick", onclick);
		}
		Element select = (Element) (ExtendElement.findElements(this.element,
				"name", "alignselect").get(0));
		select.setAttribute("name", "alignselect_"+name);
		Element selected = (Element) (ExtendElement.findElements(this.element,
				"name", "selected").get(0));
		selected.setAttribute("name", "selected_"+name);
		Element selectedname = (Element) (ExtendElement.findElements(
				this.element, "name", "selectedname").get(0));
		selectedname.setAttribute("name", "selectedname_"+name);
		
		// Runs after the renaming, so the parent works with the suffixed names.
		super.updateElement();
	}

    public void setSelectValue(Element dealElement,String objectName) throws Exception{
    	// Only the alignselect name is mapped back to its unsuffixed form before the parent fills
    	// in the select value.
    	if(objectName.equals("alignselect_"+name))
    		objectName ="alignselect";
		super.setSelectValue(dealElement,objectName);		
	}
    public void service(HttpServletRequest request,HttpServletResponse response) throws Exception {
		super.service(request,response);
		if(dealElements.size()!=0){
			Hashtable hashtable = new Hashtable();
			 //处理select
				for(int i=0;i<dealElements.size();i++)
				{
					Element dealElement =(Element)dealElements.get(i);
					String objectName=dealElement.getAttribute("name");
					
					if(objectName==null)
					{
						throw new Exception("要处理的元素缺少名称");
					}
					// Parameters are looked up under the lower-cased element name.
					String objectValue=request.getParameter(objectName.toLowerCase());
					
					if(objectValue!=null)
					{
						 hashtable.put(objectName,objectValue);				
					}
				}
			
				Enumeration enu=hashtable.keys();
				Hashtable rep=new Hashtable();
				while(enu.hasMoreElements())
				{
				String temp=(String)enu.nextElement();
				// Keys ending in "_"+name are cut at the first underscore, so "selected_r1"
				// becomes "selected" and the model receives unsuffixed attribute names; other keys
				// are dropped.
				int posion =temp.indexOf("_");
				if(temp.endsWith("_"+name)){
				String s=temp.substring(0,posion);				
				rep.put(s,hashtable.get(temp));
			}
		}
		((HTMLFormModel)model).updateAttributes(rep);	
	}
	}

}
