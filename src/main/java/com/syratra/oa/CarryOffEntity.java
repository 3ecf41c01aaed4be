/*
 * Links this record to another entity given by the "entityid" request parameter and decreases that
 * entity's stored "consumenum" when the user confirms. init loads the referenced entity, writes
 * its "consumenum" into the form element named "maxnumber" and copies all of its attributes into
 * this record. service records the "action" parameter. On "confirm", updateAttributes subtracts
 * the submitted "consumenum" from the referenced entity's value and saves that entity, so init and
 * service must both run before updateAttributes.
 */
package com.syratra.oa;

import com.syratra.Entity;
import com.syratra.EntityManager;
import com.syratra.ExtendElement;
import com.syratra.baseadapter.SimpleEntity;
import com.syratra.tools.StringTool;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class CarryOffEntity extends SimpleEntity
{

	private static final long serialVersionUID = 1L;
	/**
	 * Referenced entity loaded in init; it stays null when "entityid" is missing or empty, and it
	 * is the object changed and saved on confirm.
	 */
	private Entity entity = null;
	private String maxNumber;
	
	public CarryOffEntity() {
		super();
	}
	public CarryOffEntity(Hashtable attr) {
		super(attr);
	}
	@Override
    public void init(HttpServletRequest request) throws Exception
    {
	    super.init(request);
	    String id = request.getParameter("entityid");
	    if (id != null && !id.equals(""))
		{
			entity = (Entity) EntityManager.getInstance().getObject(id);
			// maxNumber has to be read before setMaxNumber runs, because that method writes this
			// value into the page.
			maxNumber = (String) entity.getAttributes().get("consumenum");
			setMaxNumber();
			// The copy runs last, so keys this record shares with the referenced entity take the
			// referenced entity's values.
			this.getAttributes().putAll(entity.getAttributes());
		}
    }
	private void setMaxNumber()
	{
		// Uses the first element whose "name" attribute is "maxnumber"; get(0) requires such an
		// element to exist in the component.
		Element maxNumberElem = (Element) ExtendElement.findElements(
				getComponent().getElement(), "name", "maxnumber").get(0);
		maxNumberElem.setAttribute("value", maxNumber);
	}
	@Override
    public void service(HttpServletRequest request,
            HttpServletResponse httpServletResponse) throws Exception
    {
		super.service(request, httpServletResponse);
		this.action = request.getParameter("action");
    }
	@Override
    public void updateAttributes(Hashtable hashtable) throws Exception
    {
	    // "parentid" is set before the superclass update runs, so that update already sees it.
	    this.getAttributes().put("parentid", this.parentID);
	    super.updateAttributes(hashtable);
	    if(this.action != null && this.action.equals("confirm"))
	    {
	    	String inputNumber = (String) hashtable.get("consumenum");
	    	String currentNum = (String) entity.getAttributes().get("consumenum");
	    	// Stored minus submitted; for example a stored "10" and an input "3" save "7".
	    	String countNum = sub(currentNum, inputNumber);
	    	entity.getAttributes().put("consumenum", countNum);
	    	entity.update();
	    }
    }
	/**
	 * [剩余数量]
	 */
	private String sub(String minuend, String subtrahend)
	{
		// Plain int subtraction with no lower bound, so a larger input gives a negative result: 3
		// - 5 becomes "-2".
		int minuendValue = StringTool.stringToInt(minuend);
		int subtrahendValue = StringTool.stringToInt(subtrahend);
		
		return String.valueOf(minuendValue - subtrahendValue);
	}
	
}
