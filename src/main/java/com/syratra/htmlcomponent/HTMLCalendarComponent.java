/*
 * Renders a month calendar with year and month selectors and lets requests change the shown month.
 * gc holds the month on display; init sets it to today, and service shifts it according to
 * commitCalender. On each render, updateElement rebuilds the day grid from cloned cell templates,
 * marking the days HTMLCalendarModel reports as appointed. It then refills both selectors and
 * selects the options matching gc.
 */
package com.syratra.htmlcomponent;

import com.syratra.ExtendElement;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class HTMLCalendarComponent extends HTMLBasicComponent {
	private Calendar gc = new GregorianCalendar(); 
	private Element tr;
	private Element haveAppointTD;
	private Element noAppointTD;
	
	public HTMLCalendarComponent(HTMLBasicComponent parent) throws Exception {
		super(parent);
	}
	
	public void init(HttpServletRequest request, Element e) throws Exception {
		super.init(request, e);
        
		// 设为当前日期
		gc.setTime(new Date());
		// The templates are captured in init, before any render rebuilds the table: the row
		// without its cells, and both cell variants with their full content.
		tr = (Element)(((Node)ExtendElement.findElements(element,"id","tr").get(0)).cloneNode(false));
		haveAppointTD = (Element)(((Element)ExtendElement.findElements(element,"id","have_appoint").get(0)).cloneNode(true));
		noAppointTD = (Element)(((Element)ExtendElement.findElements(element,"id","no_appoint").get(0)).cloneNode(true));
	}
		
	protected void updateElement() throws Exception {
		Element table = (Element)ExtendElement.findElements(element,"id","table").get(0);
		// The show methods only append to table, month and year, so their output is added to
		// whatever removeNodes leaves under those elements.
		ExtendElement.removeNodes((Element)table.getParentNode(),"table");
		
		Element month = (Element)ExtendElement.findElements(element,"id","month").get(0);
		ExtendElement.removeNodes((Element)month.getParentNode(),"select");
		
		Element year = (Element)ExtendElement.findElements(element,"id","year").get(0);
		ExtendElement.removeNodes((Element)year.getParentNode(),"select");
		
		showDate(table, gc);
		showMonth(month,gc);
		showYear(year,gc);
	}

	private void showDate(Element table, Calendar calendar) {
		GregorianCalendar gc = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		// DAY_OF_WEEK is 1 for Sunday, so day j lands in slot start-2+j. For example, a 31-day
		// month starting on Wednesday (4) fills slots 3 to 33 of the 42, which form six rows of
		// seven.
		int start = gc.get(Calendar.DAY_OF_WEEK);
		
		Object[] data = new Object[42];
		for (int i = 0; i < 42; i++)
			data[i] = "*";
			
		for (int i = start - 1, j = 1; j <= gc.getActualMaximum(Calendar.DATE); j++, i++) {
			data[i] = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), j);
		}
		
		for (int i = 0; i < 6; i++) {
			Element row = (Element)tr.cloneNode(false);
			for (int j = 0; j < 7; j++) {
				Element cell = null;
				Text text = null;
				HTMLCalendarModel calModel = (HTMLCalendarModel)model;
				if (data[i*7+j] instanceof String) {
					// Padding slots get an empty shallow copy of the no-appointment cell, with no
					// link or text.
					cell = (Element)noAppointTD.cloneNode(false);
				} else if (data[i*7+j] instanceof GregorianCalendar) {
					if (calModel.isAppoint((GregorianCalendar)data[7*i+j])) {
						cell = (Element)haveAppointTD.cloneNode(true);
					} else {
						cell = (Element)noAppointTD.cloneNode(true);
					}
					int tempday = ((GregorianCalendar)data[i*7+j]).get(Calendar.DAY_OF_MONTH);
					int tempmonth = ((GregorianCalendar)data[i*7+j]).get(Calendar.MONTH);
					
					// A day cell template must contain an element with type="link".
					Element link =(Element) ExtendElement.findElements(cell,"type","link").get(0);
					text = this.getPage().getDocument().createTextNode(Integer.toString(tempday));
					
					ExtendElement.replaceElementContext(link,text);	
					String onclick = link.getAttribute("onclick");
					String day=new String(); 
					String month=new String();
					if(Integer.toString(tempmonth).length()==1)
					{
						month = "0"+Integer.toString(tempmonth);
					}
					else
					{
						month = Integer.toString(tempmonth);
					}
					if(Integer.toString(tempday).length()==1)
					{
						day = "0" + Integer.toString(tempday);
					}
					else
					{
						day = Integer.toString(tempday);
					}
				
					// The month is Calendar.MONTH, which counts from 0, padded to two digits, so 5
					// March 2024 writes point=20240205. Every point= in the handler is filled.
					onclick=onclick.replaceAll("point=","point="+ ((GregorianCalendar)data[i*7+j]).get(Calendar.YEAR)+month+day);
					link.setAttribute("onclick", onclick);
					
				}
				
				row.appendChild(cell);
			}
			table.appendChild(row);
		}
	}
	
	private void showYear(Element year,Calendar calendar)
	{
		// Years run from 2000 up to the later of 2019 and the shown year, so showing 2024 lists
		// 2000 to 2024.
		for (int i = 2000; i < Math.max(2020, calendar.get(Calendar.YEAR) + 1); i++) {
			Element option = this.getPage().getDocument().createElement("option");
			year.appendChild(option);
			Text text = this.getPage().getDocument().createTextNode(Integer.toString(i));
			option.appendChild(text);
		}
		
		String selectedYear = Integer.toString(gc.get(Calendar.YEAR));
		NodeList nodelist = year.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element)nodelist.item(i);
				Text text = (Text)ExtendElement.findElementContext(element).get(0);
				String context = text.getData();
				if (context.equals(selectedYear))
					element.setAttribute("selected", "selected");
			}
		}
	}
	
	private void showMonth(Element month,Calendar calendar)
	{
		for (int i = 1; i < 13; i++) {
			Element option = this.getPage().getDocument().createElement("option");
			month.appendChild(option);
			Text text = this.getPage().getDocument().createTextNode(Integer.toString(i));
			option.appendChild(text);
		}
		String selectedMonth;
		int temp = gc.get(Calendar.MONTH);
		// Options are numbered 1 to 12, so the zero-based MONTH is raised by one; January (0)
		// selects option 1.
		selectedMonth = Integer.toString((++temp==13)?1:temp);
		
		NodeList nodelist = month.getChildNodes();
		for (int i = 0; i < nodelist.getLength(); i++) {
			if (nodelist.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element)nodelist.item(i);
				Text text = (Text)ExtendElement.findElementContext(element).get(0);
				String context = text.getData();
				if (context.equals(selectedMonth))
					element.setAttribute("selected", "selected");
			}
		}		
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.service(request, response);
		String commit = request.getParameter("commitCalender");
		if (commit != null) {
			// priview and next move one month back or forward. Calendar.add carries across years
			// and clamps the day, so 31 March moved back one month gives the last day of February.
			if (commit.equals("priview"))
			  gc.add(Calendar.MONTH, -1);
			if (commit.equals("next"))
			  gc.add(Calendar.MONTH, 1);
			if (commit.equals("year")) {
				String year = request.getParameter("year");
				// The year is set by adding its difference from the current year. A missing or
				// non-numeric year throws NumberFormatException out of service.
				gc.add(Calendar.YEAR, Integer.parseInt(year) - gc.get(Calendar.YEAR));
			}
			if (commit.equals("month")) {
				String month = request.getParameter("month");
				// The month parameter runs from 1 to 12, hence the minus one; month=3 while MONTH
				// is 7 adds -5 and shows March.
				gc.add(Calendar.MONTH, Integer.parseInt(month) - 1 - gc.get(Calendar.MONTH));
			}
		}
	}
	    
	
}
