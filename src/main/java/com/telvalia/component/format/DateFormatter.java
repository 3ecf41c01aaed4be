package com.telvalia.component.format;

import com.syratra.tools.BSCalendar;

import org.w3c.dom.Element;

public class DateFormatter implements Formatter {

	public String format(String value, Element config) {
		String dateFormat = config.getAttribute("dateformat");
		// A DOM getAttribute returns "" for an absent attribute, so this is the usual skip path.
		if (dateFormat == null || dateFormat.equals(""))
			return value;

		// The input is always read with this fixed pattern; only the output pattern comes from
		// config.
		String generalFormat = "yyyymmddhhttss";
		BSCalendar calendar = new BSCalendar(value, generalFormat);
		String result = calendar.toString(dateFormat);
		return result;
	}

}
