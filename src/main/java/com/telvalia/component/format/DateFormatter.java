package com.telvalia.component.format;

import com.syratra.tools.BSCalendar;

import org.w3c.dom.Element;

public class DateFormatter implements Formatter {

	public String format(String value, Element config) {
		String dateFormat = config.getAttribute("dateformat");
		// A DOM getAttribute returns "" for an absent attribute, so this is the usual skip path.
		if (dateFormat == null || dateFormat.equals(""))
			return value;

		// A plain date (up to 10 characters, e.g. 2026-12-17) is read without a time; only the
		// output pattern comes from config.
		String generalFormat = value.length() > 10 ? "yyyymmddhhttss" : "yyyymmdd";
		BSCalendar calendar = new BSCalendar(value, generalFormat);
		return calendar.toString(dateFormat);
	}

}
