/*
 * Replaces in place each map value equal to the full-width space with "0"; every element must be a
 * Map whose values are non-null Strings.
 */
package com.telvalia.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapHelper {
	/**
	 * 把集合中的map值中为"　"的处理为0
	 * @param datas list<map>
	 */
	public static void nullToZeroInMaps(List datas)
	{
		Iterator it=datas.iterator();
		while(it.hasNext())
		{
			Map data=(Map)it.next();
			Iterator mit=data.entrySet().iterator();
			while(mit.hasNext())
			{
				Map.Entry entry=(Map.Entry)mit.next();
				String str=(String)entry.getValue();
				if(str.equals("　"))
				{
					entry.setValue("0");
				}
			}
		}
	}
}
