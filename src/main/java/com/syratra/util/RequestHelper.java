/*
 * Fills "#name#" placeholders in a string with request parameter values, taking the first value
 * when a parameter has several.
 */
package com.syratra.util;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RequestHelper
{
	public static String replaceParameter(HttpServletRequest request,String str)
	{
		Map map=request.getParameterMap();
		// Passes true, so every parameter replaces its placeholder, including empty ones.
		return replaceParameter(str,map,true);
	}

	public static String replaceParameter(String str, Map map, boolean replaceWhite)
	{
		Iterator iter=map.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry=(Map.Entry)iter.next();
			String key=(String)entry.getKey();
			Object obj=entry.getValue();
			String value=getValue(obj);
			// With replaceWhite false, null and empty values and the literal value 选择 leave their
			// placeholder in place. With true, every key is replaced. For example, "id=#id#" with
			// id=7 becomes "id=7".
			if(value!=null && !value.equals("") && !value.equals("选择") || replaceWhite)
			{
				str=str.replace("#"+key+"#",value);
			}
		}
		return str;
	}

	/**
	 * Parameter maps normally hold String[] values; any type other than String or String[] throws.
	 */
	private static String getValue(Object obj)
	{
		if(obj instanceof String)
		{
			return (String)obj;
		}
		else if(obj instanceof String[])
		{
			return ((String[])obj)[0];
		}
		else
		{
			throw new RuntimeException("无法进行转换");
		}
	}
}
