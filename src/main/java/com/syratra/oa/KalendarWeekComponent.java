/*
 * Week container. service reads "selectedday" and resolves it to a date from the page's yearofdate
 * and monthofdate inputs and the named day cell. It hands that date to the KalendarWeekModel
 * before the container's own service runs. Without the parameter, the model keeps its default, the
 * current date.
 */
package com.syratra.oa;

import com.syratra.ExtendElement;
import com.syratra.htmlcomponent.HTMLBasicComponent;
import com.syratra.tools.BSCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class KalendarWeekComponent extends
		HTMLTableContainerComponent {
	private BSCalendar selectedday = null;

	public KalendarWeekComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}

	public void service(HttpServletRequest request, HttpServletResponse
			response) throws
			Exception {
		String day = request.getParameter("selectedday");
		System.out.println(day);
		if (day != null && !day.equals("")) {
			selectedday = getSelectedDay(day);
			((KalendarWeekModel)this.getModel()).setSelectedDay(selectedday);
		}
		super.service(request,response);
	}

	protected BSCalendar getSelectedDay(String day) {
		// Reads from the page's element rather than this component's, unlike the day view's
		// version of this lookup.
		Element element = this.getPage().getElement();
		Element yearofdate = (Element) ExtendElement.findElements(element,
				"id", "yearofdate").get(0);
		String year = yearofdate.getAttribute("value");
		Element monthofdate = (Element) ExtendElement.findElements(element,
				"id", "monthofdate").get(0);
		String month = monthofdate.getAttribute("value");
		int m = Integer.parseInt(month);
		if (m < 10) {
			month = "0" + month;
		}

		Element dayofdate = (Element) ExtendElement.findElements(element, "id",
				day).get(0);
		Text text = (Text) ExtendElement.findElementContext(dayofdate).get(0);
		day = text.getData();
		// Padding example: cell text "5" becomes "05" before concatenation.
		int d = Integer.parseInt(day);
		if (d < 10) {
			day = "0" + day;
		}

		String cal = year + month + day;
		return new BSCalendar(cal);
	}

}
