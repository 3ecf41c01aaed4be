/*
 * Checks date ranges on a submitted form. Each dateverify child of the component's element names a
 * start field, an end field, a date format and whether to compare with today. verify stops at the
 * first rule that fails and returns false, after sending the page a script that clears the
 * offending fields and shows an alert. Dates are compared as strings, so the format must sort in
 * the same order as time does, with year first and zero-padded parts.
 */
package com.syratra.workflow.support;

import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.htmlcomponent.HTMLFormModel;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DateVerify  implements WorkflowVerify{
	private HTMLBasicComponent component = null;
	private HttpServletRequest request = null;

	public DateVerify() {
	}

	public boolean verify(HTMLBasicComponent component,HttpServletRequest request){
		// Kept in fields because doVerify and both getTime helpers read them.
		this.component = component;
		this.request = request;
		NodeList list = component.getElement().getElementsByTagName("dateverify");
		for(int i=0;i<list.getLength();i++){
			Element verifyElem = (Element)list.item(i);
			if(!doVerify(verifyElem))
				return false;
		}
		return true;
	}

	private boolean doVerify(Element verifyElem){
		String startField = verifyElem.getAttribute("start");
		String endField = verifyElem.getAttribute("end");
		String dateFormat = verifyElem.getAttribute("dateformat");
		String compareToday = verifyElem.getAttribute("comparewithtoday");
		String startTime = getTimeFormRequest(startField);
		String endTime = getTimeFormRequest(endField);
		// Only values posted in this request are compared with the current time, which is
		// formatted with the rule's dateformat.
		if(compareToday!=null && compareToday.equals("true")){
			String currentTime =  BSCalendar.now().toString(dateFormat);
			if(startTime!=null && !startTime.equals("") && startTime.compareTo(currentTime)<0){
				String tip = "document.forms[0]." + startField + ".value =  '' ;";
				tip +="alert('开始时间不能小于当前时间');";
				component.getPage().showMessage(tip);
				return false;
			}
			if(endTime!=null && !endTime.equals("") && endTime.compareTo(currentTime)<0){
				String tip = "document.forms[0]." + endField + ".value =  '' ;";
				tip +="alert('结束时间不能小于当前时间');";
				component.getPage().showMessage(tip);
				return false;
			}
		}
		// A field missing from the request falls back to the model's stored attribute, so a range
		// is still checked when one end is not on the page.
		if(startTime==null || startTime.equals(""))
			startTime = getTimeFormModel(startField);
		if(endTime==null || endTime.equals(""))
			endTime = getTimeFormModel(endField);
		// The range check runs only when both ends are non-empty, and equal values pass.
		if(startTime!=null && !startTime.equals("")&&endTime!=null && !endTime.equals("")&& startTime.compareTo(endTime)>0){
			String tip = "document.forms[0]." + startField + ".value =  '' ;";
			tip += "document.forms[0]." + endField + ".value =  '' ;";
			tip +=  "alert('结束时间不能小于开始时间');";
			component.getPage().showMessage(tip);
			return false;
		}
		return true;
	}

	/**
	 * 取得不在页面中的办公部件数据
	 * @param attrName String
	 * @return String
	 */
	public String getTimeFormModel(String attrName){
		// Any exception, such as a model that is not an HTMLFormModel, yields an empty string,
		// which the callers treat as absent.
		try{
			return (String)((HTMLFormModel)component.getModel()).getAttributes().get(attrName);
		}catch(Exception e){
			return "";
		}
	}

	/**
	 * 取得页面上办公部件的时间
	 * @param attrName String
	 * @return String
	 */
	public String getTimeFormRequest(String attrName){
		try{
			// Returns null when the parameter is absent; doVerify treats null like an empty value.
			return request.getParameter(attrName);
		}catch(Exception e){
			return "";
		}
	}

}
