/*
 * Orders SimpleEntity objects by the integer value of one attribute, named when the comparator is
 * built. Missing or empty values sort first.
 */
package com.syratra.oa;

import com.syratra.baseadapter.SimpleEntity;

import java.util.Comparator;

public class SerialNumberComparator implements Comparator{

	private String key = "";

	public SerialNumberComparator(String key) {
		this.key = key;
	}
	public int compare(Object obj1, Object obj2) {
		String str1 = (String)((SimpleEntity) obj1).getAttributes().
			get(key);
		String str2 = (String)((SimpleEntity) obj2).getAttributes().
			get(key);
		// A missing or empty value sorts before any number; two such values compare equal.
		boolean empty1 = str1 == null || str1.equals("");
		boolean empty2 = str2 == null || str2.equals("");
		if (empty1 || empty2) {
			return empty1 == empty2 ? 0 : (empty1 ? -1 : 1);
		}
		// Values compare as numbers, so "9" comes before "10"; a non-empty value that is not a
		// number throws NumberFormatException.
		Integer i1 = new Integer(str1);
		Integer i2 = new Integer(str2);
		return i1.compareTo(i2);
	}
}
