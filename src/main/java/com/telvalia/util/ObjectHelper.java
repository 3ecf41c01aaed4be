/*
 * Builds one object of the named class per table row, starting at row 1 so row 0 is skipped; a
 * single-row table gives an empty list, and any failure becomes a RuntimeException.
 */
package com.telvalia.util;

import com.syratra.EntityManager;
import com.syratra.dbtools.DBTools;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class ObjectHelper {
	
	/**
	 * 根据二维数组创建类名为className对象
	 * @param data
	 * @param className
	 * @return
	 */
	public static List newObjects(String[][] data, String className) {
		try {
			List result = new LinkedList();
			for (int i = 1; i < data.length; i++) {
				Hashtable hash = DBTools.getAttributes(data, i);
				result.add(EntityManager.newObject(className, hash));
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
