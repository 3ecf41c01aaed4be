/*
 * Holds series labels parsed from an element's value attribute and returns them by position.
 */
package com.telvalia.statchart.datasource;

import com.syratra.Tools;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public class Legend {
	private List datas = new LinkedList();

	public Legend(Element elem) {
		String value = elem.getAttribute("value");
		// Replaces the initial empty list; getData throws for an index beyond the parsed labels.
		datas = Tools.stringToLinkedList(value);
	}

	public String getData(int index) {
		return (String) datas.get(index);
	}
}
